/*
 * Computes how much selected global status counters grew between two snapshots in db_support.pl00,
 * stores the results under a batch number in pl00_diff, and reads single values back. InsertStats
 * must run for a host, batch and time pair before GetStats can find anything for that batch.
 * GetStats returns 0 when no row matches.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 Purpose: Store and get differential values of global status variables between two collection times.
 */
public class GetDiffGlobalStats {

    /**
     * A self-join pairs the start sample s with the end sample e for the same host and variable,
     * and e minus s is the growth; for example, 150 at the start and 420 at the end store 270.
     * Only sort merge passes, temporary tables, binlog cache use, key reads and writes and the
     * QCACHE_ family are kept. REPLACE overwrites an existing row with the same unique key instead
     * of failing.
     */
    public static void InsertStats(String HostName, String BatchNo, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

        if (DeBug.equals("y")) {
            System.out.println("Caculating differential value for global statistics for inserts.");
        }

        String SQLcmdInsert = "REPLACE INTO db_support.pl00_diff ( host_name, batch_no, start_time, end_time, variable_name, diff_value) \n"
                + "SELECT ?, ?,?,?, s.variable_name, ( e.variable_value - s.variable_value ) AS diff_value \n"
                + " FROM db_support.pl00 s, db_support.pl00 e\n"
                + " WHERE s.host_name = e.host_name\n"
                + "     AND s.variable_name = e.variable_name\n"
                + "     AND s.collect_time = ?\n"
                + "     AND e.collect_time = ? \n"
                + "     AND ( s.variable_name IN ( 'SORT_MERGE_PASSES', 'CREATED_TMP_DISK_TABLES', 'CREATED_TMP_TABLES', 'BINLOG_CACHE_DISK_USE'," 
                + " 'BINLOG_CACHE_USE', 'KEY_READS', 'KEY_WRITES', 'KEY_WRITE_REQUESTS') \n"
                + "             OR s.variable_name LIKE 'QCACHE_%' )";

        if (DeBug.equals("y")) {
            System.out.println(SQLcmdInsert);
        }

        // Parameters 1 to 4 fill the stored columns and 5 to 6 select the two snapshots, so
        // StartTime and EndTime each appear twice.
        PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
        preparedDMLStmt.setString(1, HostName);
        preparedDMLStmt.setString(2, BatchNo);
        preparedDMLStmt.setString(3, StartTime);
        preparedDMLStmt.setString(4, EndTime);
        preparedDMLStmt.setString(5, StartTime);
        preparedDMLStmt.setString(6, EndTime);
        preparedDMLStmt.execute();
    }

    /**
     * Reads diff_value for one variable in a batch. The value starts at 0, so a missing row yields
     * 0. When several rows match, the last one read wins, and the float is truncated toward zero
     * by intValue.
     */
    public static Integer GetStats(String HostName, String BatchNo, String StatsName, String StartTime, String EndTime, Connection connTargetDB, String DeBug) throws SQLException {

        if (DeBug.equals("y")) {
            System.out.println("Retriving differential value for a specific global statistics..");
        }
        
        Float AvgValue = 0f;
        
        String SQLstmtSELECT = "SELECT diff_value \n"
                + "  FROM db_support.pl00_diff \n"
                + "WHERE variable_name =? \n"
                + "    AND host_name = ? \n"
                + "    AND batch_no = ?";

        PreparedStatement stmtGetDiffValue = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetDiffValue.setString(1, StatsName);
        stmtGetDiffValue.setString(2, HostName);
        stmtGetDiffValue.setString(3, BatchNo);

        ResultSet rsetCollectData = stmtGetDiffValue.executeQuery();

        while (rsetCollectData.next()) {
            AvgValue = rsetCollectData.getFloat(1);
        }

        return AvgValue.intValue();
    }
}
