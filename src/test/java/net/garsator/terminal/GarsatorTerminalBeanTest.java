/*
 * Tests completion and command execution of the GarsatorTerminalBean singleton after a single
 * console run has started the beans. All tests share the static temp directory, the beans and one
 * session name. State set in one test therefore stays in place for later calls.
 */
package net.garsator.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.garsator.client.GarsatorCommandLine;
import net.garsator.farmer.GarsatorFarmer;
import net.garsator.manage.api.terminal.GarsatorTerminal;
import net.garsator.rpc.completer.CompleterRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terminal bean over the beans that the console starts.
 */
class GarsatorTerminalBeanTest {

	private static final String SESSION = "terminal-bean-test";

	@TempDir
	static Path dir;

	/**
	 * Gathers only the completer names into a set, so the order of the options and any duplicates
	 * do not matter. The cursor is a char index into the command.
	 */
	private static Set<String> complete(final String command, final int cursor) {
		final Set<String> names = new HashSet<>();
		for (final CompleterRecord option : terminal().completeCommand(SESSION, command, cursor, false, true).getOptions()) {
			names.add(option.getCompleterName());
		}
		return names;
	}

	@BeforeAll
	static void startBeans() {
		// Runs once before any test so that the bean behind getInstance exists; the null second
		// argument is passed as given.
		GarsatorCommandLine.runCommandAgent(new String[] { "list-beans", "-e", "-x", "-c", dir.toString() }, null);
	}

	private static GarsatorTerminal terminal() {
		return GarsatorTerminalBean.getInstance();
	}

	@Test
	void completesCommandsByPrefix() {
		// An empty line with the cursor at 0 must offer every RPC command name.
		assertEquals(GarsatorFarmer.getRpcCommands().keySet(), complete("", 0));
		assertEquals(Set.of("set-log-level"), complete("set-log", 7));
	}

	/**
	 * An empty word after the command or after a value takes a label not used yet; after a label,
	 * a value of that label.
	 */
	@Test
	void completesLabelsThenValuesByWhereTheCursorStands() {
		// "set-log-level " has 14 chars, so the cursor sits right after the space, where a label
		// is expected.
		assertEquals(Set.of("-l", "--log-level"), complete("set-log-level ", 14));
		assertEquals(Set.of("--log-level"), complete("set-log-level --l", 17));
		// "manual-add-plugin --title T " has 28 chars. The options are the labels not used yet, so
		// --title is left out.
		assertEquals(Set.of("-a", "--username", "-p", "--password", "-u", "--url"),
				complete("manual-add-plugin --title T ", 28));
		assertEquals(Set.of("fine", "finer", "finest"), complete("set-log-level -l fi", 19));
		// Cursor 28 is the second space: "set-advanced-use" (16), a space (17), "--advanced" (27),
		// a space (28). The value of --advanced is offered even though -x follows.
		assertEquals(Set.of("true", "false"), complete("set-advanced-use --advanced  -x", 28));
		// "set-garsator-backend-url -u " ends at 28, after the label, and no values are offered
		// for it.
		assertEquals(Set.of(), complete("set-garsator-backend-url -u ", 28));
		assertEquals(Set.of(), complete("no-such ", 8));
		// The overload that takes the string "?" in place of a cursor index, with the last flag
		// false, must yield nine options for this line.
		assertEquals(9, terminal().completeCommand(SESSION, "set-log-level -l ? ", "?", false, false).getOptions().length);
	}

	@Test
	void aSetIsSeenByTheNextGetOfTheSession() throws Exception {
		assertEquals("false", terminal().elaborateCommand(SESSION, "is-advanced-use", false, null));
		terminal().elaborateCommand(SESSION, "set-advanced-use --advanced true", false, null);
		assertEquals("true", terminal().elaborateCommand(SESSION, "is-advanced-use", false, null));
		// The URL is sent in quotes but must read back without them.
		terminal().elaborateCommand(SESSION, "set-garsator-backend-url -u \"http://localhost:1\"", false, null);
		assertEquals("http://localhost:1", terminal().elaborateCommand(SESSION, "get-garsator-backend-url", false, null));
	}
}
