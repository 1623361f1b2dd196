/*
 * Checks whether the server's innodb_thread_concurrency is 0 and writes one advice row into
 * db_support.adv_report recommending 0 if it is not. When GetVariableValue returns null for the
 * variable, the method returns before any row is written. StartTime and EndTime appear only in
 * debug output.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbThreadConcurrency {
	public static void GenAdvice(String HostName, String BatchNo, String  StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

		Integer Section = 1;
		String Item = "Check: variable innodb_thread_concurrency setting";
		if (DeBug.equals("y")) System.out.println("Generating advice for " + Item);
		if (DeBug.equals("y")) System.out.println("Start time: " + StartTime);
		if (DeBug.equals("y")) System.out.println("End time: " + EndTime);
		String Category1 = "performance";
		String Category2 = "innodb";
		String Remark = null;
		String Advice = "";
		String VariableValue = "";
		String ChangeType = "no change";
		String OldConfig = "";
		String NewConfig = "";
		// --------------------------------------------------------------------------------------------
		// innodb_thread_concurrency
		// Advise 0 so that concurrency is tuned automatically.
		// --------------------------------------------------------------------------------------------
		VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_thread_concurrency",DeBug);
		// Returning here means the report gets no row for this check.
		if (VariableValue == null) return; // the server has no such variable
		// 0 is the only value treated as correct; any other parsed value, higher or lower, gets
		// the change advice.
		Integer AdvisedConcurrency = 0;
		if (DeBug.equals("y")) System.out.println("Variable value for innodb_thread_concurrency = " + VariableValue);
		if (DeBug.equals("y")) System.out.println("AdvisedConcurrency : " + AdvisedConcurrency);
		// ----------------------------------------------------------------
		if (Integer.parseInt(VariableValue) != AdvisedConcurrency) {
			Advice = "Set innodb_thread_concurrency to " + AdvisedConcurrency;
			Remark = "Set to 0 to use auto tuning.";
			ChangeType = "config file";
			OldConfig = "innodb_thread_concurrency";
			NewConfig = "innodb_thread_concurrency = "+AdvisedConcurrency;
		}
		else {
			Advice = "No change required for innodb_thread_concurrency.";
			Remark = "innodb_thread_concurrency is already 0, using auto tuning.";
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
