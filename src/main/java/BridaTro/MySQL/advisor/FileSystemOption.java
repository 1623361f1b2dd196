/*
 * Produces one advisory row about the file system that holds the MySQL data directory. It derives
 * the top-level directory of datadir, then runs df, cat /etc/fstab and the LVM tools as local
 * commands. Advice is built step by step, and each later step either appends to or replaces the
 * Advice and Remark set earlier. The commands report on the machine running this program. A
 * command failure is only printed, and the row is still inserted.
 */
package BridaTro.MySQL.advisor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FileSystemOption
{
	public static void GenAdvice( String   HostName
								,  String   BatchNo
								,  String   EndTime
								,  Connection  connTargetDB
								,  String   DeBug
				) throws SQLException, IOException
	{
		String	SQLcmdInsert 	= null;
		Integer	Section			= 1;
		Integer LineNo		= 0;		
		String	Item			= "Check: data file system mount option";
		if ( DeBug.equals( "y")) { System.out.println( "Generating advice for " + Item ); }
		
		String	Category1		= "performance";
		String	Category2		= "storage";
		String	Remark			= null;
		String 	Advice          = "";
		String 	VariableValue	= "";
		String	ChangeType		= "no change";
		String	OldConfig		= "";
		String	NewConfig 		= "";

		Boolean MountPointFound		= false;
		Boolean NoAtimeUsed			= false;
		Boolean LVMinstalled		= false;
		Boolean LVMused				= false;

		/* Get variables */
		VariableValue 	= GetVariableValue.GetValue( connTargetDB, "datadir", DeBug );
		// Keeps the text up to the second slash: '/data/mysql/' gives indexOf('/', 2) = 5, so the
		// root is '/data'. A datadir with no slash after index 1 makes indexOf return -1, and
		// substring then throws before any advice is written.
		String DataDirRoot = VariableValue.substring( 0, VariableValue.indexOf( "/", 2 ));
		if ( DeBug.equals("y")) { System.out.println( "Variable value for datadir = " + VariableValue ); }
		if ( DeBug.equals("y")) { System.out.println( "Root directory for datadir = " + DataDirRoot ); }

		/* Analisys */
		String command = "df -Pkh";
        try
        {
    		if ( DeBug.equals("y")) { System.out.println( "Running external command " + command ); }
    		Process extPrc = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
            String line ;
            while ((line = input.readLine()) != null)
            {
            	if ( DeBug.equals("y")) { System.out.println( line ); }
            	// This is a plain substring test, so any df line containing the root text counts;
            	// '/data' also matches a line for '/data2'.
            	if ( line.contains( DataDirRoot ))
            	{
                    MountPointFound = true;
            	}
            }
            if ( MountPointFound )
            {
            	System.out.println( "Mount point " + DataDirRoot + " is found." );
            	Advice 			= "No change required for mount point " + DataDirRoot;
            }
            else
            { 
              	System.out.println( "Mount point " + DataDirRoot + " is not found, MySQL data is stored in root directory." );
            	Advice 			= "Attach a storage and mount it to " + DataDirRoot;
           		Remark			= "MySQL data files are not advised to be store in root directory because root directory is difficult to expand.";
            }
            input.close();
        }
        catch (Exception exc )
        {
            // A failure here is only printed. Advice stays empty and MountPointFound stays false,
            // which skips every later check.
            System.out.println( exc.getMessage() );
        }

        if ( MountPointFound )
        {
	        command = "cat /etc/fstab";
	        try
	        {
	    		if ( DeBug.equals("y")) { System.out.println( "Running external command " + command ); }
	    		Process extPrc = Runtime.getRuntime().exec(command);
	            BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
	            String line ;
	            while ((line = input.readLine()) != null)
	            {
	            	if ( DeBug.equals("y")) { System.out.println( line ); }
	            	if ( line.contains( DataDirRoot ))
	            	{
	            		// noatime is looked for only on fstab lines that mention the root
	            		// directory.
	            		if ( line.contains( "noatime" ))
	            		{
	            			NoAtimeUsed = true;
	            		}
	            	}
	            }
	            if ( NoAtimeUsed )
	            {
	            	System.out.println( "Mount point " + DataDirRoot + " is mounted using noatime option." );
	            	Advice 			= "No change required for mount point " + DataDirRoot;
	            }
	            else
	            { 
	            	System.out.println( "Mount point " + DataDirRoot + " is mounted without noatime option." );
	              	ChangeType		= "manual review";
	            	Advice 			= "Use noatime, nobarrier option in /etc/fstab for " + DataDirRoot;
	           		Remark			= "Using noatime and nobarrir option will help MySQL I/O speed.";
	            }
	            input.close();
	        }
	        catch (Exception exc )
	        {
	            System.out.println( exc.getMessage() );
	        }
        
			try
			{
				command = "which vgdisplay";	       			//Find if LVM is installed
				
				if ( DeBug.equals("y")) { System.out.println( "Running external command " + command ); }
				Process extPrc = Runtime.getRuntime().exec( command );
				BufferedReader input = new BufferedReader(new InputStreamReader( extPrc.getInputStream()));
				String line;
				while (( line  = input.readLine())  != null )
				{
					if ( DeBug.equals("y")) { System.out.println( line ); }
					// A line naming vgdisplay counts as installed unless it contains ' no ' with
					// spaces on both sides.
					if ( line.contains("vgdisplay") )
					{ 
						if ( !line.contains(" no ") )
						{
							LVMinstalled = true;
						}
					}
				}
				input.close();
				if ( !LVMinstalled )
				{
					System.out.println( "Mount point " + DataDirRoot + " is not using LVM." );
					ChangeType	= "manual review";
					// When NoAtimeUsed is false, the earlier advice and remark are kept and the
					// LVM text is appended, e.g. 'Use noatime, nobarrier option in /etc/fstab for
					// /data. Install and configure LVM for mountpoint /data'. When it is true,
					// only the LVM text remains.
					Advice 		= ( NoAtimeUsed ? "" : Advice + ". " ) + "Install and configure LVM for mountpoint " + DataDirRoot;
					Remark		= ( NoAtimeUsed ? "" : Remark + " " ) + "Using LVM helps you to expand storage capacity in the future.";
				}
				else
				{
					command = "vgdisplay";           			//Find if LVM is configured
					if ( DeBug.equals("y")) { System.out.println( "Running external command " + command ); }
					extPrc = Runtime.getRuntime().exec( command );
					input = new BufferedReader(new InputStreamReader( extPrc.getInputStream()));
		            // Counts every line vgdisplay prints. Five or more lines is taken to mean at
		            // least one configured volume group.
		            LineNo = 0; 
					while (( line  = input.readLine()) != null ) 
		       		{ 
		       			LineNo++;
		       			if ( DeBug.equals("y")) { System.out.println( line ); }
		       		}
		            input.close();
				}
				if ( LineNo >= 5 )
				{
					LVMused = true;
				}
				else
				{
					LVMused = false;
				}
				// The assignment inside the condition sets LVMused to LineNo < 5, overwriting the
				// value just computed. The branch therefore runs when LVM is installed and
				// vgdisplay printed fewer than five lines.
				if ( LVMinstalled && ( LVMused = LineNo < 5 ) )
				{
					ChangeType	= "manual review";
					Advice 		= ( NoAtimeUsed ? "" : Advice + ". " ) + "Configure LVM for mountpoint " + DataDirRoot;
					Remark		= ( NoAtimeUsed ? "" : Remark + " " ) + "Using LVM helps you to expand storage capacity in the future.";
				}
				else if ( LVMinstalled )
				{
					// Remark can still be null here when noatime was found, so the text is either
					// set fresh or appended.
					Remark		= ( Remark == null ) ? "LVM is already used." : Remark + " LVM is already used.";
				}
			}
			catch (Exception exc )
			{
				// Any failure in the LVM checks replaces all earlier advice and remark with the
				// LVM suggestion, dropping the noatime advice.
				ChangeType	= "manual review";
				Advice 		= "Install and configure LVM for mountpoint " + DataDirRoot;
				Remark		= "Using LVM helps you to expand storage capacity in the future.";
				
				System.out.println( exc.getMessage() );
			}
        
        }
        	
        		
    	/* Insert */
		SQLcmdInsert = 
				  "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"
				; 
		if ( DeBug.equals( "y")) { System.out.println( SQLcmdInsert ); }
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
		preparedDMLStmt.setString( 1, HostName );
		preparedDMLStmt.setString( 2, BatchNo );
		preparedDMLStmt.setInt( 3, Section );
		preparedDMLStmt.setString( 4, Category1 );
		preparedDMLStmt.setString( 5, Category2 );
		preparedDMLStmt.setString( 6, Item );
		preparedDMLStmt.setString( 7, Advice );
		// A Remark left null, as when the df step throws, is written as the text 'null' by
		// String.valueOf.
		preparedDMLStmt.setString( 8, String.valueOf( Remark ) );
		preparedDMLStmt.setString( 9, ChangeType );
		preparedDMLStmt.setString( 10, OldConfig );
		preparedDMLStmt.setString( 11, NewConfig );
		preparedDMLStmt.execute();
	}
}
