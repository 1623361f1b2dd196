/*
 * Measures how far a MySQL replica lags its source by running the mysql client through a generated
 * shell script and reading Seconds_Behind_Master from the SHOW SLAVE STATUS output. The lag is
 * compared with Threshold and printed as a pass or fail line. A failure can also be raised as a
 * ticket mail, and the value can be stored in db_support.hr03 through connTargetDB. The method
 * returns 1 when the check fails or when any exception is thrown inside the main try block, and 0
 * otherwise.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.FileDirHandler;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class hr03 {
    /**
     * DBSetting index 5 and index 6 hold the mysql user and password, and MailSetting index 6
     * switches ticket mails on; debug tracing runs only when DeBug is exactly "y".
     */
    public static Integer hr03(String HostName, ArrayList<String> DBSetting, ArrayList<String> MailSetting,
                              Integer Threshold, Connection connTargetDB, String LogDir, String MailAlert,
                              String ReadOnlyDB, String SaveCheckResult, String DeBug)
            throws IOException, SQLException, ParserConfigurationException, SAXException {
        Integer ErrorCount = 0;
        String Msg = "";
        String SectionName = "Declare SQL to collect info";
        
        /* Initialize parameter */
        Integer LatencySec = 0;

        /*
        * Get replication latency
        * */
        String User = DBSetting.get(5);
        String Password = DBSetting.get(6);
        // the password goes to mysql in its environment, not in the script or on the command line
        String command = "mysql -u"+ User + " --execute=\"SHOW SLAVE STATUS\\G\"";
        if (DeBug.equals("y"))
            System.out.println(command);
        
        //Writefilestring
        String scriptName = "/opt/dba_script/Java/scripts/show_slave_status.sh";
        // This runs before the try block, so a failure to write the script reaches the caller as
        // an IOException instead of being counted in ErrorCount.
        FileDirHandler.WriteFileInputString(scriptName,command);
        
        try{
            // Launch the Process.
            String line;
            if (DeBug.equals("y")){
                System.out.println("Running external script "+scriptName);
                System.out.println("External script's content is "+scriptName);

            }

            // waitFor blocks until chmod has finished, so the script is executable before
            // ProcessBuilder starts it.
            Runtime.getRuntime().exec("chmod +x " + scriptName).waitFor();
            Thread.sleep(1);

            ProcessBuilder Script = new ProcessBuilder(scriptName);
            Script.environment().put("MYSQL_PWD", Password);
            Process extPrc = Script.start();
            BufferedReader input =new BufferedReader(new InputStreamReader(extPrc.getInputStream()));

            // Reads the child's stdout until the script exits; stderr is a separate stream that is
            // never read, so mysql error text never reaches this loop.
            while ((line = input.readLine()) != null) {
                if (line.contains("Seconds_Behind_Master:")){
                    if (DeBug.equals("y"))
                        System.out.println(line);
                    // With \G output the line is padded, e.g. "        Seconds_Behind_Master: 42"
                    // becomes "        42" here, and trim then gives "42".
                    String SecondBehindMaster = line.replace("Seconds_Behind_Master: ","");
                    // For NULL the line is skipped, so LatencySec keeps its earlier value, which
                    // is 0 unless another matching line set it.
                    if  (SecondBehindMaster.trim().equals("NULL")) {
                        if (DeBug.equals("y"))
                            System.out.println("Replication is not running, latency cannot be checked.");
                        continue;
                    }

                    // A non-numeric value throws NumberFormatException, which the catch below
                    // turns into a failed check with ErrorCount 1.
                    LatencySec = Integer.parseInt(SecondBehindMaster.trim());
                }
                
            }
            
            
            // The boundary counts as a failure: with Threshold 60, a lag of 60 or 120 fails and a
            // lag of 59 passes, and a Threshold of 0 fails even at zero lag.
            if ( LatencySec >= Threshold ){
                System.out.println("*   --> Failed :  Current replication latency is "+LatencySec
                        +" seconds, threshold is "+Threshold
                        +" seconds. *");
                ErrorCount = 1;

                /* Check if we should send email to Ticket */
                String SendTicket = MailSetting.get(6);
                String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
                if (SendTicket.trim().equals("on")){
                    SendMail.SendMailToTicket(MailSetting,"replication latency",
                        "Replication latency : "+LatencySec+" seconds. <br> Threshold : "
                                +Threshold+" seconds. <br><br> Time: "+ Time, DeBug);
                }
            } else {
                System.out.println("*       Passed :  Replication latency is "+LatencySec
                        +" seconds, threshold is "+Threshold
                        +" seconds. *");
            }
                
            /* Record the replication latency into DB */
            if (DeBug.equals("y"))
                System.out.println("Recording replication latency into db_support.hr03");
            // Saving is skipped when ReadOnlyDB is exactly "ON"; SaveCheckResult is compared
            // case-insensitively, so both "ON" and "on" save the row.
            if (!ReadOnlyDB.equals("ON") && SaveCheckResult.toLowerCase().equals("on")){
                String SQLcmdInsert = "INSERT INTO db_support.hr03 ( host_name, collect_time, latency_second ) VALUES ('"+ HostName +"', NOW(), "+ LatencySec +")";
                PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
                preparedDMLStmt.execute();
                preparedDMLStmt.close();
            }

        } catch (Exception exc){
            System.out.println(exc.getMessage());
            // Any exception from the script run, parsing, mail or insert ends up here; only its
            // message is printed and the check is reported as failed.
            ErrorCount = 1;
        }

        return ErrorCount;
    }
}
