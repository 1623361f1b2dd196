/*
 * Compares innodb_io_capacity with a fixed advised value of 500 and inserts one advice row into
 * db_support.adv_report. Raising the value is marked for manual review rather than as a
 * config-file change.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbIOcapacity {
	
	/**
	 * StartTime and EndTime are only printed in debug mode and do not affect the advice.
	 */
	public static void GenAdvice(String HostName, String BatchNo, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {
		
	    //* 1. Input variable declaration
		Integer Section = 1;
		String Item = "Check: variable innodb_io_capacity setting";
	    
	    if (DeBug.equals("y")){
	        System.out.println("Generating advice for " + Item);
	        System.out.println("Start time: " + StartTime);
	        System.out.println("End time: " + EndTime);
	    }
	    String Category1 = "performance";
	    String Category2 = "innodb";
	    String Remark = null;
	    String Advice = "";
	    String VariableValue = "";
	    String ChangeType = "no change"; /* can change of the following: no change,manual review,config file,dynamic variable */
	    String OldConfig = "";
	    String NewConfig = "";
	    	
	    //* 2. Get current innodb_io_capacity
	    
	    VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_io_capacity", DeBug);
	    
	    // This fixed floor is both the threshold and the value written into NewConfig.
	    Integer AdvisedIOcapacity = 500;
		
	    if (DeBug.equals("y")){
	        System.out.println("Variable value for innodb_io_capacity = " + VariableValue);
	        System.out.println("AdvisedIOcapacity : " + AdvisedIOcapacity);
	    }
	    
	    // parseInt needs a whole number. 200 gives 'Set innodb_io_capacity to 500', while exactly
	    // 500 or anything higher takes the no-change branch.
	    if  (Integer.parseInt(VariableValue) < AdvisedIOcapacity ) {
	    	
			Advice = "Set innodb_io_capacity to " + AdvisedIOcapacity;
			Remark = "Assuming that your IOPS can reach this throughput.";
			// Manual review matches the remark that the storage must sustain this rate before the
			// line is applied.
			ChangeType = "manual review";
			OldConfig = "innodb_io_capacity";
			NewConfig = "innodb_io_capacity = " + AdvisedIOcapacity;
			
	    } else {
	
	    	// This branch leaves OldConfig and NewConfig empty.
	    	Advice = "No change required for innodb_io_capacity.";
	    	Remark = "innodb_io_capacity is currently greater than advised value.";
            		    	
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
	    
	    preparedDMLStmt.execute();

    }
    
}
