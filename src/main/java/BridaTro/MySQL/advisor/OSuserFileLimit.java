/*
 * Checks whether the OS account mysql may open enough files for a recommended max_connections
 * value, and records one advice row in db_support.adv_report. The recommendation comes from the
 * peak connection count in db_support.pl00 at EndTime, the live max_connections value and the swap
 * rate, using the same bands as the max_connections check. Multiplied by 5, it gives the file
 * limit wanted. The code then writes a shell script that runs ulimit as that account, reads the
 * script's output and parses the open-files figure. The process-limit check writes and runs the
 * same script path.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.FileDirHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OSuserFileLimit {
 public static void GenAdvice(String HostName, String BatchNo, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException { 
    
    BufferedReader input;
    Process ExtPrc = null;
    
    Integer Section = 1;
    Integer MaxUsedConns = null;
    Integer UsageRatio = null;
    Integer RecommendedMaxConnections = null;
    Integer RecommendedUserFileLimit = null;
    Integer CurrentOSuserFileLimit = null;

    String Item = "Check: OS mysql user maximum file limit"; 
        if(DeBug.equals("y")) System.out.println("Generating advice for " +Item);     
    String Category1 = "operating system";
    String Category2 = "user resource limit";
    String Remark = null;
    String Advice = "";
    String VariableValue = "";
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
		// The loop keeps the last matching row, and MaxUsedConns stays null only when no row
		// matched.
		while(rsetCollectData.next()) {
			/* detect currently used max connection */
                         MaxUsedConns = rsetCollectData.getInt(1);

			}
                // A missing statistic stops the whole JVM with status 1 before any script is
                // written.
                if(MaxUsedConns == null) { 
                    System.out.println("MAX_USED_CONNECTIONS statistic not found.");
                    System.out.println("Program exiting..");
                    System.exit(1);
                }
                        if(DeBug.equals("y")) System.out.println("MaxUsedConns: " +MaxUsedConns); 
        
                VariableValue = GetVariableValue.GetValue(connTargetDB, "max_connections", DeBug);
                Float SwapIn = GetOSrsrcUtilization.GetValue(HostName, connTargetDB, "swap", StartTime, EndTime, DeBug);
                OldConfig = "ulimit -a|grep \"open files\"";

                    if(DeBug.equals("y")) { System.out.println("Variable value for max_connections = " +VariableValue); 
                        System.out.println("Swapping per second = " +SwapIn);}
             
         // Integer division truncates the ratio, and a max_connections of 0 throws
         // ArithmeticException. Example: 170 of 200 gives 85. With swap under 3000 the
         // recommendation is (int)(200 * 1.2) = 240; with more swap it stays at 200.
         UsageRatio = (MaxUsedConns * 100) / Integer.valueOf(VariableValue);
         if(UsageRatio > 80  ) { 
             /* check OS resources before attempting to increase the value */
            if(SwapIn < 3000) {
             RecommendedMaxConnections = (int) (Integer.parseInt(VariableValue)*1.2);

            }
            else {
                RecommendedMaxConnections = Integer.parseInt(VariableValue);

            }   
         }
         
         else if (UsageRatio < 30) {
            // 50 of 200 gives 25 here, so the recommendation is 160; any ratio from 30 to 80 keeps
            // the current value.
            RecommendedMaxConnections = (int) (Integer.valueOf(VariableValue) * 0.8);
       
         }
         
         else {
             RecommendedMaxConnections = Integer.parseInt(VariableValue);


         }
         
         /* check if OS mysql user limit is sufficient */
         RecommendedUserFileLimit = RecommendedMaxConnections*5;
         // su - runs the command in a login shell as the mysql account, so ulimit -a reports that
         // account's limits rather than this process's own.
         String command = "su - mysql --shell /bin/bash --command \"ulimit -a\"";
         String scriptName = "/opt/dba_script/Java/scripts/mysql_user_limit.sh";
         FileDirHandler.WriteFileInputString(scriptName, command);
         if(DeBug.equals("y")) System.out.println("Checking OS mysql user resource limit.");
         
         // Any exception inside the try, from launching, reading or parsing, is caught and only
         // its message printed. CurrentOSuserFileLimit keeps null, or the last value parsed before
         // the failure.
         try {
            if(DeBug.equals("y")) {
            System.out.println("Running external script " + scriptName);
            System.out.println("External script's content is " + scriptName);

            }
            // waitFor makes sure the executable bit is set before the script is launched; the
            // chown call that follows is started without waiting.
            Runtime.getRuntime().exec("chmod +x " + scriptName).waitFor();
            Runtime.getRuntime().exec("chown mysql:mysql " + scriptName);

            ExtPrc = Runtime.getRuntime().exec(scriptName);
        input = new BufferedReader(new InputStreamReader(ExtPrc.getInputStream()));
        String line = null;
        while ((line = input.readLine()) != null) {
        	if (line.contains("open files")) {
                // The limit is the text after the first ')' on the matching line, so "open files
                // (-n) 1024" yields 1024. "unlimited" maps to Integer.MAX_VALUE so it passes any
                // comparison, and if several lines match, the last one wins.
                String Limit = line.substring(line.indexOf(")")+1, line.length()).trim();
                CurrentOSuserFileLimit= Limit.equals("unlimited") ? Integer.MAX_VALUE : Integer.parseInt(Limit);
        	}
        }
        input.close();
        
        if(DeBug.equals("y")) System.out.println("CurrentOSuserFileLimit = " + CurrentOSuserFileLimit);
    
        }catch(Exception exc) { System.out.println(exc.getMessage()); }
               
        
        // The null test short-circuits before unboxing. A limit that could not be read is treated
        // as too low, so the advice asks for RecommendedUserFileLimit, for example 240 * 5 = 1200.
        if(CurrentOSuserFileLimit == null || CurrentOSuserFileLimit < RecommendedUserFileLimit ) { 
            Advice = "Increase OS mysql user file limit to " + RecommendedUserFileLimit;
            ChangeType = "manual review";
        }
        else
            Advice = "No need to change OS mysql user file limit, current value " + CurrentOSuserFileLimit + " is sufficient.";
        
        Remark = "Recommended max_connections setting is " + RecommendedMaxConnections + ". Assuming each connection open 5 files, the maximum file limit is recommended to be " + RecommendedUserFileLimit + " .";
        
        /* prepare insert statement */
                String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) " +
					                   "\nVALUES ( ?, ?," +Section + ",'" + Category1 + "','" + Category2 + "','" + Item  + "', '" + Advice + "', '" + Remark + "', '" + ChangeType + "', '" + OldConfig + "', '" + NewConfig + "' )";

				if(DeBug.equals("y")) System.out.println(SQLcmdInsert);
				// Only host_name and batch_no are bound. The other values, including the shell
				// command in OldConfig with its double quotes, are inlined as single-quoted
				// literals.
				PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
				preparedDMLStmt.setString(1, HostName);
				preparedDMLStmt.setString(2, BatchNo);
				preparedDMLStmt.execute();		  
                
}
}
