/*
 * Checks the query_cache_limit setting against a fixed band of 1048576 to 2097152 bytes and
 * records one advice row for the host in db_support.adv_report. GenAdvice reads the setting
 * through GetVariableValue.GetValue, picks one of three outcomes, and binds the result into an
 * eleven-column insert. Only the setting is consulted; no collected statistics are read.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * With a series of data collected by this tool, tuning advice are generated.
 */
public class QueryCacheLimit {

    private Runtime runtime = Runtime.getRuntime();

    public static void GenAdvice(ArrayList<String> DBSetting, String HostName, String BatchNo, String StartTime, String EndTime,Connection connTargetDB ,String DeBug) throws SQLException {

        Integer Section      = 1;
        String Item           = "Check: variable query_cache_limit setting";
        if ( DeBug.equals( "y" )  ) { System.out.println("Generating advice for " + Item); }
        String Category1      = "performance";
        String Category2      = "query cache";
        String Remark         = null;
        String Advice         = "";
        String ChangeType     = "no change";
        String OldConfig      = "query_cache_limit";
        String NewConfig      = "";


        //
        // Get variable
        //
        Integer CurrentQueryCacheLimit        = Integer.valueOf( GetVariableValue.GetValue(connTargetDB,"query_cache_limit",DeBug) );
        if ( DeBug.equals( "y" )  ) {
            System.out.println("QueryCacheLimit: " + CurrentQueryCacheLimit);
        }

        //
        // Advice generation rules
        //
        if ( CurrentQueryCacheLimit > 2097152 ) {
            ChangeType   = "config file";
            NewConfig    = "query_cache_limit = 2M";
            Advice       = "Decrease value for query_cache_limit to 2MB." ;
            Remark       = "query_cache_limit is recommended to be between 1MB to 2MB." ;
        }
        else if ( CurrentQueryCacheLimit < 1048576 )
        {
            ChangeType   = "config file";
            NewConfig    = "query_cache_limit = 1M";
            Advice       = "Increase value for query_cache_limit to 1MB." ;
            Remark       = "query_cache_limit is recommended to be between 1MB to 2MB." ;
        }
        else{
            Advice       = "No change is needed for variable query_cache_limit." ;
            Remark       = "query_cache_limit is recommended to be between 1MB to 2MB." ;
        }


        //
        // Prepare SQL command to insert the record
        //
        String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
                              "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        if ( DeBug.equals( "y" )  ) { System.out.println(SQLcmdInsert); }
        // OldConfig is always the bare name query_cache_limit, while NewConfig holds a name =
        // value line only when a change is advised.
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
