/*
 * Builds a candidate my.cnf under /tmp for one host and batch. It copies /etc/my.cnf to a working
 * file, applies each advisory row whose change_type is 'config file' through
 * FileDirHandler.markoffLineInNewFile, and copies the last working file written to
 * /tmp/my.cnf.<batch>.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.FileDirHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class GenNewMySQLConfigFile
{
	public static void GenNewConfFile( String HostName
										 , String   	BatchNo
							   			 , Connection  	connTargetDB
							   			 , String   	DeBug
						) throws SQLException, IOException
	{
		String[] ConfigChange;
		String SQLstmtSELECT    = null;
		String MyConfTemp1		= "/tmp/my.cnf." + BatchNo + ".1";
		String MyConfTemp2		= "/tmp/my.cnf." + BatchNo + ".2";
		String MyConf			= "/tmp/my.cnf." + BatchNo;

	    Integer     Looper      = 0;
		
        if ( DeBug.equals("y"))
        {
        	System.out.println( "Copying my.cnf to " + MyConfTemp1 );
        }
        FileDirHandler.BackupFile( "/etc/my.cnf", MyConfTemp1 );
	    
		// IFNULL stops a missing remark from turning the whole CONCAT into NULL. Because the
		// fields are joined with '|', old_config, new_config and remark must not contain that
		// character, or the split below shifts them.
		SQLstmtSELECT =  "SELECT CONCAT( old_config, '|', new_config, '|', IFNULL( remark, '' ) ) FROM db_support.adv_report \n"
						+ " WHERE host_name    = ? \n"
						+ "     AND batch_no      = ? \n"
						+ "     AND change_type = 'config file'"
				;
		if ( DeBug.equals("y")) { System.out.println( SQLstmtSELECT ); }

	    PreparedStatement stmtGetConfigChange = connTargetDB.prepareStatement( SQLstmtSELECT );
	    stmtGetConfigChange.setString( 1, HostName );
	    stmtGetConfigChange.setString( 2, BatchNo );
		ResultSet rsetCollectData = stmtGetConfigChange.executeQuery();
		while ( rsetCollectData.next() )
		{
			// The -1 limit keeps a trailing empty remark, so index 2 exists even when remark is
			// ''.
			ConfigChange    = rsetCollectData.getString( 1 ).split("\\|", -1);	   
			
			String OldConfig			= ConfigChange[0];
			String NewConfig			= ConfigChange[1];
			String Remark				= ConfigChange[2];
			
	        if ( DeBug.equals("y"))
	        {
	            System.out.println( "OldConfig : " + OldConfig );
	            System.out.println( "NewConfig : " + NewConfig );
	            System.out.println( "Remark : " + Remark );
	        }
	        
	        // Adv holds the comment line and the new setting line that are passed along with
	        // OldConfig.
	        ArrayList<String> Adv = new ArrayList<String>();
	    	Adv.add( "# Auto advisor: " + Remark );
	    	Adv.add( NewConfig );
	    	
	    	// Alternate between the two temporary files as source and target
	    	if ( Looper % 2 == 0 )
			{
				FileDirHandler.markoffLineInNewFile( "#", OldConfig, Adv, MyConfTemp1, MyConfTemp2, DeBug );
			}
			else
			{
				FileDirHandler.markoffLineInNewFile( "#", OldConfig, Adv, MyConfTemp2, MyConfTemp1, DeBug );
			}
	    	Looper++;
		}
		// The parity of Looper shows which file got the last write. With three rows the writes go
		// to .2, .1, .2, so Looper is 3, odd, and .2 is copied. With no rows Looper is 0, and the
		// plain copy of /etc/my.cnf in .1 becomes the result.
		if ( Looper % 2 == 1 )
		{
	        if ( DeBug.equals("y"))
	        {
	        	System.out.println( "Copying " + MyConfTemp2 + " to " + MyConf );
	        }
			FileDirHandler.BackupFile( MyConfTemp2, MyConf );
		}
		else
		{
	        if ( DeBug.equals("y"))
	        {
	        	System.out.println( "Copying " + MyConfTemp1 + " to " + MyConf );
	        }
			FileDirHandler.BackupFile( MyConfTemp1, MyConf );
		}
	}

}
