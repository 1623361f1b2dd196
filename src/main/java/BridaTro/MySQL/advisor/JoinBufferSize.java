/*
 * Compares join_buffer_size with a fixed 128K (131072 bytes) and writes one advice row into
 * db_support.adv_report. Any value other than exactly 128K, smaller or larger, gets advice to move
 * it back to 128K. EndTime is accepted but not read.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JoinBufferSize {
	public static void GenAdvice(String HostName, String BatchNo, String  EndTime, Connection connTargetDB, String DeBug) throws SQLException {
		Integer Section = 1;
		String Item = "Check: variable join_buffer_size setting";
		if (DeBug.equals("y")) System.out.println("Generating advice for " + Item);
		String Category1 = "performance";
		String Category2 = "join";
		String Remark = null;
		String Advice = "";
		String VariableValue = "";
		String ChangeType = "no change";
		String OldConfig = "";
		String NewConfig = "";
		VariableValue = GetVariableValue.GetValue(connTargetDB, "join_buffer_size",DeBug);
		if (DeBug.equals("y")) System.out.println("Variable value for join_buffer_size = " + VariableValue);
		// Set before the branches, so every row, the no-change one included, names the variable in
		// old_config.
		OldConfig = "join_buffer_size";
		// The value is parsed as an Integer, in bytes. For example, 65536 lands in this branch and
		// 262144 in the next.
		if (Integer.valueOf(VariableValue) < 131072) {             // 128k
			Advice = "Increase join_buffer_size need to 128k";
			Remark = "A join buffer is allocated to cache rows from each table in a join when the join can’t use an index.";
			NewConfig = "join_buffer_size = 128K";
			ChangeType = "config file";
		}
		else if  (Integer.valueOf(VariableValue) > 131072) {       // 128k
			Advice = "Decrease join_buffer_size to 128k";
			Remark = "A join buffer is allocated to cache rows from each table in a join when the join can’t use an index.";
			NewConfig = "join_buffer_size = 128K";
			ChangeType = "config file";
		}
		else { 
			Advice = "No change required for join_buffer_size";
			Remark = "A join buffer is allocated to cache rows from each table in a join when the join can’t use an index.";
		}
		// The column order matches the parameter indexes 1 to 11 bound below; section is bound as
		// an integer.
		String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		if (DeBug.equals("y")) {
			System.out.println(SQLcmdInsert);
		}
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
		preparedDMLStmt.setString(1, HostName);
		preparedDMLStmt.setString(2, BatchNo);
		preparedDMLStmt.setInt(3, Section);
		preparedDMLStmt.setString(4, Category1);
		preparedDMLStmt.setString(5, Category2);
		preparedDMLStmt.setString(6, Item);
		preparedDMLStmt.setString(7, Advice);
		preparedDMLStmt.setString(8, Remark);
		preparedDMLStmt.setString(9, ChangeType);
		preparedDMLStmt.setString(10, OldConfig);
		preparedDMLStmt.setString(11, NewConfig);
		preparedDMLStmt.execute();
	}
}
