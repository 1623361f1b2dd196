/*
 * Finds long-running, non-idle MySQL sessions in information_schema.processlist. A first query
 * counts sessions busy for at least the seconds threshold, and reaching the count threshold fails
 * the check. A second query then lists those sessions, longest first, writing each to the mail
 * content file and optionally saving it to db_support.pq04. Both queries share one Statement, so
 * the count result is read fully before the second query replaces it. Returns 0 or 1.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class pq04 {

	public static Integer pq04(Integer Threshold_pq04_Count, Integer Threshold_pq04_Seconds, String HostName,
			Connection connTargetDB, String LogDir, String MailAlert, Integer MaxTraceLines, String ReadOnlyDB,
			String SaveCheckResult, String DeBug) throws IOException, SQLException {

		String SQLstmtSELECT1 = "";
		String SQLstmtSELECT2 = "";
		String SQLcmdInsert = "";
		String SectionName = "";
		Integer ErrorCount = 0;
		Integer ErrorLineCount = 0;
		Integer ProcessCount = 0;
		String Msg = "";
		

		/*****************************************
		 * Declare SQL to collect info
		 **/
		SectionName = "Declare SQL to collect info";

		Statement stmtGetProcess = connTargetDB.createStatement();
		
		// Sleep sessions, the system and event_scheduler threads, and replication dump threads
		// that have sent all binlog are excluded. This keeps idle connections and permanent
		// background threads out of the count. The seconds threshold is concatenated as an
		// Integer, so only its digits reach the SQL text.
		SQLstmtSELECT1 = "SELECT COUNT(1) FROM information_schema.processlist WHERE command <>'Sleep' AND user NOT IN ( 'system user','event_scheduler' ) AND state NOT LIKE 'Master has sent all binlog to slave%' AND time >=" + Threshold_pq04_Seconds;
		ResultSet rsetCollectData1 = stmtGetProcess.executeQuery(SQLstmtSELECT1);

		// COUNT returns exactly one row, so ProcessCount is set once.
		while (rsetCollectData1.next()) {
			ProcessCount = rsetCollectData1.getInt(1);
		}

		// Process found that satisfied thresholds metrics if any
		if (ProcessCount >= Threshold_pq04_Count) {
				
			// An equal count fails; with a count threshold of 0 the check fails even when no
			// session qualifies, and only the header lines are written.
			ErrorCount++;

			// The same filter as the count keeps the list in step with it, apart from sessions
			// changing between the two queries. Longest-running sessions come first, so truncation
			// drops the shortest.
			SQLstmtSELECT2 = "SELECT DATE_FORMAT(NOW(),'%Y-%m-%d %H:%i:%S'), id, user, host, db, command, time, state, info FROM information_schema.processlist WHERE command <>'Sleep' AND user NOT IN ( 'system user','event_scheduler' ) AND state NOT LIKE 'Master has sent all binlog to slave%' AND time >=" + Threshold_pq04_Seconds + " ORDER BY time DESC";
			
			if (MailAlert.toUpperCase().equals("ON"))
				SendMail.AppendMailContentToFile(LogDir, ErrorCount,
						"#***************************** Long Running Active Sessions  ***************************************************#",
						DeBug);

			Msg = " ServerTime, UserID, UserName, HostName, DBname, Command, DurationSeconds, State, Info";
			if (MailAlert.toUpperCase().equals("ON"))
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, Msg, DeBug);
				
			ResultSet rsetCollectData2 = stmtGetProcess.executeQuery(SQLstmtSELECT2);

			while (rsetCollectData2.next()) {
				String ServerTime = rsetCollectData2.getString(1);
				String UserID = rsetCollectData2.getString(2);
				String UserName = rsetCollectData2.getString(3);
				// Column 4 (host) is read past; null db or info values become the text "null" in
				// the message string.
				String DBname = rsetCollectData2.getString(5);
				String Command = rsetCollectData2.getString(6);
				String DurationSeconds = rsetCollectData2.getString(7);
				String State = rsetCollectData2.getString(8);
				String Info = rsetCollectData2.getString(9);
				
				Msg = ServerTime + ", " + UserID + ", " + UserName + ", " + DBname + ", " + Command + ", "
						+ DurationSeconds + ", " + State + ", " + Info;

				// With MaxTraceLines 3, rows 0 to 2 are mailed and the fourth row onward is not.
				// Saving happens only inside this branch, so with mail alerts off no rows are
				// stored.
				if (MailAlert.toUpperCase().equals("ON") && ErrorLineCount < MaxTraceLines) {
					SendMail.AppendMailContentToFile(LogDir, ErrorCount, Msg, DeBug);
					
					if (!ReadOnlyDB.equals("ON"))
						if (SaveCheckResult.toLowerCase().equals("on")) 
						{
							SQLcmdInsert = "INSERT INTO db_support.pq04( host_name, collect_time, user_id, user_name, db_name, command, duration_sec, state, info ) VALUES (?, NOW(), ?, ?, ?, ?, ?, ?, ?)";
	
							if (DeBug.equals("y"))
								System.out.println(SQLcmdInsert);
	
							PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
							preparedDMLStmt.setString(1, HostName);
							preparedDMLStmt.setString(2, UserID);
							preparedDMLStmt.setString(3, UserName);
							preparedDMLStmt.setString(4, DBname);
							preparedDMLStmt.setString(5, Command);
							preparedDMLStmt.setString(6, DurationSeconds);
							preparedDMLStmt.setString(7, State);
							preparedDMLStmt.setString(8, Info);
							preparedDMLStmt.execute();
							preparedDMLStmt.close();
						}
				}
				
				// The comparison happens before the increment, so the note is written once, while
				// handling the first dropped row; Integer.equals compares values, and this runs
				// even when mail alerts are off.
				if (ErrorLineCount.equals(MaxTraceLines))
					SendMail.AppendMailContentToFile(LogDir, ErrorCount,
							"Note: Active operations has been truncated as maximum allowed " + MaxTraceLines + " lines has been reached.", DeBug);
					
				ErrorLineCount++;
			}

			// An empty line closes this section in the mail content file.
			if (MailAlert.toUpperCase().equals("ON"))
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, "", DeBug);
			
		}

		return ErrorCount;
	}
}
