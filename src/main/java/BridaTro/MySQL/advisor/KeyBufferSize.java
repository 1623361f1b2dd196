/*
 * Estimates how much of the MyISAM key buffer is in use and advises growing or shrinking
 * key_buffer_size, then writes one row into db_support.adv_report. Buffer and block sizes come
 * from GetVariableValue, while the Key_reads and unused-block figures come from GetAvgGlobalStats
 * for the StartTime and EndTime passed in. When growth is indicated, free RAM on the machine
 * running this JVM decides between a config change and a manual review. Usage bands pick the
 * outcome: 90 and above grows the buffer, 30 to 60 shrinks it by 20%, below 30 shrinks it by 30%,
 * and 61 to 89 is left alone.
 */
package BridaTro.MySQL.advisor;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class KeyBufferSize {

	private Runtime runtime = Runtime.getRuntime();	

	public static void GenAdvice(ArrayList<String> DBSetting, String HostName, String BatchNo, String  StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

		Integer Section = 1;
		String Item = "Check: variable key_buffer_size setting";
		if (DeBug.equals("y")) System.out.println("Generating advice for " + Item);
		String Category1 = "performance";
		String Category2 = "myisam";
		String Remark = null;
		String Advice = "";
		String ChangeType = "no change";
		// Set at declaration, so every row names the variable, including the no-change and
		// manual-review rows.
		String OldConfig = "key_buffer_size";
		String NewConfig = "";

		long CurrentKeyBufferSize = Long.parseLong(GetVariableValue.GetValue(connTargetDB, "key_buffer_size",DeBug));	
		long KeyBlockSize = Long.parseLong(GetVariableValue.GetValue(connTargetDB, "key_cache_block_size",DeBug));

		long KeyReads = GetAvgGlobalStats.CalculateStats(HostName, "KEY_READS", StartTime, EndTime, connTargetDB, DeBug);
		long KeyBlocksUnused = GetAvgGlobalStats.CalculateStats(HostName, "KEY_BLOCKS_UNUSED", StartTime, EndTime, connTargetDB, DeBug);
		// Unused blocks times block size gives the free bytes in the buffer.
		long FreeKeyBuffer = KeyBlocksUnused * KeyBlockSize;
		// This is integer arithmetic, so the ratio is a truncated percentage. Example: an 8 MB
		// buffer (8388608) with 1024-byte blocks and 6554 unused blocks has 6711296 bytes free;
		// 6711296*100/8388608 = 80, so the ratio is 20.
		long BufferUsageRatio = 100 - (FreeKeyBuffer * 100 / CurrentKeyBufferSize);
		if (DeBug.equals("y")) System.out.println("KeyBlocksUnused: "+KeyBlocksUnused);
		if (DeBug.equals("y")) System.out.println("KeyBlockSize: "+KeyBlockSize);
		if (DeBug.equals("y")) System.out.println("FreeKeyBuffer: "+FreeKeyBuffer);
		if (DeBug.equals("y")) System.out.println("KeyBufferSize: "+CurrentKeyBufferSize);
		if (DeBug.equals("y")) System.out.println("BufferUsageRatio: "+BufferUsageRatio);

		// The bands are tested in this order, and a ratio from 61 to 89 matches none of them, so
		// it reaches the final else with no change.
		if (BufferUsageRatio >= 90) {
			// Almost fully used. Check free RAM before increasing.
			long TotalMemMB = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() / 1024 / 1024;
			long FreeMemMB = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreePhysicalMemorySize() / 1024 / 1024;
			long UsedMemMB = TotalMemMB - FreeMemMB;
			// Example: 16384 MB total with 512 MB free gives 15872*100/16384 = 96, which reaches
			// the manual-review branch.
			long MemUsedPerc = UsedMemMB*100 / TotalMemMB;
			if (MemUsedPerc >= 95) {
				ChangeType = "manual review";
				Advice = "Need to increase key_buffer_size value, but RAM is almost used fully.";
				Remark = "Key buffer usage ratio is " + BufferUsageRatio + " %. But RAM has already been used "+ MemUsedPerc +"%. "
						+"Average Key_reads was "+KeyReads+".";
			}
			else {
				ChangeType = "config file";
				// The (int) cast truncates. With an 8 MB buffer, 1.2 times 8 is 9.6, which becomes
				// 9M, and the 20% advised on the next line, 1.6, becomes 1MB.
				NewConfig = "key_buffer_size = " + (int) (CurrentKeyBufferSize*1.2/1024/1024) + "M";
				Advice = "Increase value for key_buffer_size by 20%, which is "+(int) (CurrentKeyBufferSize*0.2/1024/1024)+"MB.";
				Remark = "Key buffer usage ratio is " + BufferUsageRatio + " %. RAM usage "+ MemUsedPerc +"%, free memory "+FreeMemMB+"MB. "
						+"Average Key_reads was "+KeyReads+".";
			}
		} 
		else if (BufferUsageRatio >= 30 && BufferUsageRatio <= 60) {
			// 30% to 60% used. Decrease by 20%
			ChangeType = "config file";
			// With an 8 MB buffer, 0.8 times 8 is 6.4, which is written as 6M.
			NewConfig = "key_buffer_size = " + (int) (CurrentKeyBufferSize*0.8/1024/1024) + "M";
			Advice = "Decrease value for key_buffer_size by 20%, which is "+(int) (CurrentKeyBufferSize*0.2/1024/1024)+"MB.";
			Remark = "Key buffer usage ratio is " + BufferUsageRatio + " %, the wastage is high. "
					+"Average Key_reads was "+KeyReads+".";
		}
		else if (BufferUsageRatio < 30) {
			// Below 30% used. Decrease by 30%
			ChangeType = "config file";
			// Tracing the example ratio of 20: 8 MB times 0.7 is 5.6, which becomes 5M, and the
			// 30% advised, 2.4, becomes 2MB.
			NewConfig = "key_buffer_size = " + (int) (CurrentKeyBufferSize*0.7/1024/1024) + "M";
			Advice = "Decrease value for key_buffer_size by 30%, which is "+(int) (CurrentKeyBufferSize*0.3/1024/1024)+"MB.";
			Remark = "Key buffer usage ratio is " + BufferUsageRatio + " %, the wastage is very high. "
					+"Average Key_reads was "+KeyReads+".";
		}
		else {
			// NewConfig stays an empty string here, just as it does in the manual-review branch.
			Advice = "No need to change key_buffer_size.";
			Remark = "Key buffer usage ratio is " + BufferUsageRatio + " %. Average Key_reads was "+KeyReads+".";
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
