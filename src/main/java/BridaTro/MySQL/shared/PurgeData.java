/*
 * Removes this host's expired rows from db_support. The tables are found through
 * information_schema, so every table there with a collect_time column is purged, with no fixed
 * list.
 */
package BridaTro.MySQL.shared;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PurgeData {

	// deletes this host's rows older than RetentionDays from every repository table with collect_time
	public static void DeleteOldData(String HostName, String RetentionDays, Connection connTargetDB,
			String SaveCheckResult, String DeBug) throws SQLException {

		// A null connection makes the purge a no-op.
		if (connTargetDB == null)
			return;

		String SQLstmtSELECT = "SELECT table_name FROM information_schema.columns"
				+ " WHERE table_schema = 'db_support' AND column_name = 'collect_time'";
		Statement stmtGetTables = connTargetDB.createStatement();
		ResultSet rsetTables = stmtGetTables.executeQuery(SQLstmtSELECT);

		while (rsetTables.next()) {
			// The table name is concatenated because identifiers cannot be bound; host and day
			// count are bound.
			String SQLcmdDelete = "DELETE FROM db_support." + rsetTables.getString(1)
					+ " WHERE host_name = ? AND collect_time < DATE_SUB(NOW(), INTERVAL ? DAY)";
			if (DeBug.equals("y"))
				System.out.println(SQLcmdDelete);

			PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdDelete);
			preparedDMLStmt.setString(1, HostName);
			// A non-numeric RetentionDays throws NumberFormatException. With 30, rows more than 30
			// days older than NOW() are deleted.
			preparedDMLStmt.setInt(2, Integer.parseInt(RetentionDays));
			preparedDMLStmt.execute();
			preparedDMLStmt.close();
		}
		stmtGetTables.close();
	}

}
