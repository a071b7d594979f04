/*
 * Launch test: starts the assembled program (target/rcp/run.sh) against the server stand-in made
 * paid by test code, goes through the real splash, first-run wizard and login dialog with xdotool,
 * sees the workbench window and closes the program. Needs an X display (skipped without DISPLAY)
 * and xdotool; run by failsafe after the package phase.
 */
package com.seldafen.agencja3000.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class LaunchIT {

	private static final String EMAIL = "jan.kowalski@agencja.example";
	private static final String PASSWORD = "haslo";

	private final File rcp = new File(System.getProperty("rcp.dir", "target/rcp"));
	private final File standin = new File(System.getProperty("standin.dir", "../stubs/server/target"));
	private final File out = new File(System.getProperty("launch.dir", "target/launch-it"));
	private final long deadline = System.currentTimeMillis() + 110000;
	private Process server;
	private Process program;

	@Before
	public void needsDisplay() throws Exception {
		Assume.assumeTrue("no DISPLAY: launch test skipped", System.getenv("DISPLAY") != null);
		Assume.assumeTrue("no xdotool: launch test skipped", run("xdotool", "version") != null);
		assertTrue("program not assembled: " + rcp, new File(rcp, "run.sh").isFile());
		out.mkdirs();
	}

	@After
	public void stop() {
		for (Process p : new Process[] { program, server }) {
			if (p != null && p.isAlive()) {
				p.destroyForcibly();
			}
		}
	}

	@Test
	public void startLogInAndClose() throws Exception {
		String url = startServer();
		File workspace = new File(out, "workspace");
		deleteTree(workspace);
		ProcessBuilder pb = new ProcessBuilder(new File(rcp, "run.sh").getAbsolutePath());
		pb.environment().put("AGENCJA3000_WORKSPACE", workspace.getAbsolutePath());
		pb.environment().put("JAVA", System.getProperty("java.home") + "/bin/java");
		File log = new File(out, "program.log");
		pb.redirectErrorStream(true).redirectOutput(log);
		program = pb.start();

		// first start: empty server address, so the splash opens the first-run wizard
		focus(waitWindow("Kreator pierwszego uruchomienia"));
		xdotool("key", "--clearmodifiers", "ctrl+a");
		xdotool("type", "--delay", "10", url);
		xdotool("key", "Return");

		focus(waitWindow("Logowanie do programu Agencja3000"));
		xdotool("type", "--delay", "10", EMAIL);
		xdotool("key", "Tab");
		xdotool("type", "--delay", "10", PASSWORD);
		xdotool("key", "Return");

		String main = waitWindow("zalogowany");
		assertEquals("Agencja3000 Professional - zalogowany użytkownik: Jan Kowalski", run("xdotool", "getwindowname", main));

		// the 2.1 -> 2.2 migration offer comes once the start-up tasks ran: declined
		String update = findWindow("^Aktualizacja", 40000);
		if (update != null) {
			focus(update);
			xdotool("key", "Escape");
		}
		focus(main);
		xdotool("key", "--clearmodifiers", "ctrl+q");
		focus(waitWindow("^Zamknij"));
		xdotool("key", "Return");
		assertTrue("the program did not end", program.waitFor(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS));

		// the start leaves no error in the log (up to the end of the session, whose event thread
		// prints its interruption)
		List<String> errors = new ArrayList<String>();
		for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
			if (line.contains("Zakończenie sesji")) {
				break;
			}
			if (line.contains("Exception") || line.matches("!ENTRY \\S+ 4 .*")) {
				errors.add(line);
			}
		}
		assertTrue("errors in " + log + ": " + errors, errors.isEmpty());
	}

	/**
	 * The paid stand-in on a free port; its address from its first output line.
	 */
	private String startServer() throws IOException {
		String java = System.getProperty("java.home") + "/bin/java";
		String cp = new File(standin, "standin.jar").getAbsolutePath() + File.pathSeparator + new File(standin, "test-classes").getAbsolutePath();
		server = new ProcessBuilder(java, "-cp", cp, "com.seldafen.standin.PaidStandIn", "--port", "0", "--account",
				EMAIL + ":" + PASSWORD + ":1:Agencja Testowa").redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line = in.readLine();
		Matcher m = Pattern.compile("(http://localhost:\\d+/platform5000/)").matcher(line != null ? line : "");
		assertTrue("stand-in did not start: " + line, m.find());
		// keep reading, so the stand-in never blocks on a full pipe
		final BufferedReader rest = in;
		Thread drain = new Thread() {
			public void run() {
				try {
					while (rest.readLine() != null) {
					}
				} catch (IOException e) {
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
		return m.group(1);
	}

	private String waitWindow(String name) throws Exception {
		String w = findWindow(name, deadline - System.currentTimeMillis());
		assertNotNull("no window \"" + name + "\" (see " + new File(out, "program.log") + ")", w);
		return w;
	}

	/**
	 * The first visible window whose name matches, or null after the time.
	 */
	private String findWindow(String name, long millis) throws Exception {
		long end = Math.min(deadline, System.currentTimeMillis() + millis);
		do {
			if (!program.isAlive()) {
				fail("the program ended (exit " + program.exitValue() + "), see " + new File(out, "program.log"));
			}
			String ids = run("xdotool", "search", "--onlyvisible", "--name", name);
			if (ids != null && ids.length() > 0) {
				return ids.split("\\s+")[0];
			}
			Thread.sleep(300);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Keyboard focus to the window; works with and without a window manager. */
	private void focus(String window) throws Exception {
		xdotool("windowfocus", "--sync", window);
		Thread.sleep(300);
	}

	private void xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		assertNotNull("failed: xdotool " + String.join(" ", args), run(cmd));
	}

	/**
	 * Output of the command (trimmed), or null when it fails or cannot start.
	 */
	private static String run(String... cmd) throws InterruptedException {
		try {
			// the output is a line or two: read once the command ended
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			if (!p.waitFor(20, TimeUnit.SECONDS) || p.exitValue() != 0) {
				p.destroyForcibly();
				return null;
			}
			return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
