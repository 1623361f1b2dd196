/*
 * Returns the configured value of one server system variable from
 * information_schema.global_variables as text. The advisor code uses it to read settings such as
 * performance_schema, slow_query_log, slow_query_log_file, datadir and hostname.
 */
package BridaTro.MySQL.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*

 Purpose: Get raw value of a global/instance variable.

 */
public class GetVariableValue {

    /**
     * The result is null when no row matches. Callers here call equals or contains on it directly,
     * so a name they query has to exist on the server. If several rows match, the last one read is
     * returned.
     */
    public static String GetValue(Connection connTargetDB, String VariableName, String DeBug) throws SQLException {

        String VariableValue = null;

        if (DeBug.equals("y")) {
            System.out.println("Retreiving value of MySQL variable " + VariableName);
        }

        String SQLstmtSELECT = "SELECT v.variable_value \n"
                + "   FROM information_schema.global_variables v\n"
                + "  WHERE v.variable_name = ?";

        if (DeBug.equals("y")) {
            System.out.println(SQLstmtSELECT);
        }

        PreparedStatement stmtGetVarValue = connTargetDB.prepareStatement(SQLstmtSELECT);
        stmtGetVarValue.setString(1, VariableName);
        ResultSet rsetCollectData = stmtGetVarValue.executeQuery();

        while (rsetCollectData.next()) {
            VariableValue = rsetCollectData.getString(1);
        }

        if (DeBug.equals("y")) {
            System.out.println("MySQL variable " + VariableName + " setting is " + VariableValue);
        }

        return VariableValue;
    }
}
