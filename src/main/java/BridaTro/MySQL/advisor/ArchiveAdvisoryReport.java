/*
 * Moves one host's advisory rows from db_support.adv_report into db_support.adv_report_hist, then
 * deletes them from the current table, so that host's next run starts from an empty report.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ArchiveAdvisoryReport
{
	public static void MoveReport( String   HostName
					 			,  Connection  connTargetDB
					 			,  String   DeBug
				) throws SQLException
	{

		String SQLcmdInsert     = null;
		String SQLcmdDelete     = null;
		
		if ( DeBug.equals("y"))
		{
			System.out.println("Archiving advisory report..");
		}
		// REPLACE with SELECT * needs both tables to have the same column order. A history row
		// with the same key as an incoming row is replaced rather than duplicated.
		SQLcmdInsert = 	  "REPLACE INTO db_support.adv_report_hist \n"
						+ "SELECT * \n"
						+ "FROM db_support.adv_report r\n"
						+ " WHERE r.host_name = ?"
				;
	  	
		if ( DeBug.equals( "y")) { System.out.println( SQLcmdInsert ); }
	  	PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
	  	preparedDMLStmt.setString( 1, HostName );
	  	try {
	  		preparedDMLStmt.execute();
	  	} finally {
	  		preparedDMLStmt.close();
	  	}

		// The delete must come after the copy; in the other order the rows would be gone before
		// they reached history.
		if ( DeBug.equals("y"))
		{
			System.out.println("Deleting this host's rows from current advisory report table..");
		}
		SQLcmdDelete 		= 	  "DELETE FROM db_support.adv_report WHERE host_name = ?"
				;
	  	if ( DeBug.equals( "y")) { System.out.println( SQLcmdDelete ); }
	  	
	  	PreparedStatement preparedDeleteStmt = connTargetDB.prepareStatement( SQLcmdDelete );
	  	preparedDeleteStmt.setString( 1, HostName );
	  	try {
	  		preparedDeleteStmt.execute();
	  	} finally {
	  		preparedDeleteStmt.close();
	  	}
	}
}
