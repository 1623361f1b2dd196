/*
 * Gathers the MySQL client tool version, the first line of the OS release files and the kernel
 * line from uname. It then writes them as one upserted row per host into db_support.rg01. Each
 * command has its own try block, so a failed command leaves its values as empty strings while the
 * others still run. A read-only flag ends the JVM first.
 */
package BridaTro.MySQL.check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.json.simple.parser.ParseException;

public class rg01 {

	private Runtime runtime = Runtime.getRuntime();

	public static void rg01(String HostName, Connection connTargetDB, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, ParseException, SQLException {
					
		if (ReadOnlyDB.equals("ON")) {
			System.out.println("Cannot collect database version on a read-only server.");
			System.exit(0);
		}
		
		// LineNo is reset to 0 before each command so only its first output line is kept; the
		// remaining lines are still read to the end.
		Integer LineNo = 0;
		
		String DBFullVer="";
		String DBShortVer="";
		String OSfullVer="";
		String OSshortVer="";
		
		String command="mysqladmin --version";
		
		try
		{
			if (DeBug.equals("y"))
				System.out.println("Running external command " + command);

			Process extPrc = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
	
			String line=null;
			while ((line=input.readLine()) != null)
			{
				LineNo++;
				if (LineNo <= 1)	
				{
			        DBFullVer = line.trim();
			        // Adding 8 skips "Distrib" plus one character, then the text is cut at the
			        // first comma or whitespace. For "mysqladmin Ver 8.42 Distrib 5.7.30, for
			        // Linux" this gives "5.7.30". Without the marker the short version stays
			        // empty.
			        if (DBFullVer.contains("Distrib"))
			        	DBShortVer = DBFullVer.substring(DBFullVer.indexOf("Distrib") + 8).trim().split("[,\\s]")[0];
					
					if (DeBug.equals("y"))
					{
						System.out.println("DB full version: " + DBFullVer);
						System.out.println("DB short version: " + DBShortVer);
					}
				}
			}
			
			input.close();
		}
		catch(Exception exc)
		{
			System.out.println(exc.getMessage());
		}

		
		LineNo=0;
		
		// The wildcard needs a shell to expand it, so this command runs through sh -c, while the
		// others are split on spaces by exec.
		command="cat /etc/*-release";
		
		try
		{
			if (DeBug.equals("y"))
				System.out.println("Running external command " + command);
			
			Process extPrc = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
			BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
	
			String line=null;
			while ((line=input.readLine()) != null)
			{
				LineNo++;
				if (LineNo <= 1)	
				{
					// With several release files only the first line of the combined output is
					// kept, from whichever file the shell lists first.
					OSshortVer = line.trim();
					
					if (DeBug.equals("y"))					
						System.out.println("OS short version: " + OSshortVer);
				}
			}
			
			input.close();
		}
		catch(Exception exc)
		{
			System.out.println(exc.getMessage());
		}
		
		LineNo=0;
		
		command="uname -a";
		
		try
		{
			if (DeBug.equals("y"))
				System.out.println("Running external command " + command);
			
			Process extPrc = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
	
			String line=null;
			while ((line=input.readLine()) != null)
			{
				LineNo++;
				if (LineNo <= 1)	
				{
					OSfullVer = line.trim();
					
					if (DeBug.equals("y"))
						System.out.println("OS full version: " + OSfullVer);
				}
			}
			
			input.close();
		}
		catch(Exception exc)
		{
			System.out.println(exc.getMessage());
		}
		
		if (SaveCheckResult.toLowerCase().equals("on"))
		{
			String SQLcmdInsert = "INSERT INTO db_support.rg01 ( host_name, collect_time, os_ver_short, os_ver_full, db_ver_short, db_ver_full ) VALUES (?, NOW(), ?, ?, ?, ?)";
			// When the insert would duplicate a unique key, the existing row's time and four
			// versions are replaced instead. Parameters 6 to 9 therefore repeat 2 to 5 in the same
			// order.
			SQLcmdInsert += " ON DUPLICATE KEY UPDATE collect_time=NOW(), os_ver_short=?, os_ver_full=?, db_ver_short=?, db_ver_full=?";
			if (DeBug.equals("y"))
				System.out.println(SQLcmdInsert);
			PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
			preparedDMLStmt.setString(1, HostName);
			preparedDMLStmt.setString(2, OSshortVer);
			preparedDMLStmt.setString(3, OSfullVer);
			preparedDMLStmt.setString(4, DBShortVer);
			preparedDMLStmt.setString(5, DBFullVer);
			preparedDMLStmt.setString(6, OSshortVer);
			preparedDMLStmt.setString(7, OSfullVer);
			preparedDMLStmt.setString(8, DBShortVer);
			preparedDMLStmt.setString(9, DBFullVer);
			preparedDMLStmt.execute();
		}

	}

}
