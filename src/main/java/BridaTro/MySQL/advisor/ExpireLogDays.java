/*
 * Produces one advisory row about binary log retention. It reads expire_logs_days and log_bin,
 * chooses advice from whether binary logging is on and how many days logs are kept, and inserts
 * the row into db_support.adv_report.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ExpireLogDays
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
		String	Item			= "Check: variable expire_logs_days setting";
		if ( DeBug.equals( "y")) { System.out.println( "Generating advice for " + Item ); }
		
		String	Category1		= "storage space";
		String	Category2		= "logging";
		String	Remark			= null;
		String 	Advice          = "";
		String 	VariableValue1	= "";
		String 	VariableValue2	= "";
		String	ChangeType		= "no change";
		String	OldConfig		= "";
		String	NewConfig 		= "";

		/* Analisys */
		VariableValue1 	= GetVariableValue.GetValue( connTargetDB, "expire_logs_days", DeBug );
		VariableValue2 	= GetVariableValue.GetValue( connTargetDB, "log_bin", DeBug );
		if ( DeBug.equals("y")) 
		{ 
			System.out.println( "Variable value for expire_logs_days = " + VariableValue1 );
			System.out.println( "Variable value for log_bin = " + VariableValue2 );
		}
		
		OldConfig		= "expire_logs_days";
		// The comparison is exact and case-sensitive. Any log_bin value other than 'ON' takes the
		// else branch, where expire_logs_days is never parsed.
		if ( VariableValue2.equals( "ON" ))
		{
				// Double.valueOf accepts fractional day values. A value below 1, such as 0, means
				// logs are never purged, so a 'config file' change to 7 is proposed;
				// GenNewMySQLConfigFile later picks that row up.
				if ( Double.valueOf(VariableValue1) < 1 )
				{
					Advice 			= "Increase expire_logs_days to 7";
					Remark			= "If expire_logs_days is not set, the binary logs may never get purged and can use up a lot of storage space.";
					ChangeType		= "config file";
					NewConfig		= "expire_logs_days = 7";
				}
				else if ( Double.valueOf(VariableValue1) >= 1 && Double.valueOf(VariableValue1) < 7 )
				{
					// Values from 1 up to but not including 7, e.g. 3, get only a manual-review
					// suggestion, because longer retention costs disk space. A value of 7 or more
					// falls through to the no-change branch.
					Advice 			= "Increase expire_logs_days to 7 if no storage space issue.";
					Remark			= "If expire_logs_days is too small, replication can expire easily and capability to restore database is limited.";			
					ChangeType		= "manual review";
					NewConfig		= "expire_logs_days = 7";
				}
				else
				{
					Advice 			= "No change required for expire_logs_days";
					Remark			= "Binary logs are already kept for 7 days or more.";
				}
		}
		else
		{
			// OldConfig still names expire_logs_days here while NewConfig stays empty, and the
			// change is left to manual review.
			Advice 			= "Set variable log_bin = mysql-bin and expire_logs_days=7 ";
			ChangeType		= "manual review";
			Remark			= "If binary loggin is not enable, you need to restart MySQL to enable it prior to build replicagtion.";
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
		preparedDMLStmt.setString( 8, Remark );
		preparedDMLStmt.setString( 9, ChangeType );
		preparedDMLStmt.setString( 10, OldConfig );
		preparedDMLStmt.setString( 11, NewConfig );
		preparedDMLStmt.execute();
	}
}
