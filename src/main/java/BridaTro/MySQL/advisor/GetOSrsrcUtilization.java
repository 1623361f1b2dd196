/*
 * Averages one host's swap page-in rate from db_support.pm03 or its CPU usage percentage from
 * db_support.pc01 over an inclusive time window.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get swap and CPU usage values of a system within a period of time.

 */
public class GetOSrsrcUtilization {

    /**
     * RsrcType "swap" or "cpu" picks the table and column. Both queries take host, start and end
     * time in the same order, so one set of setString calls serves either. AVG over an empty
     * window is NULL, which getFloat reads as 0, so the result is 0.0 rather than null.
     */
    public static Float GetValue(String HostName, Connection connTargetDB, String RsrcType, String StartTime, String EndTime, String DeBug) throws SQLException {

        Float AvgValue = null;
        String SQLstmtSELECT = null;

        if (RsrcType.equals("swap")) {
            SQLstmtSELECT = "SELECT AVG(v.avg_pagein_sec) \n"
                    + "   FROM db_support.pm03 v \n"
                    + "  WHERE v.host_name    = ? \n"
                    + "      AND v.collect_time >= ? \n"
                    + "      AND v.collect_time <= ?";
        }

        if (RsrcType.equals("cpu")) {
            SQLstmtSELECT = "SELECT AVG(v.cpu_usage_perc) \n"
                    + "   FROM db_support.pc01 v \n"
                    + "  WHERE v.host_name    = ? \n"
                    + "      AND v.collect_time >= ?"
                    + "      AND v.collect_time <= ?";
        }

        PreparedStatement stmtGetVarValue = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetVarValue.setString(1, HostName);
        stmtGetVarValue.setString(2, StartTime);
        stmtGetVarValue.setString(3, EndTime);

        ResultSet rsetCollectData = stmtGetVarValue.executeQuery();

        while (rsetCollectData.next()) {
            AvgValue = rsetCollectData.getFloat(1);
        }

        return AvgValue;
    }
}
