/*
 * Detects which high-availability setup this MySQL host uses and stores one advice row about it.
 * Shell commands run in order: the DRBD service status, then the mysql-mmm-agent status, then,
 * only when MMM was found, the chkconfig listing that gives the agent's runlevel-3 auto-start
 * flag. Their output fills the local HA label and MMMautoStart. A query of the SLAVE_RUNNING
 * global status then adds replication to that label or sets it. The label picks advice, remark and
 * change type, a missing-HA mail may be sent, and the row goes into db_support.adv_report on the
 * same connection that was queried.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class HAconfig {
    /**
     * DeBug must be non-null, because every debug check calls equals on it. Failures of the
     * external commands are printed and swallowed so the check goes on, but SQL errors from the
     * status query or the insert propagate to the caller.
     */
    public static void Advice(ArrayList<String> MailSetting, String BatchNo, String HostName,
        Connection connTargetDB, String DeBug) throws Exception {
    
         if( DeBug.equals("y") ) {
                System.out.println("Checking HA configuration..");
         }
         
         Integer LineNo = 0;
         Integer Section = 1;
         // HA is the label the checks below build up. It keeps "not configured" unless one of them
         // matches, and the final branch tests for that exact text.
         String  HA="not configured";
         String  ReplicationStatus="";
         String  Item="Check: Database HA configuration";
         String  Category1="high availability";
         String  Category2="setup";
         // Remark starts null, but every branch of the final if/else sets it before the insert.
         String  Remark=null,Advice="",MMMautoStart="";
         String  ChangeType = "no change";
         String  OldConfig = "";
         String  NewConfig = "";
         
         String command = "service drbd status";
         
                try {
                
                   if( DeBug.equals("y") ) {
                        System.out.println("Running external command "+command);
                   }
                   
                    // Only the command's stdout is read. readLine returns null once the process
                    // closes its output, which ends the loop. If the command cannot be started,
                    // exec throws, the catch below prints the message, and HA stays as it was.
                    Process extPrc = Runtime.getRuntime().exec(command);
       
                    BufferedReader input = new BufferedReader
                     (new InputStreamReader(extPrc.getInputStream()));
                    String line;
                    
                    while ((line = input.readLine()) != null) {
                        LineNo++;
                        
                        if( DeBug.equals("y") ) {
                             System.out.println("Line no."+LineNo+" : "+line);
                        }
                      
                      //Only the first status line tells whether the DRBD driver is loaded.
                      if (LineNo<=1) {
                          // The DRBD label is set only from the first output line. Later lines are
                          // still read, but only for the debug echo.
                          if (line.contains("drbd driver loaded OK")) {
                              HA = "DRBD";
                          } else {
                              if( DeBug.equals("y") ) {
                                   System.out.println("DRBD not used.");
                              }    
                          }
                          
                           
                      }
                      
                    }
                    input.close();
                } catch (Exception exc) {
                    System.out.println(exc.getMessage());
                }

                
                    // LineNo is reset so that the debug numbering starts again for the second
                    // command.
                    LineNo=0;
                    command = "service mysql-mmm-agent status";

                            try {

                               if( DeBug.equals("y") ) {
                                    System.out.println("Running external command "+command);
                               }

                                Process extPrc = Runtime.getRuntime().exec(command);

                                BufferedReader input = new BufferedReader
                                 (new InputStreamReader(extPrc.getInputStream()));
                                String line;

                                while ((line = input.readLine()) != null) {
                                    LineNo++;

                                    if( DeBug.equals("y") ) {
                                         System.out.println("Line no. "+LineNo+" : "+line);
                                    }

                                  // Any output line of the agent status that contains "running"
                                  // sets the label to "MMM"; the lines are not checked by
                                  // position.
                                  if ( line.contains("running")) {
                                        HA="MMM";
                                  }
                                  
                                }
                                input.close();
                            } catch (Exception exc) {
                                System.out.println(exc.getMessage());
                            }


                    // The auto-start flag is looked up only when the MMM agent reported running.
                    // Otherwise MMMautoStart stays empty, and the "off" test further down cannot
                    // match.
                    if (HA.equals("MMM")) {
                        //obtain MMM agent auto-start mode.

                        command = "chkconfig --list mysql-mmm-agent";
                        try {

                               if( DeBug.equals("y") ) {
                                    System.out.println("Running external command "+command);
                               }

                                Process extPrc = Runtime.getRuntime().exec(command);

                                BufferedReader input = new BufferedReader
                                 (new InputStreamReader(extPrc.getInputStream()));
                                String line;

                                while ((line = input.readLine()) != null) {

                                  // Takes the three characters after the first "3:", the
                                  // runlevel-3 column. For "mysql-mmm-agent 0:off 1:off 2:on 3:on
                                  // 4:on" this gives "on " and trim later turns it into "on"; for
                                  // "3:off" it gives "off". Only the last line's value survives
                                  // the loop. A line too short for this range throws, and the
                                  // catch below handles it.
                                  MMMautoStart = line.substring(line.indexOf("3:")+2, line.indexOf("3:")+5);
                                  
                                  if( DeBug.equals("y") ) {
                                        System.out.println(line);
                                        System.out.println("MMM agent auto-start mode: "+MMMautoStart);
                                  }
                                  
                                }
                                input.close();
                                
                                if ( MMMautoStart.isEmpty() && DeBug.equals("y")){
                                       System.out.println("MMM agent not installed.");
                                }
                                 
                            } catch (Exception exc) {
                                System.out.println(exc.getMessage());
                            }

                    }


                    // The replication check runs on connTargetDB, the same connection the advice
                    // row is written to further down.
                    Statement stmtGetReplicationStatus  = connTargetDB.createStatement();

                    String  SQLstmtSELECT = "SELECT variable_value FROM information_schema.global_status WHERE variable_name ='SLAVE_RUNNING'";

                    ResultSet rsetCollectData = stmtGetReplicationStatus.executeQuery(SQLstmtSELECT);

                    while (rsetCollectData.next())
                          {
                              ReplicationStatus =  rsetCollectData.getString(1);

                              if( DeBug.equals("y") ) {
                                   System.out.println("Slaving runnng? "+ReplicationStatus);
                              }
                              
                              // A value containing "ON" counts as working replication. A DRBD or
                              // MMM label gets " with replication" appended, so "MMM" becomes "MMM
                              // with replication"; with no other HA found, the label becomes just
                              // "replication". If the query returns no row, the label is left
                              // unchanged.
                              if (ReplicationStatus.contains("ON")) {
                                  if ( HA.equals("MMM") || HA.equals("DRBD")) {
                                      HA = HA+ " with replication"; 
                               
                                  } else {
                                      HA = "replication";
                               
                                  }
                              }
                          }
                   
                    if( DeBug.equals("y") ) {
                         System.out.println("HA found: "+HA);
                    }
                 
                   
                    //Unable to find valid ha.
                    if ( HA.equals("not configured"))  {
                        ChangeType = "manual review";
                        Advice = "Setup HA, such as DRBD, MMM, replication to ensure MySQL can meet high SLO.";
                        Remark = "We have not found DRBD, MMM, or working replication on this server.";

                        //Send mail of missing HA.
                        String SendTicket = MailSetting.get(6);
                        String Time =  OSproperty.GenYYYYMMDDHHMM2(DeBug);

                        // The ticket mail goes out only when MailSetting entry 6, trimmed, equals
                        // "on". The timestamp above is computed either way.
                        if (SendTicket.trim().equals("on")) {
                                SendMail.SendMailToTicket(MailSetting,"missing HA","This server is running without HA. <br> Please setup DRBD, MMM, replication, etc.<br><br> Time: "+Time, DeBug);
                        }
                        
                    //HA found but mmm agent auto-start not on.
                    } else {
                        // contains is used rather than equals, so "MMM with replication" also gets
                        // the auto-start advice. Only an explicit "off" triggers it; an empty
                        // value or "on" falls through to the no-change advice.
                        if (HA.contains("MMM") && MMMautoStart.trim().equals("off")) {
                             ChangeType = "manual review";
                             Advice = "Configure auto-start up for mysql-mmm-agent using # chkconfig mysql-mmm-agent on";
                             Remark = "We found "+ HA +" running on this server, but mmm agent service is not configured to auto-start on boot-up.";
                        } else {
                            Advice = "No change required for current HA feature.";
                            Remark = "We found "+HA+" running on this server.";
                            
                        }
                        
                    }
                    
                    
                    if( DeBug.equals("y") ) {
                         System.out.println("ChangeType: "+ChangeType);
                         System.out.println("Advice: "+Advice);
                         System.out.println("Remark: "+Remark);
                    }
                                

                    //INSERT RECOMMENDATION
	        String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
		  "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" ;
	            
	            if ( DeBug.equals("y") ) {
                         System.out.println(SQLcmdInsert);
                    }
    
                     // Parameters follow the column order of the INSERT. Section is fixed at 1,
                     // and OldConfig and NewConfig stay empty for this check.
                     PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);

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
                     
        }        
}
