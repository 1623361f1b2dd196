/*
 * Starts the agent on its own thread with the installed config and waits up to 90 seconds for its
 * first an01 row for this host. It then stops the agent and expects the thread to end within 10
 * seconds.
 */
package BridaTro.MySQL.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import BridaTro.MySQL.TestRepository;

public class TransInfraAgentTest {

	@Test
	public void agentRunsItsFirstRoundAndStops() throws Exception {
		Connection conn = TestRepository.connect();
		String HostName = OSproperty.GetHostName("n");
		// Port 0 lets the system choose a free port, which is written into the installed config as
		// service_port and then released so the agent can bind it.
		ServerSocket FreePort = new ServerSocket(0);
		TestRepository.setConfig(TestRepository.ConfigFile, "service_port", String.valueOf(FreePort.getLocalPort()));
		FreePort.close();
		conn.createStatement().execute("DELETE FROM an01 WHERE host_name = '" + HostName + "'");

		Thread Agent = new Thread(() -> {
			try {
				TransInfraAgent.start(TestRepository.ConfigFile, "n");
			} catch (Exception exc) {
				throw new RuntimeException(exc);
			}
		});
		Agent.start();

		// the first check round stores its an01 row
		long Deadline = System.currentTimeMillis() + 90000;
		while (TestRepository.count(conn, "SELECT COUNT(*) FROM an01 WHERE host_name = '" + HostName + "'") == 0
				&& System.currentTimeMillis() < Deadline)
			Thread.sleep(1000);
		assertTrue(TestRepository.count(conn, "SELECT COUNT(*) FROM an01 WHERE host_name = '" + HostName + "'") > 0);

		TransInfraAgent.stop();
		Agent.join(10000);
		assertFalse(Agent.isAlive());
		// Waits for every child process of this JVM to exit before the test ends.
		ProcessHandle.current().descendants().forEach(Round -> Round.onExit().join());
	}
}
