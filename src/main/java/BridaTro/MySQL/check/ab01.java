/*
 * Judges the latest backup from its log in LogDir. The check fails when the log is missing, when
 * the log was last modified more than a day ago, or when its last line lacks "completed OK!". On
 * failure it prints a Failed line and can append the message and the log's tail to the mail
 * content file. It can also send a ticket mail. It returns 1 on failure and 0 otherwise, and
 * stores nothing.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ab01 {

	// passes when xtrabackup_mysql_database.sh finished a backup within the last 24 hours
	public static Integer ab01(ArrayList<String> MailSetting, String HostName, Connection connTargetDB, String LogDir,
			String MailAlert, String DeBug) throws IOException {

		Integer ErrorCount = 0;
		String Msg = "";
		File BackupLog = new File(LogDir + "xtrabackup_mysql_database.log");
		List<String> LogLines = new ArrayList<String>();

		if (!BackupLog.exists()) {
			Msg = "Backup log " + BackupLog + " not found.";
		} else {
			LogLines = Files.readAllLines(BackupLog.toPath());
			// An empty log gives an empty last line, which then fails the "completed OK!" test
			// unless the age test has already failed.
			String LastLine = LogLines.isEmpty() ? "" : LogLines.get(LogLines.size() - 1);
			// 24*60*60*1000L is 86,400,000 ms, and the L keeps the product in long arithmetic.
			if (BackupLog.lastModified() < System.currentTimeMillis() - 24 * 60 * 60 * 1000L)
				Msg = "No backup within the past day, last log " + BackupLog + ".";
			else if (!LastLine.contains("completed OK!"))
				Msg = "Last backup did not complete OK.";
		}
		if (DeBug.equals("y"))
			System.out.println("Checking backup log " + BackupLog);

		if (Msg.isEmpty()) {
			System.out.println("*       Passed :  Backup of past 1 day completed OK.                       *");
		} else {
			System.out.println("*   --> Failed :  " + Msg + " *");
			ErrorCount = 1;

			if (MailAlert.toUpperCase().equals("ON")) {
				SendMail.AppendMailContentToFile(LogDir, ErrorCount,
						"#***************************** Backup of Past 1 Day  ***************************************************#",
						DeBug);
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, Msg, DeBug);
				// Copies up to the last ten log lines. For a 4-line log, max(0, -6) picks all
				// four, and a missing log adds none because LogLines stays empty.
				for (String Line : LogLines.subList(Math.max(0, LogLines.size() - 10), LogLines.size()))
					SendMail.AppendMailContentToFile(LogDir, ErrorCount, Line, DeBug);
				SendMail.AppendMailContentToFile(LogDir, ErrorCount, "", DeBug);
			}

			// Index 6 of MailSetting is the ticket switch, and only "on" sends, after trimming and
			// with case counting.
			String SendTicket = MailSetting.get(6);
			String Time = OSproperty.GenYYYYMMDDHHMM2(DeBug);
			if (SendTicket.trim().equals("on"))
				SendMail.SendMailToTicket(MailSetting, "backup status", Msg + "<br><br> Time: " + Time, DeBug);
		}

		return ErrorCount;
	}

}
