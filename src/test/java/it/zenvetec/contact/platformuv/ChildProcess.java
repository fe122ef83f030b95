/*
 * Starts a separate JVM on the test class path that runs a given main class, with its output and
 * errors merged into one stream read line by line. Tests wait for printed prefixes, write lines to
 * its standard input and kill it at the end.
 */
package it.zenvetec.contact.platformuv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** A JVM of the test classpath running main in dir; it ends with its standard input. */
public class ChildProcess {
	protected final Process process;
	protected final BufferedReader output;

	public ChildProcess(File dir, Class<?> main, String... args) throws Exception {
		// Surefire's test class path is used when that property is set, else the current JVM's
		// class path.
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main.getName()));
		cmd.addAll(List.of(args));
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	/** Reads the child's lines until one starts with prefix, and gives it. */
	public String expect(String prefix) throws Exception {
		// Lines that do not match are consumed and lost, so a later expect starts after the
		// returned line.
		for (String line = output.readLine(); line != null; line = output.readLine())
			if (line.startsWith(prefix)) return line;
		// Reaching the end of the stream means the child exited or closed its output before
		// printing the prefix.
		throw new AssertionError("the child ended before printing " + prefix);
	}

	public void type(String line) throws Exception {
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes());
		in.flush();
	}

	public void stop() throws Exception {
		// Kills the process and waits until it has exited, so its ports are released before the
		// next test.
		process.destroyForcibly().waitFor();
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed again before the number is
		// returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
