/*
 * Static helpers that report facts about the local machine and the current time: OS type, host
 * name, CPU count, whether an address is local, and timestamps in three formats. The Debug flag
 * only controls console echoing, and the three timestamp methods ignore it.
 */
package BridaTro.MySQL.shared;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OSproperty {

	// "Windows" on any Windows version, the OS name elsewhere (e.g. "Linux")
	public static String ShowOStype(String Debug) {
		String OSname = System.getProperty("os.name");
		// Any name starting with "Windows", such as "Windows 10", becomes plain "Windows", the
		// value other code compares against.
		if (OSname.startsWith("Windows"))
			OSname = "Windows";
		if (Debug.equals("y"))
			System.out.println("OS type: " + OSname);
		return OSname;
	}

	// the name this machine gives itself, the same as MySQL's @@hostname
	public static String GetHostName(String Debug) throws UnknownHostException {
		String HostName = InetAddress.getLocalHost().getHostName();
		if (Debug.equals("y"))
			System.out.println("Host name: " + HostName);
		return HostName;
	}

	/**
	 * Year down to minute as twelve digits with no separators. A new formatter is built per call,
	 * so no SimpleDateFormat state is shared between threads.
	 */
	public static String GenYYYYMMDDHHMM(String Debug) {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
	}

	/**
	 * Same minute precision with dashes, a space and a colon. The checks put this form after
	 * "Time:" in ticket mail bodies.
	 */
	public static String GenYYYYMMDDHHMM2(String Debug) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * Year and month only, so every call within a calendar month returns the same string. ae01
	 * uses it to name the monthly error-log archive.
	 */
	public static String GenYYYYMM(String Debug) {
		return new SimpleDateFormat("yyyyMM").format(new Date());
	}

	public static Integer GetCPUcount(String Debug) {
		Integer CPUcount = Runtime.getRuntime().availableProcessors();
		if (Debug.equals("y"))
			System.out.println("CPU count: " + CPUcount);
		return CPUcount;
	}

	// true when the address belongs to one of this machine's network interfaces
	public static Boolean isThisMyIpAddress(String IPaddress, String Debug)
			throws UnknownHostException, SocketException {
		InetAddress Address = InetAddress.getByName(IPaddress);
		// Wildcard and loopback addresses count as local without asking the interfaces. Any other
		// address is local only if some interface is bound to it. getByName also accepts host
		// names and resolves them.
		Boolean IsMine = Address.isAnyLocalAddress() || Address.isLoopbackAddress()
				|| NetworkInterface.getByInetAddress(Address) != null;
		if (Debug.equals("y"))
			System.out.println("IP address " + IPaddress + " is local: " + IsMine);
		return IsMine;
	}

}
