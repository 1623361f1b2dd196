/*
 * Reads the settings of a database checking program from one XML file and opens JDBC connections
 * to a MySQL server with them. ConnectMySQLDB and ConnectClusterMySQLDB read the connection block
 * and return an open Connection to the target host or to a cluster peer, or null on failure. Each
 * Read method parses the file again, walks one named section and returns its values as trimmed
 * strings in a list. Every method also writes what it reads into shared static fields, so a later
 * call overwrites what an earlier one stored. List order follows each method's tag-name array, not
 * file order, and absent or empty elements are left out, so positions shift when a tag is missing.
 */
package BridaTro.MySQL.shared;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All members are static, so every caller in the process shares one copy of each parsed value, and
 * each public method refreshes only the fields for its own section.
 */
public class ReadSystemConfig {
	/**
	 * Connection values from the <connection> block; ConnectMySQLDB, ConnectClusterMySQLDB and
	 * ReadDBSetting all write these, and with several blocks in the file the last block read
	 * supplies the final values.
	 */
	private static String configDBbrand;
	private static String configDBip;
	/**
	 * Set only by ReadDBSetting; neither connect method asks for the vip tag.
	 */
	private static String configDBvip;
	private static String configDBport = "";
	private static String configDBname;
	private static String configDBuser;
	private static String configDBpassword;
	
	/**
	 * Second credential pair from the connection block, used by ConnectMySQLDB only when Role is
	 * exactly "Admin".
	 */
	private static String UserInstall;
	private static String PasswordInstall;
	
	/**
	 * Values from the <notification> block, filled only by ReadMailSetting.
	 */
	private static String SendAlert;
	private static String SendConfirm;
	private static String MailServer;
	private static String MailPassed;
	private static String MailFailed;
	private static String MailSender;
	private static String SendToTicket;
	private static String TicketMail;
	private static String AdvisorReportMail;
	private static String SlowQueryReportMail;
	
	/**
	 * Values from the <backup> block; its user and password tags are looked up only inside
	 * <backup>, so they never overwrite the connection credentials that use the same tag names.
	 */
	private static String BackupUser;
	private static String BackupPassword;
	private static String BackupBase;
	private static String BackupRetention;
	private static String BackupDriveCheck;
	private static String BackupDrive;
	private static String SpaceLimitPerc;
	
	/**
	 * Threshold values from the <threshold> block, kept as trimmed text; turning them into numbers
	 * is left to whoever reads the returned list.
	 */
	private static String CPUusagePerc;
	/**
	 * Set by ReadCheckItem from the check_item tag os_load_average, while OsLoadAvgVal on the next
	 * line holds the threshold read from the tag of the same name.
	 */
	private static String OsLoadAvg;
	private static String OsLoadAvgVal;
	private static String DiskUsagePerc;
	
	private static String RepLatency;
	private static String LongSessionCount;
	private static String LongSessionSeconds;
	private static String BlockedSessionCount;
	private static String BlockedSessionSeconds;
	/**
	 * Filled from the threshold tags memory_free_mb, swap_per_second and max_connect_perc,
	 * separate from MemoryFreeMB and SwapUsage, which hold the check-item values.
	 */
	private static String TMemoryFreeMB;
	private static String TSwapPerSecond;
	private static String TMaxConnectPerc;
	
	/**
	 * Filled by ReadPerfAdvisorSetting from slow_query_report, not by ReadMailSetting's
	 * slowquery_report_mail.
	 */
	private static String SlowQueryReport;
	
	/**
	 * Check-item values from the <check_item> block, filled by ReadCheckItem in the order of its
	 * tag array.
	 */
	private static String MemoryFreeMB;
	private static String SwapUsage;
	private static String ParseAuditFile; 
	private static String MaxConnectLimit;
	private static String DBServiceStatus;
	private static String CpuUsagePercent;
	private static String DiskUsagePercent;
	private static String ErrorLog;
	private static String ReplicationError;
	private static String ReplicationLatency;
	private static String LongSession;
	private static String BlockedSession;
	private static String BackupStatus;
	/**
	 * Environment values from the <environment> block, filled by ReadEnvSetting; MailReset holds
	 * mail_resend_minutes and CheckIntervalMinutes holds check_interval.
	 */
	private static String ErrorLogDir;
	private static String RotateErrorLog; 
	private static String SlowLogMaxLines;
	private static String MailReset;
	private static String MailAttachMaxLines;
	private static String ServicePort;
	private static String CheckIntervalMinutes;
	
	/**
	 * Values from the <performance_advisor> block, filled by ReadPerfAdvisorSetting.
	 */
	private static String CollectIOusage; 
	private static String CollectLoadAvg;
	private static String CollectConnectionUsage;
	private static String CollectGlobalStats;
	private static String ReportStartTime;
	private static String ReportEndTime; 
	private static String DataRetentionDays;
	private static String CollectIntervalMinutes;
	private static String SaveCheckResult;
	
	/**
	 * Overwritten at the start of every public method with the result of OSproperty.ShowOStype,
	 * whether or not that method goes on to use it.
	 */
	private static String OStype;
	
	/**
	 * The first three are check-item values for db_vip_connection, disable_jobs_on_slave and
	 * send_slowdump_report; ServiceName comes from the notification block instead.
	 */
	private static String DBvipConnection;
	private static String DisableJobsOnSlave;
	private static String PortStatus;
	private static String SendSlowDumpReport;
	private static String ServiceName;
	
	private final static Socket Srvc =null;
	
	/**
	 * ReadDBSetting declares a local list with this same name, so its results go to that local
	 * list and this field keeps whatever it held before.
	 */
	private static ArrayList<String> DBSetting;
	
	private final static String ProgramName = "ReadSystemConfig";
	
	/**
	 * Galera check-item values set by ReadCheckItem; galera_join_status is stored in
	 * GaleraConnectStatus, galera_sync_status in GaleraJoinStatus and galera_send_queue in
	 * GaleraNetworkLatency.
	 */
	private static String GaleraReadyStatus;  
	private static String GaleraConnectStatus;
	private static String GaleraJoinStatus;
	private static String GaleraUUIDcompare;
	private static String GaleraClusterCount;       
	private static String GaleraCONFIDcompare;
	private static String GaleraPrimaryRole;      
	private static String GaleraFlowPaused;
	private static String GaleraReplLatency;
	private static String GaleraNetworkLatency;
	private static String GaleraReceivedQueue;
	/**
	 * Galera thresholds set by ReadThreshold; galera_replatency_gap fills GaleraRepLatencySeconds,
	 * galera_sendqueue fills GaleraNetLatencySeconds and galera_recvqueue fills
	 * GaleraRecvQSeconds.
	 */
	private static String GaleraClusterSize;
	private static String GaleraPausedRatio;
	private static String GaleraRepLatencySeconds;  
	private static String GaleraNetLatencySeconds;
	private static String GaleraRecvQSeconds;
	private static String GaleraMaxActiveThreads;  
	private static String GaleraMaxActiveThreadCount;
	
	/**
	 * Parses configFile, copies the connection tags into the static fields, then opens a JDBC
	 * connection to the mysql schema on the configured host. Role picks the credential pair:
	 * "Admin" uses user_install and password_install, and "Monitor" or any other value uses user
	 * and password. Role and Debug must be non-null, since equals is called on both. A missing
	 * driver or failed login is printed and null is returned, so callers must check for null; a
	 * missing or malformed file surfaces as the declared IOException or SAXException.
	 */
	public static Connection ConnectMySQLDB (String configFile, String Role, String Debug) 
	throws ParserConfigurationException, SAXException, IOException 
	{
		// Refreshes the shared OStype before any parsing; this method does not read the value
		// again.
		OStype = OSproperty.ShowOStype(Debug);
			
		File file = new File(configFile);
		
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		// These three switches stop the parser from resolving external general entities, external
		// parameter entities and external DTDs, so only the file's own content shapes the
		// document; if the parser does not support one of these feature names, setFeature throws
		// ParserConfigurationException.
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		// Reads the whole file into memory; every public method repeats this, so an edit to the
		// file between calls is seen by the next call.
		Document doc = docBdr.parse(file);
		// Matches <connection> elements at any depth; with several of them each is processed in
		// turn, and the last one's values stay in the fields.
		NodeList configDBparmList = doc.getElementsByTagName("connection"); //get the node list in (between) < >
		
		// Debug output is printed only when Debug is exactly lower-case "y"; "Y" or "yes" keeps it
		// silent.
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println(" Target Database Connection Setting  ");
			System.out.println("**************************************");
		}
		
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			// getElementsByTagName returns element nodes only, so this cast holds for every item
			// in the list.
			Element elemt = (Element) DBparm;
			
			//Setting the parameters you need
			String[] eleDBparm = {"db_brand", "ip", "port", "db_name", "user", "password", "user_install", "password_install"};
			
			// Looks each wanted tag up by name instead of walking the children, so tags are
			// handled in this array's order, any other tag in the block is ignored, and only the
			// first match of each name is read.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					// Searches every descendant of the block, not only direct children, so a
					// same-named tag nested deeper still counts if it comes first in document
					// order.
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					// An absent tag leaves its field unchanged, keeping whatever an earlier call
					// stored, or null if nothing has been stored yet.
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
		
						// Only the first child node supplies the value, so the text should come
						// first inside the element; if a comment comes first, its text is used
						// instead, and surrounding spaces are trimmed, so " 3306 " becomes "3306".
						NodeList fstNm = element.getChildNodes();
								
						//get node Name in the Element
						if("db_brand".equals(element.getNodeName()))
						{
							// An empty element such as <db_brand></db_brand> has no children and
							// sets the field to "" rather than leaving it unchanged.
							if(fstNm.getLength() == 0)
								configDBbrand = "";
							else
								configDBbrand = fstNm.item(0).getNodeValue().trim(); // get brand
							
							if(Debug.equals("y"))
								System.out.println("brand: " + configDBbrand);
						}
						
						if("ip".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBip = "";
							else
								configDBip = fstNm.item(0).getNodeValue().trim(); // get ip
							
							if(Debug.equals("y"))
								System.out.println("ip: " + configDBip);
						}
					
						if("port".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBport = "";
							else
								configDBport = fstNm.item(0).getNodeValue().trim(); // get port number
							
							if(Debug.equals("y"))
								System.out.println("port: " + configDBport);
						}
					
						// db_name is stored and printed but plays no part in the URL, which always
						// ends in /mysql.
						if("db_name".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBname = "";
							else
								configDBname = fstNm.item(0).getNodeValue().trim(); // get database name
							
							if(Debug.equals("y"))
								System.out.println("db_name: " + configDBname);
						}
					
						if("user".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBuser = "";
							else
								configDBuser = fstNm.item(0).getNodeValue().trim(); // get user name
							
							if(Debug.equals("y"))
								System.out.println("user: " + configDBuser);
						}
					
						if("password".equals(element.getNodeName()))
						{
							// Password values are never echoed in the debug output, unlike the
							// other connection fields.
							if(fstNm.getLength() == 0)
								configDBpassword = "";
							else
								configDBpassword = fstNm.item(0).getNodeValue().trim(); // get password
						}
						
						if("user_install".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								UserInstall = "";
							else
								UserInstall = fstNm.item(0).getNodeValue().trim(); // get user_install
							
							if(Debug.equals("y"))
								System.out.println("user_install: " + UserInstall);
						}
					
						// The install password, like the monitor password, is stored without any
						// debug print.
						if("password_install".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								PasswordInstall = "";
							else
								PasswordInstall = fstNm.item(0).getNodeValue().trim(); // get password_install
						}
							
					}	
				}
			}
		}
		
		// Connection String Setting
		String dbDriver = "com.mysql.jdbc.Driver";
		// The driver class is given by name and loaded below; changing the driver means changing
		// this string.
		String connString="";
		
		if (configDBip.equals("127.0.0.1"))
		{
			connString = "jdbc:mysql://localhost:" + configDBport + "/mysql";
		}
		else
		{
			connString = "jdbc:mysql://" + configDBip + ":" + configDBport + "/mysql";
		}
		
		
		// Stays null unless getConnection succeeds, which is what both catch blocks rely on when
		// they fall through to the return.
		Connection connTargetDB = null;
			
		// Connect to Target DB
		try 
		{
			// Loading the driver class by name lets it register with DriverManager before
			// getConnection is asked for a jdbc:mysql URL; if the class is missing, the first
			// catch reports it.
			Class.forName(dbDriver); 
			
			// Role is compared case-sensitively, so "admin" falls to the default branch and logs
			// in with the user and password pair.
			if (Role.equals("Monitor"))
				connTargetDB = DriverManager.getConnection(connString, configDBuser, configDBpassword);
		 	else if (Role.equals("Admin"))
		 		connTargetDB = DriverManager.getConnection(connString, UserInstall, PasswordInstall);
		 	else
		 		connTargetDB = DriverManager.getConnection(connString, configDBuser, configDBpassword); //default
			
		} catch (ClassNotFoundException cnfexc) 
		{
			// The headline goes to standard output and the exception message to standard error, so
			// both streams are needed to see the whole report.
			System.out.println("Database driver not found.");
			System.err.println("Error: "+cnfexc.getMessage());
			
			
		} catch (SQLException sqlexc) 
		{
			// Reported whatever Debug is set to, naming the role that was tried; execution then
			// falls through to return the still-null connection.
			System.out.println("Target database connection failed as " + Role + " role.");
			System.out.println("Error: " + sqlexc.getMessage());
			
		}	
		
		// Either an open connection that the caller owns and must close, or null after any driver
		// or SQL failure.
		return connTargetDB;
	}

	/**
	 * Opens a connection to the peer at ClusterPeerIP using the port and user/password pair from
	 * the <connection> block; the ip tag, install credentials and any role are not consulted.
	 * Errors are printed only when Debug is "y", so without it a failed peer simply yields null.
	 * It writes the same static port, db_name, user and password fields that ConnectMySQLDB
	 * writes, replacing what that method last stored.
	 */
	public static Connection ConnectClusterMySQLDB (String configFile, String ClusterPeerIP, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		OStype = OSproperty.ShowOStype(Debug);
			
		File file = new File(configFile);
		
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		NodeList configDBparmList = doc.getElementsByTagName("connection"); //get the node list in (between) < >
		
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println("  Cluster Database Connection Setting ");
			System.out.println("**************************************");
		}
		
		// Loops over every <connection> block as ConnectMySQLDB does, so the last block's four
		// values are the ones used for the peer.
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
			
			//Setting the parameters you need
			String[] eleDBparm = {"port","db_name","user", "password"};
			
			// Only four tags are read here; configDBip, UserInstall and PasswordInstall keep the
			// values from the last call that set them.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);		
						NodeList fstNm = element.getChildNodes();		
							
						//get node Name in the Element
						if("port".equals(element.getNodeName()))
						{
							// An empty port element stores "" and the peer URL then has an empty
							// port, as in the target connection.
							if(fstNm.getLength() == 0)
								configDBport = "";
							else
								configDBport = fstNm.item(0).getNodeValue().trim(); // get port number
							
							if(Debug.equals("y"))
								System.out.println("port: " + configDBport);
						}
					
						if("db_name".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBname = "";
							else
								configDBname = fstNm.item(0).getNodeValue().trim(); // get database name
							
							if(Debug.equals("y"))
								System.out.println("db_name: " + configDBname);
						}
					
						if("user".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBuser = "";
							else
								configDBuser = fstNm.item(0).getNodeValue().trim(); // get user name
							
							if(Debug.equals("y"))
								System.out.println("user: " + configDBuser);
						}
					
						if("password".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBpassword = "";
							else
								configDBpassword = fstNm.item(0).getNodeValue().trim(); // get password
						}
						
					}	
				}
			}
		}
		
		// Connection String Setting
		Connection connClusterDB=null;
		
		String dbDriver = "com.mysql.jdbc.Driver";
		String connString="";
		
		if (ClusterPeerIP.equals("127.0.0.1"))
		{
			connString = "jdbc:mysql://localhost:" + configDBport + "/mysql";
		}
		else
		{
			connString = "jdbc:mysql://" + ClusterPeerIP + ":" + configDBport + "/mysql";
		}
		
		
		
		try 
		{
			Class.forName(dbDriver); 	
			// Always uses the user and password pair; there is no role choice for peers.
			connClusterDB = DriverManager.getConnection(connString, configDBuser, configDBpassword);
			
		} catch (ClassNotFoundException cnfexc) 
		{
			// A missing driver is reported only under Debug and falls through to the final return,
			// which hands back the still-null connection.
			if(Debug.equals("y"))
			{
				System.out.println("Database driver not found.");
			 	System.err.println("Error: "+cnfexc.getMessage());
			}
			
		} catch (SQLException sqlexc) 
		{
			if(Debug.equals("y"))
			{
				// In debug mode the full URL goes to standard error to show which host and port
				// were tried; credentials are passed separately and are not part of it.
				System.err.println(connString);
				System.out.println("Remote database connection failed. IP: " + ClusterPeerIP);
				System.out.println("Error: " + sqlexc.getMessage());
			}
			
			
			// Returns null at once on a login or network failure, the same result the caller gets
			// when the driver is missing.
			return null; 
		}	
		
		return connClusterDB;
	}

	/**
	 * Returns the connection settings as strings without opening any connection; the list is
	 * raw-typed but holds only Strings. Values follow the order db_brand, ip, vip, port, db_name,
	 * user, password, user_install, password_install, indices 0 to 8 when all nine are present and
	 * non-empty. An absent or empty tag is skipped without a message and later values shift down:
	 * with no vip tag, port moves from index 3 to index 2. Two <connection> blocks give up to 18
	 * entries, the second block's after the first.
	 */
	public static ArrayList ReadDBSetting(String configFile, String Debug) 
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		OStype = OSproperty.ShowOStype(Debug);
		
		// A fresh list per call; it hides the static field of the same name, so that field is
		// never filled here.
		ArrayList<String> DBSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		NodeList configDBparmList = doc.getElementsByTagName("connection"); //get the node list in (between) < >
		
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println(" Target Database Connection Setting ");
			System.out.println("**************************************");
		}
		
		// With no <connection> element at all the loop never runs and an empty list is returned,
		// not null.
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
			
			//Setting the parameters you need
			String[] eleDBparm = {"db_brand", "ip", "vip", "port", "db_name", "user", "password", "user_install", "password_install"};
			
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					// An absent tag is skipped before any field is touched, so the field keeps its
					// earlier value and nothing is added to the list.
					if (nodelist.getLength() == 0)
						continue;
					Element element = (Element) nodelist.item(0);
					NodeList fstNm = element.getChildNodes();
					
					// Requires at least one child node, so an empty element is skipped too. An
					// element holding only spaces, such as <vip> </vip>, has a text child and is
					// added as "" after trimming, which keeps later indices in place.
					if(fstNm.getLength() != 0)
					{
						//get node Name in the Element
						if("db_brand".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBbrand = "";
							else
								configDBbrand = fstNm.item(0).getNodeValue().trim(); // get brand
							
							// Each matched value is both stored in its static field and appended,
							// so its list position equals how many earlier tags in the array were
							// present and non-empty.
							DBSetting.add(configDBbrand);                        
							
							if(Debug.equals("y"))
								System.out.println("brand: " + configDBbrand);
						}
						
						if("ip".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBip = "";
							else
								configDBip = fstNm.item(0).getNodeValue().trim(); // get ip
							
							DBSetting.add(configDBip); 
							
							if(Debug.equals("y"))
								System.out.println("ip: " + configDBip);
						}			
							
						// vip is read only in this method, so it is the one place the caller can
						// get that value from the file.
						if("vip".equals(element.getNodeName()))
						{
							
							if(fstNm.getLength() == 0)
								configDBvip = "";
							else
								configDBvip = fstNm.item(0).getNodeValue().trim(); // get vip
							
							DBSetting.add(configDBvip); 
							
							if(Debug.equals("y"))
								System.out.println("vip: " + configDBvip);
						}
					
						if("port".equals(element.getNodeName()))
						{
							
							if(fstNm.getLength() == 0)
								configDBport = "";
							else
								configDBport = fstNm.item(0).getNodeValue().trim(); // get port number
							
							DBSetting.add(configDBport); 
							
							if(Debug.equals("y"))
								System.out.println("port: " + configDBport);
						}
					
						if("db_name".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBname = "";
							else
								configDBname = fstNm.item(0).getNodeValue().trim(); // get database name
							
							DBSetting.add(configDBname); 
						
							if(Debug.equals("y"))
								System.out.println("db_name: " + configDBname);
						}
					
						if("user".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBuser = "";
							else
								configDBuser = fstNm.item(0).getNodeValue().trim(); // get user name
							
							DBSetting.add(configDBuser); 
							
							if(Debug.equals("y"))
								System.out.println("user: " + configDBuser);
						}
					
						if("password".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								configDBpassword = "";
							else
								configDBpassword = fstNm.item(0).getNodeValue().trim(); // get password
							
							// The password is appended but not printed, so it reaches the caller
							// only through the list.
							DBSetting.add(configDBpassword); 
						}
						
						if("user_install".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								UserInstall = "";
							else
								UserInstall = fstNm.item(0).getNodeValue().trim(); // get user_install
							
							DBSetting.add(UserInstall); 
							
							if(Debug.equals("y"))
								System.out.println("user_install: " + UserInstall);
						}
					
						if("password_install".equals(element.getNodeName()))
						{
							if(fstNm.getLength() == 0)
								PasswordInstall = "";
							else
								PasswordInstall = fstNm.item(0).getNodeValue().trim(); // get password_install
							
							DBSetting.add(PasswordInstall);
						}
						
					}	
					
				}
			}
		}
		
		return DBSetting;
	}
	
	//
	// Read mail notification setting for failed target database
	//
	public static ArrayList ReadMailSetting(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <notification> block into a list ordered send_alert, send_confirm,
		// mail_server, mail_passed, mail_failed, mail_sender, send_to_ticket, ticket_mail,
		// advisor_report_mail, slowquery_report_mail, service_name, indices 0 to 10 when all are
		// present and non-empty. Missing tags are skipped silently and shift later entries down; a
		// tag that is present but empty prints a warning and is also skipped.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> MailSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the notification
		NodeList configDBparmList = doc.getElementsByTagName("notification"); //get the node list in (between) < >
	
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println(" Mail Notification Configuration ");
			System.out.println("**************************************");
		}
	
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"send_alert", "send_confirm", "mail_server", "mail_passed", "mail_failed", "mail_sender", 
								"send_to_ticket", "ticket_mail", "advisor_report_mail", "slowquery_report_mail", "service_name"};
		
			// One pass per wanted tag, in array order, for each notification block; a second block
			// appends its values after the first block's.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						// An empty element such as <mail_server/> lands in the else branch below
						// and adds nothing to the list.
						if(fstNm.getLength() != 0)
						{
							//get node Name in the Element
							if("send_alert".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SendAlert = "";
								else
									SendAlert = fstNm.item(0).getNodeValue().trim(); // get setting
								
								// Storing into the field and appending happen together, so the
								// field and the list entry always hold the same trimmed text.
								MailSetting.add(SendAlert);
						
								if(Debug.equals("y"))
									System.out.println("send_alert: " + SendAlert);
							}
							
							if("send_confirm".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SendConfirm = "";
								else
									SendConfirm = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(SendConfirm);
						
								if(Debug.equals("y"))
									System.out.println("send_confirm: " + SendConfirm);
							}
							
							if("mail_server".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MailServer = "";
								else
									MailServer = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(MailServer);
						
								if(Debug.equals("y"))
									System.out.println("mail_server: " + MailServer);
							}
					
							if("mail_passed".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MailPassed = "";
								else
									MailPassed = fstNm.item(0).getNodeValue().trim(); // get value
								
								MailSetting.add(MailPassed);
						
								if(Debug.equals("y"))
									System.out.println("mail_passed: " + MailPassed);
							}
							
							if("mail_failed".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MailFailed = "";
								else
									MailFailed = fstNm.item(0).getNodeValue().trim(); // get value
								
								MailSetting.add(MailFailed);
						
								if(Debug.equals("y"))
									System.out.println("mail_failed: " + MailFailed);
							}
							
							if("mail_sender".equals(element.getNodeName()))
							{			
								if(fstNm.getLength() == 0)
									MailSender = "";
								else
									MailSender = fstNm.item(0).getNodeValue().trim(); // get sender
								
								MailSetting.add(MailSender);
						
								if(Debug.equals("y"))
									System.out.println("mail_sender: " + MailSender);
							}
							
							if("send_to_ticket".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SendToTicket = "";
								else
									SendToTicket = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(SendToTicket);
						
								if(Debug.equals("y"))
									System.out.println("send_to_ticket: " + SendToTicket);
							}
							
							if("ticket_mail".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									TicketMail = "";
								else
									TicketMail = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(TicketMail);
						
								if(Debug.equals("y"))
									System.out.println("ticket_mail: " + TicketMail);
							}
							
							if("advisor_report_mail".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									AdvisorReportMail = "";
								else
									AdvisorReportMail = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(AdvisorReportMail);
						
								if(Debug.equals("y"))
									System.out.println("advisor_report_mail: " + AdvisorReportMail);
							}
							
							if("slowquery_report_mail".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SlowQueryReportMail = "";
								else
									SlowQueryReportMail = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(SlowQueryReportMail);
						
								if(Debug.equals("y"))
									System.out.println("slowquery_report_mail: " + SlowQueryReportMail);
							}
							
							// service_name comes last in the array, so whenever it is present it
							// is the final entry of the list; ServiceName is filled only here.
							if("service_name".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ServiceName = "";
								else
									ServiceName = fstNm.item(0).getNodeValue().trim(); // get setting
								
								MailSetting.add(ServiceName);
						
								if(Debug.equals("y"))
									System.out.println("service_name: " + ServiceName);
							}
							
						}
						else
						{
							// Printed with print rather than println, so repeated warnings and the
							// next output run together on one line, and the message does not name
							// the tag.
							System.out.print("Some parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		return MailSetting;
	}
	
	//
	// Read the check item for target database
	//
	public static ArrayList ReadCheckItem(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <check_item> block into a list in the order of the 29-name array below: 17
		// general checks followed by 12 galera ones. Values are trimmed text and are not
		// validated, so whatever the file holds is passed on. Missing tags shift later positions,
		// which matters most for the galera entries at the end: with every tag present,
		// galera_ready_status is index 17 and galera_max_active_threads is index 28.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> CheckItemSwitch = new ArrayList<String>();
		
		File file = new File(configFile);
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the check_item
		NodeList configEnvList = doc.getElementsByTagName("check_item"); //get the node list in (between) < >
		
		
		// The banner is printed before any tag is read, so it appears even when the file has no
		// <check_item> block.
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println("   Item Switch Configuration     ");
			System.out.println("**************************************");
		}
	
		// Several tag names here, such as cpu_usage_percent, disk_usage_percent and
		// memory_free_mb, also appear under <threshold>; searching only inside <check_item>
		// elements keeps the two sets apart and sends them to different fields.
		for (int i = 0; i < configEnvList.getLength(); i++) 
		{
			Node DBparm = configEnvList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"db_service_status", "cpu_usage_percent", "os_load_average", "disk_usage_percent", "error_log", "replication_error", 
										"replication_latency", "long_session", "blocked_session", "backup_status", "memory_free_mb", "swap_usage", "parse_audit_file",
										"max_connect_limit", "db_vip_connection", "disable_jobs_on_slave", "send_slowdump_report",
										"galera_ready_status", "galera_join_status", "galera_sync_status", "galera_uuid_compare", "galera_cluster_count", "galera_confid_compare", 
						 "galera_primary_role", "galera_flow_paused", "galera_repl_latency", "galera_send_queue", "galera_received_queue", "galera_max_active_threads"};

			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					// An absent tag adds nothing and prints nothing, so only empty elements
					// trigger the warning below.
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						if(fstNm.getLength() != 0)
						{
							//get node Name in the Element
							if("db_service_status".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DBServiceStatus = "";
								else
									DBServiceStatus = fstNm.item(0).getNodeValue().trim(); // get setting
								
								CheckItemSwitch.add(DBServiceStatus);                       
						
								if(Debug.equals("y"))
									System.out.println("db_service_status: " + DBServiceStatus);
							}
						
							if("cpu_usage_percent".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CpuUsagePercent = "";
								else
									CpuUsagePercent = fstNm.item(0).getNodeValue().trim(); // get setting
								
								CheckItemSwitch.add(CpuUsagePercent);                       
						
								if(Debug.equals("y"))
									System.out.println("cpu_usage_percent: " + CpuUsagePercent);
							}
							
							if("os_load_average".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									OsLoadAvg = "";
								else
									OsLoadAvg = fstNm.item(0).getNodeValue().trim(); // get setting
								
								CheckItemSwitch.add(OsLoadAvg);                       
						
								if(Debug.equals("y"))
									System.out.println("os_load_average: " + OsLoadAvg);
							}
					
							if("disk_usage_percent".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DiskUsagePercent = "";
								else
									DiskUsagePercent = fstNm.item(0).getNodeValue().trim(); // get setting
								
								CheckItemSwitch.add(DiskUsagePercent);                       
						
								if(Debug.equals("y"))
									System.out.println("disk_usage_percent: " + DiskUsagePercent);
							}
						
							if("error_log".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ErrorLog = "";
								else
									ErrorLog = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(ErrorLog);                       
						
								if(Debug.equals("y"))
									System.out.println("error_log: " + ErrorLog);
							}
							
							if("replication_error".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ReplicationError = "";
								else
									ReplicationError = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(ReplicationError);                       
						
								if(Debug.equals("y"))
									System.out.println("replication_error: " + ReplicationError);
							}
					
							if("replication_latency".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ReplicationLatency = "";
								else
									ReplicationLatency = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(ReplicationLatency);                       
						
								if(Debug.equals("y"))
									System.out.println("replication_latency: " + ReplicationLatency);
							}
							
							if("long_session".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									LongSession = "";
								else
									LongSession = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(LongSession);                       
						
								if(Debug.equals("y"))
									System.out.println("long_session: " + LongSession);
							}
					
							if("blocked_session".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BlockedSession = "";
								else
									BlockedSession = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(BlockedSession);                       
						
								if(Debug.equals("y"))
									System.out.println("blocked_session: " + BlockedSession);
							}
							
							if("backup_status".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupStatus = "";
								else
									BackupStatus = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(BackupStatus);                       
						
								if(Debug.equals("y"))
									System.out.println("backup_status: " + BackupStatus);
							}
					
							if("memory_free_mb".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MemoryFreeMB = "";
								else
									MemoryFreeMB = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(MemoryFreeMB);                       
						
								if(Debug.equals("y"))
									System.out.println("memory_free_mb: " + MemoryFreeMB);
							}
							
							if("swap_usage".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SwapUsage = "";
								else
									SwapUsage = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(SwapUsage);                       
						
								if(Debug.equals("y"))
									System.out.println("swap_usage: " + SwapUsage);
							}
					
							if("parse_audit_file".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ParseAuditFile = "";
								else
									ParseAuditFile = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(ParseAuditFile);                       
						
								if(Debug.equals("y"))
									System.out.println("parse_audit_file: " + ParseAuditFile);
							}
							
							if("max_connect_limit".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MaxConnectLimit = "";
								else
									MaxConnectLimit = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(MaxConnectLimit);                       
						
								if(Debug.equals("y"))
									System.out.println("max_connect_limit: " + MaxConnectLimit);
							}
							
							if("db_vip_connection".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DBvipConnection = "";
								else
									DBvipConnection = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(DBvipConnection);                       
						
								if(Debug.equals("y"))
									System.out.println("db_vip_connection: " + DBvipConnection);
							}
							
							if("disable_jobs_on_slave".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DisableJobsOnSlave = "";
								else
									DisableJobsOnSlave = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(DisableJobsOnSlave);                       
						
								if(Debug.equals("y"))
									System.out.println("disable_jobs_on_slave: " + DisableJobsOnSlave);
							}
							
							if("send_slowdump_report".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SendSlowDumpReport = "";
								else
									SendSlowDumpReport = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(SendSlowDumpReport);                       
						
								if(Debug.equals("y"))
									System.out.println("send_slowdump_report: " + SendSlowDumpReport);
							}
							
							if("galera_ready_status".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraReadyStatus = "";
								else
									GaleraReadyStatus = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraReadyStatus);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_ready_status: " + GaleraReadyStatus);
							}
							
							// The value of galera_join_status goes into GaleraConnectStatus, and
							// galera_sync_status below goes into GaleraJoinStatus; the list
							// position still follows the tag order in the array, index 18 and 19
							// when every earlier tag is present.
							if("galera_join_status".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraConnectStatus = "";
								else
									GaleraConnectStatus = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraConnectStatus);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_join_status: " + GaleraConnectStatus);
							}
							
							if("galera_sync_status".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraJoinStatus = "";
								else
									GaleraJoinStatus = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraJoinStatus);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_sync_status: " + GaleraJoinStatus);
							}
							
							if("galera_uuid_compare".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraUUIDcompare = "";
								else
									GaleraUUIDcompare = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraUUIDcompare);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_uuid_compare: " + GaleraUUIDcompare);
							}
							
							if("galera_cluster_count".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraClusterCount = "";
								else
									GaleraClusterCount = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraClusterCount);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_cluster_count: " + GaleraClusterCount);
							}
							
							if("galera_confid_compare".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraCONFIDcompare = "";
								else
									GaleraCONFIDcompare = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraCONFIDcompare);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_confid_compare: " + GaleraCONFIDcompare);
							}
							
							if("galera_primary_role".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraPrimaryRole = "";
								else
									GaleraPrimaryRole = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraPrimaryRole);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_primary_role: " + GaleraPrimaryRole);
							}
							
							if("galera_flow_paused".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraFlowPaused = "";
								else
									GaleraFlowPaused = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraFlowPaused);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_flow_paused: " + GaleraFlowPaused);
							}
							
							if("galera_repl_latency".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraReplLatency = "";
								else
									GaleraReplLatency = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraReplLatency);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_repl_latency: " + GaleraReplLatency);
							}
							
							// galera_send_queue is stored in GaleraNetworkLatency; with every
							// earlier tag present its list entry is at index 26.
							if("galera_send_queue".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraNetworkLatency = "";
								else
									GaleraNetworkLatency = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraNetworkLatency);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_send_queue: " + GaleraNetworkLatency);
							}
							
							if("galera_received_queue".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraReceivedQueue = "";
								else
									GaleraReceivedQueue = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraReceivedQueue);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_received_queue: " + GaleraReceivedQueue);
							}
							
							// galera_max_active_threads is the last name in the array, so when
							// present it is always the final entry of the list.
							if("galera_max_active_threads".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraMaxActiveThreads = "";
								else
									GaleraMaxActiveThreads = fstNm.item(0).getNodeValue().trim(); 
								
								CheckItemSwitch.add(GaleraMaxActiveThreads);                       
						
								if(Debug.equals("y"))
									System.out.println("galera_max_active_threads: " + GaleraMaxActiveThreads);
							}
							
						}
						else
						{
							// Same one-line warning as the other sections, without a newline and
							// without naming the empty tag.
							System.out.print("Some parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		return CheckItemSwitch;
	}
	
	//
	// Read the backup setting for target database
	//
	public static ArrayList ReadBackupSetting(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <backup> block into a list ordered user, password, base_dir, retention_days,
		// backupdrive_check, backup_drive, space_limit_percent, indices 0 to 6 when all are
		// present and non-empty. The password is added but never printed. retention_days and
		// space_limit_percent stay text, for example "7" and "80", for the caller to parse.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> BackupSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the backup
		NodeList configDBparmList = doc.getElementsByTagName("backup"); //get the node list in (between) < >
	
		if(Debug.equals("y"))
		{
			System.out.println("**********************************");
			System.out.println("          Backup Setting          ");
			System.out.println("**********************************");
		}
	
		// With no <backup> element the loop never runs and an empty list comes back.
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"user","password", "base_dir", "retention_days","backupdrive_check", "backup_drive", "space_limit_percent"};
		
			// user and password are looked up only under <backup>, so the connection block's tags
			// of the same names are not read here.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						if(fstNm.getLength() != 0)
						{
							//get node Name in the Element
							if("user".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupUser = "";
								else
									BackupUser = fstNm.item(0).getNodeValue().trim(); // get username
								
								BackupSetting.add(BackupUser);
						
								if(Debug.equals("y"))
									System.out.println("user: " + BackupUser);
							}
						
							if("password".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupPassword = "";
								else
									BackupPassword = fstNm.item(0).getNodeValue().trim(); // get password
								
								// The backup password is appended with no debug print, matching
								// how the connection passwords are handled.
								BackupSetting.add(BackupPassword);
							}
						
							if("base_dir".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupBase = "";
								else
									BackupBase = fstNm.item(0).getNodeValue().trim(); 
								
								BackupSetting.add(BackupBase);
							
								if(Debug.equals("y"))
									System.out.println("base_dir: " + BackupBase);
							}
							
							if("retention_days".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupRetention = "";
								else
									BackupRetention = fstNm.item(0).getNodeValue().trim(); 
								
								BackupSetting.add(BackupRetention);
						
								if(Debug.equals("y"))
									System.out.println("retention_days: " + BackupRetention);
							}
		
							if("backupdrive_check".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupDriveCheck = "";
								else
									BackupDriveCheck = fstNm.item(0).getNodeValue().trim(); 
								
								BackupSetting.add(BackupDriveCheck);
						
								if(Debug.equals("y"))
									System.out.println("backupdrive_check: " + BackupDriveCheck);
							}
					
							// backup_drive is passed on as text; nothing here checks that the
							// drive or path exists.
							if("backup_drive".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BackupDrive = "";
								else
									BackupDrive = fstNm.item(0).getNodeValue().trim(); 
								
								BackupSetting.add(BackupDrive);
						
								if(Debug.equals("y"))
									System.out.println("backup_drive: " + BackupDrive);
							}
							
							if("space_limit_percent".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SpaceLimitPerc = "";
								else
									SpaceLimitPerc = fstNm.item(0).getNodeValue().trim(); 
								
								BackupSetting.add(SpaceLimitPerc);
						
								if(Debug.equals("y"))
									System.out.println("space_limit_percent: " + SpaceLimitPerc);
							}
							
						}
						else
						{
							// Printed without a newline and without naming the empty tag.
							System.out.print("Some parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		return BackupSetting;
	}
	
	//
	// Read the threshold value for each item
	//
	public static ArrayList ReadThreshold(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <threshold> block into a list following the 17-name array: 11 general limits,
		// then 6 galera limits. Order comes from the array, not the file: a block holding
		// disk_usage_percent 85 before cpu_usage_percent 90 returns ["90", "85"], because
		// cpu_usage_percent is looked up first. With every tag present, galera_paused_ratio is
		// index 11 and galera_max_active_threads is index 16.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> ThresholdSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the threshold
		NodeList configDBparmList = doc.getElementsByTagName("threshold"); //get the node list in (between) < >
		
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println("        Threshold Setting             ");
			System.out.println("**************************************");
		}
	
		// Each <threshold> block is processed in turn, so two blocks give up to 34 entries, with
		// the second block's limits after the first.
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"cpu_usage_percent", "os_load_average", "disk_usage_percent", "replication_latency", "long_session_count", "long_session_seconds",
                    			"blocked_session_count", "blocked_session_seconds", "memory_free_mb", "swap_per_second", "max_connect_perc", 
                    			"galera_paused_ratio", "galera_cluster_size", "galera_replatency_gap", "galera_sendqueue", "galera_recvqueue", "galera_max_active_threads"};
		
			// One pass per wanted tag; any tag in the block that is not in the array is ignored
			// without a message.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						if(fstNm.getLength() != 0)
						{
							//get node Name in the Element
							if("cpu_usage_percent".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CPUusagePerc = "";
								else 
									CPUusagePerc = fstNm.item(0).getNodeValue().trim(); // get value
								
								ThresholdSetting.add(CPUusagePerc);
						
								if(Debug.equals("y"))
									System.out.println("cpu_usage_percent: " + CPUusagePerc);
							}
							
							// os_load_average here fills OsLoadAvgVal, leaving the check-item
							// value in OsLoadAvg untouched.
							if("os_load_average".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									OsLoadAvgVal = "";
								else 
									OsLoadAvgVal = fstNm.item(0).getNodeValue().trim(); // get value
								
								ThresholdSetting.add(OsLoadAvgVal);
						
								if(Debug.equals("y"))
									System.out.println("os_load_average: " + OsLoadAvgVal);
							}
							
							if("disk_usage_percent".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DiskUsagePerc = "";
								else
									DiskUsagePerc = fstNm.item(0).getNodeValue().trim(); // get number
								
								ThresholdSetting.add(DiskUsagePerc);
						
								if(Debug.equals("y"))
									System.out.println("disk_usage_percent: " + DiskUsagePerc);
							}
					
							if("replication_latency".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									RepLatency = "";
								else
									RepLatency = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(RepLatency);
						
								if(Debug.equals("y"))
									System.out.println("replication_latency: " + RepLatency);
							}
							
							if("long_session_count".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									LongSessionCount = "";
								else
									LongSessionCount = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(LongSessionCount);
						
								if(Debug.equals("y"))
									System.out.println("long_session_count: " + LongSessionCount);
							}
							
							if("long_session_seconds".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									LongSessionSeconds = "";
								else
									LongSessionSeconds = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(LongSessionSeconds);
						
								if(Debug.equals("y"))
									System.out.println("long_session_seconds: " + LongSessionSeconds);
							}
							
							if("blocked_session_count".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BlockedSessionCount = "";
								else
									BlockedSessionCount = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(BlockedSessionCount);
						
								if(Debug.equals("y"))
									System.out.println("blocked_session_count: " + BlockedSessionCount);
							}
							
							if("blocked_session_seconds".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									BlockedSessionSeconds = "";
								else
									BlockedSessionSeconds = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(BlockedSessionSeconds);
						
								if(Debug.equals("y"))
									System.out.println("blocked_session_seconds: " + BlockedSessionSeconds);
							}
							
							
							// memory_free_mb here fills TMemoryFreeMB, separate from the
							// check-item MemoryFreeMB set by ReadCheckItem.
							if("memory_free_mb".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									TMemoryFreeMB = "";
								else
									TMemoryFreeMB = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(TMemoryFreeMB);
						
								if(Debug.equals("y"))
									System.out.println("memory_free_mb: " + TMemoryFreeMB);
							}
							
							if("swap_per_second".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									TSwapPerSecond = "";
								else
									TSwapPerSecond = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(TSwapPerSecond);
						
								if(Debug.equals("y"))
									System.out.println("swap_per_second: " + TSwapPerSecond);
							}
							
							if("max_connect_perc".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									TMaxConnectPerc = "";
								else
									TMaxConnectPerc = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(TMaxConnectPerc);
						
								if(Debug.equals("y"))
									System.out.println("max_connect_perc: " + TMaxConnectPerc);
							}
							
							if("galera_paused_ratio".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraPausedRatio = "";
								else
									GaleraPausedRatio = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraPausedRatio);
						
								if(Debug.equals("y"))
									System.out.println("galera_paused_ratio: " + GaleraPausedRatio);
							}
							
							if("galera_cluster_size".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraClusterSize = "";
								else
									GaleraClusterSize = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraClusterSize);
						
								if(Debug.equals("y"))
									System.out.println("galera_cluster_size: " + GaleraClusterSize);
							}
							
							if("galera_replatency_gap".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraRepLatencySeconds = "";
								else
									GaleraRepLatencySeconds = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraRepLatencySeconds);
						
								if(Debug.equals("y"))
									System.out.println("galera_replatency_gap: " + GaleraRepLatencySeconds);
							}
							
							if("galera_sendqueue".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraNetLatencySeconds = "";
								else
									GaleraNetLatencySeconds = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraNetLatencySeconds);
						
								if(Debug.equals("y"))
									System.out.println("galera_sendqueue: " + GaleraNetLatencySeconds);
							}
							
							if("galera_recvqueue".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraRecvQSeconds = "";
								else
									GaleraRecvQSeconds = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraRecvQSeconds);
						
								if(Debug.equals("y"))
									System.out.println("galera_recvqueue: " + GaleraRecvQSeconds);
							}
							
							// galera_max_active_threads here fills GaleraMaxActiveThreadCount,
							// while the check-item tag of the same name fills
							// GaleraMaxActiveThreads.
							if("galera_max_active_threads".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									GaleraMaxActiveThreadCount = "";
								else
									GaleraMaxActiveThreadCount = fstNm.item(0).getNodeValue().trim(); 
								
								ThresholdSetting.add(GaleraMaxActiveThreadCount);
						
								if(Debug.equals("y"))
									System.out.println("galera_max_active_threads: " + GaleraMaxActiveThreadCount);
							}
							
						}
						else
						{
							// Printed without a newline and without naming the empty tag.
							System.out.print("Some parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		return ThresholdSetting;
	}
	
	//
	// Read environment setting for target database
	//
	public static ArrayList ReadEnvSetting(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <environment> block into a list ordered errorlog_dir, rotate_errorlog,
		// slow_log_maxlines, mail_resend_minutes, mail_attach_maxlines, service_port,
		// check_interval, save_check_result, indices 0 to 7 when all are present and non-empty. A
		// missing tag shifts later entries down; an empty one prints a warning worded for
		// environment parameters and is also skipped.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> EnvSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the environment
		NodeList configDBparmList = doc.getElementsByTagName("environment"); //get the node list in (between) < >
	
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println(" Environment Setting ");
			System.out.println("**************************************");
		}
	
		// With no <environment> element an empty list is returned.
		for (int i = 0; i < configDBparmList.getLength(); i++) 
		{
			Node DBparm = configDBparmList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"errorlog_dir","rotate_errorlog","slow_log_maxlines", "mail_resend_minutes", "mail_attach_maxlines", 
								"service_port", "check_interval", "save_check_result"};
		
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						if(fstNm.getLength() != 0)
						{
				
						//get node Name in the Element
							if("errorlog_dir".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ErrorLogDir = "";
								else
									ErrorLogDir = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(ErrorLogDir);
						
								if(Debug.equals("y"))
									System.out.println("errorlog_dir: " + ErrorLogDir);
							}
					
							if("rotate_errorlog".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									RotateErrorLog = "";
								else
									RotateErrorLog = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(RotateErrorLog);
						
								if(Debug.equals("y"))
									System.out.println("rotate_errorlog: " + RotateErrorLog);
							}
					
							if("slow_log_maxlines".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SlowLogMaxLines = "";
								else
									SlowLogMaxLines = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(SlowLogMaxLines);
						
								if(Debug.equals("y"))
									System.out.println("slow_log_maxlines: " + SlowLogMaxLines);
							}
							
							// mail_resend_minutes is stored in MailReset; the value stays text
							// such as "30", and no unit conversion happens here.
							if("mail_resend_minutes".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MailReset = "";
								else
									MailReset = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(MailReset);
						
								if(Debug.equals("y"))
									System.out.println("mail_resend_minutes: " + MailReset);
							}
							
							if("mail_attach_maxlines".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									MailAttachMaxLines = "";
								else
									MailAttachMaxLines = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(MailAttachMaxLines);
						
								if(Debug.equals("y"))
									System.out.println("mail_attach_maxlines: " + MailAttachMaxLines);
							}
							
							// service_port is read as text; nothing here checks that it is a
							// number or a free port.
							if("service_port".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ServicePort = "";
								else
									ServicePort = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(ServicePort);
						
								if(Debug.equals("y"))
									System.out.println("service_port: " + ServicePort);
							}
							
							// check_interval is stored in CheckIntervalMinutes and is the seventh
							// entry, index 6, when all earlier tags are present.
							if("check_interval".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CheckIntervalMinutes = "";
								else
									CheckIntervalMinutes = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(CheckIntervalMinutes);
						
								if(Debug.equals("y"))
									System.out.println("check_interval: " + CheckIntervalMinutes);
							}
							
							if("save_check_result".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SaveCheckResult = "";
								else
									SaveCheckResult = fstNm.item(0).getNodeValue().trim(); 
								
								EnvSetting.add(SaveCheckResult);
						
								if(Debug.equals("y"))
									System.out.println("save_check_resultl: " + SaveCheckResult);
							}
							
						}
						else
						{
							// Unlike the other sections, this warning says environment parameters,
							// which tells which method printed it; it is still printed without a
							// newline.
							System.out.print("Some environment parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		return EnvSetting;
	}
	
	////
	//// Read Performance Advisor Collector Parameter Setting
	////
	public static ArrayList ReadPerfAdvisorSetting(String configFile, String Debug)
	throws ParserConfigurationException, SAXException, IOException 
	{
		
		// Reads the <performance_advisor> block into a list ordered collect_io_usage,
		// collect_load_average, collect_connection_usage, collect_global_stats, report_start_time,
		// report_end_time, data_retention_days, slow_query_report, collect_interval, indices 0 to
		// 8 when all are present and non-empty. report_start_time and report_end_time are passed
		// through as text, with no time format checked here.
		OStype = OSproperty.ShowOStype(Debug);
		
		ArrayList<String> PerfAdviseSetting = new ArrayList<String>();
		
		File file = new File(configFile);
		//read from File
		DocumentBuilderFactory docBdrF = DocumentBuilderFactory.newInstance();
		docBdrF.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBdrF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBdrF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBdr = docBdrF.newDocumentBuilder();
		Document doc = docBdr.parse(file);
		//read element of the performance_advisor
		NodeList configPerfCollectParmList = doc.getElementsByTagName("performance_advisor"); //get the node list in (between) < >
	
		if(Debug.equals("y"))
		{
			System.out.println("**************************************");
			System.out.println(" Performance Stats Collector Setting ");
			System.out.println("**************************************");
		}
	
		// Each <performance_advisor> block is processed in turn; a file without one yields an
		// empty list.
		for (int i = 0; i < configPerfCollectParmList.getLength(); i++) 
		{
			Node DBparm = configPerfCollectParmList.item(i); 
			
			Element elemt = (Element) DBparm;
		
			//Setting the parameters you need
			String[] eleDBparm = {"collect_io_usage", "collect_load_average", "collect_connection_usage", "collect_global_stats", "report_start_time","report_end_time", "data_retention_days", "slow_query_report", "collect_interval"};
		
			// One pass per wanted tag in array order, so swapping two tags in the file does not
			// change their list positions.
			for(int k = 0; k < eleDBparm.length; k++)
			{
				if (DBparm.getNodeType() == Node.ELEMENT_NODE) //Element node type
				{
					NodeList nodelist = elemt.getElementsByTagName(eleDBparm[k]);
					
					if(nodelist.getLength() != 0)
					{
						Element element = (Element) nodelist.item(0);
			
						NodeList fstNm = element.getChildNodes();
					
						if(fstNm.getLength() != 0)
						{
							//get node Name in the Element
							if("collect_io_usage".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CollectIOusage = "";
								else
									CollectIOusage = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(CollectIOusage);
						
								if(Debug.equals("y"))
									System.out.println("collect_io_usage: " + CollectIOusage);
							}
					
							if("collect_load_average".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CollectLoadAvg = "";
								else
									CollectLoadAvg = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(CollectLoadAvg);
						
								if(Debug.equals("y"))
									System.out.println("collect_load_average: " + CollectLoadAvg);
							}
					
							if("collect_connection_usage".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CollectConnectionUsage = "";
								else
									CollectConnectionUsage = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(CollectConnectionUsage);
						
								if(Debug.equals("y"))
									System.out.println("collect_connection_usage: " + CollectConnectionUsage);
							}
							
							if("collect_global_stats".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CollectGlobalStats = "";
								else
									CollectGlobalStats = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(CollectGlobalStats);
						
								if(Debug.equals("y"))
									System.out.println("collect_global_stats: " + CollectGlobalStats);
							}
							
							// Start and end times are stored separately, and nothing here checks
							// that the start comes before the end.
							if("report_start_time".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ReportStartTime = "";
								else
									ReportStartTime = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(ReportStartTime);
						
								if(Debug.equals("y"))
									System.out.println("report_start_time: " + ReportStartTime);
							}
					
							if("report_end_time".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									ReportEndTime = "";
								else
									ReportEndTime = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(ReportEndTime);
						
								if(Debug.equals("y"))
									System.out.println("report_end_time: " + ReportEndTime);
							}
					
							if("data_retention_days".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									DataRetentionDays = "";
								else
									DataRetentionDays = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(DataRetentionDays);
						
								if(Debug.equals("y"))
									System.out.println("data_retention_days: " + DataRetentionDays);
							}
							
							// slow_query_report is read here into SlowQueryReport; the mail
							// address for that report comes from ReadMailSetting's
							// slowquery_report_mail.
							if("slow_query_report".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									SlowQueryReport = "";
								else
									SlowQueryReport = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(SlowQueryReport);
						
								if(Debug.equals("y"))
									System.out.println("slow_query_report: " + SlowQueryReport);
							}
					
							// collect_interval is the last name in the array and fills
							// CollectIntervalMinutes, index 8 when every earlier tag is present.
							if("collect_interval".equals(element.getNodeName()))
							{
								if(fstNm.getLength() == 0)
									CollectIntervalMinutes = "";
								else
									CollectIntervalMinutes = fstNm.item(0).getNodeValue().trim(); 
								
								PerfAdviseSetting.add(CollectIntervalMinutes);
						
								if(Debug.equals("y"))
									System.out.println("collect_interval: " + CollectIntervalMinutes);
							}
			
						}
						else
						{
							// Printed without a newline and without naming the empty tag.
							System.out.print("Some parameters are left unconfigured.");
						}
					}
				}
			}
		}
		
		// Like every Read method, returns an empty list rather than null when the section is
		// missing.
		return PerfAdviseSetting;
	}
}
