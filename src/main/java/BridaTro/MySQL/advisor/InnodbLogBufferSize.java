/*
 * Picks a recommended innodb_log_buffer_size from the host's physical RAM and compares the
 * configured value with it. It inserts one row into db_support.adv_report advising either no
 * change or an increase to the recommendation.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbLogBufferSize {
	

	public static void GenAdvice(String HostName, String BatchNo, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {
			
	    //* 1. Input variable declaration
		Integer Section = 1;
		String Item = "Check: variable innodb_log_buffer_size setting";
		
		// Reads RAM through the com.sun.management extension of the platform bean, for the machine
		// the JVM runs on. Integer division truncates: 63.9 GB counts as 63.
		long TotalMemGB = ((com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize()/1024/1024/1024;
		
		// recommended log buffer size grows with the physical RAM of the server
		Integer RecommendedSize;
		
		// Bands: below 50 GB, 50 to 100 GB inclusive, and above 100 GB. For example, 64 GB selects
		// 16777216 and 128 GB selects 33554432.
		if  ( TotalMemGB < 50 ) {
			RecommendedSize = 8388608;
		} else if ( TotalMemGB >= 50 && TotalMemGB <= 100 ) {
			RecommendedSize = 16777216;
		} else {
			RecommendedSize = 33554432;
		}

	    
	    if (DeBug.equals("y")){
	        System.out.println("Generating advice for " + Item);
	    }
	    String Category1 = "performance";
	    String Category2 = "io";
	    String Remark = null;
	    String Advice = "";
	    String VariableValue = "";
	    String ChangeType = "no change"; /* can change of the following: no change,manual review,config file,dynamic variable */
	    String OldConfig = "";
	    String NewConfig = "";

		VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_log_buffer_size", DeBug);
		
	    if (DeBug.equals("y")){
	        System.out.println("Variable value for innodb_log_buffer_size = " + VariableValue);
	    }
	    
	    // Integer.valueOf needs a value within int range. A current value equal to the
	    // recommendation counts as enough.
	    if  (Integer.valueOf(VariableValue) >= RecommendedSize ) {
	    	
			Advice = "No change required for innodb_log_buffer_size";
			// Both remarks quote the truncated GB figure and the recommendation in bytes.
			Remark = "Recommended size for server with RAM size " + TotalMemGB + " GB is " + RecommendedSize;
				
	    } else {
	    	
			Advice = "Increase innodb_log_buffer_size to " + RecommendedSize;
			Remark = "Recommended size for server with RAM size " + TotalMemGB + " GB is " + RecommendedSize;
			OldConfig = "innodb_log_buffer_size";
			NewConfig = "innodb_log_buffer_size = " + RecommendedSize;
			// Only the increase branch sets the config fields and 'config file'. The other branch
			// leaves them empty and 'no change'.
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
	    
	    preparedDMLStmt.execute();

    }
    
}
