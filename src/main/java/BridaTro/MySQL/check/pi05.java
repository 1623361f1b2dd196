/*
 * Samples per-device disk statistics with sar -pd and inserts one db_support.pi05 row per device
 * from the Average: summary lines. The values are stored as the text sar printed, and nothing is
 * compared with a threshold. Saving happens only when the database is not read-only and saving is
 * on. Any exception during the run is caught and its message printed.
 */
package BridaTro.MySQL.check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.simple.parser.ParseException;

public class pi05 {
	private Runtime runtime = Runtime.getRuntime();

	public static void pi05(String HostName, 
		Connection connTargetDB, String LogDir, 
		String MailAlert, Integer MaxTraceLines, 
		String ReadOnlyDB, String SaveCheckResult, 
		String DeBug) throws IOException, ParseException, SQLException{
		
		Integer ErrorCount = 0;
		// Five one-second samples; -p asks for readable device names in the DEV column.
		String command = "sar -pd 1 5";
		Integer LineNo = 1;
		String[] Lineparts;
		String Disk = null;
		String AvgIOq = null;
		String AvgWaitTime = null;
		String AvgSrvcTime = null;
		String AvgIOperc = null;

		try {

			if (DeBug.equals("y")) {
				System.out.println("Collecting IO usage stats..");
			    System.out.println("Running external command " + command);
			}

			// Rows are inserted while the output is still being read, one device at a time.
			Process extPrc = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
			String line;

			while ((line = input.readLine()) != null) {

				// Takes the Average: rows after the first three lines and skips the Average:
				// header row, which contains DEV.
				if ((LineNo > 3) && line.contains("Average:") && !line.contains("DEV")) {
				       // After the split, index 1 is the device and indexes 6 to 9 are queue size,
				       // wait, service time and %util, following the debug labels below.
				       Lineparts = line.split("\\s+");
				       Disk = Lineparts[1];
				       AvgIOq = Lineparts[6];
				       AvgWaitTime = Lineparts[7];
				       AvgSrvcTime = Lineparts[8];
				       AvgIOperc = Lineparts[9];

				       if (DeBug.equals("y")) {
				         System.out.println("Dev: " + Disk + "  avgqu-sz: " + AvgIOq + " await: " + AvgWaitTime + " svctm: "
				                            + AvgSrvcTime + " %util: " + AvgIOperc);
				       }


				       /* insert captured data */
				       if (!ReadOnlyDB.equals("ON") && SaveCheckResult.toLowerCase().equals("on") ) {

				// One row per device per run, all with the server's NOW() as collect_time.
				String SQLcmdInsert = "INSERT INTO db_support.pi05 " + "( host_name, collect_time, disk, avg_queue_size, avg_wait_time, service_time, utilization_perc ) " + "VALUES " +
						                              "( ?, NOW(), ?, ?, ?, ?, ? )";

				if (DeBug.equals("y")) {
				         System.out.println(SQLcmdInsert);
				}

				// A new PreparedStatement is prepared for every device row.
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert );
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, Disk);
				preparedDMLStmt.setString(3, AvgIOq);
				preparedDMLStmt.setString(4, AvgWaitTime);
				preparedDMLStmt.setString(5, AvgSrvcTime);
				preparedDMLStmt.setString(6, AvgIOperc);
				preparedDMLStmt.execute();
				       }
			}	// if ((LineNo > 3) 
			// Counts every output line, matched or not, so the skip of the first three lines
			// applies to raw output.
			LineNo++;
			} // while ((line = input.readLine()) != null) 

			input.close();

		} catch (Exception exc) {

			// Only the message is printed; the failure is not passed back to the caller.
			System.out.println(exc.getMessage());
			ErrorCount = 1;
		}
	}

}
