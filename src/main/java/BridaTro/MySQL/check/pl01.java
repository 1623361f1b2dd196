/*
 * Samples the host's run queue and load averages once with the sar utility. When result saving is
 * on, it inserts them as one row into db_support.pl01, tagged with the given host name and the
 * database server's current time. A read-only database ends the whole JVM before anything runs.
 * Nothing is returned: any failure of the command or the insert is only printed.
 */
package BridaTro.MySQL.check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.simple.parser.ParseException;

public class pl01 {
	private Runtime runtime = Runtime.getRuntime();

	public static void pl01(String HostName, Connection connTargetDB, String LogDir, String MailAlert, Integer MaxTraceLines, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, ParseException, SQLException  {
			
		// The comparison is exact and case-sensitive, so only "ON" stops here, while the save flag
		// below is lowercased first; System.exit ends the entire process, not just this check.
		if (ReadOnlyDB.equals("ON")) {
			System.out.println("Cannot collect Linux load statistics on a read-only server.");
			System.exit(0);
		}

		// run sar -q 1 1
		// parse output to variables
		// RunQ, AvgLoad1Min, AvgLoad5Min, AvgLoad15Min
		// save variables to db_support.pl01
			
		Integer ErrorCount=0;
		// The arguments ask sar for one sample over one second, so reading its output blocks for
		// about a second.
		String command="sar -q 1 1";
		Integer LineNo = 1;
		String Lineparts[]=null;
		String RunQ=null;
		String AvgLoad1=null;
		String AvgLoad5=null;
		String AvgLoad15=null;
		
		
		if (SaveCheckResult.toLowerCase().equals("on"))
			try {
				if (DeBug.equals("y"))
				{
					System.out.println("Collecting Linux load average...");
					System.out.println("Running external command " + command);
				}
				Process extPrc = Runtime.getRuntime().exec(command);
				BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));

				String line=null;
		
				while ((line=input.readLine()) != null)
				{
					// The first three lines are skipped as headers, and only the summary line
					// containing "Average:" is parsed.
					if (LineNo > 3 && line.contains("Average:"))
					{
						
						//Average:     4         2         3.74         0.03         0.01         0.00
						Lineparts=line.split("\\s+");
				
						// Splitting on whitespace runs makes index 0 the "Average:" label; for the
						// sample line above this gives run queue 4 and loads 3.74, 0.03 and 0.01,
						// skipping index 2 and index 6.
						RunQ=Lineparts[1];
						AvgLoad1=Lineparts[3];
						AvgLoad5=Lineparts[4];
						AvgLoad15=Lineparts[5];
						
						if (DeBug.equals("y"))
							System.out.println("Run Queue: " + RunQ + " Avg Load 1 Min: " + AvgLoad1 + " Avg Load 5 Min: " + AvgLoad5 + " Avg Load 15 Min: " + AvgLoad15);
						
						String SQLcmdInsert = "INSERT INTO db_support.pl01 ( host_name, collect_time, run_queue, load_average_1, load_average_5, load_average_15 ) VALUES (?, NOW(), ?, ?, ?, ? )";
						if (DeBug.equals("y"))
							System.out.println(SQLcmdInsert);
						PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
						preparedDMLStmt.setString(1, HostName);
						// Values are bound as the text sar printed, so any numeric conversion is
						// left to the database.
						preparedDMLStmt.setString(2, RunQ);
						preparedDMLStmt.setString(3, AvgLoad1);
						preparedDMLStmt.setString(4, AvgLoad5);
						preparedDMLStmt.setString(5, AvgLoad15);
						preparedDMLStmt.execute();
					}
					LineNo++;
				}
				input.close();
			}
			catch(Exception exc)
			{
				// A missing sar binary, a short summary line or a failed insert all land here and
				// are only printed, so the caller sees a normal return.
				System.out.println(exc.getMessage());
				ErrorCount=1;
			}	
		
	}

}
