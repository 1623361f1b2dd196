package BridaTro.MySQL;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

// Test helper: the repository as install and create_repository leave it, and the installed config.
public class TestRepository {

	public static final String ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
	private static boolean Installed = false;

	public static synchronized Connection connect() throws Exception {
		if (!Installed) {
			RunAgent.main(new String[] { "install" });
			RunAgent.main(new String[] { "create_repository" });
			Installed = true;
		}
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/db_support", "root", "");
	}

	// runs an operation as a user starts it, in a process of its own (some operations exit)
	public static int run(String Operation, int SmtpPort) throws Exception {
		Process Run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmail.smtp.port=" + SmtpPort,
				"-cp", System.getProperty("java.class.path"), "BridaTro.MySQL.RunAgent", Operation)
				.redirectErrorStream(true).start();
		System.out.print(IOUtils.toString(Run.getInputStream(), "UTF-8"));
		return Run.waitFor();
	}

	public static int count(Connection conn, String Query) throws SQLException {
		ResultSet Result = conn.createStatement().executeQuery(Query);
		Result.next();
		return Result.getInt(1);
	}

	// sets the first <Tag> of a config file
	public static void setConfig(String File, String Tag, String Value) throws IOException {
		Path Config = Paths.get(File);
		String Text = new String(Files.readAllBytes(Config), StandardCharsets.UTF_8);
		Text = Text.replaceFirst("<" + Tag + ">[^<]*</" + Tag + ">", "<" + Tag + ">" + Value + "</" + Tag + ">");
		Files.write(Config, Text.getBytes(StandardCharsets.UTF_8));
	}
}
