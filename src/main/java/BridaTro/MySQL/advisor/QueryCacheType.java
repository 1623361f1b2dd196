/*
 * Judges whether the query cache pays for itself and records one advice row in
 * db_support.adv_report. GenAdvice reads query_cache_type as a string and compares averaged
 * QCACHE_HITS with averaged QCACHE_INSERTS for the StartTime to EndTime window, both fetched
 * through helper classes. Hits must exceed inserts for an enabled cache to be left alone. Any
 * setting other than the exact text ON leads to a manual-review suggestion.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * With a series of data collected by this tool, tuning advice are generated.
 */
public class QueryCacheType {

    private Runtime runtime = Runtime.getRuntime();

    public static void GenAdvice(ArrayList<String> DBSetting, String HostName, String BatchNo, String StartTime, String EndTime,Connection connTargetDB ,String DeBug) throws SQLException {

        Integer Section      = 1;
        String Item           = "Check: variable query_cache_type setting";
        if ( DeBug.equals( "y" )  ) { System.out.println("Generating advice for " + Item); }
        String Category1      = "performance";
        String Category2      = "query cache";
        String Remark         = null;
        String Advice         = "";
        String ChangeType     = "no change";
        String OldConfig      = "query_cache_type";
        String NewConfig      = "";

        //
        // Get variable
        //
        String CurrentQueryCacheType      = GetVariableValue.GetValue(connTargetDB,"query_cache_type",DeBug) ;
        // Both figures are Integer and are unboxed in the comparisons below, so each must be
        // non-null before the rules run.
        Integer QcacheHits          = GetAvgGlobalStats.CalculateStats(HostName, "QCACHE_HITS", StartTime, EndTime, connTargetDB, DeBug );
        Integer QcacheInserts       = GetAvgGlobalStats.CalculateStats(HostName, "QCACHE_INSERTS", StartTime, EndTime, connTargetDB, DeBug );

        if ( DeBug.equals( "y" )  ) {
            System.out.println("QueryCacheType: "        + CurrentQueryCacheType);
            System.out.println("QcacheHits: "            + QcacheHits);
            System.out.println("QcacheInserts: "         + QcacheInserts);
        }

        //
        // Advice generation rules
        //
        if( (CurrentQueryCacheType.equals("ON")) && (QcacheHits <= QcacheInserts)  ) {

                ChangeType   = "config file";
                NewConfig    = "query_cache_type = 0";
                Advice       = "Disable query cache becasue query cache hits are lower than query cache reloads." ;
                Remark       = "Average query cache hits is "+QcacheHits+", average query inserts is "+QcacheInserts+".";

        }

        else if( (CurrentQueryCacheType.equals("ON")) && (QcacheHits > QcacheInserts)   ) {

            Advice       = "No change is needed for variable query_cache_type." ;
            Remark       = "query_cache_type is recommended to be between 1MB to 2MB." ;
            Remark       = "Average query cache hits is "+QcacheHits+", average query inserts is "+QcacheInserts+".";

        }
        else {
            ChangeType   = "manual review";
            Advice       = "You may want to enable query cache if this database runs more complex and high load query." ;
            Remark       = "Do not enable query cache on the server which is OLTP with many fast query and CPU core.";
        }


        //
        // Prepare SQL command to insert the record
        //
        String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
                              "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        if ( DeBug.equals( "y" )  ) { System.out.println(SQLcmdInsert); }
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
        // Closing in finally releases the statement whether or not the insert succeeds.
        try {
            preparedDMLStmt.execute();
        } finally {
            preparedDMLStmt.close();
        }


    }
}
