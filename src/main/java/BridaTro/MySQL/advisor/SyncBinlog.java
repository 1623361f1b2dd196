/*
 * Writes one db_support.adv_report row recommending sync_binlog = 0 for a host and batch. It reads
 * the current value through GetVariableValue and compares its text with "0": "0" gives no change,
 * and any other text, such as "1", gives a config file change. EndTime is accepted but never read.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SyncBinlog {
	public static void GenAdvice(
			String HostName,
			String BatchNo,
			String EndTime,
			Connection connTargetDB,
			String DeBug ) throws SQLException {

		Integer Section                   = 1;
		String Item                       = "Check: variable sync_binlog setting";

		if ( DeBug.equals("y") ) {
					System.out.println("Generating advice for " + Item);
		}

		// Record setting
		String Category1             = "data integrity";
		String Category2             = "replication";
		String Remark                = null;
		String Advice                = "";
		String VariableValue         = "";
		String ChangeType            = "no change";
		String OldConfig        = "";
		String NewConfig        = "";

		// Look for current configurations
		VariableValue = GetVariableValue.GetValue( connTargetDB, "sync_binlog", DeBug );

		if ( DeBug.equals("y") ) {
			System.out.println("Variable value for sync_binlog = " + VariableValue );
		}

		// OldConfig records the variable name, while NewConfig stays empty unless a change is
		// proposed.
		OldConfig  = "sync_binlog";

		// Advice on the configuration
		if ( VariableValue.equals("0") ) {

			// The comparison is exact text, so only the string "0" counts as already set.
			Advice       = "No change required for sync_binlog";
			Remark       = "Setting sync_binlog to 0 is best to allow concurrent transaction commits and reduce disk I/O.";

		} else {

			Advice       = "Change sync_binlog to 0";
			Remark       = "Setting sync_binlog to 0 is best to allow concurrent transaction commits and reduce disk I/O.";

			NewConfig     = "sync_binlog = 0";
			ChangeType    = "config file";

		}

		// Insert advice using PreparedStatement
		String SQLcmdInsert    = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
				"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

		if ( DeBug.equals("y")) {
			System.out.println ( SQLcmdInsert );
		}    

		// The row is inserted whichever branch ran, with change_type left at "no change" when the
		// value is already 0.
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
