/*
 * Checks the free physical memory of the machine running this JVM against a megabyte threshold and
 * prints pass or fail. On failure it appends an alert to the mail content file. It then optionally
 * stores the totals in db_support.pm01 and returns 0 or 1 for the caller's error tally. A
 * read-only database only skips the insert rather than ending the process.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.SendMail;

import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.simple.parser.ParseException;

public class pm01 {

	private Runtime runtime = Runtime.getRuntime();
	
	public static Integer pm01(String HostName, Integer Threshold_pm01, String LogDir, Connection connTargetDB, String MailAlert, Integer MaxTraceLines, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, ParseException, SQLException  {
			
			Integer ErrorCount = 0;
			String Msg=null;

		
			// The cast to the com.sun.management interface exposes physical memory sizes; dividing
			// bytes by 1024 twice gives whole megabytes, truncated.
			long TotalMemMB=((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize()/1024/1024;
	        long FreeMemMB=((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreePhysicalMemorySize()/1024/1024;
	        long UsedMemMB=TotalMemMB-FreeMemMB;
	        // The integer percentage truncates: 16000 MB total with 4000 MB free gives 12000 used
	        // and 75; a total of 0 would throw ArithmeticException.
	        long UsedPerc=(UsedMemMB)*100/TotalMemMB;
			         		
			Msg="TotalMemMB " + TotalMemMB + "MB Threshold : " + Threshold_pm01 + "  Free Memory Size :" + FreeMemMB + "MB";
			if (DeBug.equals("y"))
			  System.out.println(Msg);
			
			// The threshold is a minimum free amount, so free memory strictly below it fails and
			// an equal value passes.
			if (FreeMemMB < Threshold_pm01)
			{
				System.out.println("*   --> Failed :  Memory free: " + FreeMemMB + " MB.                                     *");
				ErrorCount++;
				// ErrorCount is already 1 here, so both the banner and the message go out with
				// that count.
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, "#***************************** Memory Full Alert *********************************************************#", DeBug);
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, Msg, DeBug);
			}
			else
			  System.out.println("*       Passed :  Memory free: " + FreeMemMB + " MB.                                    *");
			
			if (!ReadOnlyDB.equals("ON")) {
				if (SaveCheckResult.toLowerCase().equals("on"))
				{
					String SQLcmdInsert="INSERT INTO db_support.pm01 ( host_name,  collect_time,  mem_size_mb,  mem_used_mb,  mem_free_mb,  mem_used_perc ) VALUES (?, NOW(), ?, ?, ?, ?)";
				    PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
					preparedDMLStmt.setString(1, HostName);
					preparedDMLStmt.setLong(2, TotalMemMB);
					preparedDMLStmt.setLong(3, UsedMemMB);
					preparedDMLStmt.setLong(4, FreeMemMB);
					preparedDMLStmt.setLong(5, UsedPerc);
					preparedDMLStmt.execute();
				}
			}
					
			return ErrorCount;
	}
}
