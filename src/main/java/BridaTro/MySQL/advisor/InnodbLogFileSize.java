/*
 * Reads innodb_log_file_size, innodb_log_files_in_group and innodb_buffer_pool_size from the
 * target server through GetVariableValue, picks one piece of advice from ordered size rules, and
 * writes it as a single row into db_support.adv_report on the same connection. The rules are
 * tested in order and the first match wins: the per-file minimum, then the combined-size ceiling,
 * then a quarter of the buffer pool. If innodb_log_files_in_group comes back null, the method
 * returns and nothing is written.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbLogFileSize {
	public static void GenAdvice(String HostName, String BatchNo, String  EndTime, Connection connTargetDB, String DeBug) throws SQLException {
		Integer Section = 1;
		String Item = "Check: variable innodb_log_file_size setting";
		if (DeBug.equals("y")) System.out.println("Generating advice for " + Item);
		String Category1 = "performance";
		String Category2 = "checkpoint";
		String Remark = null;
		String Advice = "";
		String VariableValue1 = "";
		String VariableValue2 = "";
		String VariableValue3 = "";
		String ChangeType = "no change";
		String OldConfig = "";
		String NewConfig = "";
		// --------------------------------------------------------------------------------------------
		// Check innodb_log_file_size
		// --------------------------------------------------------------------------------------------
		VariableValue1 = GetVariableValue.GetValue(connTargetDB, "innodb_log_file_size",DeBug);
		VariableValue2 = GetVariableValue.GetValue(connTargetDB, "innodb_log_files_in_group",DeBug);
		VariableValue3 = GetVariableValue.GetValue(connTargetDB, "innodb_buffer_pool_size",DeBug);
		// Only the files-in-group value is tested for null; returning here skips the insert, so
		// this check adds no report row.
		if (VariableValue2 == null) return; // the server has no innodb_log_files_in_group
		if (DeBug.equals("y")) System.out.println("Variable value for innodb_log_file_size = "+VariableValue1);
		if (DeBug.equals("y")) System.out.println("Variable value for innodb_log_files_in_group = "+VariableValue2);
		if (DeBug.equals("y")) System.out.println("Variable value for innodb_buffer_pool_size = "+VariableValue3);
		// Keep each log file at least 256MB and all log files together at most 4GB.
		OldConfig = "innodb_log_file_size";
		// Tested first, so a file under 256 MB (268435456 bytes) gets the minimum advice even when
		// the buffer-pool rule would ask for more. For example, a 48 MB file lands here.
		if (Long.valueOf(VariableValue1) < 268435456) { 
			Advice = "Increase innodb_log_file_size to at least 256MB";
			Remark = "Setting innodb_log_file_size too small will cause frequent check-point, setting it too large will cause slow recovery. Be cautious that this may cause replication to break.";
			NewConfig = "innodb_log_file_size = 256M";
			ChangeType = "manual review";
		}
		else if (Long.valueOf(VariableValue1)*Long.valueOf(VariableValue2) > 4L*1024*1024*1024) { 
			// Splits 4096 MB evenly across the files with integer division: 2 files give 2048 and
			// 3 files give 1365.
			long RecommendedSize = 4096L / Long.valueOf(VariableValue2);
			Advice = "Decrease innodb_log_file_size to "+RecommendedSize+"MB";
			Remark = "Setting this value too large will cause slow recovery. Be cautious that this may cause replication to break.";
			NewConfig = "innodb_log_file_size = "+RecommendedSize+"M";
			ChangeType = "manual review";
		}
		else if (Long.valueOf(VariableValue1) < Long.valueOf(VariableValue3)/4) { 
			// Converts a quarter of the pool to MB. An 8 GB pool gives 8589934592/4/1024/1024 =
			// 2048, which is kept as is; a 16 GB pool gives 4096, which the next test caps.
			long RecommendedSize = Long.valueOf(VariableValue3) / 4 /1024/1024;
			// The 2048 MB cap is applied per file and ignores the file count.
			if (RecommendedSize > 2048) {
				Advice = "Increase innodb_log_file_size to 2048 MB";
				Remark = "Set to 25% of innodb_buffer_pool_size. Be cautious that this may cause replication to break.";
				NewConfig = "innodb_log_file_size = 2048 M";				
			}
			else {
				Advice = "Increase innodb_log_file_size to "+RecommendedSize+"MB";
				Remark = "Set to 25% of innodb_buffer_pool_size. Be cautious that this may cause replication to break.";
				NewConfig = "innodb_log_file_size = "+RecommendedSize+"M";
			}
			ChangeType = "manual review";
		}
		else { 
			Advice = "No change required for innodb_log_file_size";
			Remark = "innodb_log_file_size is between 256 MB and total combined size smaller than 4GB";
		}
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
		// The close sits in finally, so the statement is released whether the insert succeeds or
		// throws.
		try {
			preparedDMLStmt.execute();
		} finally {
			preparedDMLStmt.close();
		}
	}
}
