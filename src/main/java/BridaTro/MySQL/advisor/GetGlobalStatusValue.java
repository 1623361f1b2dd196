/*
 * Returns the current value of one server status variable from information_schema.global_status as
 * text, or null when no row matches the name.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get raw value of a global status variable.

 */

public class GetGlobalStatusValue {

    /**
     * The value stays a String, so callers convert it as they need. If several rows match, the
     * last one read is returned.
     */
    public static String GetValue(Connection connTargetDB, String VariableName, String DeBug) throws SQLException {

        String VariableValue = null;

        String SQLstmtSELECT = "SELECT v.variable_value \n"
                + "       FROM information_schema.global_status v\n"
                + "      WHERE v.variable_name = ?";

        PreparedStatement stmtGetVarValue = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetVarValue.setString(1, VariableName);

        ResultSet rsetCollectData = stmtGetVarValue.executeQuery();

        while (rsetCollectData.next()) {
            VariableValue = rsetCollectData.getString(1);
        }
        return VariableValue;
    }
}
