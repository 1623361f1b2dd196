/*
 * Reads the server's SLAVE_RUNNING status variable from information_schema.global_status and
 * reports replication as failed when the value contains "OFF". It returns 1 in that case and 0
 * otherwise. A failure prints a banner and sends a ticket when the seventh MailSetting entry is
 * "on". The value read is then stored in db_support.hr02 unless ReadOnlyDB is "ON" or
 * SaveCheckResult is not "on".
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class hr02
{
  public static Integer hr02( ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir, String MailAlert, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException
  {
    Integer ErrorCount = 0;
    String Msg = "";
    String ReplicationStatus = "";
    
    String SectionName = "Declare SQL to collect info";
    Statement stmtGetReplicationStatus = connTargetDB.createStatement();
    String SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='SLAVE_RUNNING'";
    // Query errors are not caught here and propagate to the caller.
    ResultSet rsetCollectData = stmtGetReplicationStatus.executeQuery( SQLstmtSELECT );
    // With no matching row the loop never runs: no banner is printed, 0 is returned and an empty
    // status is saved.
    while( rsetCollectData.next() )
    {                                                                                                                      
      ReplicationStatus = rsetCollectData.getString(1);
      if ( DeBug.equals("y") ) System.out.println("Slaving runnng? " + ReplicationStatus );
      // Any value not containing "OFF", such as "ON", counts as running.
      if ( ReplicationStatus.contains("OFF") ) 
      {
        System.out.println("*   --> Failed :  Replication is not running.                              *");
        ErrorCount = 1;
        String SendTicket = MailSetting.get(6);
        String Time = OSproperty.GenYYYYMMDDHHMM2( DeBug ) ;
        if ( SendTicket.trim().equals("on") ) SendMail.SendMailToTicket( MailSetting,"replication status", "Replication running : " + ReplicationStatus + "<br><br> Time: " + Time, DeBug );
      }
      else {
        System.out.println("*       Passed :  Replication is running.                                  *");
      }
                                                                                                        
    }

    if ( ReadOnlyDB.equals("ON") ) {}// do nothing 
    else
    {
      if ( SaveCheckResult.toLowerCase().equals("on") )
      {
        String SQLcmdInsert = "INSERT INTO db_support.hr02 ( host_name, collect_time, status ) VALUES ( ?, NOW(), ? )";
        if ( DeBug.equals("y") )  System.out.println(SQLcmdInsert);
        PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
        preparedDMLStmt.setString( 1, HostName );
        // If several rows came back, the last one read is the status stored.
        preparedDMLStmt.setString( 2, ReplicationStatus );
        preparedDMLStmt.execute();  
      }
    }
    return ErrorCount;
  }

}
