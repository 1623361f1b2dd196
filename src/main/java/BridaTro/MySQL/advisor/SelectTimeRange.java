/*
 * Picks the diagnostic window for one host's advisory run and then drives the whole advisory
 * batch. GetHighestLoadTime finds the time of the highest one-minute load average within a given
 * range in db_support.pl01 and passes it to SetAdvisoryTimeRange. SetAdvisoryTimeRange brackets
 * that moment with the nearest db_support.pl00 collections up to an hour before and after it,
 * stores the bracket through GetDiffGlobalStats.InsertStats, and then calls each advisor in a
 * fixed order with the same host, batch number and connection. A missing start collection ends the
 * process with System.exit(1) rather than an exception, while a missing end collection falls back
 * to the peak time.
 */
package BridaTro.MySQL.advisor;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// Select performance diagnostic time range
public class SelectTimeRange {

	/**
	 * StartTime and EndTime are bound straight into the query, so they must be in a form MySQL can
	 * compare with collect_time. DeBug must be non-null because equals is called on it, and only
	 * "y" turns on tracing. MailSetting and DBSetting are not read here; they are only passed on.
	 */
	public static void GetHighestLoadTime(
			ArrayList<String>MailSetting,
			ArrayList<String>DBSetting,
			String HostName,
			String BatchNo,
			String StartTime,
			String EndTime,
			Connection connTargetDB,
			String DeBug ) throws SQLException, IOException, ParserConfigurationException, SAXException, Exception {

		String SectionName = "Searching for highest average load time.";
		// Stays null if no pl01 row falls in the range for this host, because the loop below then
		// never runs, and that null is what gets passed on.
		String HighestLoadTime = null;

		if ( DeBug.equals("y")) {
			System.out.println( SectionName );
		}

		// Look for the collection time with the highest load average
		String SQLstmtSELECT  =
				"SELECT collect_time FROM db_support.pl01 \n" +
				" WHERE collect_time >= ?\n" +
				"     AND collect_time <= ? \n" +
				"     AND host_name    = ? \n" +
				"ORDER BY load_average_1 DESC, collect_time DESC \n" +
				"LIMIT 1";
		// Sorting by load_average_1 descending with LIMIT 1 returns the peak row, and collect_time
		// DESC breaks ties in favour of the latest one, e.g. 4.2 at 10:00 and 4.2 at 10:30 yield
		// 10:30.
		PreparedStatement stmtGetHighestLoadTime = connTargetDB.prepareStatement( SQLstmtSELECT );
		stmtGetHighestLoadTime.setString( 1, StartTime );
		stmtGetHighestLoadTime.setString( 2, EndTime );
		stmtGetHighestLoadTime.setString( 3, HostName );

		ResultSet rsetCollectData = stmtGetHighestLoadTime.executeQuery();
		// With LIMIT 1 this loop runs at most once, and the empty check below only catches a row
		// whose time text is empty.
		while ( rsetCollectData.next() ) {
			HighestLoadTime = rsetCollectData.getString(1);

			if ( HighestLoadTime.isEmpty() ) {
				System.out.println( "No load average information is available during " + StartTime + " and " + EndTime + "." );
				System.out.println( "Please provide other time range or check if you have scheduled statistic collection." );

				System.out.println( "Program exit..." );
				System.exit(1);

			} else {
				System.out.println( "Highest load average time found at " + HighestLoadTime );
			}
		}

		// Only the peak time is passed on, so StartTime and EndTime play no further part in the
		// window.
		SetAdvisoryTimeRange(MailSetting,
				DBSetting,
				HostName,
				BatchNo,
				HighestLoadTime,
				connTargetDB,
				DeBug );

	} // End of GetHighestLoadTime

	/**
	 * Set performance diagnostic time range
	 *
	 * To run advisory quaries, a constant time range is required.
	 * That time range need to include high load time as it represend
	 * as high versus the baseline statistics
	 **/

	public static void SetAdvisoryTimeRange(
			ArrayList<String>MailSetting,
			ArrayList<String>DBSetting,
			String HostName,
			String BatchNo,
			String HighestLoadTime,
			Connection connTargetDB,
			String DeBug ) throws SQLException, IOException, ParserConfigurationException, SAXException, Exception {

		// The counters, not the null state of the times, decide whether each bracketing query
		// found a row and so choose the exit or fallback below.
		String StatsStartTime = null;
		String StatsEndTime = null;
		Integer StartTimeCount = 0;
		Integer EndTimeCount   = 0;

		// A high load time is found
		// first set statistic start time
		String SQLstmtSELECT1  =
				"SELECT collect_time FROM db_support.pl00 \n" +
				"WHERE collect_time <= ?\n" +
				"  AND collect_time >= ADDTIME(?, '-01:00:00')\n" +
				"  AND host_name     = ? \n" +
				"ORDER BY collect_time DESC \n" +
				"LIMIT 1";
		// The window is from one hour before the peak up to the peak, both ends inclusive, and the
		// latest row wins, so a collection at the exact peak is picked. Example: peak 10:30 with
		// collections at 09:00, 10:00 and 10:20 gives 10:20, because 09:00 lies outside the hour.
		PreparedStatement stmtGetStatsStartTime = connTargetDB.prepareStatement( SQLstmtSELECT1 );
		stmtGetStatsStartTime.setString( 1, HighestLoadTime );
		stmtGetStatsStartTime.setString( 2, HighestLoadTime );
		stmtGetStatsStartTime.setString( 3, HostName );

		if ( DeBug.equals("y")) {
			System.out.println( "SQL to set statistic start time:" );
			System.out.println( SQLstmtSELECT1 );
		}

		ResultSet rsetStatsStartTime = stmtGetStatsStartTime.executeQuery();
		while ( rsetStatsStartTime.next() ) {
			StatsStartTime = rsetStatsStartTime.getString(1);

			// If no start time is available, the advisory cannot continue
			if ( StatsStartTime.isEmpty() ) {

				System.out.println( "No statistics were collected within 1 hour before " + HighestLoadTime );
				System.out.println( "Please provide other time range or check if you have scheduled statistic collection." );

				System.out.println( "Program exit..." );
				System.exit(1);

			} else {
				System.out.println( "Statistic start time selected: " + StatsStartTime );
			}

			StartTimeCount ++;

		} // End of rsetStatsStartTime.next()


		// A high load time is found
		// second set statistic end time
		String SQLstmtSELECT2  =
				"SELECT collect_time FROM db_support.pl00 \n" +
				"WHERE collect_time > ?\n" +
				"  AND collect_time <= ADDTIME(?, '01:00:00')\n" +
				"  AND host_name     = ? \n" +
				"ORDER BY collect_time ASC \n" +
				"LIMIT 1";
		// collect_time > peak is strict, so the end always comes after the start, and the earliest
		// row in the next hour wins. Example: peak 10:30 with collections at 10:30, 11:00 and
		// 11:45 gives start 10:30 and end 11:00.
		PreparedStatement stmtGetStatsEndTime = connTargetDB.prepareStatement( SQLstmtSELECT2 );
		stmtGetStatsEndTime.setString( 1, HighestLoadTime );
		stmtGetStatsEndTime.setString( 2, HighestLoadTime );
		stmtGetStatsEndTime.setString( 3, HostName );

		if ( DeBug.equals("y")) {
			System.out.println( "SQL to set statistic end time:" );
			System.out.println( SQLstmtSELECT2 );
		}

			ResultSet rsetCollectData = stmtGetStatsEndTime.executeQuery();
			while ( rsetCollectData.next() ) {
				StatsEndTime = rsetCollectData.getString(1);

				if ( StatsEndTime.isEmpty() ) {
					System.out.println( "No statistics were collected within 1 hour after " + HighestLoadTime );
					System.out.println( "Please provide other time range or check if you have scheduled statistic collection." );

					System.out.println( "Program exit..." );
					System.exit(1);

				} else {
					System.out.println( "Statistic end time selected: " + StatsEndTime );
				}

			EndTimeCount++;

			} // End of rsetCollectData.next()
			
			// if beginning is not found, if is required to generate full advisory report
			if ( StartTimeCount == 0 ) {
				// This check runs only after both queries, so the end-time query still executes
				// and prints its result even when the run is about to stop.
				System.out.println("No statistics collected before high load time.");
				System.out.println("Advisor cannot continue, program exiting..");

				System.exit(1);
			}

			// if ending time is not found, it means high load time is in latest statistic
			// assign latest statistic time for report generation
			if ( EndTimeCount == 0 ) {
				System.out.println("Setting statistic end time to high load time as a subsequent collection cannot be found.");

				// With no later collection, the window ends at the peak itself, e.g. start 10:00
				// and peak 10:30. The peak comes from pl01, so advisors that look up pl00 at
				// exactly StatsEndTime, such as TableOpenCache, may find no row there.
				StatsEndTime = HighestLoadTime;
			}

		// Store statistics for the beginning and ending statistic time
		GetDiffGlobalStats.InsertStats( 
				HostName,
				BatchNo,
				StatsStartTime,
				StatsEndTime,
				connTargetDB,
				DeBug );

		// Start to generate advisory report
		ThreadCacheSize.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		// Every advisor gets the same host and batch number, and InsertStats runs before all of
		// them. SortBufferSize, for one, reads db_support.pl00_diff rows keyed by host and batch.
		TableOpenCache.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		OpenFilesLimit.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		MaxConnections.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		SortBufferSize.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		ReadRndBufferSize.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		JoinBufferSize.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		MaxHeapTableSize.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		TmpTableSize.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		BinLogCacheSize.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		ExpireLogDays.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		LogQueriesNotUsingIndexes.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbFlushMethod.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbFilePerTable.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbThreadConcurrency.GenAdvice( HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		InnodbConcurrencyTickets.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbBufferPoolSize.GenAdvice( DBSetting, HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		BinLogFormat.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbLogFileSize.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		SyncBinlog.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		InnodbLogBufferSize.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		FileSystemOption.GenAdvice( HostName, BatchNo, StatsEndTime, connTargetDB, DeBug );
		// Besides SendReport, this is the only call that receives MailSetting.
		HAconfig.Advice( MailSetting, BatchNo, HostName,  connTargetDB, DeBug );
		WaitEventConfig.GenAdvice( HostName, BatchNo, connTargetDB, DeBug );
		InnodbBufferPoolInstances.GenAdvice( HostName, BatchNo, connTargetDB, DeBug );
		InnodbIOcapacity.GenAdvice( HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		InnodbReadIOthreads.GenAdvice( HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		InnodbWriteIOthreads.GenAdvice( HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		OSuserFileLimit.GenAdvice( HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		OSuserProcessLimit.GenAdvice( HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		KeyBufferSize.GenAdvice( DBSetting, HostName, BatchNo, StatsStartTime, StatsEndTime, connTargetDB, DeBug );
		QueryCacheSize.GenAdvice( DBSetting, HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		QueryCacheLimit.GenAdvice( DBSetting, HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		QueryCacheType.GenAdvice( DBSetting, HostName, BatchNo, StatsEndTime, StatsEndTime, connTargetDB, DeBug );
		// Config file generation and the report send come last, after every advisor call has
		// returned.
		GenNewMySQLConfigFile.GenNewConfFile( HostName, BatchNo, connTargetDB, DeBug );
		GenReportAdvisor.SendReport( MailSetting, HostName, BatchNo, connTargetDB, StatsStartTime, StatsEndTime, DeBug );

	} // End of SetAdvisoryTimeRange

}
