/*
 * Runs SendMail against a local GreenMail SMTP server that is started before each test and stopped
 * after it. The mail settings come from the shipped config, with local addresses put in as the
 * fourth and fifth values. The tests expect an Alert subject to go to the fifth address with the
 * detail file attached. They expect a Notice subject to go to the fourth address without an
 * attachment when the file is empty, and a send to a stopped server to return without throwing.
 */
package BridaTro.MySQL.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SendMailTest {

	GreenMail SMTP;
	ArrayList<String> MailSetting;

	@TempDir
	Path LogDir;

	@BeforeEach
	public void startSMTP() throws Exception {
		SMTP = new GreenMail(ServerSetupTest.SMTP);
		SMTP.start();
		// The test port is passed as a system property, as TestRepository.run does for its child
		// process.
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		String Config = new File(getClass().getClassLoader()
				.getResource("BridaTro/MySQL/config/monitor_mysql.conf").toURI()).getPath();
		MailSetting = ReadSystemConfig.ReadMailSetting(Config, "n");
		MailSetting.set(3, "passed@localhost");
		MailSetting.set(4, "failed@localhost");
	}

	@AfterEach
	public void stopSMTP() {
		// Stopping the server frees the fixed test port for the next test's server.
		SMTP.stop();
	}

	@Test
	public void alertGoesToMailFailedWithTheDetailFile() throws Exception {
		String Dir = LogDir.toString() + "/";
		// Purging first makes sure the detail file holds only the lines added here.
		SendMail.PurgeMailContentFile(Dir, "n");
		SendMail.AppendMailContentToFile(Dir, 1, "first detail line", "n");
		SendMail.AppendMailContentToFile(Dir, 1, "second detail line", "n");

		SendMail.SendMail(MailSetting, "Alert: MySQL health check failed on test.", "<table></table>", Dir,
				"HealthCheck_Failed.txt", "n");

		MimeMessage[] Received = SMTP.getReceivedMessages();
		assertEquals(1, Received.length);
		assertEquals("failed@localhost", Received[0].getAllRecipients()[0].toString());
		MimeMultipart Parts = (MimeMultipart) Received[0].getContent();
		// There are two parts: the body and the attached detail file.
		assertEquals(2, Parts.getCount());
		assertEquals("HealthCheck_Failed.txt", Parts.getBodyPart(1).getFileName());
		String Attached = Parts.getBodyPart(1).getContent().toString();
		assertTrue(Attached.contains("first detail line") && Attached.contains("second detail line"));
	}

	@Test
	public void confirmationGoesToMailPassedWithoutAnEmptyDetailFile() throws Exception {
		String Dir = LogDir.toString() + "/";
		SendMail.PurgeMailContentFile(Dir, "n");

		SendMail.SendMail(MailSetting, "Notice: MySQL health check passed on test.", "<table></table>", Dir,
				"HealthCheck_Failed.txt", "n");

		MimeMessage[] Received = SMTP.getReceivedMessages();
		assertEquals("passed@localhost", Received[0].getAllRecipients()[0].toString());
		assertEquals(1, ((MimeMultipart) Received[0].getContent()).getCount());
	}

	// a send that fails prints why and throws nothing
	@Test
	public void aFailedSendDoesNotEndTheRun() {
		// The server is stopped before sending, so the connection cannot be made.
		SMTP.stop();
		SendMail.SendMailToTicket(MailSetting, "service status", "MySQL service is down.", "n");
	}
}
