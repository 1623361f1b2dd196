/*
 * Integration tests that run collect_stats, advise_perform and send_topsql_report through
 * TestRepository against a live repository database and a GreenMail SMTP server. They then check
 * the stored rows and the received mail. Each test gets a fresh connection, the host name and its
 * own SMTP server, which is stopped after the test. Rows are counted from a start time read from
 * the database clock, so only rows written during the test count.
 */
package BridaTro.MySQL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import BridaTro.MySQL.advisor.GetVariableValue;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.ReadSystemConfig;

public class AdvisorOperationsTest {

	Connection conn;
	String HostName;
	GreenMail SMTP;
	/**
	 * The GreenMail test SMTP port, passed to TestRepository.run for the operations that send
	 * mail.
	 */
	int Port = ServerSetupTest.SMTP.getPort();

	@BeforeEach
	public void setUp() throws Exception {
		conn = TestRepository.connect();
		HostName = OSproperty.GetHostName("n");
		SMTP = new GreenMail(ServerSetupTest.SMTP);
		SMTP.start();
	}

	@AfterEach
	public void stopSMTP() {
		SMTP.stop();
	}

	/**
	 * Takes the time from the server's NOW() rather than the JVM clock, so it compares directly
	 * with collect_time even if the two machines' clocks differ.
	 */
	private String now() throws Exception {
		ResultSet Now = conn.createStatement().executeQuery("SELECT DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%S')");
		Now.next();
		return Now.getString(1);
	}

	private int rowsSince(String Table, String Since) throws Exception {
		return rowsSince(Table, Since, "");
	}

	/**
	 * The query is built by concatenation, and AndCondition must start with " AND". For example,
	 * rowsSince("pl01", Start) counts this host's pl01 rows with collect_time at or after Start.
	 */
	private int rowsSince(String Table, String Since, String AndCondition) throws Exception {
		return TestRepository.count(conn, "SELECT COUNT(*) FROM " + Table + " WHERE host_name = '" + HostName
				+ "' AND collect_time >= '" + Since + "'" + AndCondition);
	}

	@Test
	public void collectStatsStoresTheStatistics() throws Exception {
		String Start = now();
		assertEquals(0, TestRepository.run("collect_stats", Port));
		// A collection writes more than 100 pl00 rows but exactly one row each to pl01 and pl02.
		assertTrue(rowsSince("pl00", Start) > 100);
		assertEquals(1, rowsSince("pl01", Start));
		assertEquals(1, rowsSince("pl02", Start));
		// pi05: one row a disk, read from sar -pd (stubs/sar on a newer sysstat)
		assertTrue(rowsSince("pi05", Start) > 0);
		// No disk name may consist only of digits and dots, so every row must name a device rather
		// than carry a number in that column.
		assertEquals(0, rowsSince("pi05", Start, " AND disk REGEXP '^[0-9.]+$'"));
	}

	@Test
	public void advisePerformAfterTwoCollectionsStoresAndMailsItsAdvice() throws Exception {
		assertEquals(0, TestRepository.run("collect_stats", Port));
		// the report window holds the second collection only, the first gives the statistics start
		Thread.sleep(1100);
		TestRepository.setConfig(TestRepository.ConfigFile, "report_start_time", now());
		assertEquals(0, TestRepository.run("collect_stats", Port));

		// another host's report is not this host's to archive
		conn.createStatement().execute("DELETE FROM adv_report WHERE host_name = 'other-host'");
		conn.createStatement().execute("INSERT INTO adv_report (host_name, batch_no, item) VALUES ('other-host', '209901010000', 'other')");

		assertEquals(0, TestRepository.run("advise_perform", Port));

		assertTrue(TestRepository.count(conn, "SELECT COUNT(*) FROM adv_report WHERE host_name = '" + HostName
				+ "' AND change_type = 'config file'") > 0);
		// The other host's row must survive advise_perform untouched.
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM adv_report WHERE host_name = 'other-host'"));
		// SHOW ENGINE INNODB STATUS runs as the monitor user, with no password in its script
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM adv_report WHERE host_name = '" + HostName
				+ "' AND item = 'Check: variable innodb_buffer_pool_size setting' AND remark LIKE 'Innodb buffer hit ratio is%'"));
		String Password = (String) ReadSystemConfig.ReadDBSetting(TestRepository.ConfigFile, "n").get(6);
		// The generated script at its fixed path must not contain the repository password, which
		// is index 6 of the DB settings.
		assertFalse(IOUtils.toString(new java.io.FileReader("/opt/dba_script/Java/scripts/show_innodb_status.sh")).contains(Password));
		MimeMessage[] Received = SMTP.getReceivedMessages();
		// Exactly one mail, the advisor report, must arrive. Its body part 1 is the attached
		// my.cnf file with the advisor's marker line.
		assertEquals(1, Received.length);
		assertEquals("MySQL configuration advisor for " + HostName, Received[0].getSubject());
		MimeMultipart Parts = (MimeMultipart) Received[0].getContent();
		assertTrue(Parts.getBodyPart(1).getFileName().startsWith("my.cnf."));
		assertTrue(IOUtils.toString(Parts.getBodyPart(1).getInputStream(), "UTF-8").contains("# Auto advisor: "));
	}

	@Test
	public void sendTopsqlReportMailsTheDumpOfTheSlowLog() throws Exception {
		String SlowLog = GetVariableValue.GetValue(conn, "slow_query_log_file", "n");
		FileWriter Writer = new FileWriter(SlowLog, true);
		for (String Table : new String[] { "orders", "customers", "invoices", "payments", "shipments" })
			Writer.write("# Time: 261210 10:00:00\n# User@Host: app[app] @ localhost []\n"
					+ "# Query_time: 12.000000  Lock_time: 0.000000 Rows_sent: 1  Rows_examined: 500000\n"
					+ "SET timestamp=1796983200;\nSELECT * FROM " + Table + " WHERE note LIKE '%late%';\n");
		Writer.close();

		// a log longer than slow_log_maxlines is reported from its last lines only
		TestRepository.setConfig(TestRepository.ConfigFile, "slow_log_maxlines", "20");
		// The finally restores the 10000-line limit even when the assertion fails, so later tests
		// do not inherit the 20-line limit.
		try {
			assertEquals(0, TestRepository.run("send_topsql_report", Port));
		} finally {
			TestRepository.setConfig(TestRepository.ConfigFile, "slow_log_maxlines", "10000");
		}

		MimeMessage[] Received = SMTP.getReceivedMessages();
		assertEquals(1, Received.length);
		assertEquals("MySQL slow query report for " + HostName, Received[0].getSubject());
		String Dump = IOUtils.toString(((MimeMultipart) Received[0].getContent()).getBodyPart(1).getInputStream(), "UTF-8");
		// Five entries of five lines each give 25 lines, so the last 20 lines drop the first
		// entry. The dump must therefore show the shipments query, with its literal shown as 'S',
		// and nothing of orders.
		assertTrue(Dump.contains("SELECT * FROM shipments WHERE note LIKE 'S'"));
		assertFalse(Dump.contains("orders"));
		// The slow log must be empty after the report is sent.
		assertEquals(0, new java.io.File(SlowLog).length());
	}
}
