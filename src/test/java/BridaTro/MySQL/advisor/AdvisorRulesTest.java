/*
 * Feeds one advisor at a time with hand-written statistics for the host rules-test and reads the
 * advice it writes to adv_report. Expected values are derived from the server's live variables, so
 * the tests hold whatever the server is configured with.
 */
package BridaTro.MySQL.advisor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import BridaTro.MySQL.TestRepository;

// the advisors' rules on statistics stored for a host of their own
public class AdvisorRulesTest {

	/**
	 * The host name, together with the 2099 batch and time, keeps these rows apart from anything a
	 * real collection stores.
	 */
	static final String Host = "rules-test";
	static final String Batch = "209901010000";
	static final String Time = "2099-01-01 00:00:00";
	Connection conn;

	@BeforeEach
	public void clear() throws Exception {
		conn = TestRepository.connect();
		for (String Table : new String[] { "pl00", "pl00_diff", "adv_report" })
			conn.createStatement().execute("DELETE FROM " + Table + " WHERE host_name = '" + Host + "'");
	}

	private void stat(String Name, long Value) throws Exception {
		conn.createStatement().execute("INSERT INTO pl00 (host_name, collect_time, variable_name, variable_value) VALUES ('"
				+ Host + "', '" + Time + "', '" + Name + "', '" + Value + "')");
	}

	private long variable(String Name) throws Exception {
		return Long.parseLong(GetVariableValue.GetValue(conn, Name, "n"));
	}

	private String advice(String Column) throws Exception {
		ResultSet Advice = conn.createStatement().executeQuery("SELECT " + Column + " FROM adv_report WHERE host_name = '" + Host + "'");
		Advice.next();
		return Advice.getString(1);
	}

	@Test
	public void keyBufferUsedThreeQuartersNeedsNoChange() throws Exception {
		stat("KEY_READS", 0);
		// Leaving a quarter of the buffer's blocks unused means three quarters are in use. For
		// example, an 8388608-byte buffer with 1024-byte blocks has 8192 blocks, of which 2048 are
		// unused.
		stat("KEY_BLOCKS_UNUSED", variable("key_buffer_size") / variable("key_cache_block_size") / 4);
		KeyBufferSize.GenAdvice(null, Host, Batch, Time, Time, conn, "n");
		assertEquals("no change", advice("change_type"));
	}

	// a query cache nine tenths free is cut by 30%; with no low-memory prunes stored the cache had none
	@Test
	public void queryCacheMostlyFreeIsCut() throws Exception {
		stat("QCACHE_FREE_MEMORY", variable("query_cache_size") * 9 / 10);
		QueryCacheSize.GenAdvice(null, Host, Batch, Time, Time, conn, "n");
		// The expected size is 70% of the current one in whole kilobytes. For example, 1048576
		// bytes gives 734003.2, then 716.8, which is cut to 716K.
		assertEquals("query_cache_size = " + (int) (variable("query_cache_size") * 0.7 / 1024) + "K", advice("new_config"));
	}

	@Test
	public void binlogCacheOftenOnDiskGrowsBeyondZero() throws Exception {
		// Half the binlog cache uses in this batch went to disk: 50 of 100.
		conn.createStatement().execute("INSERT INTO pl00_diff (host_name, batch_no, variable_name, diff_value) VALUES ('"
				+ Host + "', '" + Batch + "', 'BINLOG_CACHE_DISK_USE', 50), ('" + Host + "', '" + Batch + "', 'BINLOG_CACHE_USE', 100)");
		BinLogCacheSize.GenAdvice(Host, Batch, Time, conn, "n");
		// The expected size is 120% of the current one in whole kilobytes. For example, 32768
		// bytes gives 39321.6, then 38.4, which is cut to 38K.
		assertEquals("binlog_cache_size =" + (int) (variable("binlog_cache_size") * 1.2 / 1024) + "K", advice("new_config"));
	}
}
