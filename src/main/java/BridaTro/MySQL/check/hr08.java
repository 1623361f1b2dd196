/*
 * Compares the Galera cluster size seen by the local node, WSREP_CLUSTER_SIZE from
 * information_schema.global_status, with ExpectedClusterSize. The check runs only when more than
 * 50 WSREP status variables exist, and returns 0 otherwise. A size below the expected value prints
 * a failure, sets the result to 1 and may send a ticket mail when MailSetting index 6 is "on". The
 * size read is stored in db_support.hr08 when WritableGaleraNode is "Synced" and saving is on. SQL
 * and parse errors are not caught and reach the caller.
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

public class hr08 {
    public static Integer hr08(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir,
                               String MailAlert, String WritableGaleraNode, String SaveCheckResult,
                               Integer ExpectedClusterSize, String DeBug)
            throws IOException, SQLException, ParserConfigurationException, SAXException {
        Integer ErrorCount = 0;
        Integer VariableCount = 0;
        Integer ActualClusterSize = 0;
        String Msg = "";
        String ClusterSize = "";
        String SectionName = "Declare SQL to collect info";

        /* Check if MySQL Galera cluster is installed */
        Statement stmtGetParamCount = connTargetDB.createStatement();
        String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status WHERE variable_name LIKE 'WSREP%'";
        ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);
        // The count query returns exactly one row, so this runs once.
        while (rsetCountData.next()) {
            VariableCount = rsetCountData.getInt(1);
        }

        /* if Galera is installed */
        if (VariableCount > 50) {
            String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='WSREP_CLUSTER_SIZE'";
            // This reuses the same Statement, which closes the already consumed count result set.
            ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT);
            while (rsetCollectData.next()) {
                ClusterSize = rsetCollectData.getString(1);
                if (DeBug.equals("y"))
                    System.out.println("Actual Galera cluster size : " + ClusterSize + ", expected size: " + ExpectedClusterSize);

                // A non-numeric value throws NumberFormatException, which is not caught here and
                // ends the method.
                ActualClusterSize = Integer.parseInt(ClusterSize);

                /* if cluster size less than default, show alert */
                if (ActualClusterSize < ExpectedClusterSize) {
                    System.out.println("*   --> Failed :  Galera cluster size is smaller than " + ExpectedClusterSize + " nodes.            *");
                    ErrorCount = 1;

                    /* Check if we should send email to Ticket */
                    String SendTicket = MailSetting.get(6);
                    String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);

                    if (SendTicket.trim().equals("on")) {
                        SendMail.SendMailToTicket(MailSetting, "Galera cluster size check",
                                "Galera cluster size : " + ClusterSize + "<br><br> Time: " + Time, DeBug);
                    }
                } else {
                    System.out.println("*       Passed :  Galera cluster size is equal/greater than " + ExpectedClusterSize + " nodes.       *");
                }
            }

            /* Record the cluster size into DB */
            if (WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on")) {
                // The size is inserted as a quoted string literal, and it is the empty string if
                // no WSREP_CLUSTER_SIZE row came back.
                String SQLcmdInsert = "INSERT INTO db_support.hr08 ( host_name, collect_time, cluster_size ) VALUES ('" + HostName + "', NOW(), '" + ClusterSize + "' )";
                if (DeBug.equals("y"))
                    System.out.println(SQLcmdInsert);
                PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
                preparedDMLStmt.execute();
            }

        } else /* Galera not installed */ {
            if (DeBug.equals("y"))
                System.out.println("Galera cluster not installed, check aborted.");
        }

        return ErrorCount;
    }
}
