/*
 * Turns the server's slow query log into a mysqldumpslow summary, archives and empties the log,
 * and mails the summary when it has enough content. It reads server variables through
 * GetVariableValue to find the log. A chain of checks must all pass: the log is enabled, the log
 * file exists, basedir appears in /etc/my.cnf, mysqldumpslow is present, and the log is not nearly
 * empty. A failed check ends the whole JVM with System.exit(0) instead of returning. On success a
 * shell script is written, made executable and run to produce a timestamped dump file under /tmp,
 * and that file's path is returned.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.FileDirHandler;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.RunExternalProgram;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*

 Purpose: Dump the slow query log with mysqldumpslow and mail the report.

 Prereq:
    mysqldumpslow needs the basedir parameter in /etc/my.cnf, for example:
    [mysqld]
    basedir = /usr

 */
public class GenReportSlowQuery {
    
    /**
     * MaxSourceLines limits how much of the log is summarised. DeBug must not be null, and "y"
     * turns on tracing. Every path that returns has produced the dump file; the checks that fail
     * exit the process instead.
     */
    public static String DumpReport(ArrayList<String> MailSetting, Connection connTargetDB, Integer MaxSourceLines, String DeBug) throws SQLException, IOException, ParserConfigurationException, SAXException, URISyntaxException {

        String DataDir = "";
        String SlowQueryDumpFile = "";
        String SlowQueryDumpSource = "";

        Boolean SlowQueryLogFileExists = false;

        Integer BaseDirCount = 0;
        Integer SlowQueryLogFileLineCount = 0;
        Integer SlowQueryReportLineCount = 0;

        String SlowQueryLog = GetVariableValue.GetValue(connTargetDB, "slow_query_log", DeBug);
        String SlowQueryLogFile = GetVariableValue.GetValue(connTargetDB, "slow_query_log_file", DeBug);
        DataDir = GetVariableValue.GetValue(connTargetDB, "datadir", DeBug);
        String HostName = GetVariableValue.GetValue(connTargetDB, "hostname", DeBug);
        // Year-month suffix for the archive file name, so the runs within one month append into
        // the same archive.
        String YYYYMM = OSproperty.GenYYYYMM(DeBug);

        if (DeBug.equals("y")) {
            System.out.println("slow_query_log variable value is " + SlowQueryLog);
        }

        // The test uses contains rather than equals, so any value that includes ON counts as
        // enabled.
        if (SlowQueryLog.contains("ON")) {

            if (DeBug.equals("y")) {
                System.out.println("Slow query log has been enabled on server " + HostName);
            }

            // An empty slow_query_log_file makes the path default to datadir and host name; for
            // example, datadir /data and host db1 give /data/db1-slow.log.
            if (SlowQueryLogFile.equals("") || SlowQueryLogFile.isEmpty()) {
                if (DeBug.equals("y")) {
                    System.out.println("Slow query log not shown in variable slow_query_log_file.");
                }
                SlowQueryLogFile = DataDir + "/" + HostName + "-slow.log";
                if (DeBug.equals("y")) {
                    System.out.println("Assuming slow query log file to be " + SlowQueryLogFile);
                }
            }

            SlowQueryLogFileExists = FileDirHandler.DirOrFileExists(SlowQueryLogFile, DeBug);

            if ( SlowQueryLogFileExists ) {

                // This only counts occurrences of the text basedir anywhere in /etc/my.cnf; one or
                // more is enough to continue.
                BaseDirCount = FileDirHandler.CountPatternInFile("/etc/my.cnf", "basedir", DeBug);

                if ( BaseDirCount > 0 ) {

                    if (DeBug.equals("y")) {
                        System.out.println("Verify if utility mysqldumpslow exists");
                    }
                    
                    Boolean ProgramExists = FileDirHandler.DirOrFileExists("/usr/bin/mysqldumpslow", DeBug);
                    
                    if ( ProgramExists ) {

                        String YYYYMMDDHHMin = OSproperty.GenYYYYMMDDHHMM(DeBug);
                        // The dump file name joins the host name and the timestamp from
                        // GenYYYYMMDDHHMM. The same timestamp is reused in the mail body.
                        SlowQueryDumpFile = "/tmp/" + HostName + "-slow_dump_" + YYYYMMDDHHMin + ".log";

                        SlowQueryLogFileLineCount = FileDirHandler.CountLineOfFile(SlowQueryLogFile, DeBug);
                        
                        // Fewer than 5 lines counts as an empty log and ends the program before
                        // any script is written. In that case the log is neither archived nor
                        // truncated.
                        if ( SlowQueryLogFileLineCount < 5 ) {
                            if (DeBug.equals("y")) {
                                System.out.println("Slow log is empty, program abort.");
                            }
                            System.exit(0);
                        } else {
                            // A log longer than MaxSourceLines goes to TailLinesOfFile together
                            // with a .tmp path beside it, and that .tmp file becomes the
                            // mysqldumpslow input. At MaxSourceLines lines or fewer,
                            // SlowQueryDumpSource stays empty, and the command gets no input file
                            // argument.
                            if ( SlowQueryLogFileLineCount > MaxSourceLines ) {
                                if (DeBug.equals("y")) {
                                    System.out.println("Slow log has more than " + MaxSourceLines + ", need to extract it.");
                                }
                                String ExtractedSlowQueryLogFile = SlowQueryLogFile + ".tmp";
                                FileDirHandler.TailLinesOfFile(SlowQueryLogFile, ExtractedSlowQueryLogFile, MaxSourceLines, DeBug);
                                SlowQueryDumpSource = " " + ExtractedSlowQueryLogFile;
                            }else{
                                if (DeBug.equals("y")) {
                                    System.out.println("Slow log has less than " + MaxSourceLines + ", no need to extract it.");
                                }                                
                            }
                        }
                        
                        // -s at sorts by average query time. SlowQueryDumpSource already starts
                        // with a space when set. The output redirection needs a shell, which is
                        // why the command goes into a script instead of being run directly.
                        String SlowQueryDumpCmd = "mysqldumpslow -s at" + SlowQueryDumpSource + " >" + SlowQueryDumpFile;
                        FileDirHandler.WriteScriptSrcString("/opt/dba_script/Java/scripts/", "/opt/dba_script/Java/scripts/", "Gen_DumpSlow_Report", SlowQueryDumpCmd, DeBug);
                        
                        // The .sh name here and in RunWaitTillFinished must match the script name
                        // given to WriteScriptSrcString, so all three references change together.
                        RunExternalProgram.Run("", "chmod +x /opt/dba_script/Java/scripts/Gen_DumpSlow_Report.sh");
                        
// Give chmod time to complete before the script is run.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // An interrupted sleep is only logged, and the script is still run.
                            Logger.getLogger(GenReportSlowQuery.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                        RunExternalProgram.RunWaitTillFinished("/opt/dba_script/Java/scripts/", "Gen_DumpSlow_Report.sh");
                        
                        if (DeBug.equals("y")) {
                            System.out.println("Archiving " + SlowQueryLogFile + " to " + SlowQueryLogFile + ".YYYYMM and truncate it");
                        }
                        
                        // After the dump exists, the whole log is appended to a file named after
                        // it with the .YYYYMM suffix, and then the live log is truncated. Because
                        // of this, the next run only sees queries logged since this one.
                        FileDirHandler.AppendFileToFile(SlowQueryLogFile, SlowQueryLogFile + "." + YYYYMM, DeBug);
                        FileDirHandler.TruncateFile(SlowQueryLogFile, DeBug);                        
                       
                        // A summary of 10 lines or fewer stays in /tmp without being mailed, and
                        // its path is still returned.
                        SlowQueryReportLineCount = FileDirHandler.CountLineOfFile(SlowQueryDumpFile, DeBug);

// Send out the report by mail only if it has more than 10 lines.
                        if ( SlowQueryReportLineCount > 10 ) {

                            if (DeBug.equals("y")) {
                                System.out.println("Sending slow log report via mail.");
                            }

                            String MailContent = "<font face=\"arial\" >Dear Database Developer<br><br>Please refer to the attachement to review your top SQL sorted by execution duration.<br>Contact DBA know if you need advice over SQL tuning.<br><br><br> From: DCS Automatic Database Support Pack.";
                            // The dump file is passed as the attachment, and the host name goes
                            // into the subject.
                            SendMail.SendSlowQueryReport(MailSetting, "MySQL slow query report for " + HostName, MailContent + "<br><br> Report Generation Time: " + YYYYMMDDHHMin + "</font>", SlowQueryDumpFile, DeBug);        
                        }else{
                            if (DeBug.equals("y")) {
                                System.out.println("Report sending is diasbled or report content is almost empty.");
                            }
                        }
                                                
                    }else{
                        if (DeBug.equals("y")) {
                            System.out.println("mysqldumpslow utility does not exists");
                            System.out.println("Program exiting..");
                        }
                        System.exit(0);
                    }
                }else{
                    if (DeBug.equals("y")) {
                        System.out.println("Please add basedir variable in /etc/my.cnf");
                        System.out.println("Otherwise mysqldumpslow will fail.");
                        System.out.println("Program exiting..");
                    }
                    System.exit(0);                    
                }
            } else {
                // Unlike the checks above, these messages print whatever DeBug is set to.
                System.out.println("Slow query log file " + SlowQueryLogFile + " is not found.");
                System.out.println("Program exiting..");
                System.exit(0);
            }
        } else {
            System.out.println("SQL query log has been turned off.");
            System.out.println("Program exiting..");
            System.exit(0);
        }
        // This is reached only after every check has passed, so the initial empty string is never
        // returned.
        return SlowQueryDumpFile;
    }
}
