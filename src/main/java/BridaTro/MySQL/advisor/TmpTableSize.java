/*
 * Measures what share of temporary tables went to disk for one host and batch, combines it with
 * the current tmp_table_size and the swap-in rate over the StartTime to EndTime window, and
 * inserts one advice row into db_support.adv_report. The ratio comes from db_support.pl00_diff,
 * the variable from GetVariableValue, and the swap figure from GetOSrsrcUtilization. A missing
 * ratio ends the process with status 1 before any advice is written.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TmpTableSize {

    public static void GenAdvice(String HostName,
            String BatchNo,
            String StartTime,
            String EndTime,
            Connection connTargetDB,
            String DeBug
    ) throws SQLException {
        Float SwapIn;
        String VariableValue;

        Integer TmpTableDiskMemRatio = null;
        String SQLstmtSELECT1, SQLcmdInsert;

        //Advice session variables
        Integer Section = 1;
        String Item = "Check: variable tmp_table_size setting";

        if (DeBug.equals("y")) {
            System.out.println("Generating advice for " + Item);
        }
        String Category1 = "performance", Category2 = "sort", Remark = null, Advice = "", ChangeType = "no change", OldConfig = "", NewConfig = "";

        PreparedStatement stmtCurrTmpTableDiskMemRatio;

        // Both counters are paired by host and batch; the ratio is disk tables as a percentage of
        // all temporary tables, e.g. 30 of 150 gives 20.
        SQLstmtSELECT1 = "SELECT ( a.diff_value*100/b.diff_value ) AS disk_mem_ratio\n"
                + "   FROM db_support.pl00_diff  a,  db_support.pl00_diff  b\n"
                + " WHERE a.variable_name= 'CREATED_TMP_DISK_TABLES'\n"
                + "     AND b.variable_name= 'CREATED_TMP_TABLES'\n"
                + "     AND a.host_name = b.host_name\n"
                + "     AND a.batch_no   = b.batch_no \n"
                + "     AND a.host_name = ? \n"
                + "     AND a.batch_no   = ?";
        if (DeBug.equals("y")) {
            System.out.println(SQLstmtSELECT1);
        }
        stmtCurrTmpTableDiskMemRatio = connTargetDB.prepareStatement(SQLstmtSELECT1);
        stmtCurrTmpTableDiskMemRatio.setString(1, HostName);
        stmtCurrTmpTableDiskMemRatio.setString(2, BatchNo);
        ResultSet rsetCollectData = stmtCurrTmpTableDiskMemRatio.executeQuery();

        // Only the last row is kept; an empty result leaves the ratio null, which triggers the
        // exit below.
        while (rsetCollectData.next()) {
            TmpTableDiskMemRatio = rsetCollectData.getInt(1);
        }
        if (TmpTableDiskMemRatio == null || TmpTableDiskMemRatio.toString().isEmpty()) {
            System.out.println("CREATED_TMP_DISK_TABLES or CREATED_TMP_TABLES statistic not found.");
            System.out.println("Program exiting..");
            System.exit(1);
        }
        if (DeBug.equals("y")) {
            System.out.println("TmpTableDiskMemRatio: " + TmpTableDiskMemRatio);
        }

        VariableValue = GetVariableValue.GetValue(connTargetDB, "tmp_table_size", DeBug);
        SwapIn = GetOSrsrcUtilization.GetValue(HostName, connTargetDB, "swap", StartTime, EndTime, DeBug);

        if (DeBug.equals("y")) {
            System.out.println("Variable value for tmp_table_size = " + VariableValue);
            System.out.println("Swapping per second = " + SwapIn);
        }

        OldConfig = "tmp_table_size";

        // Above 20 percent, an increase is advised only while swap-in stays under 3000; otherwise
        // the change is flagged for manual review with no NewConfig. A ratio of exactly 20 counts
        // as fine.
        if (TmpTableDiskMemRatio > 20) {
            if (SwapIn < 3000) {
                // The new size is 120 percent of the current one, truncated by the int cast, e.g.
                // 16777216 becomes 20132659. Integer.valueOf throws NumberFormatException for a
                // value that is not numeric or exceeds Integer.MAX_VALUE.
                Advice = "Increase tmp_table_size to " + (int) (Integer.valueOf(VariableValue) * 1.2);
                Remark = "Ratio of Created_tmp_disk_tables/Created_tmp_tables is " + TmpTableDiskMemRatio + "%, which is too large. No severe swappin found during diagnosed period.";
                NewConfig = "tmp_table_size = " + (int) (Integer.valueOf(VariableValue) * 1.2);
                ChangeType = "config file";
            } else {
                Advice = "tmp_table_size cannot be increased";
                Remark = "Swappin per second is " + SwapIn + ", so the memory is not fit to increase tmp_table_size.";
                ChangeType = "manual review";
            }
        } else {
            Advice = "No change required for tmp_table_size";
            Remark = "Ratio of Created_tmp_disk_tables/Created_tmp_tables is " + TmpTableDiskMemRatio + "%, which is OK.";
        }

        // Insert advice into database
        SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n"
                + "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        if (DeBug.equals("y")) {
            System.out.println(SQLcmdInsert);
        }
        // Parameters follow the column list order, and the insert runs on the same connection as
        // the query.
        PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
        preparedDMLStmt.setString(1, HostName);
        preparedDMLStmt.setString(2, BatchNo);
        preparedDMLStmt.setInt(3, Section);
        preparedDMLStmt.setString(4, Category1);
        preparedDMLStmt.setString(5, Category2);
        preparedDMLStmt.setString(6, Item);
        preparedDMLStmt.setString(7, Advice);
        preparedDMLStmt.setString(8, Remark);
        preparedDMLStmt.setString(9, ChangeType);
        preparedDMLStmt.setString(10, OldConfig);
        preparedDMLStmt.setString(11, NewConfig);
        preparedDMLStmt.execute();

    }

}
