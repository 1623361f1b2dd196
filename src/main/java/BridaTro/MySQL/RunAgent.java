/*
 * Runs a MySQL monitoring agent from the command line, choosing one operation from the first
 * argument. Every operation shares the static fields below, so order matters: setconf or setenv
 * must run first to fill the paths, settings and database connection that the later method reads.
 * The check operation reads the switches, thresholds and environment values by position from
 * ReadSystemConfig lists. It runs each enabled check, adds its failure count to a running total,
 * builds an HTML summary table and mails it by outcome. Other operations collect statistics,
 * produce an advisory or slow-query report, install resource files from the JAR, create the
 * repository with grants, or start and stop the transfer agent.
 */
package BridaTro.MySQL;

import BridaTro.MySQL.advisor.ArchiveAdvisoryReport;
import BridaTro.MySQL.advisor.GenReportSlowQuery;
import BridaTro.MySQL.advisor.GetGlobalStatusValue;
import BridaTro.MySQL.advisor.GetMySQLversion;
import BridaTro.MySQL.advisor.GetVariableValue;
import BridaTro.MySQL.advisor.MemoryUsedByMaxConnection;
import BridaTro.MySQL.advisor.SelectTimeRange;
import BridaTro.MySQL.check.ab01;
import BridaTro.MySQL.check.ae01;
import BridaTro.MySQL.check.an01;
import BridaTro.MySQL.check.an02;
import BridaTro.MySQL.check.as01;
import BridaTro.MySQL.check.as02;
import BridaTro.MySQL.check.as04;
import BridaTro.MySQL.check.hr02;
import BridaTro.MySQL.check.hr03;
import BridaTro.MySQL.check.hr04;
import BridaTro.MySQL.check.hr05;
import BridaTro.MySQL.check.hr06;
import BridaTro.MySQL.check.hr07;
import BridaTro.MySQL.check.hr08;
import BridaTro.MySQL.check.hr09;
import BridaTro.MySQL.check.hr10;
import BridaTro.MySQL.check.hr11;
import BridaTro.MySQL.check.hr12;
import BridaTro.MySQL.check.hr13;
import BridaTro.MySQL.check.hr14;
import BridaTro.MySQL.check.hr15;
import BridaTro.MySQL.check.ij02;
import BridaTro.MySQL.check.pc01;
import BridaTro.MySQL.check.pc02;
import BridaTro.MySQL.check.pi05;
import BridaTro.MySQL.check.pl00;
import BridaTro.MySQL.check.pl01;
import BridaTro.MySQL.check.pl02;
import BridaTro.MySQL.check.pm01;
import BridaTro.MySQL.check.pm03;
import BridaTro.MySQL.check.pq04;
import BridaTro.MySQL.check.pq05;
import BridaTro.MySQL.check.rg01;
import BridaTro.MySQL.check.sd01;
import BridaTro.MySQL.shared.FileDirHandler;
import BridaTro.MySQL.shared.OSproperty;
import BridaTro.MySQL.shared.PurgeData;
import BridaTro.MySQL.shared.ReadSystemConfig;
import BridaTro.MySQL.shared.SendMail;
import BridaTro.MySQL.shared.TransInfraAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Holds all state in static fields, so a single run of main shares them across setconf and
 * whichever operation method follows it.
 */
public class RunAgent {

	/**
	 * Running sum of failure counts that check adds each executed check's result to; it decides
	 * whether the alert or the confirmation mail is sent.
	 */
	static Integer TotalErrCount = 0;
	static Integer ErrCount_ae01;
	static Integer ErrCount_pc01;
	static Integer ErrCount_pc02;
	/**
	 * Starting at 1 matters because check only runs its customized block when this is at most 0.
	 * If the as01 switch is off, or as02 returned -2, this keeps the 1 and that whole block is
	 * skipped.
	 */
	static Integer ErrCount_as01 = 1; // temporarily set to 1 for initialization
	static Integer ErrCount_as02;
	static Integer ErrCount_as04;
	static Integer ErrCount_hr02;
	static Integer ErrCount_hr03;
	static Integer ErrCount_pq04;
	static Integer ErrCount_pq05;
	static Integer ErrCount_pm01;
	static Integer ErrCount_pm02;
	static Integer ErrCount_pm03;
	static Integer ErrCount_pl01;
	static Integer ErrCount_an01;
	static Integer ErrCount_an02;
	static Integer ErrCount_ij02;

	/**
	 * Filled only by check, parsed from the Threshold list by fixed index, then passed to the
	 * matching check method.
	 */
	static Integer Threshold_pc01;
	static Integer Threshold_pc02;
	static Integer Threshold_as04;
	static Integer Threshold_hr03;
	static Integer Threshold_pq04_Count;
	static Integer Threshold_pq04_Seconds;
	static Integer Threshold_pq05_Count;
	static Integer Threshold_pq05_Seconds;
	static Integer Threshold_pm01;
	static Integer Threshold_pm03;
	static Integer Threshold_pl01;
	static Integer Threshold_an01;
	static Integer Threshold_hr08;
	static Integer Threshold_hr12;
	static Integer Threshold_hr13;
	static Integer Threshold_hr14;
	static Integer Threshold_hr15;
	static Double Threshold_hr11;

	static Integer ErrCount_ab01;

	static Integer ErrCount_hr04;
	static Integer ErrCount_hr05;
	static Integer ErrCount_hr06;
	static Integer ErrCount_hr07;
	static Integer ErrCount_hr08;
	static Integer ErrCount_hr09;
	static Integer ErrCount_hr10;
	static Integer ErrCount_hr11;
	static Integer ErrCount_hr12;
	static Integer ErrCount_hr13;
	static Integer ErrCount_hr14;
	static Integer ErrCount_hr15;

	/**
	 * Each switch is compared with "on" through equals, so the match is case-sensitive: "ON" or
	 * "On" leaves the item disabled.
	 */
	static String Switch_ab01;
	static String Switch_ae01;
	static String Switch_as01;
	static String Switch_pc01;
	static String Switch_pc02;
	static String Switch_as04;
	static String Switch_ij02;
	static String Switch_hr02;
	static String Switch_hr03;
	static String Switch_pq04;
	static String Switch_pq05;
	static String Switch_pm01;
	static String Switch_pm02;
	static String Switch_pm03;
	static String Switch_sd01;
	static String Switch_an01;
	static String Switch_an02;

	static String Switch_pi05;
	static String Switch_pl01;
	static String Switch_pl02;
	static String Switch_pl00;

	static String Switch_qrpt;
	static String Switch_hr04;
	static String Switch_hr05;
	static String Switch_hr06;
	static String Switch_hr07;
	static String Switch_hr08;
	static String Switch_hr09;
	static String Switch_hr10;
	static String Switch_hr11;
	static String Switch_hr12;
	static String Switch_hr13;
	static String Switch_hr14;
	static String Switch_hr15;

	/**
	 * SendAlert and SendConfirm come from MailSetting indexes 0 and 1 and are upper-cased before
	 * comparison, so "on", "On" and "ON" all enable mail.
	 */
	static String SendAlert;
	static String SendConfirm;
	static String MailSubject;
	/**
	 * Starts empty and is rebuilt by check from the summary heading onward. Each executed check
	 * appends one table row to it.
	 */
	static String MailContent = "";
	static String ServiceName = "";
	static String ConfigFile;
	static String BaseDir;
	static String WorkDir;
	static String LogDir;
	static String ConfDir;
	static String Debug;

	/**
	 * Lists returned by ReadSystemConfig and read by fixed positions, so their element order must
	 * match the indexes used in check, collect_stats, advise_perform and create_repository.
	 */
	static ArrayList<String> DBSetting;
	static ArrayList<String> MailSetting;
	static ArrayList<String> Threshold;
	static ArrayList<String> CheckItemSwitch;
	static ArrayList<String> EnvSetting;
	static ArrayList<String> CollectStatsSwitch;

	static String OStype;
	static String Operation;
	static String ErrorLogDir;
	static String RotateErrorLog;
	static String MailReset;
	static String MailAttachMaxLines;
	static String HostName;
	static String ServicePort;
	static String CheckIntervalMinutes;
	static String SaveCheckResult;

	/**
	 * MySQL is the monitor-role connection opened by setconf and passed to nearly every check.
	 * MySQLAdmin is opened only in create_repository. MySQLvip is opened only when the an02 switch
	 * is on.
	 */
	static Connection MySQL;
	static Connection MySQLAdmin;
	static Connection MySQLvip;
	static Integer MaxTraceLines;
	/**
	 * Result of as01 taken in setconf; 0 is treated as "server up" and is the only value that lets
	 * setconf open the MySQL connection.
	 */
	static Integer MySQLDown;
	static Integer SlowLogMaxLines;

	/**
	 * File name handed to SendMail together with LogDir on every mail send.
	 */
	static String FailedLogName = "HealthCheck_Failed.txt";
	static String ReportStartTime;
	static String ReportEndTime;
	static String StatsRetentionDays;
	static String SlowQueryReport;
	static String CollectIntervalMinutes;
	/**
	 * Initialised to "" so the equals calls in main and check still have a non-null value when
	 * setconf never connects and never reads read_only.
	 */
	static String ReadOnlyDB = "";
	/**
	 * Holds the WSREP_LOCAL_STATE_COMMENT status read in setconf and is passed unchanged to each
	 * Galera check, hr04 to hr15.
	 */
	static String WritableGaleraNode = "";
	static String MySQLverFull;

	/**
	 * Dispatches on args[0]. Each operation has a "_debug" twin that differs only in setting Debug
	 * to "y", which the helpers use to print extra output. With no argument, args[0] throws
	 * ArrayIndexOutOfBoundsException before any switch case runs.
	 */
	public static void main(String[] args) throws Exception {

		// Trimmed, so " check " selects the same case as "check". Case is not folded, so "CHECK"
		// falls to the default message.
		Operation = args[0].trim();

		switch (Operation) {
		case "check":
			Debug = "n";
			RunAgent.setconf();
			RunAgent.check();
			break;
		case "check_debug":
			Debug = "y";
			RunAgent.setconf();
			RunAgent.check();
			break;
		case "collect_stats":
			Debug = "n";
			RunAgent.setconf();
			// setconf has already read read_only by this point; "ON" ends the process with exit
			// code 0, so collect_stats never needs its own read-only test.
			if (ReadOnlyDB.equals("ON")) {
				System.out.println("Cannot run advisor on a read-only server.");
				System.exit(0);
			}
			RunAgent.collect_stats();
			break;
		case "collect_stats_debug":
			Debug = "y";
			RunAgent.setconf();
			if (ReadOnlyDB.equals("ON")) {
				System.out.println("Cannot collect statistics on a read-only server.");
				System.exit(0);
			}
			RunAgent.collect_stats();
			break;
		case "advise_perform":
			Debug = "n";
			RunAgent.setconf();
			if (ReadOnlyDB.equals("ON")) {
				System.out.println("Cannot run performance advisor on a read-only server.");
				System.exit(0);
			}
			RunAgent.advise_perform();
			break;
		case "advise_perform_debug":
			Debug = "y";
			RunAgent.setconf();
			if (ReadOnlyDB.equals("ON")) {
				System.out.println("Cannot run performance advisor on a read-only server.");
				System.exit(0);
			}
			RunAgent.advise_perform();
			break;
		// install and create_repository use setenv rather than setconf, so they only set paths and
		// never read the config file or open the monitor connection.
		case "install":
			Debug = "n";
			RunAgent.setenv();
			RunAgent.install();
			break;
		case "install_debug":
			Debug = "y";
			RunAgent.setenv();
			RunAgent.install();
			break;
		case "create_repository":
			Debug = "n";
			RunAgent.setenv();
			RunAgent.create_repository();
			break;
		case "create_repository_debug":
			Debug = "y";
			RunAgent.setenv();
			RunAgent.create_repository();
			break;
		case "start_agent":
			Debug = "n";
			RunAgent.setconf();
			RunAgent.start_agent();
			break;
		case "start_agent_debug":
			Debug = "y";
			RunAgent.setconf();
			RunAgent.start_agent();
			break;
		case "stop_agent":
			Debug = "n";
			RunAgent.setconf();
			RunAgent.stop_agent();
			break;
		case "stop_agent_debug":
			Debug = "y";
			RunAgent.setconf();
			RunAgent.stop_agent();
			break;
		case "send_topsql_report":
			Debug = "n";
			RunAgent.setconf();
			RunAgent.send_topsql_report();
			break;
		case "send_topsql_report_debug":
			Debug = "y";
			RunAgent.setconf();
			RunAgent.send_topsql_report();
			break;
		// Unknown operations print usage text and return normally, so the process exits with
		// status 0.
		default:
			System.out.println(
					"Error: valid values are \"check\", \"install\", \"advise_perform\", \"start_agent\", \"collect_stats\".");
			System.out.println(
					"Error: valid values for debugging are \"check_debug\", \"install_debug\", \"advise_perform_debug\", \"start_agent_debug\", \"collect_stats\".");
			break;
		}

	}

	/**
	 * Sets only OS-dependent paths. Unlike setconf it also sets ConfDir, and it reads no
	 * configuration, which lets install run before any configuration file exists. BaseDir is
	 * assigned only on the non-Windows branch.
	 */
	public static void setenv() throws Exception {
		OStype = OSproperty.ShowOStype(Debug);

		// The OS type string is compared exactly with "Windows"; any other value takes the /opt
		// paths.
		if (OStype.equals("Windows")) {
			ConfigFile = "D:\\DBA\\Java\\conf\\monitor_mysql.conf";
			WorkDir = "D:\\DBA";
			LogDir = "D:\\DBA\\Java\\log\\";
			ConfDir = "D:\\DBA\\Java\\conf\\";

		} else {
			ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
			WorkDir = "/opt/dba_script";
			LogDir = "/opt/dba_script/Java/log/";
			ConfDir = "/opt/dba_script/Java/conf/";
			BaseDir = "/opt";
		}
	}

	/**
	 * Fills the paths, reads the DB and mail settings, then decides whether to connect. A DRBD
	 * "Secondary" node runs only as02 and exits. Otherwise the monitor connection is opened only
	 * when as01 reported 0, after which read_only and the Galera state are cached for later use.
	 */
	public static void setconf() throws Exception {
		OStype = OSproperty.ShowOStype(Debug);

		if (OStype.equals("Windows")) {
			ConfigFile = "D:\\DBA\\Java\\conf\\monitor_mysql.conf";
			WorkDir = "D:\\DBA";
			LogDir = "D:\\DBA\\Java\\log\\";
		} else {
			ConfigFile = "/opt/dba_script/Java/conf/monitor_mysql.conf";
			WorkDir = "/opt/dba_script";
			LogDir = "/opt/dba_script/Java/log/";
			BaseDir = "/opt";
		}

		// DBSetting and MailSetting are read here for every operation that goes through setconf;
		// check and later methods reuse them without re-reading.
		DBSetting = ReadSystemConfig.ReadDBSetting(ConfigFile, Debug);
		MailSetting = ReadSystemConfig.ReadMailSetting(ConfigFile, Debug);

		String DRBDrole;
		// The DRBD role is fetched before anything else so a secondary node can stop before any
		// database connection is attempted.
		DRBDrole = as01.checkDRBD(Debug);

		// Stored as MySQLDown; when it is non-zero MySQL stays null and ReadOnlyDB stays "", so
		// the read-only guards in main let the operation through.
		MySQLDown = as01.as01(MailSetting, Debug);

		// a DRBD secondary node only gets the DRBD status check
		if (DRBDrole.equals("Secondary")) {
			System.out.println("Checking DRBD status.");
			// At this point MySQL, HostName and SaveCheckResult are still null and ReadOnlyDB is
			// still "", because none of them has been assigned yet on this path. The process then
			// exits with status 0.
			as02.as02(MailSetting, MySQL, HostName, ReadOnlyDB, SaveCheckResult, Debug);
			System.exit(0);
		} else if (MySQLDown == 0) {
			// Connects with the "Monitor" role from the config file.
			MySQL = ReadSystemConfig.ConnectMySQLDB(ConfigFile, "Monitor", Debug);
			// the connection's error is printed already
			if (MySQL == null)
				System.exit(1);
			// Cached once here and compared with "ON" in main, check and collect_stats-driven
			// callers.
			ReadOnlyDB = GetVariableValue.GetValue(MySQL, "read_only", Debug);
			WritableGaleraNode = GetGlobalStatusValue.GetValue(MySQL, "WSREP_LOCAL_STATE_COMMENT", Debug);
		}

	}

	/**
	 * Runs the health check. It loads every setting, runs the enabled checks in a fixed order, and
	 * appends a Passed or Failed row per executed check. It then sends an alert or confirmation
	 * mail depending on the total, and finally purges old repository data on a writable server.
	 * Critical checks come first, and the customized ones run only while MySQL is up and the node
	 * is not a DRBD secondary.
	 */
	public static void check() throws Exception {

		HostName = OSproperty.GetHostName(Debug);
		// Clears the previous mail content file in LogDir before this run builds a new one.
		SendMail.PurgeMailContentFile(LogDir, Debug);

		SendAlert = MailSetting.get(0);
		SendConfirm = MailSetting.get(1);

		// Positions 0 to 28 are mapped one-to-one to switches. Index 16 (Switch_qrpt) is read here
		// but only acted on in send_topsql_report. A shorter list throws
		// IndexOutOfBoundsException.
		CheckItemSwitch = ReadSystemConfig.ReadCheckItem(ConfigFile, Debug);

		Switch_as01 = CheckItemSwitch.get(0);
		Switch_pc01 = CheckItemSwitch.get(1);
		Switch_pc02 = CheckItemSwitch.get(2);
		Switch_as04 = CheckItemSwitch.get(3);
		Switch_ae01 = CheckItemSwitch.get(4);
		Switch_hr02 = CheckItemSwitch.get(5);
		Switch_hr03 = CheckItemSwitch.get(6);
		Switch_pq04 = CheckItemSwitch.get(7);
		Switch_pq05 = CheckItemSwitch.get(8);
		Switch_ab01 = CheckItemSwitch.get(9);
		Switch_pm01 = CheckItemSwitch.get(10);
		Switch_pm03 = CheckItemSwitch.get(11);
		Switch_sd01 = CheckItemSwitch.get(12);
		Switch_an01 = CheckItemSwitch.get(13);
		Switch_an02 = CheckItemSwitch.get(14);
		Switch_ij02 = CheckItemSwitch.get(15);
		Switch_qrpt = CheckItemSwitch.get(16);
		Switch_hr04 = CheckItemSwitch.get(17);
		Switch_hr05 = CheckItemSwitch.get(18);
		Switch_hr06 = CheckItemSwitch.get(19);
		Switch_hr07 = CheckItemSwitch.get(20);
		Switch_hr08 = CheckItemSwitch.get(21);
		Switch_hr09 = CheckItemSwitch.get(22);
		Switch_hr10 = CheckItemSwitch.get(23);
		Switch_hr11 = CheckItemSwitch.get(24);
		Switch_hr12 = CheckItemSwitch.get(25);
		Switch_hr13 = CheckItemSwitch.get(26);
		Switch_hr14 = CheckItemSwitch.get(27);
		Switch_hr15 = CheckItemSwitch.get(28);

		// Positions 0 to 16 must all hold numbers. Integer.parseInt throws NumberFormatException
		// on anything else and ends the run before any check executes.
		Threshold = ReadSystemConfig.ReadThreshold(ConfigFile, Debug);

		Threshold_pc01 = Integer.parseInt(Threshold.get(0));
		Threshold_pc02 = Integer.parseInt(Threshold.get(1));
		Threshold_as04 = Integer.parseInt(Threshold.get(2));
		Threshold_hr03 = Integer.parseInt(Threshold.get(3));
		Threshold_pq04_Count = Integer.parseInt(Threshold.get(4));
		Threshold_pq04_Seconds = Integer.parseInt(Threshold.get(5));
		Threshold_pq05_Count = Integer.parseInt(Threshold.get(6));
		Threshold_pq05_Seconds = Integer.parseInt(Threshold.get(7));
		Threshold_pm01 = Integer.parseInt(Threshold.get(8));
		Threshold_pm03 = Integer.parseInt(Threshold.get(9));
		Threshold_an01 = Integer.parseInt(Threshold.get(10));
		// Index 11 is parsed as a Double, so a fractional value such as 0.25 is accepted here,
		// while every other threshold must be a whole number.
		Threshold_hr11 = Double.parseDouble(Threshold.get(11));
		Threshold_hr08 = Integer.parseInt(Threshold.get(12));
		Threshold_hr12 = Integer.parseInt(Threshold.get(13));
		Threshold_hr13 = Integer.parseInt(Threshold.get(14));
		Threshold_hr14 = Integer.parseInt(Threshold.get(15));
		Threshold_hr15 = Integer.parseInt(Threshold.get(16));

		// Positions 0 to 7 hold the error-log directory, rotation flag, slow-log line limit, mail
		// reset, attachment line limit, service port, check interval and the save-result flag.
		EnvSetting = ReadSystemConfig.ReadEnvSetting(ConfigFile, Debug);

		ErrorLogDir = EnvSetting.get(0);
		RotateErrorLog = EnvSetting.get(1);
		SlowLogMaxLines = Integer.parseInt(EnvSetting.get(2));
		MailReset = EnvSetting.get(3);
		MailAttachMaxLines = EnvSetting.get(4);
		// The same attachment line limit is kept both as text and as the integer passed to checks
		// as their trace-line cap.
		MaxTraceLines = Integer.parseInt(MailAttachMaxLines);
		ServicePort = EnvSetting.get(5);
		CheckIntervalMinutes = EnvSetting.get(6);
		SaveCheckResult = EnvSetting.get(7);

		System.out.println("****************************************************************************");
		System.out.println("***********************   MySQL Health Check  ******************************");
		System.out.println("****************************************************************************");

		// The mail body is HTML. Failed rows use red #FF0000 text and Passed rows use 336600;
		// every row has the same two-cell layout, check label then status.
		MailContent = "<p><font face=\"arial\" size=\"+1\" color=\"336600\">"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "MySQL Health Check Summary</font></p>";

		MailContent = MailContent + "<table width=\"30%\" cellspacing=\"0\" border=\"1\" bordercolor=\"3390\">"
				+ "<tr align=\"center\" bgcolor=\"336600\"><td><font color=\"#FFFFFF\" face=\"arial\"><b>Check Item</b></font></td><td><font color=\"#FFFFFF\" face=\"arial\"><b>Status</b></td></font>"
				+ "</tr>";
		
		// run only if not a readonly and real db is not down
		if (!ReadOnlyDB.equals("ON") && MySQLDown==0)  {        	
			// rg01 contributes no table row and nothing to TotalErrCount.
			rg01.rg01(HostName,  MySQL, ReadOnlyDB, SaveCheckResult, Debug);        	
		}

		// always need to run as02()
		ErrCount_as02 = as02.as02(MailSetting, MySQL, HostName, ReadOnlyDB, SaveCheckResult, Debug);
		// Only a positive count adds to the total. Only -1 is excluded from the Passed row below,
		// so a return of -2 still appends "DRBD Service Passed".
		if (ErrCount_as02 > 0) {
			MailContent = MailContent
					+ "<tr><td><font face=\"arial\">DRBD Service</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";

			TotalErrCount += ErrCount_as02;
		} else if (ErrCount_as02 != -1) { // -1=DRBD check is turned off, -2=node is secondary, either scenario we don't want to print anything
			MailContent = MailContent
					+ "<tr><td><font face=\"arial\">DRBD Service</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\" >Passed</font></td></tr>";
		}

		// critical checks
		if (Switch_ae01.equals("on") && MySQLDown == 0) {

			// Needs a live connection, hence the MySQLDown test. ErrorLogDir and RotateErrorLog
			// from EnvSetting go only to this check.
			ErrCount_ae01 = ae01.ae01(MySQL, HostName, ErrorLogDir, LogDir, SendAlert, MaxTraceLines, RotateErrorLog,
					ReadOnlyDB, SaveCheckResult, Debug);
			if (ErrCount_ae01 > 0)
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">Error log check</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
			else
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">Error log check</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
			// The count is added even when the row says Passed, so a value of 0 leaves the total
			// unchanged.
			TotalErrCount += ErrCount_ae01;

		}

		// Re-runs as01 instead of reusing MySQLDown, so the service state is sampled again at
		// check time.
		if (Switch_as01.equals("on") && ErrCount_as02 != -2) { // -2 = DRBD node is secondary

			// The value stored here also gates the customized block. A result of 1 or more skips
			// every check from ab01 to hr15 and their rows.
			ErrCount_as01 = as01.as01(MailSetting, Debug);
			if (ErrCount_as01 > 0)
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">MySQL Service</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
			else
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">MySQL Service</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\" >Passed</font></td></tr>";

			TotalErrCount += ErrCount_as01;

		}

		// Threshold_as04 from index 2 is the only threshold this check receives.
		if (Switch_as04.equals("on") && MySQLDown == 0) {

			ErrCount_as04 = as04.as04(MailSetting, HostName, MySQL, Threshold_as04, LogDir, SendAlert, ReadOnlyDB,
					SaveCheckResult, Debug);
			if (ErrCount_as04 > 0)
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">Disk Space Usage</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
			else
				MailContent = MailContent
						+ "<tr><td><font face=\"arial\">Disk Space Usage</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

			TotalErrCount += ErrCount_as04;

		}

		// customized checks
		// do not run if mysql service is down or if node is secondary on DRBD

		if (ErrCount_as01 <= 0 && ErrCount_as02 != -2) {

			// Every check in this block runs only when ErrCount_as01 is 0 or below and as02 did
			// not return -2. Each check follows the same pattern: run if its switch is "on",
			// append one row, then add its count to the total.
			if (Switch_ab01.equals("on")) {

				ErrCount_ab01 = ab01.ab01(MailSetting, HostName, MySQL, LogDir, SendAlert, Debug);
				if (ErrCount_ab01 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Backup of Past 1 Day</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Backup of Past 1 Day</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\" >Passed</font></td></tr>";
				TotalErrCount += ErrCount_ab01;

			}

			if (Switch_pc01.equals("on")) {

				// Thresholds and MaxTraceLines are handed over as parsed integers; Threshold_pc01
				// comes from index 0 of the threshold list.
				ErrCount_pc01 = pc01.pc01(HostName, Threshold_pc01, MySQL, LogDir, SendAlert, MaxTraceLines,
						ReadOnlyDB, SaveCheckResult, Debug);
				if (ErrCount_pc01 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">CPU check</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">CPU check</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\" >Passed</font></td></tr>";

				TotalErrCount += ErrCount_pc01;

			}

			if (Switch_pc02.equals("on")) {

				ErrCount_pc02 = pc02.pc02(HostName, Threshold_pc02, MySQL, LogDir, SendAlert, MaxTraceLines,
						ReadOnlyDB, SaveCheckResult, Debug);
				if (ErrCount_pc02 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Load average check</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Load average check</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\" >Passed</font></td></tr>";

				TotalErrCount += ErrCount_pc02;

			}

			if (Switch_hr02.equals("on")) {

				ErrCount_hr02 = hr02.hr02(MailSetting, HostName, MySQL, LogDir, SendAlert, ReadOnlyDB, SaveCheckResult,
						Debug);
				if (ErrCount_hr02 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Replication Status</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Replication Status</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_hr02;

			}

			if (Switch_hr03.equals("on")) {

				// Also receives DBSetting, which the other replication check, hr02, does not.
				ErrCount_hr03 = hr03.hr03(HostName, DBSetting, MailSetting, Threshold_hr03, MySQL, LogDir, SendAlert,
						ReadOnlyDB, SaveCheckResult, Debug);
				if (ErrCount_hr03 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Replication Latency</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Replication Latency</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_hr03;

			}

			if (Switch_ij02.equals("on")) {

				// Receives ConfigFile rather than a threshold, so it reads any extra settings it
				// needs on its own.
				ErrCount_ij02 = ij02.ij02(MailSetting, HostName, MySQL, LogDir, SendAlert, ConfigFile, Debug);
				if (ErrCount_ij02 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Jobs enabled on nodes with VIP</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Jobs enabled on nodes with VIP</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_ij02;

			}

			if (Switch_pq04.equals("on")) {

				// Takes a count threshold and a seconds threshold as separate values, from
				// threshold indexes 4 and 5; pq05 below uses indexes 6 and 7 the same way.
				ErrCount_pq04 = pq04.pq04(Threshold_pq04_Count, Threshold_pq04_Seconds, HostName, MySQL, LogDir,
						SendAlert, MaxTraceLines, ReadOnlyDB, SaveCheckResult, Debug);
				if (ErrCount_pq04 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Long Running Operations</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Long Running Operations</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_pq04;

			}

			if (Switch_pq05.equals("on")) {

				ErrCount_pq05 = pq05.pq05(Threshold_pq05_Count, Threshold_pq05_Seconds, HostName, MySQL, LogDir,
						SendAlert, MaxTraceLines, ReadOnlyDB, SaveCheckResult, Debug);
				if (ErrCount_pq05 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Blocked Sessions</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Blocked Sessions</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_pq05;
			}

			if (Switch_pm01.equals("on")) {

				ErrCount_pm01 = pm01.pm01(HostName, Threshold_pm01, LogDir, MySQL, SendAlert, MaxTraceLines, ReadOnlyDB,
						SaveCheckResult, Debug);
				if (ErrCount_pm01 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Memory Free MB</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Memory Free MB</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_pm01;

			}

			if (Switch_pm03.equals("on")) {

				ErrCount_pm03 = pm03.pm03(HostName, Threshold_pm03, MySQL, LogDir, SendAlert, MaxTraceLines, ReadOnlyDB,
						SaveCheckResult, Debug);
				if (ErrCount_pm03 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Swap Usage (Page-In/Second)</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Swap Usage (Page-In/Second)</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_pm03;
			}

			if (Switch_an01.equals("on")) {

				ErrCount_an01 = an01.an01(MailSetting, HostName, Threshold_an01, MySQL, ReadOnlyDB, SaveCheckResult,
						Debug);
				if (ErrCount_an01 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Maximum network connection limit</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Maximum network connection limit</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_an01;
			}

			if (Switch_an02.equals("on")) {
				MySQLvip = ReadSystemConfig.ConnectMySQLDB(ConfigFile, "Vip", Debug);

				// Receives ConfigFile, MailSetting, HostName and Debug only.
				ErrCount_an02 = an02.an02(MailSetting, HostName, ConfigFile, Debug);
				if (ErrCount_an02 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Database connection using VIP</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Database connection using VIP</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";

				TotalErrCount += ErrCount_an02;
			}

			if (Switch_sd01.equals("on")) {

				// sd01 is skipped on a read-only server and adds no row or count either way.
				if (!ReadOnlyDB.equals("ON")) {
					// run only if it's rw server
					sd01.sd01(HostName, MySQL, ErrorLogDir, ReadOnlyDB, SaveCheckResult, Debug);
				}

			}

			if (Switch_hr04.equals("on")) {
				// Each Galera check from hr04 to hr15 receives WritableGaleraNode, the cached
				// WSREP_LOCAL_STATE_COMMENT value.
				ErrCount_hr04 = hr04.hr04(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Debug);
				if (ErrCount_hr04 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication ready status</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication ready status</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr04;
			}

			if (Switch_hr05.equals("on")) {
				ErrCount_hr05 = hr05.hr05(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Debug);
				if (ErrCount_hr05 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera server join status</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera server join status</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr05;
			}

			if (Switch_hr06.equals("on")) {
				ErrCount_hr06 = hr06.hr06(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Debug);
				if (ErrCount_hr06 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication synchronization status</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication synchronization status</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr06;
			}

			if (Switch_hr07.equals("on")) {
				ErrCount_hr07 = hr07.hr07(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, DBSetting, Debug);
				if (ErrCount_hr07 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster UUID comparision</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster UUID comparision</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr07;
			}

			if (Switch_hr08.equals("on")) {
				// hr08, hr11 to hr15 each receive their own threshold; hr14 and hr15 also receive
				// MaxTraceLines.
				ErrCount_hr08 = hr08.hr08(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr08, Debug);
				if (ErrCount_hr08 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster total nodes check</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster total nodes check</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr08;
			}

			if (Switch_hr09.equals("on")) {
				ErrCount_hr09 = hr09.hr09(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, DBSetting, Debug);
				if (ErrCount_hr09 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster CONF ID comparision</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera cluster CONF ID comparision</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr09;
			}

			if (Switch_hr10.equals("on")) {
				ErrCount_hr10 = hr10.hr10(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Debug);
				if (ErrCount_hr10 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera server role and quorum status</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera server role and quorum status</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr10;
			}

			if (Switch_hr11.equals("on")) {
				// Receives the Double threshold parsed from index 11, unlike the integer
				// thresholds used elsewhere.
				ErrCount_hr11 = hr11.hr11(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr11, Debug);
				if (ErrCount_hr11 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication pause ratio</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication pause ratio</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr11;
			}

			if (Switch_hr12.equals("on")) {
				ErrCount_hr12 = hr12.hr12(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr12, Debug);
				if (ErrCount_hr12 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication slave lag</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera replication slave lag</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr12;
			}

			if (Switch_hr13.equals("on")) {
				ErrCount_hr13 = hr13.hr13(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr13, Debug);
				if (ErrCount_hr13 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera send-queue caused by peers or network</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera send-queue caused by peers or network</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr13;
			}

			if (Switch_hr14.equals("on")) {
				ErrCount_hr14 = hr14.hr14(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr14, MaxTraceLines, Debug);
				if (ErrCount_hr14 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera received-queue caused by local resource limit</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera received-queue caused by local resource limit</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr14;
			}

			if (Switch_hr15.equals("on")) {
				ErrCount_hr15 = hr15.hr15(MailSetting, HostName, MySQL, LogDir, SendAlert, WritableGaleraNode,
						SaveCheckResult, Threshold_hr15, MaxTraceLines, Debug);
				if (ErrCount_hr15 > 0)
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera hang detection by counting running threads.</font></td><td align=\"center\"><font face=\"arial\" color=\"#FF0000\">Failed</font></td></tr>";
				else
					MailContent = MailContent
							+ "<tr><td><font face=\"arial\">Galera hang detection by counting running threads.</font></td><td align=\"center\"><font face=\"arial\" color=\"336600\">Passed</font></td></tr>";
				TotalErrCount += ErrCount_hr15;
			}

		} // if MySQL service is running

		// Printed only in debug mode and before the mail decision, so it shows the exact total
		// that the branch below tests.
		if (Debug.equals("y"))
			System.out.println("Total failed check count: " + TotalErrCount);

		// Closes the table opened before the first row; it is appended whether or not any row was
		// added.
		MailContent = MailContent + "</table>";

		// An alert goes out only when the total is above 0 and alerting is on. Example: two failed
		// checks with counts 1 and 1 give 2, which sends the "Alert:" subject. A total of 0 can
		// only send the "Notice:" mail, and a total below 0 takes neither branch.
		if (TotalErrCount > 0 && SendAlert.toUpperCase().equals("ON")) {

			MailSubject = "Alert: MySQL health check failed on " + HostName + ".";
			// run SendMail if config alert is on
			SendMail.SendMail(MailSetting, MailSubject, MailContent, LogDir, FailedLogName, Debug);

		} else if (TotalErrCount == 0 && SendConfirm.toUpperCase().equals("ON")) { // send confirmation when all checks passed
			// Uses the same MailContent as the alert, so the confirmation carries the full Passed
			// table.
			MailSubject = "Notice: MySQL health check passed on " + HostName + ".";
			SendMail.SendMail(MailSetting, MailSubject, MailContent, LogDir, FailedLogName, Debug);
		}

		System.out.println("****************************************************************************");

		// purge data from all tables on repository
		CollectStatsSwitch = ReadSystemConfig.ReadPerfAdvisorSetting(ConfigFile, Debug);

		// Local variable shadowing the static field of the same name. Index 6 of the advisor
		// settings holds the retention value passed to the purge.
		String StatsRetentionDays = CollectStatsSwitch.get(6);

		// only if it's read-write server
		if (!ReadOnlyDB.equals("ON")) {
			// Purging is skipped on a read-only server, matching the read-only refusal that main
			// applies to collect_stats and advise_perform.
			PurgeData.DeleteOldData(HostName, StatsRetentionDays, MySQL, SaveCheckResult, Debug);
		}

	}

	/**
	 * Collects statistics by running each enabled collector against the monitor connection and
	 * then purging old data. main has already exited on a read-only server, so no read-only test
	 * is needed here. CollectIntervalMinutes is loaded but not used in this method.
	 */
	public static void collect_stats() throws Exception {
		HostName = OSproperty.GetHostName(Debug);
		SendMail.PurgeMailContentFile(LogDir, Debug);

		SendAlert = MailSetting.get(0);
		SendConfirm = MailSetting.get(1);

		CollectStatsSwitch = ReadSystemConfig.ReadPerfAdvisorSetting(ConfigFile, Debug);

		// Advisor-setting indexes 0 to 3 are the collector switches, 6 the retention and 8 the
		// interval; advise_perform reads indexes 4, 5 and 7 from the same list.
		Switch_pi05 = CollectStatsSwitch.get(0);
		Switch_pl01 = CollectStatsSwitch.get(1);
		Switch_pl02 = CollectStatsSwitch.get(2);
		Switch_pl00 = CollectStatsSwitch.get(3);

		StatsRetentionDays = CollectStatsSwitch.get(6);
		CollectIntervalMinutes = CollectStatsSwitch.get(8);

		EnvSetting = ReadSystemConfig.ReadEnvSetting(ConfigFile, Debug);
		// Index 4 of EnvSetting is the same attachment line limit that check parses into
		// MaxTraceLines.
		MaxTraceLines = Integer.parseInt(EnvSetting.get(4));
		SaveCheckResult = EnvSetting.get(7);

		if (Switch_pi05.equals("on")) {
			pi05.pi05(HostName, MySQL, LogDir, SendAlert, MaxTraceLines, ReadOnlyDB, SaveCheckResult, Debug);
		}

		if (Switch_pl01.equals("on")) {
			pl01.pl01(HostName, MySQL, LogDir, SendAlert, MaxTraceLines, ReadOnlyDB, SaveCheckResult, Debug);
		}

		// pl00 runs before pl02 although its switch sits at the later list index; the calls run in
		// code order, not index order.
		if (Switch_pl00.equals("on")) {
			pl00.pl00(MySQL, ReadOnlyDB, SaveCheckResult, Debug);
		}

		if (Switch_pl02.equals("on")) {
			pl02.pl02(MySQL, ReadOnlyDB, SaveCheckResult, Debug);
		}

		// Runs even if every collector switch is off, so old data is still removed on each
		// collect_stats run.
		PurgeData.DeleteOldData(HostName, StatsRetentionDays, MySQL, SaveCheckResult, Debug);

	}

	/**
	 * Installs resource files by copying them out of the JAR into WorkDir/Java/conf and
	 * WorkDir/Java/scripts, after creating the subdirectories. With "/" as the separator on Linux,
	 * the first destination is /opt/dba_script/Java/conf/monitor_mysql.conf, the same path setconf
	 * later reads as ConfigFile.
	 */
	public static void install() throws Exception {
		// The separator comes from FileDirHandler and is used for every destination path built
		// below.
		String DirSlash = FileDirHandler.GetDirSlash(Debug);
		FileDirHandler.CreateSubWorkDir(WorkDir, Debug);

		if (Debug.equals("y")) {
			System.out.println("Generating default configuration file monitor_mysql.conf.");
		}

		// Resource paths inside the JAR always use "/" regardless of OS.
		String srcFile = "BridaTro/MySQL/config/monitor_mysql.conf";
		String destFile = WorkDir + DirSlash + "Java" + DirSlash + "conf" + DirSlash + "monitor_mysql" + ".conf";
		// The two configuration files and the SQL script are copied without an existence check,
		// unlike the backup script and backup config below.
		FileDirHandler.CopyFileFromJAR(srcFile, destFile, Debug);

		srcFile = "BridaTro/MySQL/config/monitor_mysql_galera.conf";
		destFile = WorkDir + DirSlash + "Java" + DirSlash + "conf" + DirSlash + "monitor_mysql_galera" + ".conf";
		FileDirHandler.CopyFileFromJAR(srcFile, destFile, Debug);

		if (Debug.equals("y")) {
			System.out.println("Generating table creation script step2_create_tables.sql");
		}

		String srcScript = "BridaTro/MySQL/scripts/step2_create_tables.sql";
		String destScript = WorkDir + DirSlash + "Java" + DirSlash + "scripts" + DirSlash + "step2_create_tables.sql";

		FileDirHandler.CopyFileFromJAR(srcScript, destScript, Debug);

		// copy xtrabackup script
		if (Debug.equals("y")) {
			System.out.println("Generating backup script xtrabackup_mysql_database.sh");
		}

		String srcBackupScript = "BridaTro/MySQL/scripts/xtrabackup_mysql_database.sh";
		String destBackupScript = WorkDir + DirSlash + "Java" + DirSlash + "scripts" + DirSlash
				+ "xtrabackup_mysql_database.sh";

		// If the backup script already exists, the copy goes to a ".new" sibling instead. Example:
		// an existing xtrabackup_mysql_database.sh leads to xtrabackup_mysql_database.sh.new being
		// written and the existing file left untouched.
		Boolean backupFileExists = FileDirHandler.DirOrFileExists(destBackupScript, Debug);
		if (backupFileExists) {
			System.out.println("Backup script " + destBackupScript + " already exists.");
			destBackupScript = destBackupScript + ".new";
		}
		FileDirHandler.CopyFileFromJAR(srcBackupScript, destBackupScript, Debug);

		// xtrabackup config file
		if (Debug.equals("y")) {
			System.out.println("Generating backup script xtrabackup_mysql_database.conf");
		}

		String srcBackupConf = "BridaTro/MySQL/config/xtrabackup_mysql_database.conf";
		String destBackupConf = WorkDir + DirSlash + "Java" + DirSlash + "conf" + DirSlash
				+ "xtrabackup_mysql_database.conf";

		// Same rule as the backup script: an existing config leads to a ".new" copy beside it.
		Boolean backupConfExists = FileDirHandler.DirOrFileExists(destBackupConf, Debug);
		if (backupConfExists) {
			System.out.println("Backup config file " + destBackupConf + " already exists.");
			destBackupConf = destBackupConf + ".new";
		}

		FileDirHandler.CopyFileFromJAR(srcBackupConf, destBackupConf, Debug);

		// support_mysql script

		if (Debug.equals("y")) {
			System.out.println("Generating shell script support_mysql.sh.");
		}

		srcFile = "BridaTro/MySQL/scripts/support_mysql.sh";
		// This script lands directly in WorkDir/Java, not in its scripts subdirectory.
		destFile = WorkDir + DirSlash + "Java" + DirSlash + "support_mysql.sh";
		FileDirHandler.CopyFileFromJAR(srcFile, destFile, Debug);
		// Converts the copied shell script's line endings after the copy, so the conversion always
		// applies to the file just written.
		FileDirHandler.Dos2Unix(destFile, Debug);

	}

	// hides a password in text that is printed
	private static String maskSecret(String text, String secret) {
		// A null or empty secret returns the text as is.
		if (secret == null || secret.isEmpty())
			return text;
		// Replaces every occurrence of the secret. Example: text "... IDENTIFIED BY 'abc'" with
		// secret "abc" becomes "... IDENTIFIED BY '****'".
		return text.replace(secret, "****");
	}

	/**
	 * Creates the repository. It writes a one-line shell script that feeds step2_create_tables.sql
	 * to the mysql client as the admin user, makes the script executable and runs it, then issues
	 * grants to the monitor user over the admin connection and flushes privileges. The paths are
	 * fixed under /opt/dba_script whatever setenv chose for the OS.
	 */
	public static void create_repository() throws Exception {
		System.out.println("Connecting to target database using Admin role..");
		// The process exits with status 1 when the Admin-role connection is null, before any file
		// is written or command run.
		MySQLAdmin = ReadSystemConfig.ConnectMySQLDB(ConfigFile, "Admin", Debug);
		if (MySQLAdmin == null)
			System.exit(1);

		// Read here because setenv, which precedes this method, does not load DBSetting. Indexes 5
		// and 6 are the monitor user and password; 7 and 8 are the admin user and password.
		DBSetting = ReadSystemConfig.ReadDBSetting(ConfigFile, Debug);
		String MonitorUser = DBSetting.get(5);
		String MonitorPassword = DBSetting.get(6);
		String AdminUser = DBSetting.get(7);
		String AdminPassword = DBSetting.get(8);

		// The full version string picks between the two grant forms further down.
		MySQLverFull = GetMySQLversion.GetVersion("full", Debug);

		String command;

		// A blank or whitespace-only admin password gives a command with --password='' and no
		// password text in it. Any other password leaves the command with only --user, so the
		// password text is absent from the script in both cases.
		if (AdminPassword.trim().length() <= 0) {
			command = "mysql --user=" + AdminUser + " --password=''" + " < /opt/dba_script/Java/scripts/"
					+ "step2_create_tables.sql";
		} else {
			// the password goes to mysql in its environment, not in the script or on the command line
			command = "mysql --user=" + AdminUser + " < /opt/dba_script/Java/scripts/" + "step2_create_tables.sql";
		}

		// Debug output is passed through maskSecret so any occurrence of the admin password is
		// shown as ****.
		if (Debug.equals("y"))
			System.out.println(maskSecret(command, AdminPassword));

		String scriptName = "/opt/dba_script/Java/scripts/create_tables.sh";
		// The command is written to create_tables.sh, which is run next; the script therefore
		// holds only the mysql invocation and its input redirect.
		FileDirHandler.WriteFileInputString(scriptName, command);

		if (Debug.equals("y"))
			System.out.println("External script's content is " + maskSecret(command, AdminPassword));

		// waitFor blocks until chmod finishes, so the script is executable before ProcessBuilder
		// starts it below.
		Runtime.getRuntime().exec("chmod +x " + scriptName).waitFor();
		if (Debug.equals("y"))
			System.out.println("Running external script " + scriptName);

		ProcessBuilder Script = new ProcessBuilder(scriptName);
		// MYSQL_PWD is set in the child's environment on both branches; with an empty password the
		// value is empty.
		Script.environment().put("MYSQL_PWD", AdminPassword);
		Process extPrc = Script.start();

		// read external script's standard output and print it.
		BufferedReader input = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
		String line;

		// Echoes the script's standard output line by line and returns when that stream ends;
		// standard error is not read here.
		while ((line = input.readLine()) != null) {
			System.out.println(line);
		}

		// grant privileges to monitor user
		String SQLcmdGrant1 = "GRANT USAGE ON *.* TO " + MonitorUser + "@'%' IDENTIFIED BY '" + MonitorPassword + "'";
		// Six GRANT statements and a FLUSH follow, each executed as soon as it is built. A failing
		// statement throws out of the method, so the statements after it do not run.
		System.out.println("Granting privileges to " + MonitorUser + "..");
		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant1, MonitorPassword));

		// The statement text is built by concatenation and prepared with no parameters, so execute
		// runs it as written.
		PreparedStatement preparedDDLStmt3 = MySQLAdmin.prepareStatement(SQLcmdGrant1);
		preparedDDLStmt3.execute();

		String SQLcmdGrant2 = "GRANT ALL ON db_support.* TO " + MonitorUser + "@'%' IDENTIFIED BY '" + MonitorPassword
				+ "'";

		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant2, MonitorPassword));

		PreparedStatement preparedDDLStmt4 = MySQLAdmin.prepareStatement(SQLcmdGrant2);
		preparedDDLStmt4.execute();

		String SQLcmdGrant3 = "GRANT ALL ON db_support.* TO " + MonitorUser + "@'localhost' IDENTIFIED BY '"
				+ MonitorPassword + "'";

		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant3, MonitorPassword));

		PreparedStatement preparedDDLStmt5 = MySQLAdmin.prepareStatement(SQLcmdGrant3);
		preparedDDLStmt5.execute();

		String SQLcmdGrant4 = "";
		// A version string containing "Distrib 5.0." selects the grant without EVENT. Example: a
		// string with "Distrib 5.0.95" takes the first form, while one with "Distrib 5.7.40" takes
		// the form that includes EVENT.
		if (MySQLverFull.contains("Distrib 5.0.")) {
			// EVENT privilege is not granted on 5.0
			SQLcmdGrant4 = "GRANT SELECT, PROCESS, SHOW DATABASES, FILE, RELOAD, REPLICATION CLIENT ON *.* TO "
					+ MonitorUser + "@'%' IDENTIFIED BY '" + MonitorPassword + "'";
		} else {
			SQLcmdGrant4 = "GRANT SELECT, PROCESS, EVENT, SHOW DATABASES, FILE, RELOAD, REPLICATION CLIENT ON *.* TO "
					+ MonitorUser + "@'%' IDENTIFIED BY '" + MonitorPassword + "'";
		}

		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant4, MonitorPassword));

		PreparedStatement preparedDDLStmt6 = MySQLAdmin.prepareStatement(SQLcmdGrant4);
		preparedDDLStmt6.execute();

		// grant usage to local monitor user
		String SQLcmdGrant5 = "GRANT USAGE ON *.* TO " + MonitorUser + "@'localhost' IDENTIFIED BY '" + MonitorPassword
				+ "'";
		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant5, MonitorPassword));

		// Together with the grants above, the monitor user gets the same privileges for both the
		// '%' and 'localhost' hosts.
		PreparedStatement preparedDDLStmt7 = MySQLAdmin.prepareStatement(SQLcmdGrant5);
		preparedDDLStmt7.execute();

		String SQLcmdGrant6 = "";
		if (MySQLverFull.contains("Distrib 5.0.")) {
			// EVENT privilege is not granted on 5.0
			SQLcmdGrant6 = "GRANT SELECT, PROCESS, SHOW DATABASES, FILE, RELOAD, REPLICATION CLIENT ON *.* TO "
					+ MonitorUser + "@'localhost' IDENTIFIED BY '" + MonitorPassword + "'";
		} else {
			SQLcmdGrant6 = "GRANT SELECT, PROCESS, EVENT, SHOW DATABASES, FILE, RELOAD, REPLICATION CLIENT ON *.* TO "
					+ MonitorUser + "@'localhost' IDENTIFIED BY '" + MonitorPassword + "'";
		}

		if (Debug.equals("y"))
			System.out.println(maskSecret(SQLcmdGrant6, MonitorPassword));

		PreparedStatement preparedDDLStmt8 = MySQLAdmin.prepareStatement(SQLcmdGrant6);
		preparedDDLStmt8.execute();

		// FLUSH PRIVILEGES
		String SQLcmdGrant7 = "FLUSH PRIVILEGES";
		if (Debug.equals("y"))
			System.out.println(SQLcmdGrant7);

		// Runs last, after all six GRANT statements have executed.
		PreparedStatement preparedDDLStmt9 = MySQLAdmin.prepareStatement(SQLcmdGrant7);
		preparedDDLStmt9.execute();

	}

	// start_agent thread
	public static void start_agent() throws Exception {
		// Passes only the config path and debug flag; setconf has already run, so a down server or
		// a DRBD secondary never reaches this call.
		TransInfraAgent.start(ConfigFile, Debug);
	}

	// stop_agent thread
	public static void stop_agent() throws Exception {
		// Takes no arguments.
		TransInfraAgent.stop();
	}

	/**
	 * Generates the performance advisory. It reads the report window from the advisor settings and
	 * makes one batch number. It then archives the previous report, writes memory advice and finds
	 * the highest-load time in the window, all under that batch number.
	 */
	public static void advise_perform() throws Exception {
		HostName = OSproperty.GetHostName(Debug);

		CollectStatsSwitch = ReadSystemConfig.ReadPerfAdvisorSetting(ConfigFile, Debug);

		// Indexes 4 and 5 give the report's start and end times as stored text, passed on
		// unchanged to GetHighestLoadTime.
		ReportStartTime = CollectStatsSwitch.get(4);
		ReportEndTime = CollectStatsSwitch.get(5);

		SlowQueryReport = CollectStatsSwitch.get(7);

		// One batch number, derived from the current time as YYYYMMDDHHMM, is shared by both
		// generators below so their output belongs to the same report.
		String ReportBatchNo = OSproperty.GenYYYYMMDDHHMM(Debug);

		if (Debug.equals("y")) {
			System.out.println("Generating performance advisory, report number: " + ReportBatchNo);
		}

		// Archiving runs first so the previous report is moved before the new rows are written.
		ArchiveAdvisoryReport.MoveReport(HostName, MySQL, Debug);// move advisor_report to archive
		MemoryUsedByMaxConnection.GenAdvice(HostName, ReportBatchNo, MySQL, Debug);
		// Receives MailSetting and DBSetting as well as the window, which only this generator
		// gets.
		SelectTimeRange.GetHighestLoadTime(MailSetting, DBSetting, HostName, ReportBatchNo, ReportStartTime,
				ReportEndTime, MySQL, Debug);

	}

	/**
	 * Sends the slow-query report when the qrpt switch, check-item index 16, is "on"; otherwise it
	 * prints a notice in debug mode and does nothing else.
	 */
	public static void send_topsql_report() throws Exception {
		CheckItemSwitch = ReadSystemConfig.ReadCheckItem(ConfigFile, Debug);
		Switch_qrpt = CheckItemSwitch.get(16);
		EnvSetting = ReadSystemConfig.ReadEnvSetting(ConfigFile, Debug);
		// Index 2 of EnvSetting is the slow-log line limit; a non-numeric value throws
		// NumberFormatException before the switch is tested.
		SlowLogMaxLines = Integer.parseInt(EnvSetting.get(2));

		if (Switch_qrpt.equals("on"))
			GenReportSlowQuery.DumpReport(MailSetting, MySQL, SlowLogMaxLines, Debug);
		else if (Debug.equals("y"))
			System.out.println(
					"Slow query report has been turned off from monitor_mysql.conf, report will not be generated.");

	}

}
