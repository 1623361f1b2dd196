/*
 * Snapshots all MySQL global status variables into db_support.pl00 with one INSERT ... SELECT,
 * tagging each row with the server hostname, a timestamp and the uptime since the last status
 * flush. It refuses to run on a read-only server or when saving is off, and in either case ends
 * the process.
 */
package BridaTro.MySQL.check;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class pl00 {
	private Runtime runtime = Runtime.getRuntime();
	
	/*
	 * Collect server instance global statistics information
	 * 
	 */
	public static void pl00(Connection connTargetDB,  
			String ReadOnlyDB, String SaveCheckResult, 
			String DeBug) throws SQLException{
		
		// System.exit ends the whole JVM with status 0, so no later caller code runs after either
		// refusal.
		if ( ReadOnlyDB.equals("ON") ) {
			System.out.println("Cannot collect statistics on a read-only server.");
			System.exit(0);
		}
		
		// The comparison ignores case, so "ON" and "On" both allow the collection.
		if (!SaveCheckResult.toLowerCase().equals("on")) {
			System.out.println("Result cannot be saved, collection abort.");
			System.exit(0);
		}

			if (DeBug.equals("y")) {
				System.out.println("Collecting MySQL global server statistics..");
			}
			
			// v and u each match a single row (hostname and UPTIME_SINCE_FLUSH_STATUS), and s is
			// unfiltered, so the join inserts one row per global status variable, all sharing one
			// formatted timestamp.
			String SQLcmdInsert = "INSERT INTO db_support.pl00 " + 
					"( host_name, collect_time, variable_name, variable_value, stats_uptime ) " +
					"\nSELECT v.variable_value, DATE_FORMAT(NOW() ,'%Y-%m-%d %H:%i:%S'), s.variable_name, s.variable_value , u.variable_value " +
					"\n      FROM information_schema.global_variables v, information_schema.global_status s, information_schema.global_status u " + 
					"\n    WHERE v.variable_name = 'hostname' " +
					"\n        AND u.variable_name = 'UPTIME_SINCE_FLUSH_STATUS' ";
					
			PreparedStatement preparedDMLStmt = connTargetDB
					.prepareStatement(SQLcmdInsert );
			// The server does the whole copy itself; no rows come back to Java.
			preparedDMLStmt.execute();		
	}

}
