/*
 * Detects a Galera stall by combining two process-list counts: sessions in the 'System lock' state
 * and sessions that are not sleeping. It returns 1 when both show a stall and 0 otherwise. The
 * Galera presence test, the process dump and the ticket mail follow the same path as the
 * receive-queue check. When the node is Synced and saving is on, a fresh four-way session
 * breakdown is queried and stored in db_support.hr15.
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

public class hr15 {

	public static Integer hr15(ArrayList<String> MailSetting, String HostName,
			Connection connTargetDB, String LogDir, String MailAlert,
			String WritableGaleraNode, String SaveCheckResult, Integer ActiveThreadsThreshold,
			Integer MailAttachMaxLines, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException {
		
		/* Assign variables for routine use */
		Integer ErrorCount = 0;
		// WSREP% status variable count; more than 50 enables the check.
		Integer VariableCount = 0;
		Integer TotalThreadsCount = 0;
		String Msg = "";
		// Sessions whose state is 'System lock', used as the flow-control signal.
		Integer LockSystemProcessCount = 0;
		Integer ActiveThreadsCount = 0;
		// Non-Sleep sessions; compared with the threshold and later overwritten by the fresh count
		// taken before the insert.
		Integer ActiveSessionsCount = 0;
		Integer InactiveSessionCount = 0;
		Integer TotalSessionCount = 0;
		// Sessions in the 'Locked' state; this is separate from the 'System lock' count above.
		Integer LockedSessionCount = 0;
		String SectionName = "Declare SQL to collect info";

		// One Statement serves all three queries; each executeQuery closes the previous ResultSet.
		Statement stmtGetParamCount = connTargetDB.createStatement();
		String SQLstmtCount = "SELECT COUNT(1) "
				+ "FROM information_schema.global_status "
				+ "WHERE variable_name LIKE 'WSREP%'";
		ResultSet rsetCountData = stmtGetParamCount
				.executeQuery(SQLstmtCount);
		while (rsetCountData.next()) {
			VariableCount = rsetCountData.getInt(1);
		}

		// Fewer than 51 WSREP variables means Galera is not treated as installed; the method then
		// returns 0 without querying the process list.
		if (VariableCount > 50) {
			/* Get statistics  */
			String SQLstmtSELECT = "SELECT l.LockSystemSessions, a.ActiveSessions"
					+ "\n  FROM ( SELECT COUNT(1) AS LockSystemSessions FROM information_schema.processlist "
					+ " WHERE state='System lock' ) l,"
					+ "\n       ( SELECT COUNT(id) AS ActiveSessions FROM information_schema.processlist WHERE command <> 'Sleep' ) a";
			// Both subqueries are single-row aggregates joined without a condition, so this always
			// yields exactly one row with two counts.
			ResultSet rsetCollectData = stmtGetParamCount
					.executeQuery(SQLstmtSELECT);

			while (rsetCollectData.next()) {
				LockSystemProcessCount = rsetCollectData.getInt(1);
				ActiveSessionsCount = rsetCollectData.getInt(2);
				if (DeBug.equals("y")) {
					System.out.println("Count of process holding System lock: " + LockSystemProcessCount
							+ " ( Existance of this process symbolized that Galera flow-control is on-going.)" );
				}

				// Both conditions must hold. With a threshold of 40, 2 locked and 40 active fails;
				// 0 locked and 500 active passes, and so does 3 locked and 39 active. The
				// comparison is >=, unlike the strict test in the receive-queue check.
				if (LockSystemProcessCount > 0 && ActiveSessionsCount >= ActiveThreadsThreshold ) {

					System.out
							.println("*   --> Failed :  Galera system hang detected. Current running process count : " + ActiveSessionsCount + " . *");
					// Stays 1 rather than accumulating, so the caller sees a flag, not a count.
					ErrorCount = 1;

					/* collect current processes */

					String SendTicket = MailSetting.get(6);
					String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
					if (DeBug.equals("y"))System.out.println("Collecting current running process.");
					// Writes the current process list to LogDir with the alert switch forced to
					// "ON".
					ShowDBprocess.ShowDBprocess(connTargetDB, LogDir, "ON", MailAttachMaxLines, DeBug);
				
					
					// Element 6 of MailSetting, trimmed, must be exactly "on"; the ticket body
					// reports the System lock count.
					if (SendTicket.trim().equals("on")) {
						SendMail.SendMailToTicket(MailSetting, "Galera replication performance", "Galera process holding system lock : " + LockSystemProcessCount + "<br><br> Time: " + Time, DeBug);
					}
                     
				} else {

					System.out.println("*       Passed :  Galera system hang undetected. Current active process count " + ActiveSessionsCount + " . *");

				}

			} // while (rsetCollectData.next())

			/* insert captured data */
			if (WritableGaleraNode.equals("Synced") &&  SaveCheckResult.toLowerCase().equals("on")) {
				
				// Re-queried at save time, so the stored numbers can differ from those used for
				// the pass or fail decision. The cross join of four single-row counts again gives
				// one row.
				String SQLstmtProcessCount = "SELECT  t.TotalSessions, a.ActiveSessions, i.InactiveSessions, l.LockedSessions"
						+ "\n   FROM ( SELECT COUNT(id) AS ActiveSessions FROM information_schema.processlist WHERE command <> 'Sleep' ) a,"
						+ "\n        ( SELECT COUNT(id) AS InactiveSessions FROM information_schema.processlist WHERE command = 'Sleep' ) i,"
						+ "\n        ( SELECT COUNT(id) AS TotalSessions FROM information_schema.processlist  ) t,"
						+ "\n        ( SELECT COUNT(id) AS LockedSessions FROM information_schema.processlist WHERE state='Locked' ) l";
				ResultSet rsetProcessCount = stmtGetParamCount.executeQuery(SQLstmtProcessCount);
				while (rsetProcessCount.next()) {
					// Column positions follow the SELECT list: 1 is total, 2 active, 3 inactive, 4
					// locked.
					ActiveSessionsCount = rsetProcessCount.getInt(2);
					InactiveSessionCount = rsetProcessCount.getInt(3);
					TotalSessionCount = rsetProcessCount.getInt(1);
					LockedSessionCount = rsetProcessCount.getInt(4);
				}
				
				// The insert columns are ordered active, inactive, total, locked, which differs
				// from the SELECT order above; the setInt indexes below map between the two.
				String SQLcmdInsert = "INSERT INTO db_support.hr15 "
						+ "( host_name, collect_time, active_sessions, inactive_sessions, total_sessions, locked_sessions ) " 
						+ "VALUES "
						+ "( ?, NOW(), ?, ?, ?, ? )";
				if (DeBug.equals("y")) {
					System.out.println(SQLcmdInsert);
				}

				PreparedStatement preparedDMLStmt = connTargetDB
						.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setInt(2, ActiveSessionsCount);
				preparedDMLStmt.setInt(3, InactiveSessionCount);
				preparedDMLStmt.setInt(4, TotalSessionCount);
				preparedDMLStmt.setInt(5, LockedSessionCount);
				preparedDMLStmt.execute();
			}
		} else {

			if (DeBug.equals("y")) {
				System.out.println("Galera cluster not installed, check aborted.");
			}
		}

		// 1 means a stall was seen on this run; the saved row is written whether or not it failed.
		return ErrorCount; 
	}

}
