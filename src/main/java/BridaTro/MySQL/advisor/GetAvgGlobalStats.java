/*
 * Averages the stored samples of one global status variable for a host from db_support.pl00, with
 * StartTime and EndTime both inclusive.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get average value of a global status variable for a period of time.

 */
public class GetAvgGlobalStats {

    /**
     * The aggregate returns one row. The float average is truncated toward zero by intValue, so
     * 12.9 gives 12. An empty window gives SQL NULL, which getFloat reads as 0.
     */
    public static Integer CalculateStats(String HostName, String StatsName, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

        Float AvgValue = null;

        String SQLstmtSELECT = "SELECT AVG(variable_value) \n"
                + "  FROM db_support.pl00 \n"
                + "WHERE variable_name =? \n"
                + "    AND host_name  = ? \n"
                + "    AND collect_time >= ? \n"
                + "    AND collect_time <= ?";

        PreparedStatement stmtGetAvgValue = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetAvgValue.setString(1, StatsName);
        stmtGetAvgValue.setString(2, HostName);
        stmtGetAvgValue.setString(3, StartTime);
        stmtGetAvgValue.setString(4, EndTime);

        ResultSet rsetCollectData = stmtGetAvgValue.executeQuery();

        while (rsetCollectData.next()) {
            AvgValue = rsetCollectData.getFloat(1);
        }

        return AvgValue.intValue();
    }
}
