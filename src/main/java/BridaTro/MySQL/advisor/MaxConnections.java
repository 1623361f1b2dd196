/*
 * Produces one advice row on the max_connections setting for a host and batch. It reads the peak
 * connection count recorded in db_support.pl00 at EndTime. It then takes the live max_connections
 * value and the swap rate for the StartTime–EndTime window from the helper classes, and turns the
 * percentage of connections used into raise, lower or keep advice. The result is written as a
 * single row into db_support.adv_report; if no peak count was collected, the whole process exits
 * instead.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MaxConnections {
    
        /**
         * DeBug must be non-null, since every trace check calls equals on it; only "y" turns on
         * console tracing.
         */
        public static void GenAdvice(String HostName, String BatchNo, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException { 
        
    Integer Section = 1; 
    Integer MaxUsedConns = null;
    Integer UsageRatio = null;
        
    String Item = "Check: variable max_connections setting"; 
        if(DeBug.equals("y")) System.out.println("Generating advice for " +Item); 
    String Category1 = "performance";
    String Category2 = "connection";
    String Remark = null;
    String Advice = "";
    String VariableValue = "";
    // Only the middle band keeps "no change"; the raise and lower branches both overwrite it.
    String ChangeType = "no change";
    String OldConfig = "";
    String NewConfig = "";
        
                String SQLstmtSELECT1 = "SELECT a.variable_value AS max_used_conn " +
                                        "\n   FROM db_support.pl00 a " +
                                        "\n WHERE a.variable_name = 'MAX_USED_CONNECTIONS' " +
                                        "\n     AND a.host_name     = ? " +
                                        "\n" + "     AND a.collect_time   = ?";
				
				if(DeBug.equals("y")) System.out.println(SQLstmtSELECT1);
		PreparedStatement stmtCurrMaxUsedConns = connTargetDB.prepareStatement(SQLstmtSELECT1);
		stmtCurrMaxUsedConns.setString(1, HostName);
		stmtCurrMaxUsedConns.setString(2, EndTime);
		ResultSet rsetCollectData = stmtCurrMaxUsedConns.executeQuery();
		// If several rows match, the loop keeps the last one; getInt's result is boxed, so
		// MaxUsedConns stays null only when no row matched.
		while(rsetCollectData.next()) {
			/* detect currently used max connection */
                         MaxUsedConns = rsetCollectData.getInt(1);

			}
		stmtCurrMaxUsedConns.close();
                // A missing statistic ends the JVM with status 1, so nothing after this call runs
                // in the process.
                if(MaxUsedConns == null) { 
                    System.out.println("MAX_USED_CONNECTIONS statistic not found.");
                    System.out.println("Program exiting..");
                    System.exit(1);
                }
                        if(DeBug.equals("y")) System.out.println("MaxUsedConns: " +MaxUsedConns); 
        
                VariableValue = GetVariableValue.GetValue(connTargetDB, "max_connections", DeBug);
                Float SwapIn = GetOSrsrcUtilization.GetValue(HostName, connTargetDB, "swap", StartTime, EndTime, DeBug);
                OldConfig = "max_connections";
                
                    if(DeBug.equals("y")) { System.out.println("Variable value for max_connections = " +VariableValue); 
                        System.out.println("Swapping per second = " +SwapIn);}
             
         // Integer division truncates: 159 used of 200 gives 15900 / 200 = 79, which lands in the
         // middle band rather than above 80. A max_connections of 0 throws ArithmeticException,
         // and a non-numeric value throws NumberFormatException.
         UsageRatio = (MaxUsedConns * 100) / Integer.valueOf(VariableValue);
         // Example above 80: 170 of 200 gives 85. With swap under 3000 the advice is (int)(200 *
         // 1.2) = 240; otherwise no new value is given and the item goes to manual review.
         if(UsageRatio > 80  ) { 
             /* check OS resources before attempting to increase the value */
            if(SwapIn < 3000) {
             Advice = "Increase max_connections to " + (int) (Integer.parseInt(VariableValue)*1.2);
             Remark = "max_connections has been used to " + UsageRatio +" %, there is a risk that the connection can surge til maximum.";
             NewConfig = "max_connections =" + (int) (Integer.parseInt(VariableValue)*1.2);
             ChangeType = "config file";
            }
            else {
                Advice = "variable max_connections cannot be increased";
                Remark = "swappin per second is " + SwapIn + ", so the memory is not fit to allow more connection.";
                ChangeType = "manual review";
            }   
         }
         
         else if (UsageRatio < 30) {
             // Below 30: 50 of 200 gives 25, so the advice is (int)(200 * 0.8) = 160, and the cast
             // drops any fraction.
             Advice = "Decrease max_connections to " + (int) (Integer.valueOf(VariableValue) * 0.8);
             Remark = "Current connection usage ratio is " + UsageRatio + " which is too low."; 
             NewConfig = "max_connections = " + (int) (Integer.valueOf(VariableValue) * 0.8);
             ChangeType = "config file";
         }
         
         else {
             Advice = "No change required for max_connections";
             Remark = "Current connection usage ratio is " + UsageRatio;
         }
                            /* prepare insert statement */
                String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) " +
					                   "\nVALUES ( ?, ?," +Section + ",'" + Category1 + "','" + Category2 + "','" + Item  + "', '" + Advice + "', '" + Remark + "', '" + ChangeType + "', '" + OldConfig + "', '" + NewConfig + "' )";

				if(DeBug.equals("y")) System.out.println(SQLcmdInsert);
				// Only host_name and batch_no are bound. Section and the text columns are spliced
				// into the statement as quoted literals, so the two placeholders are the first two
				// VALUES.
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, BatchNo);
				preparedDMLStmt.execute();
				preparedDMLStmt.close();				
	    	
                
        }
}
