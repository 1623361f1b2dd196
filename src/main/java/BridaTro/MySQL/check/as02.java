/*
 * Classifies DRBD health from the output of "service drbd status" and encodes it in the return
 * value. It returns -1 when DRBD is not loaded or gives no output, -2 for a healthy secondary, 0
 * for a healthy primary and 1 for any problem. A failure prints a banner and, when the seventh
 * MailSetting entry is "on", sends a ticket that includes the status line that failed. A row is
 * written to db_support.as02 only on a primary node, with ReadOnlyDB not "ON" and SaveCheckResult
 * "on" in any letter case.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class as02
{
  public static Integer as02( ArrayList<String> MailSetting, Connection connTargetDB, String HostName, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws Exception
  {
    if ( DeBug.equals("y") )
    {
      System.out.println( "Checking DRBD service status." );
    }
    Integer ErrorCount = 0;
    Integer LineNo=0;
    Boolean DRBDinstalled = false;
    String Role = "Unknown";
    String DRBDStatus = "Unknown";
    
    String command = "service drbd status";
    try {
        
        if ( DeBug.equals("y") ) System.out.println("Running external command " + command); 
        Process extPrc = Runtime.getRuntime().exec( command );
        BufferedReader input = new BufferedReader( new InputStreamReader( extPrc.getInputStream() ) );
        String line = null;
        while ((line = input.readLine()) != null) {
            LineNo++; 
            if ( DeBug.equals("y") ) System.out.println( "Line no." + LineNo + " : " + line ); 
            // The first line tells whether the driver is loaded; if not, -1 is set and later lines
            // are skipped because DRBDinstalled stays false.
            if ( LineNo <= 1 ) 
            {
              if ( line.contains("drbd driver loaded OK") )
              {
                DRBDinstalled = true;
              } else {   
                DRBDinstalled = false;
                ErrorCount = -1;
                DRBDStatus = "Not used";
                if ( DeBug.equals("y") ) System.out.println( "DRBD not used." );
              }
            } else if ( LineNo >= 5 && DRBDinstalled ) 
            {
              if ( line.contains("Primary/") )
              {
                Role = "Primary"; 
                // Both sides must be UpToDate; otherwise the whole line is kept as status text for
                // the ticket and the check fails.
                if ( line.contains("UpToDate/UpToDate") )
                { 
                  // The guard keeps an earlier failure's line from being replaced by "OK" when a
                  // later resource is healthy.
                  if ( ErrorCount < 1 ) DRBDStatus = "OK";
                } else {
                  DRBDStatus = line;
                  ErrorCount = 1;
                }
              } else if ( line.contains("Secondary/") )
              {
                Role = "Secondary"; 
                // -2 is set only while no failure is recorded, so an earlier failed resource keeps
                // the result at 1.
                if ( ErrorCount < 1 ) ErrorCount = -2;
                if ( line.contains("UpToDate/UpToDate") )
                { 
                  if ( ErrorCount < 1 ) DRBDStatus = "OK";
                } else {
                  DRBDStatus = line;
                  ErrorCount = 1;
                }  
              }
            }
        }
        input.close();
        if ( LineNo < 1 ) 
          {
            // Empty output is treated the same as DRBD not being loaded.
            ErrorCount = -1;
            if ( DeBug.equals("y") )  System.out.println( "DRBD is not used." );
            DRBDStatus = "Not used";
          } 
    } catch ( Exception exc ) {
        System.out.println( exc.getMessage() );
        ErrorCount = 1;
    }
    if ( ErrorCount > 0 ) 
    {
      System.out.println("*   --> Failed :  DRBD service is having problem.                           *");
      String SendTicket = MailSetting.get(6);
      String Time = OSproperty.GenYYYYMMDDHHMM2( DeBug ) ;
      if ( SendTicket.trim().equals("on") ) 
      {
        SendMail.SendMailToTicket( MailSetting,"DRBD service status", "DRBD service is having problem.<br>" + DRBDStatus + "<br><br> Time: " + Time, DeBug );
      }
    } else if ( ErrorCount <= -1 && ErrorCount > -2 ) {
        System.out.println("*       Notice :  DRBD service is not used.                                *");
    } else if ( ErrorCount <= -2 ) {
        System.out.println("*       Passed :  DRBD service is OK on "+ Role + " node.                 *"); 
    } else System.out.println("*       Passed :  DRBD service is OK on "+ Role + " node.                 *");    
    
    
    
    // Save check result into repository database
    if ( ReadOnlyDB.equals("ON") || !Role.equals("Primary") ) { } 
    else  {
      if ( SaveCheckResult.toLowerCase().equals("on") )
      {
        // The status column gets "OK", "Unknown" or the raw failing line, and remarks gets the
        // role.
        String SQLcmdInsert = "INSERT INTO db_support.as02 ( host_name, collect_time, status, remarks ) VALUES ( ?, NOW(), ?, ? )";
        if ( DeBug.equals("y") )  System.out.println(SQLcmdInsert);                               
        PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
        preparedDMLStmt.setString( 1, HostName );
        preparedDMLStmt.setString( 2, DRBDStatus );
        preparedDMLStmt.setString( 3, Role );
        preparedDMLStmt.execute();  
      }
    }
    return ErrorCount;
  }
}
