/*
 * Produces one open_files_limit recommendation for a host and writes it as a row in
 * db_support.adv_report. GenAdvice first reads the OPEN_FILES figure stored in db_support.pl00 for
 * the given host and collection time. It then fetches the open_files_limit and max_connections
 * settings through GetVariableValue.GetValue. The five-times-max_connections rule is checked
 * first, so the usage ratio only matters once the limit is at least five times max_connections.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * With a series of data collected by this tool, tuning advice are generated.
 */
public class OpenFilesLimit {
    /**
     * EndTime is bound as a string to collect_time, so only a row stored with exactly that time is
     * read; DeBug must not be null because every debug check calls equals on it.
     */
    public static void GenAdvice(String HostName, String BatchNo, String EndTime,Connection connTargetDB ,String DeBug) throws SQLException {

        Integer Section      = 1;
        Integer OpenFiles    = null;
        Integer UsageRatio   = null;
        String Item          = "Check: variable open_files_limit setting";
        String ChangeType    = "no change";
        String OldConfig     = "";
        String NewConfig     = "";
        if ( DeBug.equals( "y" )  ) { System.out.println("Generating advice for " + Item); }
        String Category1     = "performance";
        String Category2     = "file";
        String Remark        = null;
        String Advice        = "";

        String VariableValue1     = "";
        String VariableValue2     = "";

        /**
         * Statement to get statistics: current open files
         */
        String SQLstmtSELECT1            =
                "SELECT a.variable_value AS curr_open_files \n" +
                "   FROM db_support.pl00 a \n" +
                " WHERE a.variable_name = 'OPEN_FILES' \n" +
                "     AND a.host_name     = ? \n" +
                "     AND a.collect_time    = ?" ;
        if ( DeBug.equals( "y" ) ) {
            System.out.println(SQLstmtSELECT1);
        }

        PreparedStatement stmtCurrOpenFiles    = connTargetDB.prepareStatement(SQLstmtSELECT1);
        stmtCurrOpenFiles.setString(1, HostName);
        stmtCurrOpenFiles.setString(2, EndTime);

        /**
         * Run the SQL
         */
        ResultSet rsetCollectData    = stmtCurrOpenFiles.executeQuery();


        // Each row overwrites OpenFiles, so with several matching rows the last one returned wins;
        // JDBC getInt yields 0 for an SQL NULL, which still leaves OpenFiles non-null.
        while (rsetCollectData.next()) {
            OpenFiles        = rsetCollectData.getInt(1) ;
        }

        // No matching row leaves OpenFiles null, and System.exit then stops the whole JVM with
        // status 1 before any advice row is written.
        if( OpenFiles == null ) {
            System.out.println("Statistic not found, file open ratio cannot be calculated.");
            System.out.println("Program exiting..") ;
            System.exit(1);

        }

        if ( DeBug.equals( "y" )  ) { System.out.println("OpenFiles: " + OpenFiles); }
        //
        // Get variable
        //
        VariableValue1        = GetVariableValue.GetValue(connTargetDB,"open_files_limit",DeBug);
        VariableValue2        = GetVariableValue.GetValue(connTargetDB,"max_connections",DeBug);
        if ( DeBug.equals( "y" )  ) {
            System.out.println("Variable value for open_files_limit = " + VariableValue1);
            System.out.println("Variable value for max_connections = " + VariableValue2);
        }

        //
        // Calculate open file ratio
        //
        UsageRatio            = OpenFiles * 100 / Integer.parseInt(VariableValue1);
        OldConfig             = "open_files_limit" ;
        //
        // Advice generation rules
        //
        if (Integer.parseInt(VariableValue1) < Integer.parseInt(VariableValue2)*5)     {
            Advice    = "Increase open_files_limit to " + Integer.parseInt(VariableValue2)*5;
            Remark    = "open_files_limit value is recommended to be 5 times of max_connections value." ;
            NewConfig = "open_files_limit = " + Integer.parseInt(VariableValue2)*5;
            ChangeType = "config file";
        }
        else {
            // Example: a limit of 5000, max_connections 1000 and 4200 open files give a ratio of
            // 84, so the else branch suggests (int)(5000 * 1.2) = 6000.
            if (UsageRatio < 80) {
                Advice       = "No change required for variable open_files_limit value" ;
                Remark       = "Open file ratio " + UsageRatio  + "% is still low." ;
            }
            else {
                Advice       = "Increase open_files_limit value to " + (int) (Integer.parseInt(VariableValue1)*1.2) ;
                Remark       = "Open file ratio " + UsageRatio  + "% is too high." ;
                NewConfig    = "open_files_limit = " + (int) (Integer.parseInt(VariableValue1)*1.2) ;
                ChangeType   = "config file";
            }
        }

        //
        // Prepare SQL command to insert the record
        //
        String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
                              "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        if ( DeBug.equals( "y" )  ) { System.out.println(SQLcmdInsert); }
        // Each call that gets this far inserts one row with Section fixed at 1, and Remark has
        // been set by whichever branch ran.
        PreparedStatement preparedDMLStmt    = connTargetDB.prepareStatement(SQLcmdInsert);
        preparedDMLStmt.setString(1, HostName);      // host_name
        preparedDMLStmt.setString(2, BatchNo);       // batch_no
        preparedDMLStmt.setInt(3, Section);          // section
        preparedDMLStmt.setString(4, Category1);     // category_1
        preparedDMLStmt.setString(5, Category2);     // category_2
        preparedDMLStmt.setString(6, Item);          // item
        preparedDMLStmt.setString(7, Advice);        // advice
        preparedDMLStmt.setString(8, Remark);        // remark
        preparedDMLStmt.setString(9, ChangeType);    // change type
        preparedDMLStmt.setString(10, OldConfig);    // old config
        preparedDMLStmt.setString(11, NewConfig);    // new config
        preparedDMLStmt.execute();

    }
}
