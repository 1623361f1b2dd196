/*
 * Averages the total or active session counts collected for one host in db_support.pl02 over a
 * window that ends at EndTime and reaches back BackDays days, rounded to a whole number.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get number of average total or active connections for a period of time.

 */

public class GetAvgConnectionCount {

    /**
     * StatsType "total" reads total_sessions and "active" reads active_sessions. EndTime is bound
     * twice, as the upper bound and as the base of DATE_SUB; with BackDays 7 the window covers the
     * seven days up to and including EndTime.
     */
    public static Integer GetValue(String HostName, String StatsType, Connection connTargetDB, String BackDays, String EndTime, String DeBug) throws SQLException {

        Integer ConnectionCount = null;

        String SQLstmtSELECT = null;

        if (StatsType.equals("total")) {
            SQLstmtSELECT = "SELECT ROUND(AVG(total_sessions)) \n";
        } else {
            if (StatsType.equals("active")) {
                SQLstmtSELECT = "SELECT ROUND(AVG(active_sessions)) \n";
            }
        }

        SQLstmtSELECT = SQLstmtSELECT + "   FROM db_support.pl02\n"
                + "WHERE host_name=? \n"
                + "   AND collect_time >= DATE_SUB(?, INTERVAL ? DAY) \n"
                + "   AND collect_time <= ?";

        PreparedStatement stmtGetConnection = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetConnection.setString(1, HostName);
        stmtGetConnection.setString(2, EndTime);
        stmtGetConnection.setString(3, BackDays);
        stmtGetConnection.setString(4, EndTime);

        ResultSet rsetCollectData = stmtGetConnection.executeQuery();

        // The aggregate returns a single row. AVG over no rows is NULL, which getInt reads as 0,
        // so an empty window yields 0 rather than null.
        while (rsetCollectData.next()) {
            ConnectionCount = rsetCollectData.getInt(1);
        }

        return ConnectionCount;

    }
}
