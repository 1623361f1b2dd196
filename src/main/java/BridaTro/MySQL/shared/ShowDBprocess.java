/*
 * When mail alerts are on, appends up to MaxTraceLines non-sleeping sessions from
 * information_schema.processlist to the mail content file. Sessions are listed longest-running
 * first, one comma-separated line each, under a header row. With alerts off it returns before
 * touching the database.
 */
package BridaTro.MySQL.shared;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ShowDBprocess {

	// appends the server's active sessions to the mail content file
	public static void ShowDBprocess(Connection connTargetDB, String LogDir, String MailAlert, Integer MaxTraceLines,
			String DeBug) throws IOException, SQLException {

		if (!MailAlert.toUpperCase().equals("ON"))
			return;

		// The first column is the server's own clock, repeated on every row, so the listing is
		// dated by the server rather than by this machine.
		String SQLstmtSELECT = "SELECT DATE_FORMAT(NOW(),'%Y-%m-%d %H:%i:%S'), id, user, host, db, command, time, state, info"
				+ " FROM information_schema.processlist WHERE command <> 'Sleep' ORDER BY time DESC LIMIT ?";
		if (DeBug.equals("y"))
			System.out.println(SQLstmtSELECT);

		SendMail.AppendMailContentToFile(LogDir, 1,
				"#***************************** Active Sessions  *********************************************************#",
				DeBug);
		SendMail.AppendMailContentToFile(LogDir, 1,
				" ServerTime, UserID, UserName, HostName, DBname, Command, DurationSeconds, State, Info", DeBug);

		PreparedStatement stmtGetProcess = connTargetDB.prepareStatement(SQLstmtSELECT);
		stmtGetProcess.setInt(1, MaxTraceLines);
		ResultSet rsetProcess = stmtGetProcess.executeQuery();
		while (rsetProcess.next()) {
			String Msg = rsetProcess.getString(1);
			// Columns 2 to 9 are appended in order. A null value, such as an absent db or info,
			// appears as the word "null" through string concatenation.
			for (int i = 2; i <= 9; i++)
				Msg = Msg + ", " + rsetProcess.getString(i);
			SendMail.AppendMailContentToFile(LogDir, 1, Msg, DeBug);
		}
		stmtGetProcess.close();
		SendMail.AppendMailContentToFile(LogDir, 1, "", DeBug);
	}

}
