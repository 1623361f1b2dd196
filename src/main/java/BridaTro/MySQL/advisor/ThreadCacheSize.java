/*
 * Computes a thread cache reuse ratio for one host at one collection time, weighs it and the
 * host's average connection count against the current thread_cache_size, and writes one advice row
 * to db_support.adv_report. GenAdvice works in a fixed order: read THREADS_CREATED and CONNECTIONS
 * from db_support.pl00, fetch the average connection count and the variable value through helper
 * classes, choose increase, decrease or no change, then insert. If no matching statistics row
 * exists, the whole process exits with status 1 instead of returning.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ThreadCacheSize 
{

    
    
    /**
     * DeBug turns on console tracing only when it equals "y" exactly, and it must not be null
     * because equals is called on it. EndTime picks the pl00 snapshot and is also passed to the
     * average connection lookup.
     */
    public static void GenAdvice( String HostName, 
            String BatchNo, 
            String EndTime, 
            Connection connTargetDB,
            String DeBug 
            ) throws SQLException
    {
        Integer AvgTotConnections;
        String VariableValue;
        
        
        Integer ThreadsCreated=null, CurrConnections=null;
        Float ReuseRatio=null;
        String SQLstmtSELECT1, SQLstmtSELECT2, SQLcmdInsert;
        
        //Advice session variables
        Integer Section=1;
        String Item = "Check: variable thread_cache_size setting";
        if (DeBug.equals("y"))
        {System.out.println("Generating advice for " + Item); }
        String Category1="performance", Category2="connection", Remark=null, Advice="", ChangeType="no change", 
               OldConfig="", NewConfig="";
        
        ////  Get the thread cahce reuse ratio
        PreparedStatement stmtGetRatio;

        // The self-join pairs the two counters taken at the same collect_time for the same host.
        // The ratio is the share of connections that did not need a new thread, e.g. 50 threads
        // created over 1000 connections gives 100 - 5 = 95.
        SQLstmtSELECT1 = "SELECT a.variable_value AS threads_created, b.variable_value AS connections, 100 - (( a.variable_value /b.variable_value)* 100) AS ratio\n" +
               "   FROM db_support.pl00 a,db_support.pl00 b\n" +
	       " WHERE a.variable_name = 'THREADS_CREATED'\n" +
	       "     AND b.variable_name = 'CONNECTIONS'\n" +
               "     AND a.collect_time    = b.collect_time\n" +
               "     AND a.host_name      = b.host_name \n" +
	       "     AND a.host_name      = ? \n" +
               "     AND a.collect_time    = ?" ;       
        if ( DeBug.equals("y") ) {System.out.println(SQLstmtSELECT1);}
        stmtGetRatio = connTargetDB.prepareStatement(SQLstmtSELECT1);
        stmtGetRatio.setString(1, HostName);
        stmtGetRatio.setString(2, EndTime);
        ResultSet rsetCollectData = stmtGetRatio.executeQuery();
        
        // With several matching rows the last one wins; with none, all three values stay null.
        while (rsetCollectData.next () )
	{
                ThreadsCreated  = rsetCollectData.getInt ( 1 ) ;
	        CurrConnections = rsetCollectData.getInt ( 2 ) ;
                ReuseRatio      = rsetCollectData.getFloat ( 3 ) ;
	}     
        stmtGetRatio.close();
	// Only an empty result leaves ReuseRatio null; getFloat reads an SQL NULL as 0, which then
	// counts as a low ratio below.
	if (ReuseRatio == null || ReuseRatio.toString().isEmpty() )
	{
	System.out.println("Statistic not found, thread cache reuse ratio cannot  be calculated.");
	System.out.println("Program exiting..");
	System.exit(1);
	}
        if ( DeBug.equals("y") )
        {
            System.out.println("ThreadsCreated: " + ThreadsCreated);
            System.out.println("CurrConnections: " + CurrConnections);
            System.out.println("ReuseRatio: " + ReuseRatio + "%.");
        }

        //Get the average connection count
        
        AvgTotConnections = GetAvgConnectionCount.GetValue( HostName, "total", connTargetDB, "7", EndTime, DeBug );
        
        Statement stmtVarValue = connTargetDB.createStatement();
        SQLstmtSELECT2 = "";
        
        // The value comes back as a string and is parsed with Integer.valueOf in each branch, so a
        // non-numeric value throws NumberFormatException before anything is inserted.
        VariableValue = GetVariableValue.GetValue(connTargetDB, "thread_cache_size", DeBug);  
        if ( DeBug.equals("y") )
        {
            System.out.println("Average total connections are: " + AvgTotConnections + ".");
            System.out.println("Variable value for thread_cache_size = " + VariableValue);
        }
        
        OldConfig="thread_cache_size";

        // Below 99 percent the cache is treated as too small, but growth is advised only when the
        // average connection count has reached the current setting; e.g. ratio 95, average 40,
        // setting 32 advises 40.
        if ( ReuseRatio < 99 )
        {
            System.out.println("Thread cache reuse ratio is too low: " + ReuseRatio + ".");
            if ( AvgTotConnections >= Integer.valueOf(VariableValue) )
            {
                Advice = "Increase thread_cache_size value to " + AvgTotConnections;
                Remark = "Thread reuse ratio " + ReuseRatio + "% supported by total average connection " + AvgTotConnections +
                " and current thread_cache_size value " + VariableValue ;
                NewConfig = "thread_cache_size = " + AvgTotConnections ;
                ChangeType = "config file";

            }
            else
            {
                Remark = "Thread reuse ratio " + ReuseRatio + "% not supported by total average connection " + AvgTotConnections +
                " and current thread_cache_size value " + VariableValue ;
                Advice = "No change required for avariable thread_cache_size";
            }
        } 
        else 
        {
            // At 99 percent or more, a shrink to 80 percent of the setting is advised when the
            // average sits below that mark; e.g. setting 100, average 60 gives 60 < 80.0 and a new
            // value of 80. The int cast truncates, so a setting of 9 yields 7.
            if ( AvgTotConnections < (Integer.valueOf(VariableValue)*0.8) )
            {
                Advice = "Decrease thread_cache_size to " + (int)(Integer.valueOf(VariableValue)*0.8);
                Remark = "Thread reuse ratio " + ReuseRatio + "% supported by total average connection " + AvgTotConnections +
                " and current thread_cache_size value " + VariableValue ;
                NewConfig = "thread_cache_size = " + (int)(Integer.valueOf(VariableValue)*0.8);
                ChangeType = "config file";

            }
            else
            {
                Remark = "Thread reuse ratio " + ReuseRatio + "% not supported by total average connection " + AvgTotConnections +
                " and current thread_cache_size value " + VariableValue ;
                Advice = "No change required for avariable thread_cache_size";
            }
        }   
        
        // Insert advice into database
        SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
            "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        if (DeBug.equals("y")) {System.out.println(SQLcmdInsert);}
        // Parameters follow the column list order; NewConfig stays empty and ChangeType stays "no
        // change" whenever no change is advised.
        PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement (SQLcmdInsert);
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
        // The finally block closes the insert statement even when execute throws.
        try {
            preparedDMLStmt.execute();
        } finally {
            preparedDMLStmt.close();
        }
        stmtVarValue.close();

    }
    
    
}
