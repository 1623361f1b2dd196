package BridaTro.MySQL.check;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

public class sd01 {

	// stores the records of the server's audit log, then empties it of them
	public static void sd01(String HostName, Connection connTargetDB, String ErrorLogDir, String ReadOnlyDB,
			String SaveCheckResult, String DeBug) throws IOException, SQLException, URISyntaxException {

		String AuditFile = ErrorLogDir + "server_audit.log";
		Integer RecordCount = 0;

		if (!new File(AuditFile).exists()) {
			System.out.println("*       Notice :  Audit log " + AuditFile + " not found.   *");
			return;
		}
		// When nothing is stored, the audit log is left untouched, so no record is dropped
		// unsaved.
		if (ReadOnlyDB.equals("ON") || !SaveCheckResult.toLowerCase().equals("on"))
			return;

		String SQLcmdInsert = "INSERT INTO db_support.sd01 ( host_name, collect_time, audit_time, server_host, user_name, client_host, connection_id, query_id, operation, db_name, object, return_code ) "
				+ "VALUES ( ?, NOW(), STR_TO_DATE(?, '%Y%m%d %H:%i:%s'), ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		if (DeBug.equals("y"))
			System.out.println(SQLcmdInsert);
		PreparedStatement preparedDMLStmt = connTargetDB.prepareStatement(SQLcmdInsert);

		// timestamp,serverhost,username,host,connectionid,queryid,operation,database,object,retcode
		byte[] Records = Files.readAllBytes(new File(AuditFile).toPath());
		// a record still being written, after the last line end, is left for the next run
		int Stored = Records.length;
		// "a\nb" (3 bytes) stops at Stored = 2, leaving "b". A log with no line end at all stores
		// nothing.
		while (Stored > 0 && Records[Stored - 1] != '\n')
			Stored--;
		try {
			for (String Line : new String(Records, 0, Stored, StandardCharsets.UTF_8).split("\n")) {
				String[] Fields = Line.split(",", -1);
				// Blank or short lines are skipped silently and still removed from the log below.
				if (Fields.length < 10)
					continue;
				preparedDMLStmt.setString(1, HostName);
				// Fields 0 to 7 go to parameters 2 to 9. The timestamp must match '%Y%m%d
				// %H:%i:%s'.
				for (int i = 0; i < 8; i++)
					preparedDMLStmt.setString(i + 2, Fields[i]);
				// the object (a query) may hold commas itself
				preparedDMLStmt.setString(10, String.join(",", Arrays.copyOfRange(Fields, 8, Fields.length - 1)));
				preparedDMLStmt.setString(11, Fields[Fields.length - 1]);
				preparedDMLStmt.execute();
				RecordCount++;
			}
		} finally {
			preparedDMLStmt.close();
		}

		// what the server wrote while the records were stored stays in the log: it is moved to the start
		// until the log stops growing, then the log is cut after it
		try (FileChannel AuditLog = FileChannel.open(new File(AuditFile).toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
			long Moved = Stored;
			// With Stored = 100 and size 150, bytes 100 to 149 move to offset 0. If the size is
			// then 160, the next pass moves 10 bytes to offset 50. The log is then cut to 60.
			while (Moved < AuditLog.size()) {
				ByteBuffer Rest = ByteBuffer.allocate((int) (AuditLog.size() - Moved));
				long From = Moved;
				Moved += AuditLog.read(Rest, Moved);
				Rest.flip();
				AuditLog.write(Rest, From - Stored);
			}
			AuditLog.truncate(Moved - Stored);
		}
		System.out.println("*       Notice :  " + RecordCount + " audit records stored.                          *");
	}

}
