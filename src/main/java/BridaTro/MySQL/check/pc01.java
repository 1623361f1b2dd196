/*
 * Measures host-wide CPU usage over one second through the JVM's operating-system MXBean and
 * returns 1 if it reaches the threshold, else 0. On failure it writes the database process list
 * through ShowDBprocess. Unless the database is read-only or saving is off, it stores the
 * percentage in db_support.pc01.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.ShowDBprocess;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.management.MBeanServerConnection;

public class pc01 {

	public static Integer pc01(String HostName, 
				Integer Threshold, Connection connTargetDB, 
				String LogDir, String SendAlert, Integer MaxTraceLines, 
				String ReadOnlyDB, String SaveCheckResult, String DeBug) throws IOException, SQLException {
		Integer ErrorCount = 0;
		
		double CPUperc = 0;
		// The com.sun OperatingSystemMXBean extension is needed for getSystemCpuLoad, which the
		// standard java.lang.management interface lacks.
		MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
		com.sun.management.OperatingSystemMXBean osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc, ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
				com.sun.management.OperatingSystemMXBean.class);
		// the host's CPU usage over the second between the two readings: the first starts it
		osMBean.getSystemCpuLoad();
		// An interrupt only shortens the pause; it is swallowed and the second reading is still
		// taken.
		try { Thread.sleep(1000); } catch (InterruptedException exc) { }
		// getSystemCpuLoad returns a fraction from 0.0 to 1.0, so a reading of 0.37 becomes 37.0
		// percent.
		CPUperc = osMBean.getSystemCpuLoad() * 100;

		// The test is >=: with a threshold of 80, exactly 80.0 percent fails.
		if ( CPUperc >= Threshold) {
			System.out.println("*   --> Failed :  Cpu usage: " + CPUperc +
		            "%.                                         *");
			ErrorCount = 1;
			// The process dump honours the caller's SendAlert setting.
			ShowDBprocess.ShowDBprocess(connTargetDB, LogDir, SendAlert, MaxTraceLines, DeBug);
		} else {
			System.out.println("*       Passed :  Cpu usage: " + CPUperc +
		            "%.                                         *");		
		}
		
		/* insert captured data */
		if (ReadOnlyDB.equals("ON") || !SaveCheckResult.toLowerCase().equals("on") ) {
			// A read-only server or saving switched off skips the insert and returns the result as
			// it stands.
			return ErrorCount;
		}
		
		// collect_time is taken from the server clock, not from this host.
		String SQLcmdInsert = "INSERT INTO db_support.pc01 " + "( host_name, collect_time, cpu_usage_perc ) " + "VALUES " +
	                      "( ?, NOW(), ? )";
		PreparedStatement preparedDMLStmt = connTargetDB .prepareStatement(SQLcmdInsert );
		preparedDMLStmt.setString(1, HostName);
		preparedDMLStmt.setDouble(2, CPUperc);
		preparedDMLStmt.execute();
		preparedDMLStmt.close();
		 
		return ErrorCount; 
	}

}
