/*
 * Checks that the MySQL service is running by reading the output of "service mysql status". Before
 * that, it calls checkDRBD, which reads "service drbd status", and the program ends if this host
 * is a DRBD secondary node. as01 returns 0 when a line reports the service running and 1
 * otherwise, and prints a passed or failed banner. On failure it sends a ticket mail through
 * SendMail when the seventh MailSetting entry, trimmed, equals "on". checkDRBD returns "Primary",
 * "Secondary" or "Unknown".
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class as01
{
  public static Integer as01( ArrayList<String> MailSetting, String DeBug ) throws Exception
  {
    String DRBDrole =  "";
    if ( DeBug.equals("y") )
    {
      System.out.println( "Checking MySQL service status." );
    }
    // Check DRBD status and see if this is a DRBD secondary node
    DRBDrole = as01.checkDRBD( DeBug ); 
    // MySQL service cannot run on a DRBD secondary node
    if ( DRBDrole.equals("Secondary") )
    {
      System.out.println( "MySQL service cannot run on DRBD　secondary node, program abort." );
      // System.exit(0) ends the whole JVM with status 0, so the caller gets no return value and no
      // later check runs.
      System.exit(0);  
    }
    Integer ErrorCount = 0;
    Integer RunningCount = 0;
    
    String command = "service mysql status";
    try 
    {
      if ( DeBug.equals("y") ) System.out.println("Running external command " + command); 
      Process extPrc = Runtime.getRuntime().exec( command );
      BufferedReader input = new BufferedReader( new InputStreamReader( extPrc.getInputStream() ) );
      String line = null;
      while ((line = input.readLine()) != null) 
      {
        // "not running" is tested first because it also contains "running"; each matching line
        // overwrites the flag, so the last one wins, e.g. a final line "... is running" gives 1.
        if ( line.contains("not running") ) RunningCount = 0; 
        else if ( line.contains("running") ) RunningCount = 1; 
        if ( DeBug.equals("y") ) 
        {
          System.out.println( line );
          System.out.println("MySQL running count:" + RunningCount );
        }
      }
      input.close();
      // With no output line mentioning running, RunningCount stays 0 and the check fails.
      if ( RunningCount < 1 ) ErrorCount = 1;
    } catch ( Exception exc ) 
    {
        System.out.println( exc.getMessage() );
        // A failure to start the command or read its output also counts as a failed check.
        ErrorCount = 1;
    }
    if ( ErrorCount > 0 ) 
    {
      System.out.println("*   --> Failed :  MySQL service is not running.                           *");
      String SendTicket = MailSetting.get(6);
      String Time = OSproperty.GenYYYYMMDDHHMM2( DeBug ) ;
      if ( SendTicket.trim().equals("on") ) SendMail.SendMailToTicket( MailSetting,"service status", "MySQL service is down.<br><br> Time: " + Time, DeBug );
    } else  System.out.println("*       Passed :  MySQL service is running.                                *");    
    return ErrorCount;
  }
  //*************************************************************
  // Check DRBD and see if this is a DRBD secondary node 
  public static String checkDRBD( String DeBug ) throws Exception {
        if ( DeBug.equals("y") ) System.out.println("Checking if this is a DRBD secondary node");
        // Role stays "Unknown" when the output is empty, the driver line is missing or no role
        // line appears.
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
                // Only the first output line decides whether DRBD is loaded; if it lacks "drbd
                // driver loaded OK", DRBDinstalled stays false and every later line is ignored.
                if ( LineNo <= 1 ) 
                {
                  if ( line.contains("drbd driver loaded OK") )
                  {
                    DRBDinstalled = true;
                  } else {   
                    DRBDinstalled = false;
                    DRBDStatus = "Not used";
                    if ( DeBug.equals("y") ) System.out.println( "DRBD not used." );
                  }
                } else if ( LineNo >= 5 && DRBDinstalled ) 
                {
                  // Role lines are read from the fifth line on and each match overwrites Role, so
                  // the last resource listed decides; "Secondary/" is tested before "Primary/".
                  if ( line.contains("Secondary/") )
                  {
                    Role = "Secondary"; 
                  }
                  else if ( line.contains("Primary/") )
                  {
                    Role = "Primary";
                  }                
                }
            }
            input.close();
            if ( LineNo < 1 ) 
            {
              if ( DeBug.equals("y") )  System.out.println( "DRBD is not used." );
              DRBDStatus = "Not used";
            } 
        } catch ( Exception exc ) {
            // Exceptions are only printed, so Role stays "Unknown" and as01 goes on to the MySQL
            // check.
            System.out.println( exc.getMessage() );
        }
    return Role;
  }

}
