/*
 * Produces one advisory row about binlog_cache_size for a host and batch. It reads from
 * db_support.pl00_diff the share of binary log cache uses that spilled to disk, reads the current
 * setting, and inserts either a resize suggestion or a no-change row into db_support.adv_report. A
 * row marked change_type 'config file' is one that GenNewMySQLConfigFile later writes into a new
 * my.cnf.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BinLogCacheSize
{
	public static void GenAdvice( String   HostName
								,  String   BatchNo
								,  String   EndTime
								,  Connection  connTargetDB
								,  String   DeBug
				) throws SQLException
	{
		String	SQLcmdInsert 	= null;
		Integer	Section			= 1;
		Integer BinLogDiskMemRatio	= null;
		String	Item			= "Check: variable binlog_cache_size setting";
		String	ChangeType		= "no change";
		String	OldConfig		= "";
		String	NewConfig 		= "";
		
		if ( DeBug.equals( "y")) { System.out.println( "Generating advice for " + Item ); }
		String	Category1		= "performance";
		String	Category2		= "logging";
		String	Remark			= null;
		String 	Advice          = "";
		String 	VariableValue	= "";

		/* Analisys */
		String SQLstmtSELECT1 =
				   "SELECT ( a.diff_value*100/b.diff_value ) AS disk_mem_ratio\n"
				 + "   FROM db_support.pl00_diff  a,  db_support.pl00_diff  b\n"
				 + " WHERE a.variable_name= 'BINLOG_CACHE_DISK_USE'\n"
				 + "     AND b.variable_name= 'BINLOG_CACHE_USE'\n"
				 + "     AND a.host_name = b.host_name\n"
				 + "     AND a.batch_no   = b.batch_no \n"
				 + "     AND a.host_name = ? \n"
				 + "     AND a.batch_no   = ?"
				;

		if ( DeBug.equals( "y")) { System.out.println( SQLstmtSELECT1 ); }
		// The self-join pairs the BINLOG_CACHE_DISK_USE and BINLOG_CACHE_USE deltas of the same
		// host and batch. Disk uses times 100 over total uses gives a percentage, e.g. 30 and 200
		// give 15.
		PreparedStatement stmtCurrBinLogDiskMemRatio = connTargetDB.prepareStatement( SQLstmtSELECT1 );
		stmtCurrBinLogDiskMemRatio.setString( 1, HostName );
		stmtCurrBinLogDiskMemRatio.setString( 2, BatchNo );
		ResultSet rsetCollectData = stmtCurrBinLogDiskMemRatio.executeQuery();
		// If the query returns several rows, the last one wins. getInt drops any fraction of the
		// percentage.
		while ( rsetCollectData.next() )
		{
			BinLogDiskMemRatio = rsetCollectData.getInt( 1 );
		}
		// No matching row leaves the ratio null, and the whole program then ends with status 1
		// instead of writing a partial report.
		if (BinLogDiskMemRatio == null || BinLogDiskMemRatio.toString().isEmpty())
		{
			System.out.println( "BINLOG_CACHE_DISK_USE or BINLOG_CACHE_USE statistic not found." );
			System.out.println( "Program exiting..");
			System.exit(1); 
		}

		if ( DeBug.equals( "y")) { System.out.println( "BinLogDiskMemRatio: " + BinLogDiskMemRatio ); }
		
		VariableValue 	= GetVariableValue.GetValue( connTargetDB, "binlog_cache_size", DeBug );		
		if ( DeBug.equals("y")) { System.out.println( "Variable value for binlog_cache_size = " + VariableValue ); }
		
		OldConfig		= "binlog_cache_size";
		// Above 10 percent the cache is judged too small and the setting is raised by a fifth and
		// shown in KB. For example, 32768 bytes gives 32768 * 1.2 / 1024 = 38.4, cut to 38, so
		// NewConfig is 'binlog_cache_size =38K'. Integer.valueOf is reached only on this path, so
		// a non-numeric value fails only here.
		if ( BinLogDiskMemRatio > 10 )
		{
			Advice			= "Increase binlog_cache_size to "  + ( int )( Integer.valueOf( VariableValue ) * 1.2/1024 ) + "KB";
			Remark			= "Ratio of Binlog_cache_disk_use/Binlog_cache_use is " + BinLogDiskMemRatio + "%, which is too large.";
			ChangeType		= "config file";
			NewConfig		= "binlog_cache_size =" + ( int )( Integer.valueOf( VariableValue ) * 1.2/1024 ) + "K";
		}
		else
		{
			Advice 			= "No change required for binlog_cache_size";
			Remark			= "Ratio of Binlog_cache_disk_use/Binlog_cache_use is " + BinLogDiskMemRatio + "%, which is OK.";			
		}

		/* Insert */
		SQLcmdInsert = 
				  "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n"
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"
				; 
		// Parameters 1 to 11 below follow the column list in this order, and section is always 1.
		if ( DeBug.equals( "y")) { System.out.println( SQLcmdInsert ); }
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
		preparedDMLStmt.setString( 1, HostName );
		preparedDMLStmt.setString( 2, BatchNo );
		preparedDMLStmt.setInt( 3, Section );
		preparedDMLStmt.setString( 4, Category1 );
		preparedDMLStmt.setString( 5, Category2 );
		preparedDMLStmt.setString( 6, Item );
		preparedDMLStmt.setString( 7, Advice );
		preparedDMLStmt.setString( 8, Remark );
		preparedDMLStmt.setString( 9, ChangeType );
		preparedDMLStmt.setString( 10, OldConfig );
		preparedDMLStmt.setString( 11, NewConfig );
		preparedDMLStmt.execute();
	}
}
