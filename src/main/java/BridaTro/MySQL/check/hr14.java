/*
 * Checks the Galera replication receive queue on the target server and reports 1 when it is over
 * the threshold, 0 otherwise. It first counts the WSREP status variables to decide whether Galera
 * is present at all. It then reads the queue value, prints a Passed or Failed line, and on failure
 * dumps the current process list and may open a ticket by mail. When the node is Synced and saving
 * is on, it stores the raw queue value in db_support.hr14.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;
import BridaTro.MySQL.shared.ShowDBprocess;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class hr14 {

	public static Integer hr14(ArrayList<String> MailSetting, 
			String HostName, Connection connTargetDB, String LogDir,
			String MailAlert, String WritableGaleraNode, String SaveCheckResult,
			Integer ReceiveQueueThreshold, Integer MailAttachMaxLines, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException {
		
		/* Assign variables for routine use */
		Integer ErrorCount = 0;
		// Number of WSREP% status variables; the Galera checks run only when this is over 50.
		Integer VariableCount = 0;
		Integer ActualReceiveQueue = 0;
		String Msg = "";
		String ReceiveQueue = "";
		String SectionName = "Declare SQL to collect info";

		Statement stmtGetParamCount = connTargetDB.createStatement();
		String SQLstmtCount = "SELECT COUNT(1) "
				+ "FROM information_schema.global_status "
				+ "WHERE variable_name LIKE 'WSREP%'";
		// The same Statement is reused for the second query below, so this ResultSet is closed
		// once that query runs, as JDBC requires.
		ResultSet rsetCountData = stmtGetParamCount
				.executeQuery(SQLstmtCount);
		while (rsetCountData.next()) {
			VariableCount = rsetCountData.getInt(1);
		}

		// More than 50 WSREP variables is taken to mean Galera is installed; otherwise the check
		// is skipped and 0 is returned.
		if (VariableCount > 50) {
			/* Get statistics  */
			String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='WSREP_LOCAL_RECV_QUEUE'";
			ResultSet rsetCollectData = stmtGetParamCount
					.executeQuery(SQLstmtSELECT);

			while (rsetCollectData.next()) {
				ReceiveQueue = rsetCollectData.getString(1);
				if (DeBug.equals("y")) {
					System.out.println("Galera avg receive queue: " + ReceiveQueue + ", threshold: " + ReceiveQueueThreshold );
				}

				// The status value is a string that may hold a decimal, so it is parsed as a
				// double and truncated: "12.7" becomes 12, which passes a threshold of 12.
				ActualReceiveQueue = (int) Double.parseDouble(ReceiveQueue);

				// The test is strictly greater: with a threshold of 10, a queue of 10 passes and
				// 11 fails.
				if (ActualReceiveQueue > ReceiveQueueThreshold) {

					System.out
							.println("*   --> Failed :  Galera replication receive-queue is greater than "
									+ ReceiveQueueThreshold + " . *");
					ErrorCount = 1;

					/* collect current processes */

					String SendTicket = MailSetting.get(6);
					// The timestamp goes only into the ticket text; the ticket flag is element 6
					// of MailSetting, compared after trimming.
					String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
					if (DeBug.equals("y"))System.out.println("Collecting current running process.");
					// Dumps the running processes to LogDir with the alert switch forced to "ON",
					// whatever MailAlert holds.
					ShowDBprocess.ShowDBprocess(connTargetDB, LogDir, "ON", MailAttachMaxLines, DeBug);
				
					
					if (SendTicket.trim().equals("on")) {
						SendMail.SendMailToTicket(MailSetting, "Galera replication performance", "Galera replication local queue seqence number distance : " + ReceiveQueue + "<br><br> Time: " + Time, DeBug);
					}
                     
				} else {

					System.out.println("*       Passed :  Galera replication receive-queue is under threshold "
							+ ReceiveQueueThreshold + " . *");

				}

			} // while (rsetCollectData.next())

			/* insert captured data */
			if (WritableGaleraNode.equals("Synced") &&  SaveCheckResult.toLowerCase().equals("on")) {
				// The row is written even when the check passed; collect_time comes from the
				// server's NOW().
				String SQLcmdInsert = "INSERT INTO db_support.hr14 "
						+ "( host_name, collect_time, recv_queue ) " + "VALUES "
						+ "( ?, NOW(), ? )";
				if (DeBug.equals("y")) {
					System.out.println(SQLcmdInsert);
				}

				PreparedStatement preparedDMLStmt = connTargetDB
						.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				// The queue is stored as the original string, not the truncated integer used for
				// the comparison.
				preparedDMLStmt.setString(2, ReceiveQueue);
				preparedDMLStmt.execute();
				preparedDMLStmt.close();
			}
		} else {

			if (DeBug.equals("y")) {
				System.out.println("Galera cluster not installed, check aborted.");
			}
		}

		// Closing the Statement also releases the ResultSets it produced.
		stmtGetParamCount.close();
		return ErrorCount; 
	}

}
