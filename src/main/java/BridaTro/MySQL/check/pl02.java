/*
 * Records one snapshot of MySQL session counts in db_support.pl02 with a single INSERT ... SELECT
 * evaluated on the server, so no rows pass through Java. A read-only flag ends the JVM, and
 * nothing happens when saving is off.
 */
package BridaTro.MySQL.check;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class pl02 {

	private Runtime runtime = Runtime.getRuntime();
	
	public static void pl02(Connection connTargetDB, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws SQLException {
		
		if (ReadOnlyDB.equals("ON")) {
			System.out.println("Cannot collect connection statistics on a read-only server.");
			System.exit(0);
		}
		
		if (SaveCheckResult.toLowerCase().equals("on"))
		{
			if (DeBug.equals("y"))
				System.out.println("Collecting MySQL connection counts..");

						// Each derived table yields one count row, and the comma join with the
						// single global_variables row named hostname produces one inserted row.
						// Its host_name is therefore the server's hostname variable, not a value
						// from the caller. Sleep splits active from inactive, and locked sessions
						// are counted separately from that split.
						String SQLcmdInsert="INSERT INTO db_support.pl02 ( host_name, collect_time, active_sessions, inactive_sessions, locked_sessions, total_sessions )" + "\n";
						SQLcmdInsert+="SELECT v.variable_value, NOW(), a.ActiveSessions, i.InactiveSessions, l.LockedSessions, t.TotalSessions" + "\n";
						SQLcmdInsert+="  FROM ( SELECT COUNT(id) AS ActiveSessions FROM information_schema.processlist WHERE command <> 'Sleep' ) a," + "\n";
						SQLcmdInsert+="       ( SELECT COUNT(id) AS InactiveSessions FROM information_schema.processlist WHERE command = 'Sleep' ) i," + "\n";
						SQLcmdInsert+="       ( SELECT COUNT(id) AS LockedSessions FROM information_schema.processlist WHERE state='Locked' ) l," + "\n";
						SQLcmdInsert+="       ( SELECT COUNT(id) AS TotalSessions FROM information_schema.processlist  ) t," + "\n";
						SQLcmdInsert+="       information_schema.global_variables v" + "\n";
						SQLcmdInsert+=" WHERE v.variable_name='hostname'";
						PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
						preparedDMLStmt.execute();
				}
	}
}
