package BridaTro.MySQL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BridaTro.MySQL.shared.ReadSystemConfig;

public class InstallTest {

	@Test
	public void installAndCreateRepositoryLetTheMonitorUserWrite() throws Exception {
		RunAgent.main(new String[] { "install" });
		// Each installed file must exist and be non-empty. File.length() gives 0 for a missing
		// file, so one check covers both cases, and the file name serves as the failure message.
		for (String Installed : new String[] { "conf/monitor_mysql.conf", "conf/monitor_mysql_galera.conf",
				"conf/xtrabackup_mysql_database.conf", "scripts/step2_create_tables.sql",
				"scripts/xtrabackup_mysql_database.sh", "support_mysql.sh" })
			assertTrue(new File("/opt/dba_script/Java/" + Installed).length() > 0, Installed);

		RunAgent.main(new String[] { "create_repository" });

		// The sixth and seventh values of the installed config's connection settings are the
		// login; a one-row insert through it shows that the repository lets that login write.
		ArrayList<String> DBSetting = ReadSystemConfig.ReadDBSetting(TestRepository.ConfigFile, "n");
		Connection Monitor = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/db_support",
				DBSetting.get(5), DBSetting.get(6));
		assertEquals(1, Monitor.createStatement()
				.executeUpdate("INSERT INTO db_support.pc01 (host_name, collect_time, cpu_usage_perc) VALUES ('install-test', NOW(), 1)"));
		// The row is removed again so that repeated runs leave no test rows in pc01.
		Monitor.createStatement().execute("DELETE FROM db_support.pc01 WHERE host_name = 'install-test'");
	}

	// RunAgent indexes each list up to these lengths; an empty element would shift them
	@Test
	public void everyReaderReadsTheShippedConfigs() throws Exception {
		for (String Name : new String[] { "monitor_mysql.conf", "monitor_mysql_galera.conf" }) {
			URL Config = getClass().getClassLoader().getResource("BridaTro/MySQL/config/" + Name);
			String File = new File(Config.toURI()).getPath();
			assertEquals(9, ReadSystemConfig.ReadDBSetting(File, "n").size(), Name);
			assertEquals(11, ReadSystemConfig.ReadMailSetting(File, "n").size(), Name);
			assertEquals(29, ReadSystemConfig.ReadCheckItem(File, "n").size(), Name);
			assertEquals(17, ReadSystemConfig.ReadThreshold(File, "n").size(), Name);
			assertEquals(8, ReadSystemConfig.ReadEnvSetting(File, "n").size(), Name);
			assertEquals(9, ReadSystemConfig.ReadPerfAdvisorSetting(File, "n").size(), Name);
			assertEquals(7, ReadSystemConfig.ReadBackupSetting(File, "n").size(), Name);
		}
	}

	// a connection block without a vip, as on a host that has none
	@Test
	public void theDBSettingReaderSkipsAMissingElement(@TempDir Path Dir) throws Exception {
		Path Config = Dir.resolve("monitor_mysql.conf");
		Files.write(Config, "<config><connection><ip>127.0.0.1</ip><port>3306</port></connection></config>".getBytes());
		assertEquals(2, ReadSystemConfig.ReadDBSetting(Config.toString(), "n").size());
	}
}
