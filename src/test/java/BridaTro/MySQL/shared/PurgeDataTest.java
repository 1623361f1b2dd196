/*
 * Checks that DeleteOldData for one host removes only that host's pc01 rows older than the given
 * number of days, and that it accepts a null connection.
 */
package BridaTro.MySQL.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import BridaTro.MySQL.TestRepository;

public class PurgeDataTest {

	@Test
	public void onlyThisHostsOldRowsGo() throws Exception {
		Connection conn = TestRepository.connect();
		conn.createStatement().execute("DELETE FROM pc01 WHERE host_name IN ('purge-host', 'other-host')");
		conn.createStatement().execute("INSERT INTO pc01 (host_name, collect_time, cpu_usage_perc) VALUES "
				+ "('purge-host', NOW() - INTERVAL 40 DAY, 1), ('purge-host', NOW() - INTERVAL 20 DAY, 2), "
				+ "('other-host', NOW() - INTERVAL 40 DAY, 3)");

		// With 30 days, the 40-day-old purge-host row goes, while its 20-day-old row and the old
		// other-host row stay, leaving two.
		PurgeData.DeleteOldData("purge-host", "30", conn, "on", "n");

		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM pc01 WHERE host_name = 'purge-host' AND cpu_usage_perc = 2"));
		assertEquals(2, TestRepository.count(conn, "SELECT COUNT(*) FROM pc01 WHERE host_name IN ('purge-host', 'other-host')"));
		// a server that is down leaves no connection
		PurgeData.DeleteOldData("purge-host", "30", null, "on", "n");
	}
}
