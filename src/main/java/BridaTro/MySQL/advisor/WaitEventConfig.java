/*
 * Checks whether performance_schema is enabled so that wait events can be collected, and inserts
 * one advice row into db_support.adv_report unless the server version rules the check out.
 * GenAdvice reads the full and short version strings from GetMySQLversion, which is given no
 * connection, then reads performance_schema over connTargetDB. For the two excluded release lines,
 * it only prints a message and writes nothing.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class WaitEventConfig {

    public static void GenAdvice( String HostName, 
            String BatchNo, 
            Connection connTargetDB,
            String DeBug 
            ) throws SQLException
    {
        String VariableValue;

        
        String SQLcmdInsert;
        String DBFullVer, DBShortVer;
        
        //Advice session variables
        Integer Section=1;
        String Item = "Check: wait event instrument and consumer configuration";
        if (DeBug.equals("y"))
        {System.out.println("Generating advice for " + Item); }
        String Category1="performance", Category2="wait", Remark=null, Advice="", ChangeType="no change", 
               OldConfig="", NewConfig="";
        
        DBFullVer = GetMySQLversion.GetVersion("full", DeBug );
        DBShortVer = GetMySQLversion.GetVersion("short", DeBug );
        
        
        // The full version string is matched by substring, so only the two listed release markers
        // skip the check. Any other string, including an unrecognised one, goes on to read
        // performance_schema.
        if ( !( DBFullVer.contains("Distrib 5.1.") || DBFullVer.contains("Distrib 5.0.") ) )
        {
            Category1="performance"; Category2="wait";
            Remark=null; Advice=""; ChangeType="no change"; 
            VariableValue = GetVariableValue.GetValue(connTargetDB, "performance_schema", DeBug);
            
            // An empty value is treated as OFF and so produces the advice to enable the variable.
            if ( VariableValue.isEmpty() ) { VariableValue = "OFF"; }
            if ( DeBug.equals("y") ) { System.out.println("Variable value for performance_schema = " + VariableValue); }
            
            // The comparison uses trimmed, case-sensitive text, so a value such as "on" falls to
            // the final branch and is reported as unsupported.
            if ( VariableValue.trim().equals("ON") ) 
            {
                Advice = "No change required for performance_schema";
                Remark = "Enabling performance schema will help to collect wait event information for performance tuning.";
            }            
            else if ( VariableValue.trim().equals("OFF") ) 
            {
                Advice = "Set variable performance_schema to ON";
                Remark = "Enabling performance schema helps to collect wait events for performance tuning, please use MILLISECOND for setup_timer.";
                // A documentation reference is appended only for the three release lines matched
                // on the short version; other versions get the remark without it.
                if ( DBShortVer.contains("5.5.") ) {
                    Remark = Remark + " Reference: http://dev.mysql.com/doc/refman/5.5/en/performance-schema-configuration.html";
                }                
                else if ( DBShortVer.contains("5.6.") ) {
                    Remark = Remark + " Reference: http://dev.mysql.com/doc/refman/5.6/en/performance-schema-configuration.html";
                }
                else if ( DBShortVer.contains("5.7.") ) {
                    Remark = Remark + " Reference: http://dev.mysql.com/doc/refman/5.7/en/performance-schema-configuration.html";
                }
                OldConfig = "performance_schema";
                NewConfig = "performance_schema = ON";
                ChangeType = "config file";
            }
            else
            {
                // Reached for any value other than ON, OFF or empty; no config change is proposed
                // and ChangeType stays "no change".
                Advice = "MySQL version " + DBShortVer + " does not support performance_schema";
                Remark = "Upgrade to latest MySQL version to leverage the information supported performance_schema for performance tuning.";
            }
            
            
            // Insert advice into database
            SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
                "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
            if (DeBug.equals("y")) {System.out.println(SQLcmdInsert);}
            // Parameters follow the column list order, and Section is always 1.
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
            preparedDMLStmt.execute ();
        }
        else
        {
            System.out.println("Wait event is not supported on MySQL " + DBShortVer);
        }


    }
    
    
}
