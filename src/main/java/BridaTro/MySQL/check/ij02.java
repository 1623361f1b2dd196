/*
 * Keeps MySQL scheduled events enabled only on the node that holds the virtual IP. It reads the
 * vip from a <connection> element in an XML config file and asks OSproperty whether that address
 * is local to this host. It then lists every event and issues ALTER EVENT ENABLE or DISABLE for
 * each one in the wrong state. It returns 1 if any event was altered, 0 otherwise.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ij02 {

	/**
	 * Wraps a schema or event name in backticks and doubles any backtick inside it, so my`db
	 * becomes `my``db` and cannot end the identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	public static Integer ij02(ArrayList<String> MailSetting, String HostName,
							   Connection connTargetDB, String LogDir, String MailAlert, String configFile, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException {

		/* Assign variables for routine use */
		Integer ErrorCount = 0;
		Integer DataRows = 0;
		String Msg = "";
		String SectionName = "Read config file to get vip";
		// Stays null when no <connection> element holds a <vip> child; that null is then passed to
		// the locality test.
		String configDBvip = null;
	

		File file = new File(configFile);
		
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		/* do not resolve external entities of the config file */
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Stops loading an external DTD as well, so parsing reads only the config file itself.
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		
		// Every <connection> element is scanned; when several have a vip, the last one read wins.
		NodeList configDBparmList = doc.getElementsByTagName("connection");
		
		for (int i = 0; i < configDBparmList.getLength(); i++) {
			Node DBparm = configDBparmList.item(i);
			Element elemt = (Element) DBparm;
			
			// A single tag name is looked up; the inner loop runs once per connection element.
			String[] eleDBparm = {"vip"}; 
				
			for (int k = 0; k < eleDBparm.length; k++) {
				if(DBparm.getNodeType() == Node.ELEMENT_NODE) {
					
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
						
					// Only the first <vip> under each connection is used; a connection without one
					// leaves the earlier value in place.
					if ( nodelist.getLength() != 0 ) {
						Element element = (Element) nodelist.item(0);
						NodeList fstNm = element.getChildNodes();
						
						if ("vip".equals(element.getNodeName())) { 
							// The value is taken from the first child node, the element's text,
							// and trimmed of surrounding whitespace.
							configDBvip = fstNm.item(0).getNodeValue().trim();
							if (DeBug.equals("y")) {
								System.out.println(eleDBparm[k] + ": " + configDBvip ) ;
							}
						} 	
					}
				}
			}	
		}

				/* jobs should be enabled only on the node holding the vip */
				Boolean VIPisLocal = OSproperty.isThisMyIpAddress(configDBvip, DeBug);
				// The statement is never closed here; each event found in the loop below leads to
				// at most one ALTER statement.
				Statement stmtGetJobs = connTargetDB.createStatement();
				String SQLstmtListJobs = "SELECT event_schema, event_name, status FROM information_schema.events";
				ResultSet rsetGetJobs = stmtGetJobs.executeQuery(SQLstmtListJobs);


				
    			while (rsetGetJobs.next()) {
    			String EventSchema = rsetGetJobs.getString(1);
    			String EventName = rsetGetJobs.getString(2);
    			// Lower-cased so that ENABLED matches "enabled"; any other status, such as
    			// DISABLED or SLAVESIDE_DISABLED, counts as not enabled.
    			String EventStatus = rsetGetJobs.getString(3).toLowerCase();
    			if (DeBug.equals("y")) {
    				System.out.println("Job status : " + EventSchema + "." + EventName + " is " + EventStatus + "." );
    			}

    			// On the VIP holder, any event that is not enabled is switched on. Off the VIP
    			// holder, an enabled event is switched off, and every other combination passes.
    			if ( ( VIPisLocal && !EventStatus.equals("enabled") )) {
    				System.out.println("*   --> Failed :  Job " + EventSchema + "." + EventName + " is diabled. *");
    				DataRows = 1;
    				ErrorCount = 1;
								
					/* enable the job */

					String SQLcmdAlterJob = "ALTER EVENT " + quoteIdentifier(EventSchema) + "." + quoteIdentifier(EventName) + " ENABLE";		
							
    				if (DeBug.equals("y")) {
    					System.out.println(SQLcmdAlterJob );
    				}
							
					// The identifiers are quoted by quoteIdentifier, and the DDL runs at once
					// through a PreparedStatement with no parameters.
					PreparedStatement preparedDDLStmt = connTargetDB
    						.prepareStatement(SQLcmdAlterJob );
    				preparedDDLStmt.execute();

						
				} else if ( !VIPisLocal && EventStatus.equals("enabled") )  {

						// Reports the node as failing before disabling the event, so ErrorCount
						// shows that a change was made rather than that one is still needed.
						System.out.println("*   --> Failed :  Job " + EventSchema + "." + EventName + " is enabled. *");
						DataRows = 1;
						ErrorCount = 1;

						// Same quoting as the ENABLE branch; DISABLE keeps the event definition
						// but stops it from firing on this node.
						String SQLcmdAlterJob = "ALTER EVENT " + quoteIdentifier(EventSchema) + "." + quoteIdentifier(EventName) + " DISABLE";		
							
						if (DeBug.equals("y")) {
            				System.out.println(SQLcmdAlterJob  );
						}
							
						PreparedStatement preparedDDLStmt = connTargetDB
                                .prepareStatement(SQLcmdAlterJob  );
						preparedDDLStmt.execute();

					} else {

						// Passed when the state already fits the node's role, for example a
						// disabled event on a node without the VIP.
						System.out.println("*       Passed :  Job " + EventSchema + "." + EventName + " is " + EventStatus +". *");
						
					}
				}
	
		// 1 if at least one event was altered during this run.
		return ErrorCount; 
	}

}
