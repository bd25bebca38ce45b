/*
 * End-to-end checks of the command line in one-shot mode. Every case starts a fresh console
 * process through ConsoleProcess, using the temporary directory as configuration. Each then
 * asserts on printed text and exit codes for help, execution, errors, shell completion, boot
 * settings and system information.
 */
package net.garsator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The one-shot commands, each run as its own console process.
 */
class OneShotCommandsTest {

	/**
	 * Trims, splits at newlines and drops order and duplicates, for output whose line order is not
	 * asserted.
	 */
	private static Set<String> lines(final String text) {
		return new HashSet<>(Arrays.asList(text.trim().split("\n")));
	}

	@TempDir
	Path dir;

	@Test
	void globalHelpListsGroupsAlphabeticallyAndCommandsByViewOrder() throws Exception {
		final ConsoleProcess plain = ConsoleProcess.run(dir, "-x");
		assertEquals(0, plain.code);
		assertTrue(plain.out.contains("USAGE: [garsator-console] <COMMAND>"));
		// Output under -x carries no ANSI escape sequences, while the -h run below wraps the
		// command name in green color codes.
		assertFalse(plain.out.contains("\u001b["));
		final int beans = plain.out.indexOf("<<< BEAN MANAGEMENT >>>\nlist-beans -> get loaded beans");
		final int global = plain.out.indexOf("<<< GLOBAL CONFIGURATIONS >>>\nset-log-level -> set log level\n"
				+ "is-advanced-use -> is advanced\n");
		final int session = plain.out.indexOf("<<< SESSION MANAGEMENT >>>\nauthenticate-oauth -> ");
		// Ascending offsets prove that groups print alphabetically, BEAN before GLOBAL before
		// SESSION. Inside GLOBAL, set-log-level comes before is-advanced-use, which alphabetical
		// order would not give.
		assertTrue(beans > 0 && global > beans && session > global, plain.out);
		assertTrue(ConsoleProcess.run(dir, "-h").out.contains("\u001b[32mlist-beans\u001b[0m -> get loaded beans"));
	}

	@Test
	void commandHelpShowsParametersOrFallsBackToTheListing() throws Exception {
		// Expected layout: the description line, the output type, then each parameter's labels
		// joined by a space, with a tab in front.
		final String parameters = "set log level details\nOUTPUT [void]\nPARAMETERS\n\t-l --log-level -> log level to set";
		assertTrue(ConsoleProcess.run(dir, "help", "set-log-level", "-x").out.contains(parameters));
		// -h after a command name prints the same parameter help as help followed by the name.
		assertTrue(ConsoleProcess.run(dir, "set-log-level", "-h", "-x").out.contains(parameters));
		final String missing = ConsoleProcess.run(dir, "help", "no-such", "-x").out;
		// An unknown name given to help prints the not-found line followed by the full group
		// listing.
		assertTrue(missing.contains("help NOT found for no-such\n<<< BEAN MANAGEMENT >>>"), missing);
	}

	@Test
	void oneCommandPrintsItsResultAndItsExitCode() throws Exception {
		final Path created = dir.resolve("created");
		// -c names a directory that does not exist yet; the command prints it and the directory
		// gets created.
		final ConsoleProcess path = ConsoleProcess.run(dir, "get-config-path", "-c", created.toString());
		assertEquals(created.toString(), path.out.trim());
		assertTrue(Files.isDirectory(created));
		assertEquals("false", ConsoleProcess.run(dir, "is-colored-terminal", "-x").out.trim());
		final ConsoleProcess missing = ConsoleProcess.run(dir, "no-such", "-x");
		assertEquals("COMMAND no-such NOT FOUND", missing.out.trim());
		// An unknown command is reported on stdout but still exits 0.
		assertEquals(0, missing.code);
		// A blank command word leaves the name empty, hence the two spaces in the message.
		assertEquals("COMMAND  NOT FOUND", ConsoleProcess.run(dir, " ", "-x").out.trim());

		final ConsoleProcess failing = ConsoleProcess.run(dir, "set-log-level", "-x", "--", "--log-level", "bogus");
		// A command that throws exits with 10, and in this -x run no stack trace reaches stderr.
		assertEquals(10, failing.code);
		assertFalse(failing.err.contains("ConfigurationException"));
		// With -s, the exception's stack trace goes to stderr.
		assertTrue(ConsoleProcess.run(dir, "set-log-level", "-s", "--", "--log-level", "bogus").err
				.contains("javax.naming.ConfigurationException: log level bogus"));
	}

	@Test
	void shellCompletionOffersCommandsLabelValuesAndPrefixes() throws Exception {
		// -t without a command prints every command name, one per line.
		final Set<String> commands = lines(ConsoleProcess.run(dir, "-t").out);
		assertTrue(commands.containsAll(Set.of("set-log-level", "list-beans", "authenticate-oauth", "logout")));
		// Total number of commands; this must change whenever a command is added or removed.
		assertEquals(41, commands.size());
		assertEquals(Set.of("all", "config", "fine", "finer", "finest", "info", "off", "severe", "warning"),
				lines(ConsoleProcess.run(dir, "set-log-level", "-t", "--", "--log-level", "?").out));
		assertEquals(Set.of("fine", "finer", "finest"),
				lines(ConsoleProcess.run(dir, "set-log-level", "-t", "--", "--log-level", "fi?").out));
		assertEquals(Set.of("true", "false"),
				lines(ConsoleProcess.run(dir, "set-advanced-use", "-t", "--", "--advanced", "?").out));
	}

	/**
	 * Environment, then boot.conf, then the later flags; boot.conf overrides -x, which is read
	 * before it. A value holds every '=' after the first, and a -c or -k with no value keeps
	 * the earlier one.
	 */
	@Test
	void bootSourcesTakeTheirPrecedence() throws Exception {
		final Map<String, String> environment = Map.of("garsator-storage-encryption-key", "ENV");
		// With no boot.conf present, the environment variable supplies the key.
		assertEquals("ENV", ConsoleProcess.run(dir, environment, "get-storage-encryption-key", "-x").out.trim());
		Files.writeString(dir.resolve("boot.conf"),
				"garsator-storage-encryption-key=FI=LE\ngarsator-stacktrace=\ngarsator-help\ngarsator-not-colored=false\n");
		// FI=LE from the file wins over ENV, and the bare -c and -k change nothing.
		assertEquals("FI=LE", ConsoleProcess.run(dir, environment, "get-storage-encryption-key", "-x", "-c").out.trim());
		assertEquals("FI=LE", ConsoleProcess.run(dir, environment, "get-storage-encryption-key", "-x", "-k").out.trim());
		// A -k with a value, read after boot.conf, replaces the file's key.
		assertEquals("ARG", ConsoleProcess.run(dir, environment, "get-storage-encryption-key", "-x", "-k", "ARG").out.trim());
		// No -c is given here, so boot.conf is found through the configuration variable, and its
		// garsator-not-colored=false beats -x.
		assertEquals("true", ConsoleProcess.run(dir, "is-colored-terminal", "-x").out.trim());
	}

	@Test
	void badLogLevelFlagStopsWithCode11() throws Exception {
		final ConsoleProcess bad = ConsoleProcess.run(dir, "list-beans", "-l", "bogus");
		// A bad -l value ends the run with code 11; the bracketed text starts like the message
		// changeLogLevel builds.
		assertEquals(11, bad.code);
		assertTrue(bad.out.startsWith("problem with log level setting [log level bogus"));
		// A valid level passes, and the command exits 0.
		assertEquals(0, ConsoleProcess.run(dir, "list-beans", "-l", "warning").code);
	}

	@Test
	void beansAndSystemInformation() throws Exception {
		// Each bean line is a dash, the class name, an arrow and the bean's toString, here the
		// default one ending in @ and a hash code.
		assertTrue(ConsoleProcess.run(dir, "list-beans", "-x").out.startsWith(
				"- net.garsator.command.TerminalClientControllerImplementation -> net.garsator.command.TerminalClientControllerImplementation@"));
		final String system = ConsoleProcess.run(dir, "get-local-system-info", "-x").out;
		// The processor count must equal this JVM's, because the child runs on the same machine.
		assertTrue(system.contains("processors: " + Runtime.getRuntime().availableProcessors()), system);
		assertTrue(system.contains("disks:\n\t"), system);
		// Lines follow the ReflectionUtils.getThreadInfo layout; a thread named start process is
		// running while the command executes.
		assertTrue(ConsoleProcess.run(dir, "get-threads-info", "-x").out.contains("\tstart process -> RUNNABLE"));
	}
}
