/*
 * Compares the server's innodb_write_io_threads with a target of four threads per CPU core, using
 * the core count from OSproperty and a cap of 64, then inserts one advice row into
 * db_support.adv_report. Only a current value below the target produces a change. The statement is
 * closed in a finally block after the insert.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.OSproperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbWriteIOthreads {
	public static void GenAdvice(String HostName, String BatchNo, String  StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

		Integer Section = 1;
		String Item = "Check: variable innodb_write_io_threads setting";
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
		// innodb_write_io_threads
		// Advise 4 write I/O threads per CPU core, capped at 64.
		// --------------------------------------------------------------------------------------------
		Integer CPUcores = OSproperty.GetCPUcount(DeBug);
		VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_write_io_threads",DeBug);
		// Example: 6 cores give 24, while 32 cores give 128, which the next line caps to 64.
		Integer AdvisedIOthreads = (CPUcores * 4);
		if (AdvisedIOthreads > 64) AdvisedIOthreads = 64;
		if (DeBug.equals("y")) System.out.println("Variable value for innodb_write_io_threads = " + VariableValue);
		if (DeBug.equals("y")) System.out.println("AdvisedIOthreads : " + AdvisedIOthreads);
		// ----------------------------------------------------------------
		if (Integer.parseInt(VariableValue) < AdvisedIOthreads) {
			Advice = "Set innodb_write_io_threads to " + AdvisedIOthreads;
			Remark = "Set to CPU *4 to improve multi-threaded I/O throughput.";
			ChangeType = "config file";
			OldConfig = "innodb_write_io_threads";
			NewConfig = "innodb_write_io_threads = "+AdvisedIOthreads;
		}
		else {
			Advice = "No change required for innodb_write_io_threads.";
			Remark = "innodb_write_io_threads is already above recommended value.";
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
		// The close runs in finally, so the statement is released whether the insert succeeds or
		// throws.
		try {
			preparedDMLStmt.execute();
		} finally {
			preparedDMLStmt.close();
		}
	}
}
