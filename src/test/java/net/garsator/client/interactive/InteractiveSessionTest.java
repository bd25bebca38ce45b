/*
 * Drives interactive sessions in-process. session builds a JLine ExternalTerminal over a byte
 * array of typed input and runs GarsatorCommandLine.runCommandAgent with fixed boot flags plus
 * extra options. It returns what the terminal printed. The rest tests reuse session as their
 * driver, and each test here keeps one temporary configuration directory across its sessions.
 */
package net.garsator.client.interactive;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.garsator.client.GarsatorCommandLine;

import org.jline.terminal.Terminal;
import org.jline.terminal.impl.ExternalTerminal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Interactive sessions run as other code embeds the console: its own JLine terminal over in-memory
 * streams, with -e, several times in one JVM.
 */
public class InteractiveSessionTest {

	public static String session(final Path dir, final String key, final String input, final String... options)
			throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final Terminal terminal = new ExternalTerminal("test", "xterm",
				new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), output, StandardCharsets.UTF_8);
		// The seven fixed arguments come first and the caller's options follow, so option flags
		// are read after -c and -k.
		final String[] args = new String[options.length + 7];
		System.arraycopy(new String[] { "interactive", "-e", "-x", "-c", dir.toString(), "-k", key }, 0, args, 0, 7);
		System.arraycopy(options, 0, args, 7, options.length);
		GarsatorCommandLine.runCommandAgent(args, terminal);
		// the terminal's control sequences and carriage returns left out
		return output.toString(StandardCharsets.UTF_8).replaceAll("\u001b\\[[0-9;?]*[A-Za-z]|\u001b[=>]|\r", "");
	}

	@TempDir
	Path dir;

	@Test
	void runsEachLineUntilExit() throws Exception {
		// Lines after exit are never run, which the last assertion checks through the absence of
		// list-beans output.
		final String output = session(dir, "key", "is-colored-terminal\nno-such\nset-log-level -l bogus\nexit\nlist-beans\n");
		assertTrue(output.contains("Type help to list the available commands"), output);
		// The prompt label is prompt until a sign-in changes it, and the typed line is echoed
		// after it.
		assertTrue(output.contains("prompt > is-colored-terminal\nfalse\n"), output);
		assertTrue(output.contains("COMMAND no-such NOT FOUND"), output);
		// A failing command prints its exception class and message on the terminal.
		assertTrue(output.contains("javax.naming.ConfigurationException: log level bogus"), output);
		assertFalse(output.contains("TerminalClientControllerImplementation@"), output);
	}

	@Test
	void historyIsFoundAgainOnlyWithTheSameKey() throws Exception {
		session(dir, "first key", "get-config-path\nexit\n");
		// Three up arrows, each sent as ESC O A, step back over history, exit and get-config-path;
		// the newline then reruns get-config-path, which prints dir, and the input ends without an
		// exit.
		final String again = session(dir, "first key", "history\n\u001bOA\u001bOA\u001bOA\n");
		assertTrue(again.contains("0\t["), again);
		assertTrue(again.contains("] -> get-config-path\n1\t["), again);
		assertTrue(again.contains("get-config-path\n" + dir), again);
		final String otherKey = session(dir, "other key", "history\nexit\n");
		// History saved under one -k value is empty under another, so the header is followed by a
		// blank line.
		assertTrue(otherKey.contains("commands history\n\n"), otherKey);
		assertFalse(otherKey.contains("get-config-path"), otherKey);
	}

	@Test
	void blackListedGroupIsHiddenAndRefusedUntilDeleted() throws Exception {
		// Group names with spaces are quoted, and -g and --group are both labels of the same
		// parameter.
		final String output = session(dir, "key", "add-black-list-group-command -g \"SESSION MANAGEMENT\"\n"
				+ "list-black-list-group-command\nhelp\nget-session\n"
				+ "delete-black-list-group-command --group \"SESSION MANAGEMENT\"\nget-session\nexit\n");
		assertTrue(output.contains("[SESSION MANAGEMENT]"), output);
		// While the group is listed, its command is refused as not visible, and help omits its
		// header.
		assertTrue(output.contains("COMMAND get-session NOT VISIBLE"), output);
		assertFalse(output.contains("<<< SESSION MANAGEMENT >>>"), output);
		// After the delete, get-session runs and prints the session.
		assertTrue(output.contains("UserSession [sessionId="), output);
	}

	@Test
	void tabCompletesLabelsAndValues() throws Exception {
		// Tab after --adv completes the label, then tab after t completes true, so
		// set-advanced-use runs with true.
		final String output = session(dir, "key", "set-advanced-use --adv\tt\t\nis-advanced-use\nexit\n");
		assertTrue(output.contains("is-advanced-use\ntrue"), output);
	}
}
