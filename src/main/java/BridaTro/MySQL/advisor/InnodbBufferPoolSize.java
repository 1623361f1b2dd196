/*
 * Judges whether innodb_buffer_pool_size should shrink or grow, and writes one advice row. The
 * current size in bytes comes from GetVariableValue. The mysql client call for SHOW ENGINE INNODB
 * STATUS is written into a shell script, made executable and run with the password in MYSQL_PWD;
 * its output yields total pages, used pages and the hit rate. A hit ratio of at least 99.5% leads
 * to a proposal of 80% of the current size when free pages remain, and one below 99% to an
 * increase funded by 20% of free physical memory. The row is inserted whether or not the script
 * output could be parsed.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.FileDirHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class InnodbBufferPoolSize {
    private Runtime runtime = Runtime.getRuntime();
    
    /**
     * DBSetting entries 5 and 6 hold the MySQL user and password. DeBug must be non-null, because
     * every debug check calls equals on it.
     */
    public static void GenAdvice(ArrayList<String> DBSetting, String HostName, String BatchNo, String EndTime, 
        Connection connTargetDB, String DeBug) throws SQLException {

          Integer Section = 1;
          String Item = "Check: variable innodb_buffer_pool_size setting";

          if ( DeBug.equals("y") ) {
                System.out.println("Generating advice for "+Item);
          }   

            String  Category1 = "performance"; 
            String  Category2 = "innodb";
            String  Remark=null,Advice="";
            String  VariableValue="";
            String  ChangeType = "no change";
            String  OldConfig = "";
            String  NewConfig = "";
            String  User = DBSetting.get(5);
	        String  Password = DBSetting.get(6);
            Integer DirectRead = null;
            Double  BufferHitRatio = null;
            Integer BufferPoolTotalPages = null;
            Integer BufferPoolUsedPages = null;
            long    NewInnodbBufferPoolSizeGB = 0;

            // The variable must exist and be numeric. A null or non-numeric value makes
            // Long.valueOf throw NumberFormatException before any script runs, and no row is
            // written.
            long CurrentInnodbBufferPoolSize = Long.valueOf(GetVariableValue.GetValue(connTargetDB, "innodb_buffer_pool_size",DeBug));

            // the password goes to mysql in its environment, not in the script or on the command line
            String command = "mysql -u"+User+" --execute=\"SHOW ENGINE INNODB STATUS\\G\"";

            if( DeBug.equals("y") ) {
                    System.out.println(command);
            }    

            //write above command text into shell script and run it.
            String scriptName = "/opt/dba_script/Java/scripts/show_innodb_status.sh";

            // The script is rewritten at this fixed path on each call, so the command it runs
            // matches the current user.
            FileDirHandler.WriteFileInputString(scriptName,command);

                      try {
                          if( DeBug.equals("y") ) {
                              System.out.println("Running external script "+scriptName);
                              System.out.println("External script's content is "+scriptName);
                          }

                          String chmodcommand = "chmod +x "+scriptName;
                          // waitFor makes the chmod finish before the script starts; without it
                          // the start could find the file not yet executable.
                          Runtime.getRuntime().exec(chmodcommand).waitFor();


                          ProcessBuilder Script = new ProcessBuilder(scriptName);
                          // MYSQL_PWD is set only in the child's environment, where the mysql
                          // client reads it as the password, so the script text holds only the
                          // user name.
                          Script.environment().put("MYSQL_PWD", Password);
                          Process extPrc = Script.start();

                          BufferedReader input = new BufferedReader
                           (new InputStreamReader(extPrc.getInputStream()));
                          String line;

                          while ((line = input.readLine()) != null) {
                              // Each matching line overwrites the value taken earlier, so if the
                              // status output repeats a line, the last one wins.
                              if ( line.contains("Buffer pool size")) {

                                 if( DeBug.equals("y") ) {
                                       System.out.println(line);
                                 }

                                 // Takes everything after "size" and the space that follows, then
                                 // trims it: "Buffer pool size   8191" gives 8191 pages.
                                 BufferPoolTotalPages = Integer.valueOf(line.substring(line.indexOf("size")+5, line.length()).trim());

                                 if( DeBug.equals("y") ) {
                                       System.out.println("Total innodb buffer pool pages : "+BufferPoolTotalPages);
                                 }

                              } else if (line.contains("Database pages")) {


                                  if( DeBug.equals("y") ) {
                                       System.out.println(line);

                                   }

                                   // Same approach on the used-pages line: "Database pages
                                   // 6000" gives 6000.
                                   BufferPoolUsedPages = Integer.valueOf(line.substring(line.indexOf("pages")+6, line.length()).trim());

                                    if( DeBug.equals("y") ) {
                                        System.out.println("Innodb buffer used pages : "+BufferPoolUsedPages);
                                    }
                              }  else if (line.contains("Buffer pool hit rate")) {

                                  if( DeBug.equals("y") ) {
                                       System.out.println(line);
                                  }  

                                  // The line reads like "Buffer pool hit rate 995 / 1000, ...".
                                  // The digits between "rate " and the space before the first "/"
                                  // are taken, here 995.
                                  Integer DirectReadStart = line.indexOf("rate")+5;
                                  Integer DirectReadEnd  = line.indexOf("/")-1;
                                  DirectRead = Integer.valueOf(line.substring(DirectReadStart, DirectReadEnd));
                                  // Converts the per-thousand rate to a percentage: 995 * 100 /
                                  // 1000.0 = 99.5. The multiplication is done in int before the
                                  // double division.
                                  BufferHitRatio = (DirectRead*100)/1000.0;

                                  if( DeBug.equals("y") ) {
                                     System.out.println("Innodb buffer hit ratio: "+BufferHitRatio+"%.");
                                  }

                              }   
                          }
                         // Pages are 16 KB, so 131072 used pages * 16 = 2097152 KB, and dividing
                         // by 1024 twice gives 2 GB. If the output had no hit-rate line,
                         // BufferHitRatio is still null and the comparison below throws
                         // NullPointerException on unboxing; the catch prints it.
                         input.close();

                         //innodb used 16k / page    
                         long BufferPoolUsedPagesGB = (BufferPoolUsedPages*16)/1024/1024;

                         //check used page ratio and innodb hit rate type of advice.
                         if  (BufferHitRatio >= 99.5 ) {


                                 //reduce innodb buffer size to 80%  
                                 long NewInnodbBufferPoolSizeMB = (long) (CurrentInnodbBufferPoolSize*.8/1024/1024) ;
                                 // Both targets are 80% of the current byte count, truncated. 8 GB
                                 // (8589934592 bytes) gives 6553 MB and 6 GB; 1 GB gives 819 MB
                                 // and 0 GB.
                                 NewInnodbBufferPoolSizeGB = (long) (CurrentInnodbBufferPoolSize*.8/1024/1024/1024) ;

                                 //check if total page close to used pages size then do not shrink.
                                 if (BufferPoolUsedPages+1 < BufferPoolTotalPages) {

                                       // A shrink is proposed only when at least two pages are
                                       // free (used + 1 < total). With 8190 used of 8191, 8191 <
                                       // 8191 is false, so the no-change advice is kept. Under
                                       // 1024 MB the target is written in MB, otherwise in whole
                                       // GB, so the 6553 MB case becomes 6G.
                                       if (NewInnodbBufferPoolSizeMB < 1024) {
                                           Advice = "Reduce variable innodb_buffer_pool_size to "+NewInnodbBufferPoolSizeMB+" MB";
                                           OldConfig = "innodb_buffer_pool_size" ;
                                           NewConfig = "innodb_buffer_pool_size = "+NewInnodbBufferPoolSizeMB+"M";  
                                       } else {
                                           Advice = "Reduce variable innodb_buffer_pool_size to "+NewInnodbBufferPoolSizeGB+" GB";
                                           OldConfig = "innodb_buffer_pool_size" ;
                                           NewConfig = "innodb_buffer_pool_size = "+NewInnodbBufferPoolSizeGB+"G";    

                                       }

                                       ChangeType = "config file";

                                       Remark = "Innodb buffer hit ratio is "+BufferHitRatio+" %. Reduce to 80% of current size "+CurrentInnodbBufferPoolSize+". Actual usage "+BufferPoolUsedPages+" pages.";

                                 } else {
                                        Advice = "No change required for innodb_buffer_pool_size value.";
                                        Remark = "Innodb buffer hit ratio is "+BufferHitRatio+" %, which is pretty good, we intend to shrink it, but found innodb buffer is fully used.";                   
                                 }    

                         } else if (BufferHitRatio < 99) {


                                //retrieve total physical ram.
                               long TotalMemMB = (((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() /1024 / 1024);
                               // Total and free physical memory come from the com.sun.management
                               // extension of the operating-system MXBean in bytes and are
                               // truncated here to MB.
                               long FreeMemMB = (((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreePhysicalMemorySize() /1024 /1024);
                               long UsedMemMB = TotalMemMB-FreeMemMB;
                               // The percentage is integer: 16000 MB used of 16384 MB gives 97,
                               // which is above 95, so no increase is advised.
                               long UsedPerc = (UsedMemMB*100)/TotalMemMB;

                               if (UsedPerc >95 ) {
                                   Advice = "Cannot increase variable innodb_buffer_pool_size ";
                                   Remark = "Innodb buffer hit ratio is "+BufferHitRatio+" %. but physical ram already used "+UsedMemMB+" MB.";
                                   ChangeType = "manual review";
                               } else {
                                   // 20% of free memory, in bytes, is added to the current size.
                                   // 10240 MB free adds 2147483648 bytes, so 8 GB becomes
                                   // 10737418240 bytes, written as 10240M in NewConfig.
                                   long NewInnodbBufferPoolSize = CurrentInnodbBufferPoolSize + (long) (FreeMemMB*1024*1024*.2);
                                   Advice = "Increase innodb_buffer_pool_size to "+NewInnodbBufferPoolSize;
                                   Remark = "Innodb buffer hit ratio is "+BufferHitRatio+" %, which is not good, we increase it using 20% of free space "+FreeMemMB+" MB.";                                   
                                   OldConfig = "innodb_buffer_pool_size";
                                   NewConfig = "innodb_buffer_pool_size = "+NewInnodbBufferPoolSize/1024/1024+"M";  
                               }
                         }
                      }

                      catch (Exception exc) {
                        System.out.println(exc.getMessage());
                      }


                 // INSERT RECOMMENDATION 
                  String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
                    "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" ;

                   // This is reached after the try in every case. For a hit ratio from 99 up to
                   // below 99.5, or after an exception, Advice stays empty and Remark null, which
                   // String.valueOf stores as the text "null".
                   if ( DeBug.equals("y") ) {
                       System.out.println(SQLcmdInsert);
                   }

                   // Parameters follow the column order of the INSERT, and the statement is closed
                   // after execute.
                   PreparedStatement preparedDMLStmt =
                      connTargetDB.prepareStatement(SQLcmdInsert);

                   preparedDMLStmt.setString(1, HostName);
                   preparedDMLStmt.setString(2, BatchNo);
                   preparedDMLStmt.setInt(3, Section);
                   preparedDMLStmt.setString(4, Category1);
                   preparedDMLStmt.setString(5, Category2);
                   preparedDMLStmt.setString(6, Item);
                   preparedDMLStmt.setString(7, Advice);
                   preparedDMLStmt.setString(8, String.valueOf(Remark));
                   preparedDMLStmt.setString(9, ChangeType);
                   preparedDMLStmt.setString(10, OldConfig);
                   preparedDMLStmt.setString(11, NewConfig);

                   preparedDMLStmt.execute();
                   preparedDMLStmt.close();
      
    }     
    
}
