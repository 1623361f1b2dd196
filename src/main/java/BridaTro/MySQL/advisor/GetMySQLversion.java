/*
 * Runs mysqladmin --version on the local machine and returns either the full first line of its
 * output or only the version number that follows the word Distrib.
 */
package BridaTro.MySQL.advisor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.SQLException;

/*

 Purpose: Get MySQL version from the output of mysqladmin.

 */
public class GetMySQLversion {

    /**
     * LongShort "full" returns the trimmed first line, and any other value returns the short
     * version. A failure to start the command or read its output is caught and its message
     * printed, which leaves the results as empty strings.
     */
    public static String GetVersion(String LongShort, String DeBug) throws SQLException {

        Integer LineNo = 0;

        String DBFullVer = "";
        String DBShortVer = "";
        String ReturnValue = "";
        String command = "mysqladmin --version";

        try {

            if (DeBug.equals("y")) {
                System.out.println("Running external command " + command);
            }

            Process extPrc = Runtime.getRuntime().exec(command);

            BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));

            String line;
            while ((line = input.readLine()) != null) {

                LineNo++;

                // Only the first output line is parsed; later lines are read and ignored. Skipping
                // 8 characters passes "Distrib" and the space after it, and the rest is cut at the
                // first comma or whitespace, so the sample line gives 5.1.63. Without Distrib, the
                // short version stays empty.
                if (LineNo <= 1) {

// mysqladmin  Ver 8.42 Distrib 5.1.63, for redhat-linux-gnu on x86_64
                    DBFullVer = line.trim();
                    if (DBFullVer.contains("Distrib"))
                        DBShortVer = DBFullVer.substring(DBFullVer.indexOf("Distrib") + 8).trim().split("[,\\s]")[0];

                    if (DeBug.equals("y")) {
                        System.out.println("DB short version: " + DBShortVer);
                    }
                }


            }
            input.close();
        } catch (Exception exc) {
            System.out.println(exc.getMessage());
        }

        if (LongShort.equals("full")) {
            ReturnValue = DBFullVer;
        } else {
            if (LongShort.equals("short")) {
                ReturnValue = DBShortVer;
            } else {
                ReturnValue = DBShortVer;
            }
        }
        return ReturnValue;
    }
}
