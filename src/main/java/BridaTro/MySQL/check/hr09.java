/*
 * Checks that all nodes listed in the Galera cluster address report the same
 * WSREP_CLUSTER_CONF_ID, returning 1 after any mismatch and 0 otherwise. It first counts WSREP
 * status variables on the target connection to decide whether Galera is present, then reads the
 * address list and visits each node. For each node it probes the MySQL port with a socket, opens a
 * remote connection through ReadSystemConfig and reads that node's value. Each value is compared
 * with the one from the previously reached node, optionally stored in db_support.hr09 on the
 * target connection, and a mismatch can send a ticket mail. Unreachable nodes are skipped and
 * named in a warning appended to the pass line.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.ReadSystemConfig;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class hr09 {

	public static Integer hr09(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir, String MailAlert, String WritableGaleraNode, String SaveCheckResult, ArrayList<String> DBSetting, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException {

		Integer ErrorCount = 0;		
		Integer VariableCount = 0;
		String Msg = "";
		String ClusterAddrAll = "";
		String ClusterAddr = "";
		// VariableValueNew carries the last value read across loop iterations and VariableValueOld
		// receives it at the top of the next one, so each comparison is between the current node
		// and the previous reachable node.
		String VariableValueOld = null;
		String VariableValueNew = null;
		Connection ConnRemoteMySQL = null;	
		Socket Srvc = null;		
		
		// Index 3 of DBSetting is the port probed on every node; it is parsed inside the loop, and
		// a non-numeric value throws NumberFormatException out of the method because only
		// IOException is caught there.
		String configDBport = DBSetting.get(3);
		// Gets one note per unreachable node and is appended to the Passed line.
		String Warning = "";		
		
		// Declare SQL
		String SectionName = "Declare SQL to collect info";
		Statement stmtGetParamCount = connTargetDB.createStatement();
		String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status " +
			                  "WHERE variable_name LIKE 'WSREP%'";

		ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);

		// The count query yields one row; more than 50 WSREP entries is taken to mean Galera is
		// installed, otherwise only a debug line is printed and 0 is returned.
		while( rsetCountData.next() ) {
			VariableCount = rsetCountData.getInt(1);
		}

		// Galera cluster has variables over 50
		if( VariableCount > 50 ) {				
			/* SQL to get data from database */ 
			String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_variables " +
                                       "WHERE variable_name ='WSREP_CLUSTER_ADDRESS'";			
			// Running a new query on the same Statement closes the count ResultSet under JDBC
			// rules, so that result set must not be read after this.
			ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT); 
			while( rsetCollectData.next() ) { 
				ClusterAddrAll = rsetCollectData.getString(1).toLowerCase().replace("gcomm://", "");
				if(DeBug.equals("y")) { System.out.println("Galera cluster address list: " + ClusterAddrAll); }
			}
				
			// Set configfile			
			String OStype = OSproperty.ShowOStype(DeBug);
			String ConfigFile = "";
	        // Only ConfigFile is used later, passed to ConnectClusterMySQLDB for each node; the
	        // chosen LogDir is overwritten locally and not read again.
	        if (OStype.equals("Windows")){            	            	
	        	ConfigFile = "D:\\DBA\\Java\\conf\\monitor_mysql.conf";
	        	LogDir = "D:\\DBA\\Java\\log\\";
	        } else {
	        	ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
	        	LogDir = "/opt/dba_script/Java/log/";
	        }
			
			// Convert comma separated address list to ArrayList
			ArrayList<String> ArrayClustAddr = new ArrayList<String>( Arrays.asList( ClusterAddrAll.split(",") ) ) ;
				
			//Check the port for every cluster node
			for( int i =0 ; i < ArrayClustAddr.size(); i++ ) {				
				// Done before the node is contacted: if this node turns out to be unreachable, New
				// keeps its old value and the next node is compared against the last node that
				// answered.
				VariableValueOld= VariableValueNew;
				ClusterAddr = ArrayClustAddr.get(i);
				
				if(DeBug.equals("y")) { System.out.println("Connecting to cluster node: " + ClusterAddr ); }					
				
				try {
	                Srvc = new Socket();
	                Integer DBport = Integer.parseInt(configDBport);
	                if(DeBug.equals("y")) { System.out.println("Testing port " + DBport + " of server " + ClusterAddr ); }	                    
	                InetSocketAddress DBservice = new InetSocketAddress(ClusterAddr, DBport);
	                // Waits at most 5000 ms; a refused or timed-out connection raises an
	                // IOException, which the catch below turns into a warning and the loop moves
	                // on to the next node.
	                Srvc.connect(DBservice, 5000);
	                String PortStatus = "open";	                                  
	                if(DeBug.equals("y")) { System.out.println("Port " + configDBport + " for " + ClusterAddr + " is " + PortStatus ); }
	                
	                //Connect to other nodes of cluster	                
	                ConnRemoteMySQL = ReadSystemConfig.ConnectClusterMySQLDB(ConfigFile, ClusterAddr, DeBug);
	                // The remote query runs only when the returned connection has a non-empty
	                // string form.
	                if( !ConnRemoteMySQL.toString().isEmpty() ) {
	                	//Execute SQL on remote MySQL database
						Statement stmtGetParamValue = ConnRemoteMySQL.createStatement();
						String SQLstmtGetParamValue = "SELECT variable_value FROM information_schema.global_status " +
                                						  "WHERE variable_name ='WSREP_CLUSTER_CONF_ID'";			
						ResultSet rsetParamValue = stmtGetParamValue.executeQuery(SQLstmtGetParamValue); 
						// If no row comes back, New keeps the previous node's value, so this node
						// cannot raise a mismatch.
						while( rsetParamValue.next() ) { 
							VariableValueNew = rsetParamValue.getString(1);	
						}
						// The remote connection is closed before anything is written to the target
						// connection.
						ConnRemoteMySQL.close();
						
						// Save check result into history table
						if ( WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on") ) {
							// Written only when WritableGaleraNode is "Synced" and SaveCheckResult
							// is "on" in any case, giving one row per reachable node.
							String SQLcmdInsert = "INSERT INTO db_support.hr09 ( host_name, collect_time, cluster_address, conf_id ) VALUES" +
											      " (?, NOW(), ?, ? )";
							if(DeBug.equals("y")) { System.out.println(SQLcmdInsert); }
							PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
							preparedDMLStmt.setString(1, HostName);
							preparedDMLStmt.setString(2, ClusterAddr);
							preparedDMLStmt.setString(3, VariableValueNew);
							preparedDMLStmt.execute();
						}
						
						// Compare new value with old
						if( VariableValueOld != null && ! VariableValueNew.equals(VariableValueOld) ) {
							// ErrorCount is set rather than incremented, so several mismatching
							// nodes still return 1, though each one prints a Failed line and may
							// send its own mail.
							System.out.println("*   --> Failed :  Galera cluster component ID has different value in " + ClusterAddr + ".*");
							ErrorCount = 1;
							// Send notification
							String SendTicket = MailSetting.get(6);
							String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug); 	
							if ( SendTicket.trim().equals("on") ) {			
								SendMail.SendMailToTicket(MailSetting, "Galera cluster state UUID of " + ClusterAddr, "Galera cluster state UUID : " + VariableValueNew + "<br><br> Time: " + Time, DeBug);
							}
						} else if ( i == ArrayClustAddr.size()-1 && ErrorCount == 0 ) {
							// Reached only at the last index with no earlier mismatch; if the last
							// node is unreachable, the exception path skips this line and no
							// Passed line is printed.
							System.out.println("*       Passed :  Galera cluster component ID has same value in all nodes. *" + Warning);						
						}
	                }
	            } catch (IOException e){
	                String PortStatus = "close";
	                if(DeBug.equals("y")) { 
	                	System.out.println("Port " + configDBport + " for MySQL on " + ClusterAddr + " is " + PortStatus + "."); 
	                	System.out.println("MySQL connection canceled, program continue..");
	                }
	                Warning += "( MySQL on " + ClusterAddr + " is down.)";
	                
	            }            
	            // Closes the probe socket for every node, whether the connect succeeded or not; a
	            // failure on close is ignored.
	            if (Srvc != null) {
	                try { Srvc.close(); } catch (IOException e) { }
	            }				
			}		
		} else {
			if(DeBug.equals("y")) { System.out.println("Galera cluster not installed, check aborted."); }		
		}
		return ErrorCount;
	}
	
}
