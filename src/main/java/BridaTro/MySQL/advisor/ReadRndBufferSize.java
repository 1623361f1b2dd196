/*
 * Produces a read_rnd_buffer_size recommendation for a host and stores it as one row in
 * db_support.adv_report. GenAdvice reads the setting as a string, plus a swap figure for the
 * StartTime to EndTime window from GetOSrsrcUtilization.GetValue. It then sorts the setting into
 * below 262144, above 524288, or in between. The swap figure only affects the raise case: heavy
 * swapping turns a suggested increase into a manual review.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * With a series of data collected by this tool, tuning advice are generated.
 */
public class ReadRndBufferSize {

    public static void GenAdvice(String HostName, String BatchNo, String StartTime, String EndTime,Connection connTargetDB ,String DeBug) throws SQLException {

        Integer Section      = 1;
        String Item           = "Check: variable read_rnd_buffer_size setting";
        if ( DeBug.equals( "y" )  ) { System.out.println("Generating advice for " + Item); }
        String Category1      = "performance";
        String Category2      = "sort";
        String Remark         = null;
        String Advice         = "";
        String VariableValue  = "";
        String ChangeType     = "no change";
        String OldConfig      = "";
        String NewConfig      = "";

        // Integer.parseInt is applied to this string in the rules, so a non-numeric value throws
        // NumberFormatException before any row is written.
        VariableValue    = GetVariableValue.GetValue(connTargetDB,"read_rnd_buffer_size",DeBug);
        Float SwapIn          = GetOSrsrcUtilization.GetValue(HostName,connTargetDB,"swap",StartTime, EndTime, DeBug);
        if ( DeBug.equals( "y" )  ) {
            System.out.println("Variable value for read_rnd_buffer_size = " + VariableValue);
            System.out.println("Swapping per second = " + SwapIn);
        }


        // OldConfig is the setting name for every outcome, even when no change is advised.
        OldConfig             = "read_rnd_buffer_size" ;

        // Example: 131072 with SwapIn 1200 gives an increase to 256k; the same setting with SwapIn
        // 3000 or more gives a manual review with no NewConfig.
        if (Integer.parseInt(VariableValue) < 262144){
            if  ( SwapIn < 3000 ) {
                Advice    = "Increase read_rnd_buffer_size to 262144 ( 256k )" ;
                Remark    = "read_rnd_buffer_size is recommended to set to 256k, currently no severe swapping found." ;
                NewConfig = "read_rnd_buffer_size =  256k";
                ChangeType = "config file";
            }
            else {
                Advice     = "read_rnd_buffer_size cannot be increased" ;
                Remark     = "Swappin per second is " + SwapIn + ", so the memory is not fit to increase read_rnd_buffer_size.";
                ChangeType = "manual review";
            }
        }
        else if (Integer.parseInt(VariableValue) > 524288) {
            Advice        = "Decrease read_rnd_buffer_size to 256k " ;
            Remark        = "read_rnd_buffer_size is sometimes used after a sort." ;
            NewConfig     = "read_rnd_buffer_size =  256k";
            ChangeType    = "config file";

        } else {
            Advice    = "read_rnd_buffer_size is using recommended 256k" ;
            Remark    = "read_rnd_buffer_size is sometimes used after a sort." ;
            ChangeType = "no change";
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
        // The finally block closes the statement even if the insert throws, and the SQLException
        // then propagates to the caller.
        try {
            preparedDMLStmt.execute();
        } finally {
            preparedDMLStmt.close();
        }


    }
}
