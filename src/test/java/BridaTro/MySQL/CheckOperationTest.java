/*
 * Tests of the whole check operation. One calls RunAgent.main in this JVM and inspects the summary
 * mail and the repository rows. The other runs check through TestRepository with alerts turned off
 * and a failure forced through the config. Each starts its own GreenMail server and stops it in a
 * finally block.
 */
package BridaTro.MySQL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import BridaTro.MySQL.shared.OSproperty;

public class CheckOperationTest {

	@Test
	public void checkMailsTheSummaryAndStoresItsRows() throws Exception {
		Connection conn = TestRepository.connect();
		String HostName = OSproperty.GetHostName("n");
		// Clearing this host's ae01 and an01 rows first means the later counts of exactly 1 come
		// from this run alone.
		conn.createStatement().execute("DELETE FROM ae01 WHERE host_name = '" + HostName + "'");
		conn.createStatement().execute("DELETE FROM an01 WHERE host_name = '" + HostName + "'");
		GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP);
		SMTP.start();
		// Send builds its session from the System properties, so this setting points the
		// in-process run at GreenMail's port.
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		try {
			RunAgent.main(new String[] { "check" });

			MimeMessage[] Received = SMTP.getReceivedMessages();
			assertEquals(1, Received.length);
			assertTrue(Received[0].getSubject().contains("MySQL health check"));
			String Summary = ((MimeMultipart) Received[0].getContent()).getBodyPart(0).getContent().toString();
			for (String Item : new String[] { "Error log check", "MySQL Service", "Disk Space Usage",
					"Backup of Past 1 Day", "CPU check", "Load average check", "Replication Status",
					"Replication Latency", "Long Running Operations", "Blocked Sessions", "Memory Free MB",
					"Swap Usage (Page-In/Second)", "Maximum network connection limit", "Database connection using VIP" })
				assertTrue(Summary.matches(".*" + java.util.regex.Pattern.quote(Item) + "</font></td><td[^>]*><font[^>]*>(Passed|Failed)</font>.*"), Item);
		} finally {
			SMTP.stop();
		}
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM ae01 WHERE host_name = '" + HostName + "'"));
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM an01 WHERE host_name = '" + HostName + "'"));
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM rg01 WHERE host_name = '" + HostName + "'"));
	}

	// with alerts off a failed check mails nothing, not a notice that the checks passed
	@Test
	public void aFailedCheckWithAlertsOffSendsNoConfirmation() throws Exception {
		TestRepository.connect();
		GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP);
		SMTP.start();
		TestRepository.setConfig(TestRepository.ConfigFile, "send_alert", "off");
		// A 0 max_connect_perc together with send_alert off sets up a failing check with alerts
		// off, after which no mail of any kind may arrive.
		TestRepository.setConfig(TestRepository.ConfigFile, "max_connect_perc", "0");
		try {
			TestRepository.run("check", ServerSetupTest.SMTP.getPort());
			assertEquals(0, SMTP.getReceivedMessages().length);
		} finally {
			// Both settings go back to on and 80 even when the assertion fails, so later tests see
			// the usual config.
			TestRepository.setConfig(TestRepository.ConfigFile, "send_alert", "on");
			TestRepository.setConfig(TestRepository.ConfigFile, "max_connect_perc", "80");
			SMTP.stop();
		}
	}
}
