/*
 * Holds static file and directory helpers for a MySQL maintenance tool: building working and
 * backup directory trees, writing scripts and logs, copying, trimming and editing text files,
 * scanning logs for error words, and checking disk usage. Path separators come from GetDirSlash,
 * which asks OSproperty.ShowOStype and is called again by most path-building methods, so each call
 * re-reads the OS type into the shared static OStype. Output of external commands (tar, rm, df) is
 * read line by line, and for tar and rm it is handed to WriteLog so process output lands in the
 * caller's log file. Most methods print progress only when Debug is exactly "y".
 */
package BridaTro.MySQL.shared;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class FileDirHandler {
	/**
	 * Last OS type string seen; overwritten by every GetDirSlash and WriteScriptSrcString call.
	 */
	private static String OStype;

	/**
	 * Returns "\\" only when ShowOStype gives exactly "Windows", otherwise "/"; for example,
	 * "/base" + "/" + "log" gives "/base/log".
	 */
	public static String GetDirSlash(String Debug) {
		OStype = OSproperty.ShowOStype(Debug);
		String Slash;
		if (OStype.equals("Windows"))
			Slash = "\\";
		else
			Slash = "/";
		return Slash;
	}

	/**
	 * Uses mkdir, not mkdirs, so only the last path element is created; if the parent is missing,
	 * nothing is made and no error is reported because the boolean result is dropped.
	 */
	public static void CreateDir(String Dir, String Debug) {
		boolean DirExists;
		DirExists = new File(Dir).isDirectory();
		if (DirExists) {
			System.out.println("Directory " + Dir + " exists.");
		} else {
			System.out.println("Creating directory " + Dir);
			new File(Dir).mkdir();
		}
	}

	/**
	 * Joins three parts, so "/bk", "full" and "run1" give "/bk/full/run1". Only the last level is
	 * created, so BackupBase/BackupType must already exist; the path is returned whether or not
	 * creation succeeded.
	 */
	public static String CreateBackupDir(String BackupBase, String BackupType, String YYYYMMDDHHMM, String Debug) {
		String DirSlash = GetDirSlash(Debug);
		String BackupDir = BackupBase + DirSlash + BackupType + DirSlash + YYYYMMDDHHMM;

		boolean DirExists;
		DirExists = new File(BackupDir).isDirectory();
		if (DirExists) {
			System.out.println("Directory " + BackupDir + " exists.");
		} else {
			System.out.println("Creating directory " + BackupDir);
			new File(BackupDir).mkdir();
		}
		return BackupDir;
	}

	/**
	 * Each level is built with a single mkdir, so the steps must stay in this order: WorkDir, then
	 * WorkDir/Java, then its log, scripts and conf children. Moving a child before its parent
	 * would leave it uncreated.
	 */
	public static void CreateSubWorkDir(String WorkDir, String Debug) throws InterruptedException {
		String DirSlash = GetDirSlash(Debug);
		String BaseDir;
		boolean DirExists;
		DirExists = new File(WorkDir).isDirectory();
		if (DirExists) {
			if (Debug.equals("y")) {
				System.out.println("Base directory " + WorkDir + " exists.");
			}
		} else {
			if (Debug.equals("y")) {
				System.out.println("Creating base-directory " + WorkDir);
			}
			new File(WorkDir).mkdir();
		}
		BaseDir = WorkDir + DirSlash + "Java";
		DirExists = new File(BaseDir).isDirectory();
		if (DirExists) {
			if (Debug.equals("y")) {
				System.out.println("Sub directory " + BaseDir + " exists.");
			}
		} else {
			if (Debug.equals("y")) {
				System.out.println("Creating sub-directory " + BaseDir);
			}
			new File(BaseDir).mkdir();
			// Pauses 2 ms after creating the Java directory and 1 ms after each later one.
			Thread.sleep(2);
		}
		String LogDir = WorkDir + DirSlash + "Java" + DirSlash + "log";
		DirExists = new File(LogDir).isDirectory();
		if (DirExists) {
			if (Debug.equals("y")) {
				System.out.println("Sub directory " + LogDir + " exists.");
			}
		} else {
			if (Debug.equals("y")) {
				System.out.println("Creating sub-directory " + LogDir);
			}
			new File(LogDir).mkdir();
			Thread.sleep(1);
		}
		String BinDir = WorkDir + DirSlash + "Java" + DirSlash + "scripts";
		DirExists = new File(BinDir).isDirectory();
		if (DirExists) {
			if (Debug.equals("y")) {
				System.out.println("Sub directory " + BinDir + " exists.");
			}
		} else {
			if (Debug.equals("y")) {
				System.out.println("Creating sub-directory " + BinDir);
			}
			new File(BinDir).mkdir();
			Thread.sleep(1);
		}
		String ConfigDir = WorkDir + DirSlash + "Java" + DirSlash + "conf";
		DirExists = new File(ConfigDir).isDirectory();
		if (DirExists) {
			if (Debug.equals("y")) {
				System.out.println("Sub directory " + ConfigDir + " exists.");
			}
		} else {
			if (Debug.equals("y")) {
				System.out.println("Creating sub-directory " + ConfigDir);
			}
			new File(ConfigDir).mkdir();
			Thread.sleep(1);
		}
	}

	/**
	 * Prints the full path of each regular file directly inside dir; subdirectories are skipped by
	 * the FileFilter.
	 */
	public static void ListAllFileInDir(String dir) {
		File DirFile = new File(dir);

		// if directory does not exists, program exit,
		String[] childFileDir = DirFile.list();
		// list() returns null when the path is not a directory or cannot be read, and in that case
		// the whole JVM stops with status 1.
		if (childFileDir == null) {
			System.out.println("Direcotry " + dir
					+ " is invalid!  Please use double slash as directory devider. System exiting.");

			System.exit(1);
		}

		// filter for names not beginning with a dot (created but not applied)
		new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return !name.startsWith(".");
			}
		};

		File[] files = DirFile.listFiles();

		// to filter directory only contains file
		FileFilter FileTypeFilter = new FileFilter() {
			public boolean accept(File file) {
				if (file.isFile()) {
					return true;
				} else {
					return false;
				}
			}
		};

		files = DirFile.listFiles(FileTypeFilter);

		for (int j = 0; j < files.length; j++) {
			String FileName = files[j].toString();
			System.out.println(FileName);
		}
	}

	/**
	 * Overwrites DirFile with Content; any failure, such as a missing parent directory, is only
	 * printed to stderr and not passed to the caller.
	 */
	public static void WriteFileInputString(String DirFile, String Content) {
		try {
			// Create file
			FileWriter fstream = new FileWriter(DirFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(Content);
			// Close the output stream
			out.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Picks the extension by OS: ".bat" for "Windows", ".sh" otherwise. The file gets a blank
	 * first line, then Content, a newline and "exit;".
	 */
	public static String WriteScriptSrcString(String TargetDir, String Path, String FileName, String Content,
			String Debug) {
		String FileExt = "";
		String FileNameExt = "";
		try {
			OStype = OSproperty.ShowOStype(Debug);
			String Slash;
			if (OStype.equals("Windows")) {
				// "\\\\" is two backslash characters and "////" is four slashes, so TargetDir
				// "/opt/w" and FileName "run" give "/opt/w////run.sh".
				Slash = "\\\\";
				FileExt = ".bat";
				Path.replace("\\\\", "\\");
			} else {
				Slash = "////";
				FileExt = ".sh";
				Path.replace("////", "//");
			}
			FileNameExt = FileName + FileExt;
			String DirFile = TargetDir + Slash + FileNameExt;
			// Create file
			FileWriter fstream = new FileWriter(DirFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.newLine();
			out.write(Content);
			out.newLine();
			out.write("exit;");
			// Close the output stream
			out.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
		// FileNameExt is set before the file is opened, so the name is returned even if writing
		// failed.
		return FileNameExt;
	}

	/**
	 * Drains LogContent to its end, writing each line plus a platform newline; Append true adds to
	 * the file and false replaces it. The returned path is built before the write, so it is
	 * returned even on failure.
	 */
	public static String WriteLog(String LogDir, String LogName, BufferedReader LogContent, Boolean Append,
			String Debug) {
		String DirFile = "";
		String DirSlash = GetDirSlash(Debug);
		try {
			// Create file
			String outputline;
			DirFile = LogDir + DirSlash + LogName;
			FileWriter fstream = new FileWriter(DirFile, Append);
			BufferedWriter out = new BufferedWriter(fstream);
			while ((outputline = LogContent.readLine()) != null) {
				out.write(outputline);
				out.newLine();
			}
			// Close the output stream
			out.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
		return DirFile;
	}

	/**
	 * Returns true for both files and directories, since File.exists does not tell them apart.
	 */
	public static boolean DirOrFileExists(String DirFileName, String Debug) {
		File DirFile = new File(DirFileName);
		boolean FileFound = DirFile.exists();
		if (Debug.equals("y")) {
			if (!FileFound) {
				System.out.println(DirFileName + " does not exist.");
			} else {
				System.out.println(DirFileName + " exists.");
			}
		}
		return FileFound;
	}

	public static void CopyFile(File source, File dest) throws IOException {
		FileUtils.copyFile(source, dest);
	}

	/**
	 * Same copy as CopyFile, but taking string paths.
	 */
	public static void BackupFile(String source, String dest) throws IOException {
		File srcFile = new File(source);
		File destFile = new File(dest);
		FileUtils.copyFile(srcFile, destFile);
	}

	/**
	 * The source is resolved as a class-path resource name relative to the class loader root. It
	 * is then streamed to dest in 4096-byte blocks until read returns -1.
	 */
	public static void CopyFileFromJAR(String source, String dest, String Debug) throws IOException {
		if (Debug.equals("y")) {
			System.out.println("Copying " + source + " to " + dest);
		}
		URL url = FileDirHandler.class.getClassLoader().getResource(source);
		FileOutputStream output = new FileOutputStream(dest);
		InputStream input = url.openStream();
		byte[] buffer = new byte[4096];
		int bytesRead = input.read(buffer);
		while (bytesRead != -1) {
			output.write(buffer, 0, bytesRead);
			bytesRead = input.read(buffer);
		}
		output.close();
		input.close();
	}

	/**
	 * Reads the whole source into memory with the platform default charset, then appends it to
	 * TargetFile, which FileUtils creates if it is absent.
	 */
	public static void AppendFileToFile(String SrcFile, String TargetFile, String DeBug)
			throws IOException, URISyntaxException {
		File inputFile = new File(SrcFile);
		String fileString = FileUtils.readFileToString(inputFile);
		File outputFile = new File(TargetFile);
		FileUtils.write(outputFile, fileString, true);
		if (DeBug.equals("y")) {
			System.out.println("Source file " + SrcFile + " was appended to " + TargetFile + " successfully.");
		}
	}

	/**
	 * Writing an empty string overwrites the file to zero length, creating it if it does not
	 * exist.
	 */
	public static void TruncateFile(String SrcFile, String DeBug) throws IOException, URISyntaxException {
		FileUtils.write(new File(SrcFile), "");
		if (DeBug.equals("y")) {
			System.out.println("The content of file " + SrcFile + " was purged.");
		}
	}

	/**
	 * OriginText goes to String.replaceAll, so it is a regular expression and UpdatedText is a
	 * replacement string; characters such as ".", "*" or "$" carry their regex meaning. The whole
	 * file is read and rewritten in one pass.
	 */
	public static void FileUpdater(String SrcFile, String OriginText, String UpdatedText, String DeBug)
			throws IOException {
		File sourceFile = new File(SrcFile);
		if (DeBug.equals("y")) {
			System.out.println("File to be updated :" + SrcFile + " searched string: " + OriginText + " replace to "
					+ UpdatedText);
		}
		if (sourceFile.exists()) {
			String fileString = FileUtils.readFileToString(sourceFile);
			String finalString = fileString.replaceAll(OriginText, UpdatedText);
			FileUtils.writeStringToFile(sourceFile, finalString);
		} else {
			System.out.println("Cannot find file " + SrcFile);
		}
	}

	// Converts CRLF line endings to LF, then strips remaining carriage returns (^M).
	public static void Dos2Unix(String SrcFile, String DeBug) throws IOException {
		FileUpdater(SrcFile, "\r\n", "\n", DeBug);
		FileUpdater(SrcFile, "\r", "", DeBug);
	}

	/**
	 * Only files whose names end with FileExt and whose last-modified time is before the cutoff
	 * are deleted; the scan does not descend into subdirectories.
	 */
	public static void DeleteOldFiles(String TargetDir, String FileExt, Integer RetentionDays, String Debug)
			throws IOException {
		if (Debug.equals("y")) {
			System.out.println("Deleting files older than " + RetentionDays + " days with extention " + FileExt
					+ " in " + TargetDir + " directory.");
		}
		File folder = new File(TargetDir);
		if (folder.exists()) {
			File[] listFiles = folder.listFiles();
			// For RetentionDays 7, the cutoff is now minus 7*86,400,000 = 604,800,000 ms. The
			// final 1000L makes the last multiplication a long.
			long eligibleForDeletion = System.currentTimeMillis() - (RetentionDays * 24 * 60 * 60 * 1000L);
			for (File listFile : listFiles) {
				if (listFile.getName().endsWith(FileExt) && listFile.lastModified() < eligibleForDeletion) {
					// If the file matches the filename pattern and is old - delete it.
					if (!listFile.delete()) {
						System.out.println("Sorry Unable to Delete Files..");
					}
				}
			}
		}
	}

	/**
	 * Archives TargetDir into a sibling TargetDir + ".tar.gz", then removes the directory. For
	 * example, "/bk/full/run1" becomes "/bk/full/run1.tar.gz".
	 */
	public static void ZipRemoveUnixDir(String BaseDir, String TargetDir, String LogDir, String LogName, String Debug) {
		String DirSlash = GetDirSlash(Debug);
		BufferedReader BRinput;
		// "-C TargetDir ." stores entries relative to the directory, so extracting recreates its
		// contents without the full absolute path.
		String[] TarCmd = { "tar", "-zcvf", TargetDir + ".tar.gz", "-C", TargetDir, "." };
		if (Debug.equals("y")) {
			System.out.println("Wrapping directory with command : " + String.join(" ", TarCmd));
		}
		try {
			Process extPrc = Runtime.getRuntime().exec(TarCmd);
			BRinput = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
			// The verbose file list is read to its end into the log before waitFor, and the
			// non-zero exit check then decides whether removal happens.
			FileDirHandler.WriteLog(LogDir, LogName, BRinput, true, Debug);
			BRinput.close();
			if (extPrc.waitFor() != 0)
				throw new IOException("tar failed, " + TargetDir + " is kept.");
		} catch (Exception exc) {
			System.out.println(exc.getMessage());
			// Returning here skips the rm step, so the directory is kept whenever tar fails or
			// exits non-zero.
			return;
		}

		// Remove directory
		String[] RmCmd = { "rm", "-Rf", TargetDir };
		if (Debug.equals("y")) {
			System.out.println("Removing directory with command : " + String.join(" ", RmCmd));
		}
		try {
			Process extPrc = Runtime.getRuntime().exec(RmCmd);
			BRinput = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
			FileDirHandler.WriteLog(LogDir, LogName, BRinput, true, Debug);
			BRinput.close();
		} catch (Exception exc) {
			System.out.println(exc.getMessage());
		}

		if (Debug.equals("y")) {
			System.out.println("Done. Please check log " + LogDir + DirSlash + LogName);
		}
	}

	/**
	 * Returns 1 when DriveName is not found or when any matching entry is at or above Threshold
	 * percent used, and 0 otherwise. On Windows, DriveName is compared with File.listRoots entries
	 * such as "C:\\"; on other systems, it is compared with the df mount-point column.
	 */
	public static Integer CheckDriveSpaceUsage(String DriveName, Integer Threshold, String DeBug) {
		FileSystemView.getFileSystemView();
		File[] drives = File.listRoots();
		Long DiskUsage;
		Integer ErrorCount = 0;
		Integer DriveFound = 0;
		String OSType = OSproperty.ShowOStype(DeBug);
		if (OSType.equals("Windows")) {
			if (drives != null && drives.length > 0) {
				for (File aDrive : drives) {
					if (aDrive.toString().equals(DriveName)) {
						DriveFound += 1;
						if (DeBug.equals("y")) {
							System.out.println("Drive : " + aDrive.toString());
							System.out.println("\tTotal space: " + aDrive.getTotalSpace() / 1024 / 1024 / 1024 + " GB.");
							System.out.println("\tFree space: " + aDrive.getFreeSpace() / 1024 / 1024 / 1024 + " GB.");
							if (aDrive.getTotalSpace() > 0) {
								System.out.println(
										"\tFree space : " + ((aDrive.getFreeSpace() * 100) / aDrive.getTotalSpace())
												+ " %.");
							}
						}

						if (aDrive.getTotalSpace() > 0) {
							// Integer division rounds free percent down, so usage rounds up: 120
							// GB free of 500 GB gives 24 percent free and 76 percent used, which
							// passes a threshold of 80.
							DiskUsage = 100 - ((aDrive.getFreeSpace() * 100) / aDrive.getTotalSpace());
							if (DiskUsage >= Threshold) {
								if (DeBug.equals("y")) {
									System.out.println("Failed. " + aDrive + " space usage "
											+ (100 - ((aDrive.getFreeSpace() * 100) / aDrive.getTotalSpace())) + "%");
								}
								ErrorCount = 1;
							} else {
								if (DeBug.equals("y")) {
									System.out.println("Passed. " + aDrive + " space usage"
											+ (100 - ((aDrive.getFreeSpace() * 100) / aDrive.getTotalSpace())) + "%");
								}
							}
						}
					}
				}
			}
		} else {
			String OScmd = "df -h";
			BufferedReader BRinput;
			try {
				if (DeBug.equals("y")) {
					System.out.println("Checking unix mountpoint with command : " + OScmd);
				}
				Process extPrc = Runtime.getRuntime().exec(OScmd);
				BRinput = new BufferedReader(new InputStreamReader(extPrc.getInputStream()));
				String outputline;
				while ((outputline = BRinput.readLine()) != null) {
					// Skips the df header, which contains "Mounted on". In each remaining line,
					// column 4 is the Use% value such as "63%" and column 5 is the mount point,
					// split on runs of whitespace.
					if (!outputline.contains("Mounted on")) {
						String[] LineColumns = outputline.split("\\s+");
						String UsedPercent = LineColumns[4].trim().replace("%", "");
						String MountPoint = LineColumns[5].trim();
						if (MountPoint.equals(DriveName)) {
							if (Integer.parseInt(UsedPercent) >= Threshold) {
								if (DeBug.equals("y")) {
									System.out.println("Failed. " + MountPoint + " space used " + UsedPercent + "%.");
								}
								ErrorCount = 1;
							} else {
								if (DeBug.equals("y")) {
									System.out.println("Passed. " + MountPoint + " space used " + UsedPercent + "%.");
								}
							}
							DriveFound += 1;
						}
					}
				}
				BRinput.close();
			} catch (Exception exc) {
				System.out.println(exc.getMessage());
			}
		}
		// A drive that was not found sets ErrorCount to 1, so the caller cannot tell "not found"
		// apart from "over threshold" by the return value alone.
		if (DriveFound > 0 && ErrorCount > 0) {
			if (DeBug.equals("y")) {
				System.out.println("Error! Drive " + DriveName + " usage reached threshold.");
			}
		} else {
			if (DriveFound > 0 && ErrorCount < 1) {
				if (DeBug.equals("y")) {
					System.out.println("OK. Drive " + DriveName + " usage has not reached threshold.");
				}
			} else {
				if (DriveFound < 1) {
					ErrorCount = 1;
					if (DeBug.equals("y")) {
						System.out.println("Error! Drive " + DriveName + " not found.");
					}
				}
			}
		}
		return ErrorCount;
	}

	/**
	 * Returns 1 if any line matches a keyword or the file cannot be read, and 0 otherwise. A
	 * Passed or Failed line is printed whatever Debug is.
	 */
	public static Integer ParseLog(String FullLogName, String Debug)
			throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		Integer ErrorCount = 0;

		try {
			int indexfound1;
			int indexfound2;
			int indexfound3;
			String stringSearch1 = "rror";
			String stringSearch2 = "fail";
			String stringSearch3 = "arning";
			BufferedReader reader = new BufferedReader(new FileReader(FullLogName));
			String line;

			int ErrorLineCount = 0;
			if (Debug.equals("y")) {
				System.out.println("Searching for keyword " + stringSearch1 + ", " + stringSearch2 + " and "
						+ stringSearch3 + " in " + FullLogName + ".");
			}
			while ((line = reader.readLine()) != null) {
				// Only "rror" is matched case-insensitively, by lowercasing the line, so both
				// "Error" and "ERROR" count. "fail" and "arning" are matched against the line as
				// written, so "FAIL" is not caught.
				indexfound1 = line.toLowerCase().indexOf(stringSearch1);
				if (indexfound1 > -1) {
					ErrorCount = 1;
					ErrorLineCount += 1;
				}
				indexfound2 = line.indexOf(stringSearch2);
				if (indexfound2 > -1) {
					ErrorCount = 1;
					ErrorLineCount += 1;
				}
				indexfound3 = line.indexOf(stringSearch3);
				if (indexfound3 > -1) {
					ErrorCount = 1;
					ErrorLineCount += 1;
				}
			}
			reader.close();

		} catch (IOException e) {
			System.out.println("IO Error Occurred: " + e.toString());
			ErrorCount = 1;
		}
		if (ErrorCount > 0) {
			System.out.println("Failed.  " + FullLogName + " check found errors.");
		} else {
			System.out.println("Passed.  " + FullLogName + " check did not find any error.");
		}

		return ErrorCount;
	}

	/**
	 * Counts lines that begin with Pattern and contain no "#" anywhere. With Pattern "server-id",
	 * the line "server-id=1" counts, but "#server-id=1" and "server-id=1 # note" do not.
	 */
	public static Integer CountPatternInFile(String FullFileName, String Pattern, String Debug)
			throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		Integer PatternCount = 0;

		try {
			int indexfound;
			String stringSearch;
			stringSearch = Pattern;
			BufferedReader reader = new BufferedReader(new FileReader(FullFileName));
			String line;

			if (Debug.equals("y")) {
				System.out.println("Searching for keyword " + stringSearch + " in " + FullFileName + ".");
			}
			while ((line = reader.readLine()) != null) {
				indexfound = line.indexOf(stringSearch);
				if (Debug.equals("y")) {
					System.out.println("Searching " + stringSearch + " in " + line + "   count: " + indexfound);
				}
				int PoundSignFound = line.indexOf("#");
				if (Debug.equals("y") && PoundSignFound == 0 && indexfound == 0) {
					System.out.println("The keyword " + stringSearch + " is having a # sign in the same line.");
				} else {
					if (PoundSignFound == -1 && indexfound == 0) {
						System.out.println("The keyword " + stringSearch + " is found, adding count.");
						PatternCount += 1;
					}
				}
				PoundSignFound = -1;
			}
			reader.close();

		} catch (IOException e) {
			System.out.println("IO Error Occurred: " + e.toString());
		}
		if (Debug.equals("y")) {
			System.out.println("The keyword " + Pattern + " was found " + PatternCount + " times.");
		}
		return PatternCount;
	}

	/**
	 * Each line is appended with "\r\n", including the last one, whatever the file originally
	 * used. A missing or unreadable file is caught and gives "" or the part read so far.
	 */
	public static String ReadFile(String FullFileName, String Debug)
			throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		String FileContent = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(FullFileName));
			String line;

			if (Debug.equals("y")) {
				System.out.println("File handler reading " + FullFileName);
			}
			while ((line = reader.readLine()) != null) {
				FileContent = FileContent + line + "\r\n";
			}
			reader.close();

		} catch (IOException e) {
			System.out.println("IO Error Occurred: " + e.toString());
		}
		return FileContent;
	}

	/**
	 * Counts '\n' bytes in 1024-byte blocks. "a\nb\n" gives 2, "a\nb" gives 1, a non-empty file
	 * with no newline gives 1, and an empty file gives 0.
	 */
	public static Integer CountLineOfFile(String FullFileName, String Debug) throws IOException {
		if (Debug.equals("y")) {
			System.out.println("Counting lines of " + FullFileName);
		}
		// The stream is opened outside the try, so a missing file throws FileNotFoundException to
		// the caller.
		InputStream inputStream = new BufferedInputStream(new FileInputStream(FullFileName));
		try {
			byte[] chunk = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = inputStream.read(chunk)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (chunk[i] == '\n')
						++count;
				}
			}
			if (Debug.equals("y")) {
				System.out.println("There are " + count + " lines in " + FullFileName + ".");
			}
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * The target is truncated first, then the last MaxLines lines of the source are kept in a ring
	 * buffer and written out with "\n" endings.
	 */
	public static void TailLinesOfFile(String SrcFileName, String TgtFileName, Integer MaxLines, String DeBug)
			throws FileNotFoundException, IOException, URISyntaxException {
		TruncateFile(TgtFileName, DeBug);
		BufferedReader reader = new BufferedReader(new FileReader(SrcFileName));
		// the position for the next line
		String[] lines = new String[MaxLines];
		int lastNdx = 0;
		int lineCount = 0;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (lastNdx == lines.length) // next index reached the size
				lastNdx = 0; // switch next index to 0 and overwrite the first line
			lines[lastNdx++] = line;
			lineCount++;
		}
		// lines is a circular buffer: once it has wrapped, the oldest kept line is at lastNdx
		OutputStream out = new FileOutputStream(TgtFileName);
		OutputStreamWriter writer = new OutputStreamWriter(out);
		int linesToWrite = Math.min(lineCount, lines.length);
		// With MaxLines 3 and five source lines, slots end as [4,5,3] with lastNdx 2. Starting at
		// 2, the lines are written in the order 3, 4, 5. When lineCount is at most MaxLines,
		// writing starts at slot 0.
		int startNdx = lineCount > lines.length ? lastNdx : 0;
		for (int i = 0; i < linesToWrite; i++) {
			writer.write(lines[(startNdx + i) % lines.length]);
			writer.write("\n");
		}
		writer.flush();
		if (DeBug.equals("y")) {
			System.out.println("Extracted tail " + MaxLines + " lines of " + SrcFileName + " to " + TgtFileName + ".");
		}
	}

	/**
	 * Copies OldFile to NewFile, replacing every line whose lowercased text contains OldString
	 * with all NewString lines. OldString must itself be lowercase to match mixed-case lines.
	 * Several matching lines each get the full block.
	 */
	public static void replaceLineInNewFile(String OldString, ArrayList<String> NewString, String OldFile, String NewFile,
			String DeBug) throws IOException {
		BufferedReader Reader = new BufferedReader(new FileReader(OldFile));
		PrintWriter Writer = new PrintWriter(new FileWriter(NewFile));
		String line = null;
		while ((line = Reader.readLine()) != null) {
			if (line.toLowerCase().contains(OldString)) {
				if (DeBug.equals("y")) {
					System.out.println("Line found containing string " + OldString);
					System.out.println(line);
				}
				Writer.flush();
				for (String StrElement : NewString) {
					System.out.println(StrElement);
					Writer.println(StrElement);
				}
			} else {
				Writer.println(line);
			}
		}
		Reader.close();
		Writer.close();
		if (DeBug.equals("y")) {
			System.out.println(NewFile + " creation completed.");
		}
	}

	/**
	 * A line is matched when its lowercase form contains OldString, it does not start with "#",
	 * and it does not contain "_" + OldString, so "max_connections" does not match
	 * "innodb_max_connections". The matched line is kept with Marker placed before OldString, and
	 * the new lines follow it.
	 */
	public static void markoffLineInNewFile(String Marker, String OldString, ArrayList<String> NewString, String OldFile, String NewFile,
			String DeBug) throws IOException {
		BufferedReader Reader = new BufferedReader(new FileReader(OldFile));
		PrintWriter Writer = new PrintWriter(new FileWriter(NewFile));
		String line = null;
		Integer LineWritten = 0;
		if (DeBug.equals("y")) {
			System.out.println("Searching for string " + OldString + " in file " + OldFile);
		}
		while ((line = Reader.readLine()) != null) {
			if (line.toLowerCase().contains(OldString) && !line.startsWith("#") && !line.toLowerCase().contains("_" + OldString)) {
				if (DeBug.equals("y")) {
					System.out.println("Line found containing string " + OldString + " in file " + OldFile);
					System.out.println(line);
				}
				// replaceAll treats OldString as a regex and Marker+OldString as a replacement
				// string, and it runs on the original-case line. With Marker "#",
				// "max_connections=100" becomes "#max_connections=100".
				Writer.println(line.replaceAll(OldString, Marker+OldString));
				for (String StrElement : NewString) {
					if (DeBug.equals("y")) {
						System.out.println("String element: " + StrElement);
					}
					Writer.println(StrElement);
					LineWritten++;
				}
			} else {
				Writer.println(line);
			}
		}
		Reader.close();
		Writer.close();

		// LineWritten counts NewString elements written, so this fallback runs both when no line
		// matched and when NewString is empty. It rebuilds NewFile from OldFile, inserting
		// NewString after each line containing "[mysqld]".
		if (LineWritten <= 0) {
			if (DeBug.equals("y")) {
				System.out.println(
						"Line not found containing string " + OldString + ", rework by adding new variable below [mysqld].");
			}
			BufferedReader Reader2 = new BufferedReader(new FileReader(OldFile));
			PrintWriter Writer2 = new PrintWriter(new FileWriter(NewFile));
			line = null;
			while ((line = Reader2.readLine()) != null) {
				if (line.toLowerCase().contains("[mysqld]")) {
					if (DeBug.equals("y")) {
						System.out.println("Line found containing string [mysqld] ");
					}
					Writer2.println(line);
					for (String StrElement : NewString) {
						System.out.println(StrElement);
						Writer2.println(StrElement);
					}
				} else {
					Writer2.println(line);
				}
			}
			Reader2.close();
			Writer2.close();
		}
		if (DeBug.equals("y")) {
			System.out.println(NewFile + " creation completed.");
		}
	}

}
