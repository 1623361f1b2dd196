/*
 * Checks the local Galera node's state text, WSREP_LOCAL_STATE_COMMENT from
 * information_schema.global_status, and treats anything other than "Synced" as a failure. As in
 * the other Galera checks, the check runs only when more than 50 WSREP status variables exist, and
 * returns 0 otherwise. A failure sets the result to 1 and may send a ticket mail. The state text
 * is stored in db_support.hr06 when this node is writable and saving is on. SQL errors propagate
 * to the caller.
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

public class hr06 {
    public static Integer hr06(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir,
                               String MailAlert, String WritableGaleraNode, String SaveCheckResult, String DeBug)
            throws IOException, SQLException, ParserConfigurationException, SAXException {
        Integer ErrorCount = 0;
        Integer VariableCount = 0;
        String Msg = "";
        String SyncStatus = "";
        String SectionName = "Declare SQL to collect info";

        /* Check if MySQL Galera cluster is installed */
        Statement stmtGetParamCount = connTargetDB.createStatement();
        String SQLstmtCount = "SELECT COUNT(1) FROM information_schema.global_status WHERE variable_name LIKE 'WSREP%'";
        ResultSet rsetCountData = stmtGetParamCount.executeQuery(SQLstmtCount);
        // The count query always returns one row, so this assigns VariableCount once.
        while (rsetCountData.next()) {
            VariableCount = rsetCountData.getInt(1);
        }

        /* if Galera is installed */
        if  (VariableCount > 50) {
            String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='WSREP_LOCAL_STATE_COMMENT'";
            // This reuses the same Statement, which closes rsetCountData; that is fine here
            // because the count has already been read.
            ResultSet rsetCollectData = stmtGetParamCount.executeQuery(SQLstmtSELECT);
            while (rsetCollectData.next()) {
                SyncStatus = rsetCollectData.getString(1);
                if (DeBug.equals("y"))
                    System.out.println("Galera data sync status? " + SyncStatus);

                // The comparison is case-sensitive against "Synced", so any other state text, or
                // "Synced" written with different casing, fails the check.
                if (!SyncStatus.equals("Synced") ) {
                    System.out.println("*   --> Failed :  Galera cluster is still synchoronizing data.            *");
                    ErrorCount = 1;

                    /* Check if we should send email to Ticket */
                    String SendTicket = MailSetting.get(6);
                    String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);

                    if (SendTicket.trim().equals("on")) {
                        SendMail.SendMailToTicket(MailSetting, "Galera data sync status",
                                "Galera data sync status : " + SyncStatus + "<br><br> Time: " + Time, DeBug);
                    }
                } else{
                    System.out.println("*       Passed :  Galera cluster has data synchronized.                    *");
                }
            }

            /* Record the sync status into DB */
            if (WritableGaleraNode.equals("Synced") && SaveCheckResult.toLowerCase().equals("on")) {
                String SQLcmdInsert = "INSERT INTO db_support.hr06 ( host_name, collect_time, status ) VALUES ('" + HostName + "', NOW(), '" + SyncStatus + "' )";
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
