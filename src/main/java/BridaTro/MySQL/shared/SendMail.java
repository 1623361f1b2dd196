/*
 * Collects failed-check details in a text file under LogDir and sends mail through the SMTP host
 * at MailSetting index 2. The public senders differ only in which MailSetting entry holds the
 * recipient and what is attached. Each one builds a two-part message, an HTML body plus an
 * optional file, through the private Send. The content file is only ever appended to, so lines
 * from earlier runs remain until PurgeMailContentFile empties it.
 */
package BridaTro.MySQL.shared;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {

	// detail lines of failed checks, attached to the health check mail
	public final static String MailContentFile = "HealthCheck_Failed.txt";

	public static void PurgeMailContentFile(String LogDir, String DeBug) throws IOException, URISyntaxException {
		FileDirHandler.TruncateFile(LogDir + MailContentFile, DeBug);
	}

	public static void AppendMailContentToFile(String LogDir, Integer ErrorCount, String Content, String DeBug)
			throws IOException {
		// ErrorCount is not used. Each call opens the file in append mode, creating it when
		// absent, and adds one line ending in "\n".
		FileWriter Writer = new FileWriter(LogDir + MailContentFile, true);
		Writer.write(Content + "\n");
		Writer.close();
		if (DeBug.equals("y"))
			System.out.println("Appended to mail content: " + Content);
	}

	// health check summary: alerts go to mail_failed, confirmations to mail_passed
	public static void SendMail(ArrayList<String> MailSetting, String Subject, String Content, String LogDir,
			String FailedLogName, String DeBug) {
		// Subjects starting with "Alert" go to index 4; all others go to index 3.
		String Recipient = Subject.startsWith("Alert") ? MailSetting.get(4) : MailSetting.get(3);
		File Attachment = new File(LogDir + FailedLogName);
		// A missing file has length 0, just like an empty one, so either way the mail goes out
		// without an attachment.
		Send(MailSetting, Recipient, Subject, Content, Attachment.length() > 0 ? Attachment : null, DeBug);
	}

	public static void SendMailToTicket(ArrayList<String> MailSetting, String Subject, String Content, String DeBug) {
		// Index 7 holds the ticket address, and ticket mails never carry an attachment.
		Send(MailSetting, MailSetting.get(7), Subject, Content, null, DeBug);
	}

	// the new my.cnf of the batch is attached when GenNewMySQLConfigFile wrote it
	public static void SendAdvisorReport(ArrayList<String> MailSetting, String Subject, String Content,
			String BatchNo, String DeBug) {
		// The batch number picks one advisor run's file under /tmp. When that file is absent, the
		// report is sent without an attachment.
		File NewMyConf = new File("/tmp/my.cnf." + BatchNo);
		Send(MailSetting, MailSetting.get(8), Subject, Content, NewMyConf.exists() ? NewMyConf : null, DeBug);
	}

	public static void SendSlowQueryReport(ArrayList<String> MailSetting, String Subject, String Content,
			String DumpFile, String DeBug) {
		// The dump file is always attached. If attaching fails, Send's catch reports it and no
		// mail is sent.
		Send(MailSetting, MailSetting.get(9), Subject, Content, new File(DumpFile), DeBug);
	}

	private static void Send(ArrayList<String> MailSetting, String Recipient, String Subject, String Content,
			File Attachment, String DeBug) {
		// These are the JVM-wide system properties, so the host set here remains set for later
		// code. Other mail settings placed there, such as mail.smtp.port in the tests, also reach
		// the session.
		Properties MailProperties = System.getProperties();
		MailProperties.put("mail.smtp.host", MailSetting.get(2));
		Session MailSession = Session.getInstance(MailProperties);
		try {
			MimeMessage Mail = new MimeMessage(MailSession);
			// Index 5 is the sender. InternetAddress.parse accepts a comma-separated list, so one
			// recipient setting can name several addresses.
			Mail.setFrom(new InternetAddress(MailSetting.get(5)));
			Mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(Recipient));
			Mail.setSubject(Subject);
			Mail.setSentDate(new Date());

			Multipart MailParts = new MimeMultipart();
			MimeBodyPart Body = new MimeBodyPart();
			Body.setContent(Content, "text/html; charset=utf-8");
			MailParts.addBodyPart(Body);
			if (Attachment != null) {
				MimeBodyPart AttachedFile = new MimeBodyPart();
				AttachedFile.attachFile(Attachment);
				MailParts.addBodyPart(AttachedFile);
			}
			Mail.setContent(MailParts);

			Transport.send(Mail);
			if (DeBug.equals("y"))
				System.out.println("Mail \"" + Subject + "\" sent to " + Recipient);
		} catch (MessagingException | IOException exc) {
			// Send errors are only printed, so callers never learn that a mail failed and check
			// results are unaffected.
			System.out.println("Mail \"" + Subject + "\" to " + Recipient + " could not be sent: " + exc.getMessage());
		}
	}

}
