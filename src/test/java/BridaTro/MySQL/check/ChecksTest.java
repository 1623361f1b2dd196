/*
 * Calls the health checks directly on the repository connection, with a fresh temporary directory
 * as both log directory and mail-content directory. The tests assert 0 when a check passes and 1
 * when it fails, along with what the check stores and what it writes to HealthCheck_Failed.txt in
 * that directory. Two helpers bring in faults: a connection that is already closed, and a proxy
 * around the shared connection that runs a callback just before each prepared statement executes.
 * With the proxy, a test can make one insert fail or change a file while a check is running.
 */
package BridaTro.MySQL.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BridaTro.MySQL.TestRepository;
import BridaTro.MySQL.shared.FileDirHandler;
import BridaTro.MySQL.shared.ReadSystemConfig;

public class ChecksTest {

	Connection conn;
	ArrayList<String> MailSetting;
	/**
	 * The temporary directory keeps a trailing slash because paths here are built by appending a
	 * file name to it.
	 */
	String Dir;

	@TempDir
	Path TempDir;

	@BeforeEach
	public void connect() throws Exception {
		conn = TestRepository.connect();
		MailSetting = ReadSystemConfig.ReadMailSetting(TestRepository.ConfigFile, "n");
		Dir = TempDir.toString() + "/";
	}

	// a connection to the repository that is closed, as when the server has gone
	private Connection closed() throws Exception {
		// This is a connection of its own, so closing it leaves the shared one open.
		Connection Closed = TestRepository.connect();
		Closed.close();
		return Closed;
	}

	// the repository connection, where Before runs before each prepared statement's execute()
	private Connection beforeEachExecute(Callable<Object> Before) {
		// Every call is forwarded to the shared connection; only the statements returned by
		// prepareStatement come back wrapped.
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(Conn, Call, Args) -> {
					Object Result = Call.invoke(conn, Args);
					if (!Call.getName().equals("prepareStatement"))
						return Result;
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class },
							(Stmt, StmtCall, StmtArgs) -> {
								// Only execute() triggers the callback, not executeUpdate or
								// executeQuery, and the callback runs before the real statement
								// does.
								if (StmtCall.getName().equals("execute"))
									Before.call();
								return StmtCall.invoke(Result, StmtArgs);
							});
				});
	}

	private String mailContent() throws Exception {
		return new String(Files.readAllBytes(Paths.get(Dir + "HealthCheck_Failed.txt")), StandardCharsets.UTF_8);
	}

	@Test
	public void ab01PassesOnlyOnABackupOfTheLastDayThatCompletedOK() throws Exception {
		Path Log = Paths.get(Dir + "xtrabackup_mysql_database.log");
		// With no backup log in the directory, the check fails.
		assertEquals(1, ab01.ab01(MailSetting, "ab01-test", conn, Dir, "ON", "n"));

		Files.write(Log, "[00] Backup created in directory\n[00] completed OK!\n".getBytes());
		assertEquals(0, ab01.ab01(MailSetting, "ab01-test", conn, Dir, "ON", "n"));

		// Moving the file time back a week, 604800000 ms, makes the same passing log too old, and
		// the failure detail quotes the log.
		Log.toFile().setLastModified(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
		assertEquals(1, ab01.ab01(MailSetting, "ab01-test", conn, Dir, "ON", "n"));
		assertTrue(mailContent().contains("[00] completed OK!"));

		// A completed line followed by an error line still fails.
		Files.write(Log, "[00] completed OK!\n[01] error: backup failed\n".getBytes());
		assertEquals(1, ab01.ab01(MailSetting, "ab01-test", conn, Dir, "ON", "n"));
	}

	@Test
	public void ae01FailsOnAnErrorLineAndRotatesTheLog() throws Exception {
		// Rows from earlier runs are removed so the counts below see only this test's two runs.
		conn.createStatement().execute("DELETE FROM ae01 WHERE host_name = 'ae01-test'");
		Path ErrorLog = Paths.get(Dir + "ae01-test.err");
		Files.write(ErrorLog, "[Note] mariadbd: ready for connections.\n".getBytes());
		assertEquals(0, ae01.ae01(conn, "ae01-test", Dir, Dir, "ON", 5, "on", "OFF", "on", "n"));

		Files.write(ErrorLog, "[Note] mariadbd: ready for connections.\n[ERROR] Table 'x' is marked as crashed\n".getBytes());
		assertEquals(1, ae01.ae01(conn, "ae01-test", Dir, Dir, "ON", 5, "on", "OFF", "on", "n"));
		assertTrue(mailContent().contains("[ERROR] Table 'x' is marked as crashed"));
		// After a failure, the error log is emptied and exactly one copy with a suffix after .err.
		// is left beside it.
		assertEquals(0, ErrorLog.toFile().length());
		assertEquals(1, new File(Dir).listFiles((D, Name) -> Name.startsWith("ae01-test.err.")).length);

		assertEquals(2, TestRepository.count(conn, "SELECT COUNT(*) FROM ae01 WHERE host_name = 'ae01-test'"));
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM ae01 WHERE host_name = 'ae01-test' AND result = 'Failed'"));

		Files.delete(ErrorLog);
		// A deleted error log makes the check fail rather than pass.
		assertEquals(1, ae01.ae01(conn, "ae01-test", Dir, Dir, "ON", 5, "on", "OFF", "on", "n"));
		// a log that cannot be read is no log without errors
		assertEquals(1, FileDirHandler.ParseLog(ErrorLog.toString(), "n"));
	}

	@Test
	public void as04FailsWhenItsResultsCannotBeStored() throws Exception {
		assertEquals(0, as04.as04(MailSetting, "as04-test", conn, 101, Dir, "OFF", "OFF", "on", "n"));
		// With the connection closed, the result cannot be stored, and the check fails at the same
		// threshold it passed just before.
		assertEquals(1, as04.as04(MailSetting, "as04-test", closed(), 101, Dir, "OFF", "OFF", "on", "n"));
		// a mount point whose result is not stored does not stop the check of the others
		int[] Executed = { 0 };
		Connection FirstFails = beforeEachExecute(() -> {
			if (Executed[0]++ == 0)
				throw new SQLException("Lost connection");
			return null;
		});
		// The failure detail still names a drive even though the first store failed.
		assertEquals(1, as04.as04(MailSetting, "as04-test", FirstFails, 0, Dir, "ON", "OFF", "on", "n"));
		assertTrue(mailContent().contains("Drive : "));
	}

	@Test
	public void pc01MeasuresABusyCpu() throws Exception {
		long Until = System.currentTimeMillis() + 3000;
		// One spinning thread per processor keeps the CPUs busy for three seconds, so usage is
		// expected to rise above the threshold of 50.
		for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
			new Thread(() -> { while (System.currentTimeMillis() < Until) { } }).start();
		assertEquals(1, pc01.pc01("pc01-test", 50, conn, Dir, "OFF", 5, "OFF", "OFF", "n"));
	}

	@Test
	public void hr03KeepsThePasswordOutOfItsScriptAndFailsWhenItsResultIsNotStored() throws Exception {
		ArrayList<String> DBSetting = ReadSystemConfig.ReadDBSetting(TestRepository.ConfigFile, "n");
		assertEquals(0, hr03.hr03("hr03-test", DBSetting, MailSetting, 300, conn, Dir, "OFF", "OFF", "on", "n"));
		// The script hr03 leaves under the install directory must not contain the seventh
		// connection setting.
		String Script = new String(Files.readAllBytes(Paths.get("/opt/dba_script/Java/scripts/show_slave_status.sh")), StandardCharsets.UTF_8);
		assertFalse(Script.contains(DBSetting.get(6)));
		assertEquals(1, hr03.hr03("hr03-test", DBSetting, MailSetting, 300, closed(), Dir, "OFF", "OFF", "on", "n"));
	}

	@Test
	public void an01FailsAtTheThreshold() throws Exception {
		conn.createStatement().execute("DELETE FROM an01 WHERE host_name = 'an01-test'");
		// A threshold of 100 passes and a threshold of 0 fails; both runs store a row with a
		// connection count above zero.
		assertEquals(0, an01.an01(MailSetting, "an01-test", 100, conn, "OFF", "on", "n"));
		assertEquals(1, an01.an01(MailSetting, "an01-test", 0, conn, "OFF", "on", "n"));
		assertEquals(2, TestRepository.count(conn, "SELECT COUNT(*) FROM an01 WHERE host_name = 'an01-test' AND connections > 0"));
	}

	@Test
	public void an02FailsWhenTheVipDoesNotAnswer() throws Exception {
		String Config = Dir + "monitor_mysql.conf";
		// The installed config is copied so that changing its vip touches only this test's copy.
		Files.copy(Paths.get(TestRepository.ConfigFile), Paths.get(Config));
		TestRepository.setConfig(Config, "vip", "127.0.0.1");
		assertEquals(0, an02.an02(MailSetting, "an02-test", Config, "n"));
		TestRepository.setConfig(Config, "vip", "127.0.0.2");
		assertEquals(1, an02.an02(MailSetting, "an02-test", Config, "n"));
	}

	@Test
	public void sd01StoresEachAuditRecordOnce() throws Exception {
		conn.createStatement().execute("DELETE FROM sd01 WHERE host_name = 'sd01-test'");
		Path AuditLog = Paths.get(Dir + "server_audit.log");
		Files.write(AuditLog, ("20261210 15:40:00,vm,root,localhost,12,34,QUERY,test,'SELECT 1, 2',0\n"
				+ "20261210 15:40:01,vm,dbmonitor,127.0.0.1,13,0,FAILED_CONNECT,,,1045\n").getBytes());

		// After two runs on the same log, the log is empty and each record is stored once.
		sd01.sd01("sd01-test", conn, Dir, "OFF", "on", "n");
		sd01.sd01("sd01-test", conn, Dir, "OFF", "on", "n");

		assertEquals(0, AuditLog.toFile().length());
		assertEquals(2, TestRepository.count(conn, "SELECT COUNT(*) FROM sd01 WHERE host_name = 'sd01-test'"));
		// The quoted object keeps its comma and quotes, and the timestamp 20261210 15:40:00 is
		// stored as 2026-12-10 15:40:00.
		assertEquals(1, TestRepository.count(conn, "SELECT COUNT(*) FROM sd01 WHERE host_name = 'sd01-test' "
				+ "AND object = '''SELECT 1, 2''' AND audit_time = '2026-12-10 15:40:00' AND return_code = 0"));

		// a record the server writes while the others are stored, or is writing at the start, stays for the next run
		String Later = "20261210 15:40:02,vm,root,localhost,12,35,QUERY,test,'SELECT 3',0\n";
		Files.write(AuditLog, "20261210 15:40:01,vm,root,localhost,12,34,QUERY,test,'SELECT 2',0\n20261210 15:40:02,vm,root,localhost,12,35,QUERY,test,".getBytes());
		// The callback appends the rest of the unfinished last line before each execute, so that
		// record is completed only while the run is storing.
		Connection Writing = beforeEachExecute(() -> Files.write(AuditLog, "'SELECT 3',0\n".getBytes(), StandardOpenOption.APPEND));
		sd01.sd01("sd01-test", Writing, Dir, "OFF", "on", "n");
		assertEquals(Later, new String(Files.readAllBytes(AuditLog), StandardCharsets.UTF_8));
		// Only the record that was complete at the start, SELECT 2, is added, and the log keeps
		// the finished later record in full.
		assertEquals(3, TestRepository.count(conn, "SELECT COUNT(*) FROM sd01 WHERE host_name = 'sd01-test'"));
	}
}
