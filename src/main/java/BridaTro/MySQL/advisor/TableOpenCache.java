/*
 * Writes a db_support.adv_report row about table_open_cache based on the pl00 collection at
 * EndTime. A self-join of db_support.pl00 on collect_time and host pairs that snapshot's
 * OPEN_TABLES with OPENED_TABLES and its stats_uptime, giving a fill ratio and an hourly
 * table-open rate. A fill below 60% with under 2 opens per hour yields a decrease, a fill of 80%
 * or more with at least 2 opens per hour yields a 20% increase, and every other case records no
 * change. If uptime is under an hour or no snapshot matches, no row is written.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableOpenCache {
	public static void GenAdvice(String HostName, String BatchNo, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

		Integer Section                    = 1;
		Integer OpenTables                 = null;
		Integer TableOpened                = null;
		Integer TableOpenedPerHour         = null;
		Integer StatsUpTimeHour            = null;
		Integer ReuseRatio                 = null;
		String Item                        = "Check: variable table_open_cache setting";

		if ( DeBug.equals("y") ) {
			System.out.println("Generating advice for " + Item);
		}

		// Record setting
		String Category1             = "performance";
		String Category2             = "cache";
		String Remark                = null;
		String Advice                = "";
		String VariableValue         = "";
		String ChangeType            = "no change";
		String OldConfig        = "";
		String NewConfig        = "";

		// Collect current status
		String SQLstmtSELECT1  = 
			"SELECT a.variable_value AS curr_open_tables, b.stats_uptime, b.variable_value AS accm_opened_tables \n" +
			"   FROM db_support.pl00 a, db_support.pl00 b \n" +
			" WHERE a.variable_name = 'OPEN_TABLES' \n" +
			"     AND b.variable_name = 'OPENED_TABLES' \n" +
			"     AND a.collect_time    = b.collect_time \n" +
			"     AND a.host_name      = b.host_name \n" +
			"     AND a.host_name      = ? \n" +
			"     AND a.collect_time    = ?";
		PreparedStatement stmtCurrOpenTables = connTargetDB.prepareStatement( SQLstmtSELECT1 );
		stmtCurrOpenTables.setString( 1, HostName );
		stmtCurrOpenTables.setString( 2, EndTime );

		if ( DeBug.equals("y")) {
			System.out.println( SQLstmtSELECT1 );
		}

		ResultSet rsetCollectData = stmtCurrOpenTables.executeQuery();

		while ( rsetCollectData.next() ) {

			OpenTables           = rsetCollectData.getInt(1);
			// Integer division truncates uptime to whole hours, e.g. 5399 seconds gives 1 and 3599
			// gives 0.
			StatsUpTimeHour      = rsetCollectData.getInt(2) / 3600;
			TableOpened          = rsetCollectData.getInt(3);

		}

		// If rate cannot be calculated, then skip
		// this happens when the service has been up for less than an hour
		if ( StatsUpTimeHour == null || StatsUpTimeHour <= 0 ) {

			// Null means no row matched EndTime and zero means under an hour of uptime; both only
			// print a note and skip the insert, so this item is absent from the report.
			System.out.println("Service is just booted up or the statistics are not available, cannot advise table_open_cache.");

		} else {

			// Integer division again: 250 opened tables over 3 hours gives 83, and any rate below
			// one per hour becomes 0.
			TableOpenedPerHour  = ( TableOpened / StatsUpTimeHour );

			if ( OpenTables.toString().isEmpty() ) {
				System.out.println("Statistic not found, table open rate cannot  be calculated.");
				System.out.println("Program exiting..");

				System.exit(1);
			}

			if ( DeBug.equals("y") ) {
				System.out.println("OpenTables: " + OpenTables );
				System.out.println("StatsUpTimeHour: " + StatsUpTimeHour );
				System.out.println("TableOpenedPerHour:  " + TableOpenedPerHour );
			}

			// Look for current configurations
			VariableValue = GetVariableValue.GetValue( connTargetDB, "table_open_cache", DeBug );

			if ( DeBug.equals("y") ) {
				System.out.println("Variable value for table_open_cache = " + VariableValue );
			}

			// Calculate table reuse ratio in percent
			ReuseRatio = ( OpenTables * 100 ) / Integer.valueOf( VariableValue );

			// ReuseRatio is OpenTables as a truncated whole percent of table_open_cache. For
			// example, 1200 open of 2000 gives 60, which lands in the 60-80 no-change band, while
			// 1190 of 2000 gives 59.
			OldConfig  = "table_open_cache";

			if ( ReuseRatio < 60 ) {

				// The decrease target is based on OpenTables, not on the current setting: 500 open
				// tables gives (int)(500 * 1.2) = 600.
				if ( TableOpenedPerHour < 2 ) {

					// Advice
					Advice       = "Decrease table_open_cache value to " +  (int) ( OpenTables * 1.2 );
					Remark       = "Open table ratio " + ReuseRatio + "% is too low, which indicated the value of table_open_cache " + VariableValue + " is too large. Table open rate per hour is " + TableOpenedPerHour;

					NewConfig     = "table_open_cache = " + (int) ( OpenTables * 1.2 );
					ChangeType    = "config file";

				} else {

					// Advice   
					Advice       = "No change required for avariable table_open_cache.";
					Remark       = "Open table ratio " + ReuseRatio + "% is too low, which indicated the value of table_open_cache " + VariableValue + " is too large. But table open rate per hour is " + TableOpenedPerHour ;

				}

			} else if ( ReuseRatio >= 60 && ReuseRatio < 80 ) {

				// Advice   
				Advice       = "No change required for avariable table_open_cache.";
				Remark       = "Open table ratio " + ReuseRatio + "% indicated the value of table_open_cache " + VariableValue + " ranges between 60 - 80 %." ;

			} else {

				// If rate per hour >= 2 then increase it
				if ( TableOpenedPerHour >= 2 ) {

					// Advice   
					Advice       = "Increase table_open_cache value from " + VariableValue + " to " +  (int) ( Integer.valueOf( VariableValue ) * 1.2 );
					// Here the target scales the current setting instead: table_open_cache 2000
					// gives 2400, computed again for NewConfig.
					Remark       = "Open table ratio " + ReuseRatio + "% indicated the value of table_open_cache " + VariableValue + " > 80 % and table open rate per hour is " + TableOpenedPerHour;

					NewConfig     = "table_open_cache = " + (int) ( Integer.valueOf( VariableValue ) * 1.2 );
					ChangeType    = "config file";

				} else {

					// Advice
					Advice       = "No change required for table_open_cache.";
					Remark       = "Open table ratio " + ReuseRatio + "% indicated the value of table_open_cache " + VariableValue + " > 80 % but table open rate per hour is " + TableOpenedPerHour;

				}

			}

			String SQLcmdInsert    = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
					"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

			if ( DeBug.equals("y")) {
				System.out.println ( SQLcmdInsert );
			}    

			// The insert sits inside the uptime branch, so it runs only when a matching row with
			// at least one hour of uptime was read.
			PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );       
			preparedDMLStmt.setString( 1, HostName );
			preparedDMLStmt.setString( 2, BatchNo );
			preparedDMLStmt.setInt( 3, Section );
			preparedDMLStmt.setString( 4, Category1 );
			preparedDMLStmt.setString( 5, Category2 );
			preparedDMLStmt.setString( 6, Item );
			preparedDMLStmt.setString( 7, Advice );
			preparedDMLStmt.setString( 8, Remark );
			preparedDMLStmt.setString( 9, ChangeType );
			preparedDMLStmt.setString( 10, OldConfig );
			preparedDMLStmt.setString( 11, NewConfig );
			preparedDMLStmt.execute();

		}

	}
}
