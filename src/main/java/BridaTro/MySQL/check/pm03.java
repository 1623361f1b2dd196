/*
 * Averages the pages paged in per second over five one-second sar samples and compares the result
 * with a threshold. On failure it writes an alert to the mail content file and dumps current
 * database processes through ShowDBprocess. The rate, or null when it could not be read, is then
 * saved to db_support.pm03 unless the database is read-only or saving is off. Returns 0 or 1.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.SendMail;
import BridaTro.MySQL.shared.ShowDBprocess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.json.simple.parser.ParseException;

public class pm03 {

	private Runtime runtime = Runtime.getRuntime();

	@SuppressWarnings("unused")
	public static Integer pm03(String HostName, Integer Threshold_pm03, Connection connTargetDB, String LogDir, String MailAlert, Integer MaxTraceLines, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, ParseException, SQLException  {
		
			// Average number of pages paged in per second (sar -B), compared against Threshold_pm03
			
			Integer ErrorCount = 0;
			String command="sar -B 1 5";
			Integer LineNo = 1;
			String Lineparts[]=null;
			Float AvgPagInPerSec=null;
			
			try
			{
				if (DeBug.equals("y"))
					System.out.println("Running external command " + command);
				Process extPrc = Runtime.getRuntime().exec(command);
				BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));

				String line=null;
		
				while ((line=input.readLine()) != null)
				{
					// After the header lines, every line is echoed in debug mode, but only an
					// "Average:" line is split; if several matched, the last one wins.
					if (LineNo > 3)
					{
						if (DeBug.equals("y"))
							System.out.println(line);
						if (line.contains("Average:"))
							//Average:     0.00     0.00 109374.00   100.00 39143.00 0.00.
							Lineparts=line.split("\\s+");
					}
					LineNo++;
				}
	
				// Index 1 is the first value after the label, 0.00 in the sample line above. With
				// no "Average:" line, Lineparts is still null and this throws, leaving the rate
				// null.
				AvgPagInPerSec=Float.parseFloat(Lineparts[1]);
				input.close();
				
				//Check if page-in rate reached the threshold
				if (AvgPagInPerSec >= Threshold_pm03)
					ErrorCount++;
			}
			catch(Exception exc)
			{
				System.out.println(exc.getMessage());
				// A failure to run or parse sar counts as one failed check, so the alert and
				// process dump below run with a null rate.
				ErrorCount=1;
			}	
			
			// The count is positive either because the rate reached the threshold, where an equal
			// value already fails, or because the measurement itself failed.
			if (ErrorCount > 0)
			{
				System.out.println("*   --> Failed :  Avg page-in per second is " + AvgPagInPerSec + ".  Threshold : " + Threshold_pm03 + "       *");
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, "Avg page-in per second is " + AvgPagInPerSec + ".  Threshold : " + Threshold_pm03, DeBug);
				ShowDBprocess.ShowDBprocess(connTargetDB, LogDir, MailAlert, MaxTraceLines, DeBug);
			}
			else
			  System.out.println("*       Passed :  Avg page-in per second is " + AvgPagInPerSec + ".  Threshold : " + Threshold_pm03 + "      *");
			
			if (!ReadOnlyDB.equals("ON")) {
				if (SaveCheckResult.toLowerCase().equals("on"))
				{
					String SQLcmdInsert="INSERT INTO db_support.pm03 ( host_name, collect_time, avg_pagein_sec ) VALUES (?, NOW(), ?)";
				    PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
					preparedDMLStmt.setString(1, HostName);
					// setNull stores a failed measurement as a NULL row instead of unboxing null,
					// which would throw NullPointerException.
					if (AvgPagInPerSec == null)
						preparedDMLStmt.setNull(2, Types.FLOAT);
					else
						preparedDMLStmt.setFloat(2, AvgPagInPerSec);
					preparedDMLStmt.execute();
				}
			}
					
			return ErrorCount;
	}
}
