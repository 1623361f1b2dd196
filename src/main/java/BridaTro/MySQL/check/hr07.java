/*
 * Verifies that every reachable Galera node listed in the local WSREP_CLUSTER_ADDRESS reports the
 * same cluster state UUID. For each address, a TCP probe on the configured MySQL port decides
 * whether to open a direct connection through ReadSystemConfig.ConnectClusterMySQLDB and read
 * WSREP_CLUSTER_STATE_UUID. Each node's UUID is compared with the one read just before it and can
 * be stored per node in db_support.hr07. A mismatch prints a failure, sets the result to 1 and may
 * send a ticket mail. Unreachable nodes are skipped and collected into a warning that is appended
 * to the pass line.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.ReadSystemConfig;
import BridaTro.MySQL.shared.SendMail;

import java.io.File;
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

public class hr07 {
    public static Integer hr07(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir,
                               String MailAlert, String WritableGaleraNode, String SaveCheckResult,
                               ArrayList<String> DBSetting, String DeBug)
                throws IOException, SQLException,ParserConfigurationException, SAXException {
        Integer ErrorCount = 0;
        Integer VariableCount = 0;
        String Msg = "";
        String ClusterAddrAll = "";
        String ClusterAddr = "";
        // VariableValueNew carries the last UUID read from one iteration to the next, and
        // VariableValueOld takes that value at the start of each iteration, so each node is
        // compared with the most recent node that answered.
        String VariableValueOld = null;
        String VariableValueNew = null;
        Connection ConnRemoteMySQL = null;
        Socket Srvc = null;
        // DBSetting index 3 is the port tried on every node; it is parsed inside the loop, and a
        // non-numeric value throws NumberFormatException, which the IOException handler does not
        // catch.
        String configDBport = DBSetting.get(3);
        String Warning = "";
        String SectionName = "Declare SQL to collect info";


        /* Check if MySQL Galera cluster is installed */
        Statement stmtGetParamCount = connTargetDB.createStatement();
        String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status WHERE variable_name LIKE 'WSREP%'";
        ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);
        while (rsetCountData.next()) {
            VariableCount = rsetCountData.getInt(1);
        }

        /* if Galera is installed */
        if  (VariableCount > 50) {
            String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_variables WHERE variable_name ='WSREP_CLUSTER_ADDRESS'";
            ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT);
            while (rsetCollectData.next()) {
                ClusterAddrAll = rsetCollectData.getString(1).toLowerCase().replace("gcomm://","");
                if (DeBug.equals("y"))
                    System.out.println("Galera cluster address list: "+ClusterAddrAll);
            }

            /* Check OS type to locate the config file and log folder */
            String OStype = OSproperty.ShowOStype( DeBug);
            String ConfigFile;
            if ( OStype.equals("Windows")) {
                ConfigFile = "D:\\DBA\\Java\\conf\\monitor_mysql.conf";
                // The LogDir passed in is replaced here for the rest of this method.
                LogDir = "D:"+File.separator+"DBA"+File.separator+"Java"+File.separator+"log"+File.separator;
            } else {
                ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
                LogDir = "/opt/dba_script/Java/log/";
            }

            // An empty address string splits into one empty entry, so the loop still runs once.
            ArrayList<String> ArrayClustAddr = new ArrayList<String>(Arrays.asList(ClusterAddrAll.split(",")));

            for ( int i=0; i < ArrayClustAddr.size(); i++ ){
                // Example: if node 2 is down, VariableValueNew is not updated on that pass, so
                // node 3 is compared with node 1's UUID.
                VariableValueOld = VariableValueNew;
                ClusterAddr = ArrayClustAddr.get(i);
                if (DeBug.equals("y"))
                    System.out.println("Connecting to cluster node: "+ClusterAddr);
                String PortStatus;
                try{
                    /* First check if MySQL port is open */
                    Srvc = new Socket();
                    Integer DBport = Integer.parseInt(configDBport);

                    if (DeBug.equals("y"))
                        System.out.println("Testing port "+DBport+" of server "+ ClusterAddr);

                    InetSocketAddress DBservice = new InetSocketAddress(ClusterAddr, DBport);
                    // The connect waits at most 5000 ms; a refusal or timeout throws IOException,
                    // and the catch below skips the node.
                    Srvc.connect(DBservice, 5000);
                    PortStatus = "open";

                    if (DeBug.equals("y"))
                        System.out.println("Port "+configDBport +" for "+ ClusterAddr +" is "+PortStatus);

                    /* Connect to the cluster node */
                    ConnRemoteMySQL = ReadSystemConfig.ConnectClusterMySQLDB(ConfigFile, ClusterAddr, DeBug );

                    /* If able to connect to MySQL */
                    if (!ConnRemoteMySQL.toString().isEmpty()){

                        Statement stmtGetParamValue = ConnRemoteMySQL.createStatement();
                        String SQLstmtGetParamValue = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='WSREP_CLUSTER_STATE_UUID'";
                        ResultSet rsetParamValue = stmtGetParamValue.executeQuery(SQLstmtGetParamValue);

                        /* Get Galera cluster state UUID value */
                        while (rsetParamValue.next()) {
                            VariableValueNew = rsetParamValue.getString(1);
                        }
                        // The remote connection is closed before the insert and the comparison,
                        // which use only connTargetDB and the UUID already read.
                        ConnRemoteMySQL.close();

                        /* save monitor data into db_support.hr07 */
                        if (WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on")) {
                            // Writes one row per reachable node with that node's address, so a run
                            // over three live nodes writes three rows.
                            String SQLcmdInsert = "INSERT INTO db_support.hr07 ( host_name, collect_time, cluster_address, cluster_state_uuid ) VALUES ('" + HostName + "', NOW(), '" + ClusterAddr + "', '" + VariableValueNew + "' )";
                            if (DeBug.equals("y"))
                                System.out.println(SQLcmdInsert);
                            PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
                            preparedDMLStmt.execute();
                            preparedDMLStmt.close();
                        }

                        /* if state UUID value is different with before, show alert */
                        if (VariableValueOld != null && !VariableValueNew.equals(VariableValueOld)) {
                            System.out.println("*   --> Failed :  Galera cluster state UUID has different value with " + ClusterAddr + ".*");
                            ErrorCount = 1;

                            /* Check if we should send email to Ticket */
                            String SendTicket = MailSetting.get(6);
                            String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);

                            if (SendTicket.trim().equals("on")) {
                                SendMail.SendMailToTicket(MailSetting, "Galera cluster state UUID of " + ClusterAddr,
                                        "Galera cluster state UUID : " + VariableValueNew + "<br><br> Time: " + Time, DeBug);
                            }
                        } else {
                            /* if error was not detected, show the good news. */
                            if (i == ArrayClustAddr.size() - 1 && ErrorCount == 0) {
                                System.out.println("*       Passed :  Galera cluster state UUID has same value with " + i + " nodes.  *" + Warning);

                            }
                        }
                    }
                }catch (IOException e) {
                    // Only IOException is handled here; other exceptions from the try block, such
                    // as SQLException from the remote query, leave the method.
                    PortStatus = "close";
                    if (DeBug.equals("y")) {
                        System.out.println("Port "+ configDBport +" for MySQL on "+ ClusterAddr +" is "+PortStatus+".");
                        System.out.println("MySQL connection canceled, program continue..");
                    }
                    // Adds one note per down node, e.g. "( MySQL on nodeb is down.)", and the
                    // notes are appended to the pass line.
                    Warning = Warning + "( MySQL on " + ClusterAddr + " is down.)";
                }
                /* close connection */
                if (Srvc != null)
                    try { Srvc.close(); } catch(IOException e) {}
            }


        } else  /* Galera not installed */{
            if (DeBug.equals("y"))
                System.out.println("Galera cluster not installed, check aborted.");
        }

        return ErrorCount;
    }

}
