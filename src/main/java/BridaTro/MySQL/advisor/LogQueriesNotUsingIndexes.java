/*
 * Reads log_queries_not_using_indexes from the target server and writes one advice row into
 * db_support.adv_report, recommending ON when the variable reads OFF. EndTime is accepted but not
 * read.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LogQueriesNotUsingIndexes {
	public static void GenAdvice(String HostName, String BatchNo, String  EndTime, Connection connTargetDB, String DeBug) throws SQLException {
		Integer Section = 1;
		String Item = "Check: variable log_queries_not_using_indexes setting";
		if (DeBug.equals("y")) System.out.println("Generating advice for " + Item);
		String Category1 = "performance";
		String Category2 = "sql";
		String Remark = null;
		String Advice = "";
		String VariableValue = "";
		String ChangeType = "no change";
		String OldConfig = "";
		String NewConfig = "";
		// --------------------------------------------------------------------------------------------
		// variable : log_queries_not_using_indexes
		// Turn on "log_queries_not_using_indexes" to help identify SQL commands using full table scan.
		// --------------------------------------------------------------------------------------------
		VariableValue = GetVariableValue.GetValue(connTargetDB, "log_queries_not_using_indexes",DeBug);
		if (DeBug.equals("y")) System.out.println("Variable value for log_queries_not_using_indexes = "+VariableValue);
		// Set before the branch, so both the change row and the no-change row name the variable in
		// old_config.
		OldConfig = "log_queries_not_using_indexes";
		// The match is exact and case-sensitive: only the string "OFF" triggers the advice, and
		// any other value falls to the no-change branch.
		if (VariableValue.equals("OFF")) { 
			Advice = "Change log_queries_not_using_indexes to ON";
			Remark = "To help identify SQL commands using full table scan.";
			NewConfig = "log_queries_not_using_indexes = ON";
			ChangeType = "config file";
		}
		else {
			Advice = "No change required for log_queries_not_using_indexes. ";
			Remark = "Currently log_queries_not_using_indexes is already ON.";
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
