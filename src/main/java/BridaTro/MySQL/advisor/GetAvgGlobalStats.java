package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get average value of a global status variable for a period of time.

 */
public class GetAvgGlobalStats {

    public static Integer CalculateStats(String HostName, String StatsName, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

        Float AvgValue = null;

        String SQLstmtSELECT = "SELECT AVG(variable_value) \n"
                + "  FROM db_support.pl00 \n"
                + "WHERE variable_name =? \n"
                + "    AND host_name  = ? \n"
                + "    AND collect_time >= ? \n"
                + "    AND collect_time <= ?";

        PreparedStatement stmtGetTraceFile = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetTraceFile.setString(1, StatsName);
        stmtGetTraceFile.setString(2, HostName);
        stmtGetTraceFile.setString(3, StartTime);
        stmtGetTraceFile.setString(4, EndTime);

        ResultSet rsetCollectData = stmtGetTraceFile.executeQuery();

        while (rsetCollectData.next()) {
            AvgValue = rsetCollectData.getFloat(1);
        }

        return AvgValue.intValue();
    }
}
