/*
 * Checks the server's error log, named HostName plus ".err" under ErrorLogDir, and returns an
 * error count. The count is 1 when the file is missing, otherwise whatever FileDirHandler.ParseLog
 * reports. When the count is positive and alerts are on, the log's tail goes into the mail content
 * file under a header. The log can then be archived to a monthly file and emptied, and the
 * Passed/Failed result can be stored as a row in db_support.ae01.
 */
package BridaTro.MySQL.check;

import BridaTro.MySQL.shared.FileDirHandler;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.SendMail;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ae01 {

	// searches the server's error log for errors, failures and warnings
	public static Integer ae01(Connection connTargetDB, String HostName, String ErrorLogDir, String LogDir,
			String MailAlert, Integer MaxTraceLines, String RotateErrorLog, String ReadOnlyDB, String SaveCheckResult,
			String DeBug) throws IOException, SQLException, ParserConfigurationException, SAXException,
			URISyntaxException {

		Integer ErrorCount = 0;
		String ErrorLogFile = ErrorLogDir + HostName + ".err";
		Boolean ErrorLogExists = FileDirHandler.DirOrFileExists(ErrorLogFile, DeBug);

		if (!ErrorLogExists) {
			System.out.println("*   --> Failed :  Error log " + ErrorLogFile + " not found.   *");
			ErrorCount = 1;
		} else {
			// ParseLog's result is used directly as the count, so any positive value fails the
			// check and is passed on to the mail helpers.
			ErrorCount = FileDirHandler.ParseLog(ErrorLogFile, DeBug);
			if (ErrorCount > 0) {
				System.out.println("*   --> Failed :  Error log " + ErrorLogFile + " has errors.   *");
				if (MailAlert.toUpperCase().equals("ON")) {
					String TailFile = LogDir + "ae01_tail.txt";
					// MaxTraceLines limits how much of the log is copied, through a scratch file
					// in LogDir that is then appended to the mail content file.
					FileDirHandler.TailLinesOfFile(ErrorLogFile, TailFile, MaxTraceLines, DeBug);
					SendMail.AppendMailContentToFile(LogDir, ErrorCount,
							"#***************************** Error Log " + ErrorLogFile
									+ " ***************************************************#",
							DeBug);
					FileDirHandler.AppendFileToFile(TailFile, LogDir + SendMail.MailContentFile, DeBug);
					SendMail.AppendMailContentToFile(LogDir, ErrorCount, "", DeBug);
				}
			} else {
				System.out.println("*       Passed :  Error log has no error.                                  *");
			}

			// archive and empty the log, so the next check reads only new lines
			if (RotateErrorLog.toLowerCase().equals("on")) {
				// The archive name ends in the current yyyyMM, so every run in one month appends
				// to the same archive. Appending must come before truncating, or those lines would
				// be lost.
				FileDirHandler.AppendFileToFile(ErrorLogFile, ErrorLogFile + "." + OSproperty.GenYYYYMM(DeBug), DeBug);
				FileDirHandler.TruncateFile(ErrorLogFile, DeBug);
			}
		}

		// ReadOnlyDB must be exactly "ON", while SaveCheckResult is compared case-insensitively.
		// Either condition skips the insert.
		if (ReadOnlyDB.equals("ON") || !SaveCheckResult.toLowerCase().equals("on"))
			return ErrorCount;

		String SQLcmdInsert = "INSERT INTO db_support.ae01 ( host_name, collect_time, log_file, result ) VALUES ( ?, NOW(), ?, ? )";
		if (DeBug.equals("y"))
			System.out.println(SQLcmdInsert);
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);
		preparedDMLStmt.setString(1, HostName);
		preparedDMLStmt.setString(2, ErrorLogFile);
		// Only Passed or Failed is stored, not the count itself.
		preparedDMLStmt.setString(3, ErrorCount > 0 ? "Failed" : "Passed");
		// The finally closes the statement even when the insert throws.
		try {
			preparedDMLStmt.execute();
		} finally {
			preparedDMLStmt.close();
		}

		return ErrorCount;
	}

}
