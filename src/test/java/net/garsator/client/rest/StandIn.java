/*
 * Launches a Java source file as a program in a child JVM, passing it a free local port followed
 * by the extra arguments. It then waits until something accepts connections on that port before
 * returning that port. Closing the result kills the child process.
 */
package net.garsator.client.rest;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in of stubs/ started as its own program on a free local port, ended by close.
 */
final class StandIn implements AutoCloseable {

	static StandIn start(final String source, final String... arguments) throws IOException, InterruptedException {
		final int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", source,
				String.valueOf(port)));
		command.addAll(Arrays.asList(arguments));
		final Process process = new ProcessBuilder(command).inheritIO().start();
		// Polls up to 300 times with a 100 ms sleep between tries, about 30 seconds in all. The
		// first connection that succeeds shows the child is listening, and that probe socket is
		// closed at once.
		for (int attempt = 0; attempt < 300; attempt++) {
			try (Socket socket = new Socket("localhost", port)) {
				return new StandIn(process, port);
			} catch (final IOException notYet) {
				Thread.sleep(100);
			}
		}
		process.destroyForcibly();
		throw new IOException(source + " did not start");
	}

	final int port;

	private final Process process;

	private StandIn(final Process process, final int port) {
		this.process = process;
		this.port = port;
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}
}
