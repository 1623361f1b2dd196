/*
 * Produces one advisory row about binlog_format. It counts WSREP-prefixed global status variables
 * to tell a Galera node from a plain server, compares that with the current binlog_format, and
 * inserts the result into db_support.adv_report. Suggested changes are marked 'manual review', so
 * GenNewMySQLConfigFile does not write them into a new config file.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BinLogFormat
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
		String	Item			= "Check: variable binlog_format setting";
		if ( DeBug.equals( "y")) { System.out.println( "Generating advice for " + Item ); }
		
		String	Category1		= "data integrity";
		String	Category2		= "replication";
		String	Remark			= null;
		String 	Advice          = "";
		String 	VariableValue	= "";
		String	ChangeType		= "no change";
		String	OldConfig		= "";
		String	NewConfig 		= "";
		Integer	VariableCount	= 0;

		/* Analisys */
		Statement stmtGetParamCount = connTargetDB.createStatement();
		// A count of 50 or more WSREP status variables is treated as a Galera cluster member;
		// fewer is treated as an ordinary server.
		String SQLstmtCount =
			   "SELECT COUNT(1) FROM information_schema.global_status WHERE variable_name LIKE 'WSREP%'"
				;

		ResultSet rsetCountData = stmtGetParamCount.executeQuery( SQLstmtCount );
		while ( rsetCountData.next() )
		{
			VariableCount 	= rsetCountData.getInt( 1 );
		}

		VariableValue 	= GetVariableValue.GetValue( connTargetDB, "binlog_format", DeBug );
		if ( DeBug.equals("y")) { System.out.println( "Variable value for binlog_format = " + VariableValue ); }
		
		// The value is trimmed and upper-cased before comparing, so ' mixed ' matches MIXED.
		if ( VariableValue.toUpperCase().trim().equals("MIXED") && VariableCount < 50 )
		{
			Advice 			= "No change required for binlog_format";
			Remark			= "Setting binlog_format to MIXED is best to help replication to deliver correct data.";
			if ( DeBug.equals("y")) { System.out.println( Advice ); }
		}
		else if ( VariableValue.toUpperCase().trim().equals("ROW") && VariableCount >= 50 )
		{
			Advice 			= "No change required for binlog_format";
			Remark			= "Setting binlog_format to ROW is best for Galera replication to deliver correct data.";
			if ( DeBug.equals("y")) { System.out.println( Advice ); }
		}
		else if ( VariableValue.toUpperCase().trim().equals("MIXED") && VariableCount >= 50 )
		{
			Advice 			= "Change for binlog_format to ROW for Gelara cluster";
			Remark			= "Setting binlog_format to ROW is best to help replication to deliver correct data.";
			if ( DeBug.equals("y")) { System.out.println( Advice ); }
			ChangeType		= "manual review";
			OldConfig		= "binlog_format";
			NewConfig		= "binlog_format = ROW";
		}
		else if ( VariableCount < 50 )
		{
			// Reached for any format other than MIXED on a non-cluster server, ROW included. For
			// example, ROW with 3 WSREP variables still gets the advice to switch to MIXED.
			Advice 			= "Change value of variable binlog_format to MIXED";
			if ( DeBug.equals("y")) { System.out.println( Advice ); }
			Remark			= "Setting binlog_format to other value may cause replication not delivering correct data.";			
			ChangeType		= "manual review";
			OldConfig		= "binlog_format";
			NewConfig		= "binlog_format = MIXED";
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
		// String.valueOf writes a null Remark as the text 'null'. That happens on a cluster member
		// whose format is neither MIXED nor ROW, where no branch above matched and Advice also
		// stayed empty.
		preparedDMLStmt.setString( 8, String.valueOf( Remark ) );
		preparedDMLStmt.setString( 9, ChangeType );
		preparedDMLStmt.setString( 10, OldConfig );
		preparedDMLStmt.setString( 11, NewConfig );
		preparedDMLStmt.execute();
	}
}
