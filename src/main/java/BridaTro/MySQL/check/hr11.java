/*
 * Compares the node's WSREP_FLOW_CONTROL_PAUSED status value with a caller-supplied threshold,
 * returning 1 when it is higher and 0 otherwise or when Galera is absent. The Galera presence test
 * is the count of WSREP status variables, and the value is read from the same Statement. A failure
 * prints a Failed line and can send a ticket mail. The raw value is optionally stored in
 * db_support.hr11.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class hr11 {

	public static Integer hr11(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir, String MailAlert, String WritableGaleraNode, String SaveCheckResult, Double PauseRatioThreshold, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException {

		Integer ErrorCount = 0;		
		Integer VariableCount = 0;	
		Double ActualPauseRatio = 0.0;
		String Msg = "";
		String PauseRatio = "";

		// Declare SQL
		String SectionName = "Declare SQL to collect info";
		Statement stmtGetParamCount = connTargetDB.createStatement();
		String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status " +
                			  "WHERE variable_name LIKE 'WSREP%'";
		
		ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);
		// More than 50 WSREP entries in this one-row count is treated as a Galera node; otherwise
		// the method returns 0.
		while( rsetCountData.next() ) {
			VariableCount = rsetCountData.getInt(1);
		}
	
		// Galera cluster has variables over 50
		if( VariableCount > 50 ) {			
			String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status " +
                                   "WHERE variable_name ='WSREP_FLOW_CONTROL_PAUSED'";			
			ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT);				
			while( rsetCollectData.next() ) { 
				PauseRatio = rsetCollectData.getString(1);
				if(DeBug.equals("y")) { System.out.println("Galera pause ratio : " + PauseRatio + ", threshold : " + PauseRatioThreshold); }
				
				// Parsed as a double, so a non-numeric status value throws NumberFormatException
				// out of the method.
				ActualPauseRatio = Double.parseDouble(PauseRatio);
				// Strictly greater fails: with threshold 0.1, a ratio of 0.25 fails, while exactly
				// 0.1 passes.
				if( ActualPauseRatio > PauseRatioThreshold ) {
					System.out.println("*   --> Failed :  Galera slave pause ratio is greater than " + PauseRatioThreshold + " .          *");
					ErrorCount = 1;
					// Send notification
					String SendTicket = MailSetting.get(6);
					String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug); 	
					if ( SendTicket.trim().equals("on") ) {			
						SendMail.SendMailToTicket(MailSetting, "Galera replication performance", "Galera replication pause ratio : " + PauseRatio + "<br><br> Time: " + Time, DeBug);
					}					
				} else {
					System.out.println("*       Passed :  Galera replication pause ratio is under threshold " + PauseRatioThreshold + " . *");
				}
			}
			
			// Save check result into history table
			if ( WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on") ) {
				// Stores the ratio string as read, not the parsed double; an empty string is
				// stored if no status row was returned.
				String SQLcmdInsert = "INSERT INTO db_support.hr11 ( host_name, collect_time, pause_ratio ) VALUES (?, NOW(), ? )";
				if(DeBug.equals("y")) { System.out.println(SQLcmdInsert); }
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, PauseRatio);
				preparedDMLStmt.execute();							
				preparedDMLStmt.close();
			}
		} else {
			if(DeBug.equals("y")) { System.out.println("Galera cluster not installed, check aborted."); }	
		}
		// Closing the Statement also closes its last ResultSet.
		stmtGetParamCount.close();
		return ErrorCount;
	}
	
}
