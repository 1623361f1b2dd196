/*
 * Checks whether innodb_flush_method is O_DIRECT and inserts one advice row into
 * db_support.adv_report. Any other value yields a config-file change to O_DIRECT.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbFlushMethod {
	

	public static void GenAdvice(String HostName, String BatchNo, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {
			
	    //* 1. Input variable declaration
		Integer Section = 1;
		String Item = "Check: variable innodb_flush_method setting";
	    
	    if (DeBug.equals("y")){
	        System.out.println("Generating advice for " + Item);
	    }
	    String Category1 = "performance";
	    String Category2 = "innodb";
	    String Remark = null;
	    String Advice = "";
	    String VariableValue = "";
	    String ChangeType = "no change"; /* can change of the following: no change,manual review,config file,dynamic variable */
	    String OldConfig = "";
	    String NewConfig = "";

		VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_flush_method", DeBug);
		
	    if (DeBug.equals("y")){
	        System.out.println("Variable value for innodb_flush_method = " + VariableValue);
	    }
	    
	    // The match is exact, so values such as 'fsync' or 'O_DIRECT_NO_FSYNC' lead to the change
	    // advice.
	    if (VariableValue.equals("O_DIRECT")) {
	    	
			Advice = "No change required for innodb_flush_method";
			Remark = "Innodb cache is more efficient compared to OS cache, no need to double buffer.";
				
	    } else {
	    	
			Advice = "Change innodb_flush_method to O_DIRECT";
			Remark = "Innodb cache is more efficient compared to OS cache, no need to double buffer.";
			OldConfig = "innodb_flush_method";
			NewConfig = "innodb_flush_method = O_DIRECT";
			// Only the change branch fills OldConfig, NewConfig and 'config file'. The keep branch
			// leaves empty strings and 'no change'.
			ChangeType = "config file";
									
	    }
	    

	    String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
	    					  "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	    	
	    if (DeBug.equals("y")){
	    	System.out.println(SQLcmdInsert);
	    }
	    	
	    PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
	    preparedDMLStmt.setString(1, HostName);
	    preparedDMLStmt.setString(2, BatchNo);
	    preparedDMLStmt.setInt(3, Section);
	    preparedDMLStmt.setString(4, Category1);
	    preparedDMLStmt.setString(5, Category2);
	    preparedDMLStmt.setString(6, Item);
	    preparedDMLStmt.setString(7, Advice);
	    preparedDMLStmt.setString(8, Remark);
	    preparedDMLStmt.setString(9, ChangeType);
	    preparedDMLStmt.setString(10, OldConfig);
	    preparedDMLStmt.setString(11, NewConfig);
	    
	    // The finally block closes the statement even if the insert fails. The exception is then
	    // rethrown to the caller.
	    try {
	    	preparedDMLStmt.execute();
	    } finally {
	    	preparedDMLStmt.close();
	    }

    }
    
}
