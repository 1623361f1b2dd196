/*
 * Checks whether the local server is connected to its Galera cluster, using WSREP_CONNECTED from
 * information_schema.global_status on connTargetDB. The check runs only when more than 50 WSREP
 * status variables exist; otherwise it is skipped and 0 is returned. OFF or FALSE prints a
 * failure, sets the result to 1 and may send a ticket mail when MailSetting index 6 is "on". The
 * value read is written to db_support.hr05 when WritableGaleraNode is "Synced" and SaveCheckResult
 * is on. SQL errors are not caught here.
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

public class hr05 {
    public static Integer hr05(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir,
                               String MailAlert, String WritableGaleraNode, String SaveCheckResult, String DeBug)
                throws IOException, SQLException,ParserConfigurationException, SAXException {
        Integer ErrorCount = 0;
        Integer VariableCount = 0;
        String Msg = "";
        String ConnectStatus = "";
        String SectionName = "Declare SQL to collect info";


        /* Check if MySQL Galera cluster is installed */
        Statement stmtGetParamCount = connTargetDB.createStatement();
        String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status WHERE variable_name LIKE 'WSREP%'";
        ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);
        // The count query yields a single row, so VariableCount is set exactly once.
        while (rsetCountData.next()) {
            VariableCount = rsetCountData.getInt(1);
        }

        /* if Galera is installed */
        if  (VariableCount > 50) {
            String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='WSREP_CONNECTED'";
            // This reuses stmtGetParamCount, which closes the earlier result set; that result set
            // was already fully read, so nothing is lost.
            ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT);
            while (rsetCollectData.next()) {
                ConnectStatus = rsetCollectData.getString(1);
                if (DeBug.equals("y"))
                    System.out.println("Server connected to Galera cluster? " + ConnectStatus);

                // The comparison ignores case: "off", "OFF", "false" and "FALSE" fail, and every
                // other value, such as ON, passes.
                if (ConnectStatus.toUpperCase().equals("OFF") || ConnectStatus.toUpperCase().equals("FALSE")) {
                    System.out.println("*   --> Failed :  This server is not connected to Galera cluster.          *");
                    ErrorCount = 1;

                    /* Check if we should send email to Ticket */
                    String SendTicket = MailSetting.get(6);
                    String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
                    if (SendTicket.trim().equals("on")) {
                        SendMail.SendMailToTicket(MailSetting, "Galera connection status",
                                "Galera connection : " + ConnectStatus + "<br><br> Time: " + Time, DeBug);
                    }
                } else{
                    System.out.println("*       Passed :  This server is connected to Galera cluster.              *");
                }
            }

            /* Record the connection status into DB */
            if (WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on")) {
                String SQLcmdInsert = "INSERT INTO db_support.hr05 ( host_name, collect_time, status ) VALUES ('" + HostName + "', NOW(), '" + ConnectStatus + "' )";
                if (DeBug.equals("y"))
                    System.out.println(SQLcmdInsert);
                PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
                preparedDMLStmt.execute();
            }

        } else /* Galera not installed */{
            if (DeBug.equals("y"))
                System.out.println("Galera cluster not installed, check aborted.");
        }

        return ErrorCount;
    }
}
