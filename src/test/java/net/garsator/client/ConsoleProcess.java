/*
 * Test helper that launches GarsatorCommandLine in a child JVM and returns its exit code, stdout
 * and stderr as strings. Each call blocks until the child closes stdout, then waits up to 60
 * seconds for it to exit.
 */
package net.garsator.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the console as its own process, as the jar does, with its configuration directory given
 * through the garsator-configuration environment variable.
 */
public final class ConsoleProcess {

	public final int code;

	final String err;

	final String out;

	private ConsoleProcess(final int code, final String out, final String err) {
		this.code = code;
		this.out = out;
		this.err = err;
	}

	static ConsoleProcess run(final Path configDir, final Map<String, String> environment, final String... args)
			throws IOException, InterruptedException {
		// Uses the test JVM's own java binary and class path, so the child loads exactly the
		// classes under test.
		final List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), GarsatorCommandLine.class.getName()));
		command.addAll(Arrays.asList(args));
		final ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().put("garsator-configuration", configDir.toString());
		// Applied after the configuration variable, so a caller's map can override it.
		builder.environment().putAll(environment);
		final Path err = File.createTempFile("console", ".err").toPath();
		// stderr goes to a file instead of a pipe, so only stdout needs draining and the child
		// cannot block on a full stderr pipe.
		builder.redirectError(err.toFile());
		final Process process = builder.start();
		// Reads stdout to the end before waiting; waiting first could deadlock once the child
		// fills the stdout pipe.
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return new ConsoleProcess(process.exitValue(), out, Files.readString(err));
	}

	public static ConsoleProcess run(final Path configDir, final String... args) throws IOException, InterruptedException {
		return run(configDir, Map.of(), args);
	}
}
