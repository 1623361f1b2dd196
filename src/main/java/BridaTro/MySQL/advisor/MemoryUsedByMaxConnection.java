/*
 * Records an estimate of the memory the peak number of connections could use, as a reference-only
 * advice row. The figure is computed inside MySQL by one INSERT ... SELECT that reads live global
 * status and variables. It therefore takes no time window and reads nothing from db_support.pl00.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MemoryUsedByMaxConnection {
    
    public static void GenAdvice(String HostName, String BatchNo, Connection connTargetDB, String DeBug) throws SQLException { 
        
    Integer Section = 1; 
        
    String Item = "Check: total thread memory used by maximum connections recorded"; 
        if(DeBug.equals("y")) System.out.println("Generating advice for " +Item); 
    String Category1 = "performance";
    String Category2 = "memory thread";
    String Remark = "Reference only, no tuning action required.";
    String ChangeType = "manual review";
    String OldConfig = "";
    String NewConfig = "";
    
        /* prepare insert statement */
                String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, remark, change_type, advice  ) " +
					                   "\nSELECT DISTINCT ?, ?," +Section + ",'" + Category1 + "','" + Category2 + "','" + Item  + "', '" + Remark + "', '" + ChangeType + "', "  +
                        "CONCAT( 'Total memory used by maximum connections reached ' , ROUND( a.variable_value*( b.variable_value + c.variable_value + d.variable_value + e.variable_value + f.variable_value + g.variable_value + h.variable_value + i.variable_value )*0.25/1073741824, 2) , ' GB.' ) AS Actual_Max_Thread_MB " +  
                        "\n   FROM information_schema.global_status a, information_schema.global_variables b, information_schema.global_variables c, information_schema.global_variables d," +
                            "\n             information_schema.global_variables e, information_schema.global_variables f, information_schema.global_variables g, information_schema.global_variables h, information_schema.global_variables i " +
                            "\n WHERE a.variable_name='MAX_USED_CONNECTIONS' " + 
                            "\n     AND b.variable_name='SORT_BUFFER_SIZE' " + 
                            "\n     AND c.variable_name='READ_RND_BUFFER_SIZE' " + 
                            "\n     AND d.variable_name='JOIN_BUFFER_SIZE' " +
                            "\n     AND e.variable_name='READ_BUFFER_SIZE' " + 
                            "\n     AND f.variable_name='READ_BUFFER_SIZE' "+ 
                            "\n     AND g.variable_name='THREAD_STACK' " + 
                            "\n     AND h.variable_name='TMP_TABLE_SIZE' " + 
                            "\n     AND i.variable_name='MAX_HEAP_TABLE_SIZE'";
				
                                        if(DeBug.equals("y")) System.out.println(SQLcmdInsert);
				// The SELECT cross-joins one row per named variable. It yields a single row when
				// each name matches once, and none when any name is missing, in which case nothing
				// is inserted. The advice value is the peak connection count times the sum of the
				// listed sizes, times 0.25, divided by 1073741824 and rounded to two decimals to
				// match the ' GB.' label. INSERT ... SELECT maps columns by position, so the
				// CONCAT lands in advice, which is listed last, and its alias is ignored.
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, BatchNo);
				preparedDMLStmt.execute();
    
    }
    
}
