/*
 * Compares the live max_heap_table_size with tmp_table_size and records one advice row in
 * db_support.adv_report. When the heap limit is the smaller of the two, it advises raising it to
 * the tmp_table_size value. If the host's swap rate over the StartTime–EndTime window is 3000 or
 * more, it gives no new value and leaves the item for manual review instead. It needs no collected
 * connection statistics, only the two server variables and the swap figure.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MaxHeapTableSize {
        public static void GenAdvice(String HostName, String BatchNo, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException { 
        
    Integer Section = 1; 
        
    String Item = "Check: variable max_heap_table_size setting"; 
        if(DeBug.equals("y")) System.out.println("Generating advice for " +Item); 
    String Category1 = "performance";
    String Category2 = "sort";
    String Remark = null;
    String Advice = "";
    String VariableValue1 = "";
    String VariableValue2 = "";
    String ChangeType = "no change";
    String OldConfig = "";
    String NewConfig = "";
        
                // Both values arrive as strings and are parsed with Integer.valueOf below. A value
                // beyond Integer.MAX_VALUE or a non-numeric string therefore throws
                // NumberFormatException before any row is written.
                VariableValue1 = GetVariableValue.GetValue(connTargetDB, "max_heap_table_size", DeBug);
                VariableValue2 = GetVariableValue.GetValue(connTargetDB, "tmp_table_size", DeBug);
                Float SwapIn = GetOSrsrcUtilization.GetValue(HostName, connTargetDB, "swap", StartTime, EndTime, DeBug);
                    if(DeBug.equals("y")) { System.out.println("Variable value for max_heap_table_size = " +VariableValue1); 
                    System.out.println("Variable value for tmp_table_size = " +VariableValue2); 
                    System.out.println("Swapping per second = " +SwapIn);}
                    
                OldConfig = "max_heap_table_size"; 
                // Example: 16777216 against 33554432 takes this branch and advises 33554432; equal
                // values fall through to the no-change branch.
                if(Integer.valueOf(VariableValue1) < Integer.valueOf(VariableValue2)) {
                    if(SwapIn < 3000) {
                        Advice = "Increase max_heap_table_size to " + Integer.valueOf(VariableValue2);
                        Remark = "If max_heap_table_size is smaller than tmp_table_size, the acutal value of tmp_table_size will be value of max_heap_table_size.";
                        NewConfig = "max_heap_table_size = " + Integer.valueOf(VariableValue2);
                        ChangeType = "config file";
                    }
                    else {
                        Advice = "max_heap_table_size cannot be increased";
                        Remark = "Swappin per second is " + SwapIn + ", so the memory is not fit to increase max_heap_table_size.";
                        ChangeType = "manual review";
                       
                    }
                }
                else {
                    Advice = "No change required for max_heap_table_size. ";
                    Remark = "Currently max_heap_table_size is greater or equal to tmp_table_size.";
                }      
                
                String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) " +
					                   "\nVALUES ( ?, ?," +Section + ",'" + Category1 + "','" + Category2 + "','" + Item  + "', '" + Advice + "', '" + Remark + "', '" + ChangeType + "', '" + OldConfig + "', '" + NewConfig + "' )";

				if(DeBug.equals("y")) System.out.println(SQLcmdInsert);
				// Only host_name and batch_no are bound; the remaining columns are inlined into
				// the statement text as single-quoted literals.
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, BatchNo);
				preparedDMLStmt.execute();	   
                                  
    }
}
