/*
 * Decides whether query_cache_size should grow, shrink, or stay, and writes that decision as one
 * row in db_support.adv_report. GenAdvice combines the configured size with an averaged
 * QCACHE_FREE_MEMORY figure and a QCACHE_LOWMEM_PRUNES figure for the StartTime to EndTime window.
 * Both figures come from helper classes through the same connection. Prunes are tested first, so a
 * count of 30 or more decides the outcome regardless of the free ratio; only then is the ratio
 * compared with the 50 and 70 percent thresholds. Growth is further gated by the physical memory
 * of the machine running this JVM.
 */
package BridaTro.MySQL.advisor;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * With a series of data collected by this tool, tuning advice are generated.
 */
public class QueryCacheSize {

    private Runtime runtime = Runtime.getRuntime();

    public static void GenAdvice(ArrayList<String> DBSetting, String HostName, String BatchNo, String StartTime, String EndTime,Connection connTargetDB ,String DeBug) throws SQLException {

        Integer Section      = 1;
        String Item           = "Check: variable query_cache_size setting";
        if ( DeBug.equals( "y" )  ) { System.out.println("Generating advice for " + Item); }
        String Category1      = "performance";
        String Category2      = "query cache";
        String Remark         = null;
        String Advice         = "";
        String ChangeType     = "no change";
        String OldConfig      = "query_cache_size";
        String NewConfig      = "";
        Float QcacheFreeRatio = null;

        //
        // Get variable
        //
        Long CurrentQueryCacheSize        = Long.valueOf( GetVariableValue.GetValue(connTargetDB,"query_cache_size",DeBug) );
        Integer QcacheFreeMemory    = GetAvgGlobalStats.CalculateStats(HostName, "QCACHE_FREE_MEMORY", StartTime, EndTime, connTargetDB, DeBug );
        Integer LowMemPrunes = GetDiffGlobalStats.GetStats(HostName, BatchNo, "QCACHE_LOWMEM_PRUNES",StartTime, EndTime, connTargetDB, DeBug );

        // Float division keeps the fraction: 40000000 free bytes in a 67108864-byte cache gives
        // about 59.6 percent.
        QcacheFreeRatio = QcacheFreeMemory.floatValue()/CurrentQueryCacheSize.floatValue() *100;

        if ( DeBug.equals( "y" )  ) {
            System.out.println("QueryCacheSize: "      + CurrentQueryCacheSize);
            System.out.println("QcacheFreeMemory: "    + QcacheFreeMemory);
            System.out.println("QcacheFreeRatio: "     + QcacheFreeRatio);
            System.out.println("LowMemPrunes: "        + LowMemPrunes);
        }

        //
        // Advice generation rules
        //
        if ( LowMemPrunes >= 30 ) {
            // These figures come from com.sun.management.OperatingSystemMXBean, so they describe
            // the host of this JVM, which need not be the database host named by HostName.
            long TotalMemMB = ( (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean() ).getTotalPhysicalMemorySize()/1024/1024;
            long FreeMemMB  = ( (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean() ).getFreePhysicalMemorySize() /1024/1024;
            long UsedMemMB  = TotalMemMB - FreeMemMB;
            // Integer division truncates: 15872 MB used of 16384 MB gives 96.875, stored as 96,
            // which counts as almost full.
            long MemUsedPerc= UsedMemMB * 100 / TotalMemMB;
            //
            // If free ram <= 5%, then do not allocate more memory for query cache
            //
            if ( MemUsedPerc >= 95 ) {
                ChangeType   = "manual review";
                Advice       = "Need to increase query_cache_size value, but RAM is almost used fully.";
                Remark       = "Low memory prunes were " + LowMemPrunes + " during " + StartTime + " and " + EndTime +"." ;
            }
            else {
                ChangeType   = "config file";
                // Sizes are reported in KB after truncation: a 67108864-byte cache becomes 78643K,
                // an increase of 13107KB.
                NewConfig    = "query_cache_size = " + (int) (  (CurrentQueryCacheSize * 1.2 ) / 1024  ) + "K";
                Advice       = "Increase value for query_cache_size by 20%, which is "
                        + (int) (  (CurrentQueryCacheSize * 0.2 ) / 1024  ) + "KB.";
                Remark       = "Low memory prunes were " + LowMemPrunes + " during " + StartTime + " and " + EndTime + "."
                        + "  RAM usage " + MemUsedPerc + "%, free memory " + FreeMemMB + "MB." ;
            }

        }
        //
        // If free ratio is between 50% and 70%, then reduce size by 20%
        //
        else if( ( QcacheFreeRatio >= 50 ) && ( QcacheFreeRatio <= 70 ) ) {
            ChangeType   = "config file";
            NewConfig    = "query_cache_size = " + (int) (  (CurrentQueryCacheSize * 0.8 ) / 1024  ) + "K";
            Advice       = "Decrease value for query_cache_size by 20%, which is "
                    + (int) (  (CurrentQueryCacheSize * 0.2 ) / 1024  ) + "KB." ;
            Remark       = "Qurey cache free ratio is " + QcacheFreeRatio + " %, the wastage is high.";
        }
        //
        // If free ratio > 70%, then reduce size by 30%
        //
        else if(QcacheFreeRatio > 70) {
            ChangeType   = "config file";
            NewConfig    = "query_cache_size = " + (int) (  (CurrentQueryCacheSize * 0.7 ) / 1024  ) + "K";
            Advice       = "Decrease value for query_cache_size by 30%, which is "
                    + (int) (  (CurrentQueryCacheSize * 0.3 ) / 1024  ) + "KB." ;
            Remark       = "Qurey cache free ratio is " + QcacheFreeRatio + " %, the wastage is very high.";

        }
        //
        // Other situations
        //
        else {
            Advice        = "No need to change query_cache_size." ;
            Remark        = "Qurey cache free ratio is " + QcacheFreeRatio + " %." ;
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
        // The finally block closes the statement even when the insert throws, and the SQLException
        // still propagates to the caller.
        try {
            preparedDMLStmt.execute();
        } finally {
            preparedDMLStmt.close();
        }


    }
}
