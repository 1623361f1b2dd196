/*
 * A long-running agent that schedules the check and collect_stats operations and listens on a
 * localhost port for a stop command. start reads the port and intervals from the config and
 * returns if anything already answers on that port. Otherwise it binds a server socket and
 * schedules both rounds, each of which launches a separate JVM. Its accept loop ends when a client
 * sends the line "stop", which stop sends after reading the port from the fixed config path for
 * the OS.
 */
package BridaTro.MySQL.shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TransInfraAgent {

	// runs check and collect_stats on their intervals until stop_agent tells it to stop
	public static void start(String ConfigFile, String Debug)
			throws IOException, ParserConfigurationException, SAXException {
		ArrayList<String> EnvSetting = ReadSystemConfig.ReadEnvSetting(ConfigFile, Debug);
		ArrayList<String> PerfAdvisorSetting = ReadSystemConfig.ReadPerfAdvisorSetting(ConfigFile, Debug);
		// EnvSetting index 5 is the port and index 6 the check interval; PerfAdvisorSetting index
		// 8 is the collect interval. All are in minutes except the port, and a non-numeric value
		// throws before anything starts.
		Integer ServicePort = Integer.parseInt(EnvSetting.get(5));
		Integer CheckIntervalMinutes = Integer.parseInt(EnvSetting.get(6));
		Integer CollectIntervalMinutes = Integer.parseInt(PerfAdvisorSetting.get(8));

		// Any listener on the port, agent or not, makes start return without starting.
		Socket RunningAgent = ConnectAgent(ServicePort, Debug);
		if (RunningAgent != null) {
			RunningAgent.close();
			System.out.println("Agent is already running on port " + ServicePort + ".");
			return;
		}

		ServerSocket Service = new ServerSocket(ServicePort, 1, InetAddress.getByName("127.0.0.1"));
		System.out.println("Agent started on port " + ServicePort + ": check every " + CheckIntervalMinutes
				+ " minutes, collect_stats every " + CollectIntervalMinutes + " minutes.");

		ScheduledExecutorService Schedule = Executors.newSingleThreadScheduledExecutor();
		// Both schedules start at once (delay 0) and share one thread. RunRound only launches a
		// process and returns, so a long round does not hold up the other schedule.
		Schedule.scheduleAtFixedRate(() -> RunRound("check", Debug), 0, CheckIntervalMinutes, TimeUnit.MINUTES);
		Schedule.scheduleAtFixedRate(() -> RunRound("collect_stats", Debug), 0, CollectIntervalMinutes,
				TimeUnit.MINUTES);

		String Command = "";
		while (!Command.equals("stop")) {
			Socket Client = Service.accept();
			BufferedReader input = new BufferedReader(new InputStreamReader(Client.getInputStream()));
			// String.valueOf turns the null from a client that closes without sending into "null",
			// so such a client does not end the loop. Any text other than "stop" is ignored.
			Command = String.valueOf(input.readLine()).trim();
			Client.close();
		}
		// shutdownNow cancels future rounds, but processes already launched keep running.
		Schedule.shutdownNow();
		Service.close();
		System.out.println("Agent stopped.");
	}

	public static void stop() throws IOException, ParserConfigurationException, SAXException {
		String ConfigFile;
		// stop takes no parameter, so it reaches only an agent whose port matches the one in this
		// fixed config file.
		if (OSproperty.ShowOStype("n").equals("Windows"))
			ConfigFile = "D:\\DBA\\Java\\conf\\monitor_mysql.conf";
		else
			ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
		ArrayList<String> EnvSetting = ReadSystemConfig.ReadEnvSetting(ConfigFile, "n");
		Integer ServicePort = Integer.parseInt(EnvSetting.get(5));

		Socket RunningAgent = ConnectAgent(ServicePort, "n");
		if (RunningAgent == null) {
			System.out.println("No agent is running on port " + ServicePort + ".");
			return;
		}
		// The trailing newline completes the readLine in the agent's accept loop.
		RunningAgent.getOutputStream().write("stop\n".getBytes());
		RunningAgent.close();
		System.out.println("Agent on port " + ServicePort + " was told to stop.");
	}

	// each round is a process of its own with this one's JVM options, as the operations keep static state and may exit
	private static void RunRound(String Operation, String Debug) {
		// Reuses this JVM's java binary, input arguments and class path to run RunAgent with the
		// operation name. The whole command is one string that RunExternalProgram.Run splits on
		// whitespace.
		String Command = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java "
				+ String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()) + " -cp "
				+ System.getProperty("java.class.path") + " BridaTro.MySQL.RunAgent " + Operation;
		System.out.println(OSproperty.GenYYYYMMDDHHMM2(Debug) + " Agent starts " + Operation + ".");
		if (Debug.equals("y"))
			System.out.println(Command);
		try {
			RunExternalProgram.Run("", Command);
		} catch (IOException exc) {
			System.out.println("Agent could not start " + Operation + ": " + exc.getMessage());
		}
	}

	// the port probe of hr07: a socket to the agent, or null when nothing answers
	private static Socket ConnectAgent(Integer ServicePort, String Debug) {
		Socket Srvc = new Socket();
		try {
			// The connect waits at most 5000 ms. On failure the socket is closed and null
			// returned, so callers only need to test for null.
			Srvc.connect(new InetSocketAddress("127.0.0.1", ServicePort), 5000);
			return Srvc;
		} catch (IOException exc) {
			if (Debug.equals("y"))
				System.out.println("Port " + ServicePort + " is close.");
			try { Srvc.close(); } catch (IOException e) { }
			return null;
		}
	}

}
