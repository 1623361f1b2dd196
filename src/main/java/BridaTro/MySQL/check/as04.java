/*
 * Checks storage usage against Threshold percent on each filesystem and returns 1 when any reaches
 * it or a read fails, else 0. On Windows it walks File.listRoots and computes sizes in whole GB.
 * Elsewhere it runs "df -Pk" and takes sizes in KB from its columns. Each filesystem may be
 * inserted into db_support.as04. When MailAlert is "ON", each failing one is appended to the mail
 * file in LogDir through SendMail and to MailContent. After all filesystems, one banner is printed
 * and a single ticket carrying MailContent is sent when the seventh MailSetting entry is "on".
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class as04
{
  public static Integer as04( ArrayList<String> MailSetting, String HostName, Connection connTargetDB, Integer Threshold, String LogDir, String MailAlert, String ReadOnlyDB, String SaveCheckResult, String DeBug) throws SQLException, ParserConfigurationException, SAXException, IOException {
    FileSystemView.getFileSystemView();
    // If listRoots returns null or no roots, nothing is checked and the check passes.
    File[] drives = File.listRoots();
    Integer ErrorCount = 0;
    Integer DriveFound = 0;
    Integer FailedDriveCount = 0;
    
    // Any OS type other than "Windows" takes the df branch.
    String OSType = OSproperty.ShowOStype( DeBug );
    String MailContent = "";
    String TotalSpace = "";
    String FreeSpace = "";
    String FreePerc = "";
    String UsedPercent = "";
    String TotalUsedSpace = "";
    String MountPoint = "";
    
    if ( OSType.equals("Windows") )
    {
      if (drives !=null && drives.length > 0)
      {
        for (File aDrive : drives)
        {
          // Strips the root suffix for the mount_point column, e.g. "C:\" becomes "C".
          MountPoint = aDrive.toString().replace( ":\\", "" );
          if ( DeBug.equals("y") ) System.out.println("Drive : " + MountPoint);
          // Integer division truncates to whole GB, e.g. 500,107,862,016 bytes gives 465.
          Long TotSpace = aDrive.getTotalSpace() / 1024 / 1024 / 1024; 
          TotalSpace = TotSpace.toString();
          if ( DeBug.equals("y") ) System.out.println("\tTotal space: " + TotalSpace + " GB."); // total size
          Long FSpace =   aDrive.getFreeSpace() / 1024 / 1024 / 1024 ;
          // Used percent is derived from bytes, not rounded GB: free*100/total truncates down, so
          // a drive 25.9% free gives 25 and reports 75% used. A zero total takes the fallback
          // branch instead of dividing.
          Long UsedPerc = aDrive.getTotalSpace() > 0 ? 100 - aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace() : 100 - FSpace ;
          UsedPercent = UsedPerc.toString();
          FreeSpace = FSpace.toString();
          if ( DeBug.equals("y") ) System.out.println("\tFree space: " + FreeSpace + " GB."); // remaining size
          // Used GB comes from the two truncated GB values, so it can differ by one from what the
          // byte-based percent implies.
          Long TotUsedSpace = TotSpace - FSpace;
          TotalUsedSpace = TotUsedSpace.toString();
          if ( aDrive.getTotalSpace()  > 0 )
          {
              Long FreePercent = aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace(); 
              FreePerc = FreePercent.toString();
              if ( DeBug.equals("y") ) System.out.println("\tFree space : " + FreePerc + " %."); // remaining %
          }
          // Rows are saved only when ReadOnlyDB is not exactly "ON" and SaveCheckResult is "on" in
          // any letter case; Windows rows fill the GB columns.
          if ( ReadOnlyDB.equals("ON") ) {} 
          else if ( SaveCheckResult.toLowerCase().equals("on") ) {
              String SQLcmdInsert = "INSERT INTO db_support.as04 ( host_name, collect_time, mount_point, space_size_gb, space_used_gb, space_free_gb, space_used_perc ) VALUES ( ?, NOW(), ?, ?, ?, ?, ? )";
              PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement( SQLcmdInsert );
              preparedDMLStmt.setString( 1, HostName );
              preparedDMLStmt.setString( 2, MountPoint );
              preparedDMLStmt.setString( 3, TotalSpace );
              preparedDMLStmt.setString( 4, TotalUsedSpace );
              preparedDMLStmt.setString( 5, FreeSpace );
              preparedDMLStmt.setString( 6, UsedPercent );
              preparedDMLStmt.execute();  
              preparedDMLStmt.close();
          }
          
          // Roots with zero total space are still saved but are never passed or failed, which also
          // avoids a division by zero.
          if ( aDrive.getTotalSpace()  > 0 )
          {
              Long DiskUsage = 100 - (aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace());
              // Usage equal to the threshold already fails, e.g. 90 against a threshold of 90.
              if ( DiskUsage >= Threshold ) 
              {
                 if ( DeBug.equals("y") ) System.out.println("Failed " + aDrive + " " + (100-(aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace())) + "%");
                 ErrorCount = 1;
                 FailedDriveCount ++;
                 // Without MailAlert "ON", nothing is appended and MailContent stays empty, so the
                 // ticket carries only the time.
                 if ( MailAlert.toUpperCase().equals("ON") )
                 {
                    if ( DeBug.equals("y") ) System.out.println("Append storage usage info to mail content : " + aDrive );
                    // FailedDriveCount equals 1 only on the first failed filesystem of the run, so
                    // the alert header is appended once.
                    if ( FailedDriveCount.equals(1) ) SendMail.AppendMailContentToFile( LogDir, ErrorCount, "#***************************** Storage Full Alert *********************************************************#", DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Drive: " + aDrive , DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Total space: " + aDrive.getTotalSpace() / 1024 / 1024 / 1024 + " GB.  Free space: " + aDrive.getFreeSpace() / 1024 / 1024 / 1024 + " GB.", DeBug ); // total & free size 
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Threshold : " + Threshold + "%. Free space : " + aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace()  + " %.", DeBug  );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "", DeBug  );
                    // Each failed filesystem adds one line ending in <br> to the ticket body.
                    MailContent = MailContent + "Drive : " + MountPoint + " Threshold : " + Threshold + "% Used : " + UsedPercent + "% <br>";  
                  }
              }
              else
              {
                 if ( DeBug.equals("y") ) System.out.println("Passed " + aDrive + " " + (100-(aDrive.getFreeSpace() * 100 / aDrive.getTotalSpace())) + "%");
              }
          }
        }
      }
    } else    //unix
    {
      // -P forces one line per filesystem in POSIX layout, and -k reports sizes in 1024-byte
      // blocks.
      String OScmd = "df -Pk";
      try 
      {

        if ( DeBug.equals("y") ) System.out.println("Checking unix mountpoint with command : " + OScmd); 
        Process extPrc = Runtime.getRuntime().exec( OScmd );
        BufferedReader BRinput = new BufferedReader( new InputStreamReader( extPrc.getInputStream() ) );
        String outputline = null;

        while ((outputline = BRinput.readLine()) != null) { 
          // Skips the header and any line containing /dev/shm or /boot, which also matches mounts
          // below /boot.
          if ( outputline.contains("Mounted on") || outputline.contains("/dev/shm") || outputline.contains("/boot") ) {} 
          else try
          {
              // After splitting on whitespace the columns are 0 filesystem, 1 total, 2 used, 3
              // available, 4 capacity and 5 mount point.
              String[] LineColumns = outputline.split("\\s+");
              TotalSpace = LineColumns[1].trim();
              TotalUsedSpace = LineColumns[2].trim(); 
              FreeSpace = LineColumns[3].trim();
              // The percent sign is removed so the later parseInt works, e.g. "87%" becomes 87.
              UsedPercent = LineColumns[4].trim().replace("%", ""); 
              MountPoint = LineColumns[5].trim();
              if ( DeBug.equals("y") ) System.out.println("Mount point " + MountPoint + " used " + UsedPercent + "%.");
              if ( ReadOnlyDB.equals("ON") ) {}
              else if ( SaveCheckResult.toLowerCase().equals("on") )
              {
                 // Unix rows fill the KB columns with the df values as printed.
                 String SQLcmdInsert = "INSERT INTO db_support.as04 ( host_name, collect_time, mount_point, space_size_kb, space_used_kb, space_free_kb, space_used_perc ) VALUES ( ?, NOW(), ?, ?, ?, ?, ? )";
                 if ( DeBug.equals("y") )  System.out.println(SQLcmdInsert);                               
                 PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement ( SQLcmdInsert );
                 preparedDMLStmt.setString( 1, HostName );
                 preparedDMLStmt.setString( 2, MountPoint );
                 preparedDMLStmt.setString( 3, TotalSpace );
                 preparedDMLStmt.setString( 4, TotalUsedSpace );
                 preparedDMLStmt.setString( 5, FreeSpace );
                 preparedDMLStmt.setString( 6, UsedPercent );
                 preparedDMLStmt.execute();  
                 preparedDMLStmt.close();
              }
              // A value that is not a number, or a line with too few columns, throws into the
              // catch below, which marks the whole check failed.
              if ( Integer.parseInt( UsedPercent ) >= Threshold )
              {
                 if ( DeBug.equals("y") ) System.out.println("Failed. " + MountPoint + " space used " + UsedPercent + "%.");
                 ErrorCount = 1;
                 FailedDriveCount ++;
                 if ( MailAlert.toUpperCase().equals("ON") )
                 {
                    if ( DeBug.equals("y") ) System.out.println("Append storage usage info to mail content : " + MountPoint );
                    if ( FailedDriveCount.equals(1) ) SendMail.AppendMailContentToFile( LogDir, ErrorCount, "#***************************** Storage Full Alert *********************************************************#", DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Drive : " + MountPoint , DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Threshold : " + Threshold + "%." , DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "Used : " + UsedPercent + "%." , DeBug );
                    SendMail.AppendMailContentToFile( LogDir, ErrorCount, "", DeBug  );
                    MailContent = MailContent + "Drive : " + MountPoint + " Threshold : " + Threshold + "% Used : " + UsedPercent + "% <br>";  
                 }
              }
              else
              {
                 if ( DeBug.equals("y") ) System.out.println("Passed. " + MountPoint + " space used " + UsedPercent + "%.");
              }
          } catch ( Exception exc )
          {
              // the mount points after this line are still checked
              System.out.println( exc.getMessage() );
              ErrorCount = 1;
          }
          DriveFound++;
        }
        BRinput.close();
      } catch ( Exception exc ) 
      {
          System.out.println( exc.getMessage() );
          // A failure to run or read df fails the whole check.
          ErrorCount = 1;
      }
    }
    // One ticket per run lists every failed filesystem gathered in MailContent.
    if ( ErrorCount > 0 ) 
    {
       System.out.println("*   --> Failed :  Storage usage reached threshold.                         *");
       String SendTicket = MailSetting.get(6);
       String Time = OSproperty.GenYYYYMMDDHHMM2( DeBug ) ;
       if ( SendTicket.trim().equals("on") ) SendMail.SendMailToTicket( MailSetting,"storage free space", MailContent + "<br><br> Time: " + Time, DeBug );
    }
    else System.out.println("*       Passed :  Storage usage has not reached threshold.                 *");      
    
    return ErrorCount;
  } 
}
