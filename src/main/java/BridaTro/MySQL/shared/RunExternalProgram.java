package BridaTro.MySQL.shared;

import java.io.File;
import java.io.IOException;

public class RunExternalProgram {

	// starts a command in Dir (the current directory when empty) and returns
	public static void Run(String Dir, String Command) throws IOException {
		// The command is split on whitespace with no shell, so no argument may contain a space or
		// rely on quoting.
		ProcessBuilder Program = new ProcessBuilder(Command.trim().split("\\s+")).inheritIO();
		if (!Dir.isEmpty())
			Program.directory(new File(Dir));
		// Returns without waiting; the child writes to this process's console.
		Program.start();
	}

	// runs a shell script found in Dir and waits for it to end
	public static void RunWaitTillFinished(String Dir, String Script) throws IOException {
		Process Program = new ProcessBuilder("sh", Script).directory(new File(Dir)).inheritIO().start();
		try {
			Program.waitFor();
		} catch (InterruptedException exc) {
			System.out.println("Interrupted while waiting for " + Script);
		}
	}

}
