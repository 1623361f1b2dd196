/*
 * Compares Threads_connected with max_connections as a whole-number percentage and fails when it
 * reaches Threshold. It prints the figures either way and can send a ticket mail on failure.
 * Unless the database is read-only or saving is off, the maximum, the current count and the
 * percentage go into db_support.an01. It returns 1 on failure and 0 otherwise.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.advisor.GetGlobalStatusValue;
import BridaTro.MySQL.advisor.GetVariableValue;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class an01 {

	// connections in use as a percentage of max_connections
	public static Integer an01(ArrayList<String> MailSetting, String HostName, Integer Threshold,
			Connection connTargetDB, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws SQLException {

		Integer ErrorCount = 0;
		Integer MaxConnections = Integer.parseInt(GetVariableValue.GetValue(connTargetDB, "max_connections", DeBug));
		Integer Connections = Integer.parseInt(GetGlobalStatusValue.GetValue(connTargetDB, "Threads_connected", DeBug));
		// Integer division truncates, so 151 of 200 gives 15100/200 = 75.5, stored as 75.
		// Multiplying before dividing matters: 151/200 alone would already be 0.
		Integer ConnectPerc = Connections * 100 / MaxConnections;

		// Reaching the threshold fails. With Threshold 80, exactly 80% fails, and a Threshold of 0
		// fails on every run.
		if (ConnectPerc >= Threshold) {
			System.out.println("*   --> Failed :  Connections used " + ConnectPerc + "% (" + Connections + " of "
					+ MaxConnections + "), threshold " + Threshold + "%. *");
			ErrorCount = 1;
			String SendTicket = MailSetting.get(6);
			String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
			if (SendTicket.trim().equals("on"))
				SendMail.SendMailToTicket(MailSetting, "maximum connection limit", "Connections used : " + ConnectPerc
						+ "% of max_connections " + MaxConnections + ".<br><br> Time: " + Time, DeBug);
		} else {
			System.out.println("*       Passed :  Connections used " + ConnectPerc + "% (" + Connections + " of "
					+ MaxConnections + "), threshold " + Threshold + "%. *");
		}

		// The insert is skipped when ReadOnlyDB is exactly "ON" or SaveCheckResult is not "on" in
		// any letter case.
		if (ReadOnlyDB.equals("ON") || !SaveCheckResult.toLowerCase().equals("on"))
			return ErrorCount;

		String SQLcmdInsert = "INSERT INTO db_support.an01 ( host_name, collect_time, max_connections, connections, connect_perc ) VALUES ( ?, NOW(), ?, ?, ? )";
		if (DeBug.equals("y"))
			System.out.println(SQLcmdInsert);
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
		preparedDMLStmt.setString(1, HostName);
		preparedDMLStmt.setInt(2, MaxConnections);
		preparedDMLStmt.setInt(3, Connections);
		preparedDMLStmt.setInt(4, ConnectPerc);
		preparedDMLStmt.execute();
		preparedDMLStmt.close();

		return ErrorCount;
	}

}
