/*
 * Reads the host load average by running sar -q once and parsing its Average: line. It returns 1
 * if the 5-minute average reaches the threshold and 0 otherwise, dumping the database process list
 * on failure. Unless the database is read-only or saving is off, it stores the value in
 * db_support.pc02.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.ShowDBprocess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class pc02 {

	public static Integer pc02(String HostName, 
			Integer Threshold, Connection connTargetDB, 
			String LogDir, String SendAlert, Integer MaxTraceLines, 
			String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, SQLException {
		
		Integer ErrorCount = 0;
		// One sample over one second; only the 5-minute load from it is used for the decision.
		String command = "sar -q 1 1";
		Integer LineNo = 1;
		String[] Lineparts;
		String RunQ = null;
		String AvgLoad1 = null;
		String AvgLoad5 = null;
		String AvgLoad15 = null;
		Double AvgLoad = null;
		
		if (DeBug.equals("y")) {
			System.out.println("Collecting Linux load average...");
		    System.out.println("Running external command " + command);
		}
		// The command is split on spaces by Runtime.exec, and only standard output is read.
		Process extPrc = Runtime.getRuntime().exec(command);
		BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
			// The first three lines are skipped before looking for the summary line that starts
			// with Average:.
			if ( ( LineNo > 3 ) && line.contains("Average:")) {
				// Splitting on whitespace puts the "Average:" label at index 0, so the values
				// start at index 1.
				Lineparts = line.split("\\s+");
		
		    	RunQ = Lineparts[1];
		    	AvgLoad1 = Lineparts[3];
		    	AvgLoad5 = Lineparts[4];
		    	AvgLoad15 = Lineparts[5];
		
		    	if ( DeBug.equals("y") ) {
		    		System.out.println("Run Queue: " + RunQ + " Avg Load 1 Min: " + AvgLoad1 + " Avg Load 5 Min: " + AvgLoad5 + " Avg Load 15 Min: " + AvgLoad15);
		    	}
		    	// Uses index 4, the 5-minute load. For "Average: 2 350 0.50 1.25 1.10 0", AvgLoad
		    	// is 1.25.
		    	AvgLoad = Double.valueOf(AvgLoad5);
			}
			LineNo++;
		}
		// Reading to end of stream first lets sar finish writing before the result is used.
		input.close();		
		
		/* load average check */
		if (AvgLoad >= Threshold ) {
			// Reached when the load is at or above the threshold; a load of 4.0 against a
			// threshold of 4 fails.
			System.out.println("*   --> Failed :  Average load: " + AvgLoad +
		            ".                                       *");
			ErrorCount = 1;
			ShowDBprocess.ShowDBprocess(connTargetDB, LogDir, SendAlert, MaxTraceLines, DeBug);
		} else {
			System.out.println("*       Passed :  Average load: " + AvgLoad +
		            "                                        *");
		
		}

		/* insert captured data */
		if (ReadOnlyDB.equals("ON") || !SaveCheckResult.toLowerCase().equals("on") ) {
			// A read-only server or saving switched off skips the insert.
			return ErrorCount;
		}

		String SQLcmdInsert = "INSERT INTO db_support.pc02 " + "( host_name, collect_time, load_average ) " + "VALUES " +
                      "( ?, NOW(), ? )";
		PreparedStatement preparedDMLStmt = connTargetDB
				.prepareStatement(SQLcmdInsert );
		preparedDMLStmt.setString(1, HostName);
		// Stores the same 5-minute value that was tested against the threshold.
		preparedDMLStmt.setDouble(2, AvgLoad);
		preparedDMLStmt.execute();
		
		return ErrorCount;
	}

}
