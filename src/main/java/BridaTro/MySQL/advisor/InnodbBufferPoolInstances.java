/*
 * Produces one advice row about innodb_buffer_pool_instances by comparing the server's setting
 * with half of the host's CPU count. A server whose full version string names the 5.0 or 5.1
 * series gets only a console message and no row. Otherwise the value is read through
 * GetVariableValue, the comparison picks the advice and a suggested config line, and the row goes
 * into db_support.adv_report.
 */
package BridaTro.MySQL.advisor;

import BridaTro.MySQL.shared.OSproperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InnodbBufferPoolInstances {
    public static void GenAdvice(String HostName, String BatchNo, Connection connTargetDB,
        String DeBug) throws SQLException {

        Integer Section = 1;
        String Item = "Check: variable innodb_buffer_pool_instances setting";

        if ( DeBug.equals("y") ) {
                System.out.println("Generating advice for "+Item);
        }   

        // obtain MySQL version info. 
        String DBFullVer = GetMySQLversion.GetVersion("full",DeBug);	    
        String DBShortVer = GetMySQLversion.GetVersion("short",DeBug);


        //Only exec the collection codes when running > 5.1 version.
        if (DBFullVer.contains("Distrib 5.1.") || DBFullVer.contains("Distrib 5.0.")) {	    
                System.out.println("innodb_buffer_pool_instances is not supported on  MySQL "+DBShortVer);

        } else { 

            String  Category1="performance"; 
            String  Category2="innodb";
            String  Remark=null,Advice="";
            String  VariableValue="";
            String  ChangeType = "no change";
            String  OldConfig = "";
            String  NewConfig = "";

            // obtain CPU count.
            Integer CPUcores = OSproperty.GetCPUcount(DeBug);
            // Integer division rounds down: 8 cores give 4, 5 cores give 2, and a single core
            // gives 0. With 0, no setting is below the target, so the no-change advice is written.
            Integer CPUcores50perc = CPUcores/2;

            VariableValue = GetVariableValue.GetValue(connTargetDB, "innodb_buffer_pool_instances",DeBug);
            if (VariableValue == null) return; // the server has no such variable

            if (DeBug.equals("y")) {
                System.out.println("Variable value for innodb_buffer_pool_instances = "+VariableValue);
            }


            // parseInt throws the unchecked NumberFormatException, which nothing here catches, if
            // the value is not a plain integer. Example: with 8 cores and a value of 2, 2 < 4, so
            // the row suggests innodb_buffer_pool_instances = 4.
            if (Integer.parseInt(VariableValue) < CPUcores50perc) {
                Advice = "Increase innodb_buffer_pool_instances to 1/2 of CPU count.";
                Remark = "CPU count is "+CPUcores+" cores. ";
                ChangeType = "config file";
                OldConfig="innodb_buffer_pool_instances";
                NewConfig="innodb_buffer_pool_instances = "+CPUcores50perc;
            }  else {
                Advice = "No change required for innodb_buffer_pool_instances.";
                Remark = "CPU count is "+CPUcores+" cores, "+ "and innodb_buffer_pool_instances = "+VariableValue;
            }

            // INSERT RECOMMENDATION 
            String SQLcmdInsert = "INSERT INTO db_support.adv_report ( host_name, batch_no, section, category_1, category_2, item, advice, remark, change_type, old_config, new_config ) \n" +
              "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" ;

            if ( DeBug.equals("y") ) {
                     System.out.println(SQLcmdInsert);
            }

            // The eleven parameters match the column order of the INSERT. OldConfig and NewConfig
            // stay empty unless an increase was advised.
            PreparedStatement preparedDMLStmt =
                     connTargetDB.prepareStatement(SQLcmdInsert);

            preparedDMLStmt.setString(1, HostName);
            preparedDMLStmt.setString(2, BatchNo);
            preparedDMLStmt.setInt(3, Section);
            preparedDMLStmt.setString(4, Category1);
            preparedDMLStmt.setString(5, Category2);
            preparedDMLStmt.setString(6, Item);
            preparedDMLStmt.setString(7, Advice);
            preparedDMLStmt.setString(8, String.valueOf(Remark));
            preparedDMLStmt.setString(9, ChangeType);
            preparedDMLStmt.setString(10, OldConfig);
            preparedDMLStmt.setString(11, NewConfig);

            preparedDMLStmt.execute();

        }
    }
}
