/*
 * Writes one db_support.adv_report row about sort_buffer_size for a host and batch. It reads the
 * batch's SORT_MERGE_PASSES difference from db_support.pl00_diff, the current variable value
 * through GetVariableValue, and a swap figure for the window through GetOSrsrcUtilization. It
 * recommends a 20% rise only when merge passes occurred and swap is below 3000.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SortBufferSize {
	public static void GenAdvice(
		String HostName, 
		String BatchNo, 
		String StartTime, 
		String EndTime, 
		Connection connTargetDB, 
		String DeBug) throws SQLException {

		Integer Section            = 1;
		// Stays null when no pl00_diff row matches, which triggers the exit below; if several rows
		// match, the last one read wins.
		Integer SortMergePasses  = null;
		String Item                = "Check: variable sort_buffer_size setting";

		if ( DeBug.equals("y") ) {
			System.out.println("Generating advice for " + Item);
		}

		// Record setting
		String Category1           = "performance";
		String Category2           = "sort";
		String Remark              = null;
		String Advice              = "";
		String VariableValue       = "";
		String ChangeType          = "no change";
		String OldConfig           = "";
		String NewConfig           = "";

		// Collect current status
		String SQLstmtSELECT1  =
			"SELECT a.diff_value AS sort_merge_passes \n" +
			"   FROM db_support.pl00_diff a \n" +
			"  WHERE a.variable_name = 'SORT_MERGE_PASSES' \n" +
			"    AND a.host_name     = ? \n" +
			"    AND a.batch_no       = ?";
		PreparedStatement stmtCurrSortMergePasses = connTargetDB.prepareStatement( SQLstmtSELECT1 );
		stmtCurrSortMergePasses.setString( 1, HostName );
		stmtCurrSortMergePasses.setString( 2, BatchNo );

		if ( DeBug.equals("y")) {
			System.out.println( SQLstmtSELECT1 );
		}

		ResultSet rsetCollectData = stmtCurrSortMergePasses.executeQuery();
		while ( rsetCollectData.next() ) {
			// getInt returns 0 for a SQL NULL, so a NULL difference counts as zero merge passes
			// rather than as missing.
			SortMergePasses = rsetCollectData.getInt(1);
		}

		if ( SortMergePasses == null || SortMergePasses.toString().isEmpty() ) {
			System.out.println("SORT_MERGE_PASSES statistic not found.");
			System.out.println("Program exiting..");

			System.exit(1);
		}

		if ( DeBug.equals("y") ) {
			System.out.println("SortMergePasses: " + SortMergePasses );
		}

		// Look for current configurations
		VariableValue = GetVariableValue.GetValue( connTargetDB, "sort_buffer_size", DeBug );

		// Fetched on every run but only consulted when merge passes were seen.
		Float SwapIn = GetOSrsrcUtilization.GetValue( HostName, connTargetDB, "swap", StartTime, EndTime, DeBug );

		if ( DeBug.equals("y") ) {
			System.out.println("Variable value for sort_buffer_size = " + VariableValue );
			System.out.println("Swapping per second = " + SwapIn );
		}

		// OldConfig holds the variable name, not its current value.
		OldConfig  = "sort_buffer_size";

		// If any sort is using merge pass method, this inicate the sort_buffer_size is too small. Advice to increate it
		if ( SortMergePasses > 0 ) {

			// Only increase when swapping is low
			if ( SwapIn < 3000 ) {

				// Advice
				Advice       = "Increase sort_buffer_size need to " +  (int) ( Integer.valueOf( VariableValue ) * 1.2 );
				// Integer.valueOf throws NumberFormatException unless VariableValue is a plain
				// integer, and the product is truncated, e.g. 262144 * 1.2 = 314572.8 becomes
				// 314572 in both Advice and NewConfig.
				Remark       = "Sort merge pass is found, increase 20% of the current value.";

				NewConfig     = "sort_buffer_size  = " + (int) ( Integer.valueOf( VariableValue ) * 1.2 );
				ChangeType    = "config file";

			} else {

				// Advice 
				Advice       = "sort_buffer_size cannot be increased";
				Remark       = "swappin per second is " + SwapIn + ", so the memory is not fit to allow more connection.";

				// NewConfig stays empty here, so nothing is proposed for the config file.
				ChangeType    = "manual review";
			}

		} else {

			// Advice no change required
			Advice = "No change required for sort_buffer_size";
			Remark = "open_files_limit value is recommended to be 5 times of sort_buffer_size value.";

		}

		// Insert advice using PreparedStatement
		String SQLcmdInsert    = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
				"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

		if ( DeBug.equals("y")) {
			System.out.println ( SQLcmdInsert );
		}    

		// The eleven placeholders follow the column list order, and section 1 is the same value
		// the other advisors write.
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
