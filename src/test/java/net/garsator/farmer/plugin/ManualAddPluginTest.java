/*
 * Checks that manual-add-plugin, run through ConsoleProcess, fetches a bundle from a local HTTP
 * server that demands basic authentication. The command must fail without the credentials and
 * succeed with them, and the installed bundle must then have been started. The bundle is built in
 * memory around MarkActivator, whose start leaves the marker file that the test searches for.
 */
package net.garsator.farmer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import net.garsator.client.ConsoleProcess;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * manual-add-plugin run by the program: a bundle served with basic authentication is installed
 * into DIR/osgi-cache and started.
 */
class ManualAddPluginTest {

	/**
	 * Builds an OSGi bundle jar in memory. The manifest names MarkActivator as the activator and
	 * imports org.osgi.framework. The only entry is MarkActivator's class file, read from the test
	 * classpath and stored under its package path.
	 */
	private static byte[] bundle() throws Exception {
		final Manifest manifest = new Manifest();
		final Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "test.mark");
		attributes.putValue("Bundle-Activator", MarkActivator.class.getName());
		attributes.putValue("Import-Package", "org.osgi.framework");
		final ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar, manifest);
				InputStream activator = MarkActivator.class.getResourceAsStream("MarkActivator.class")) {
			out.putNextEntry(new JarEntry(MarkActivator.class.getName().replace('.', '/') + ".class"));
			activator.transferTo(out);
		}
		return jar.toByteArray();
	}

	@TempDir
	Path dir;

	@Test
	void installsAndStartsTheBundleOnlyWithItsCredentials() throws Exception {
		final byte[] bundle = bundle();
		// The header value the handler compares for exact equality; any other value, or no header
		// at all, gets 401.
		final String authorization = "Basic " + Base64.getEncoder().encodeToString("reader:secret".getBytes());
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/mark.jar", http -> {
			final boolean allowed = authorization.equals(http.getRequestHeaders().getFirst("Authorization"));
			// A length of -1 tells HttpServer that no body follows, so the empty write on a
			// refusal sends nothing.
			http.sendResponseHeaders(allowed ? 200 : 401, allowed ? bundle.length : -1);
			try (OutputStream out = http.getResponseBody()) {
				out.write(allowed ? bundle : new byte[0]);
			}
		});
		server.start();
		try {
			final String url = "http://localhost:" + server.getAddress().getPort() + "/mark.jar";
			// The first run, without credentials, meets the 401 and must end with code 10; the
			// second run, with the matching user and password, must end with code 0.
			assertEquals(10, ConsoleProcess.run(dir, "manual-add-plugin", "--", "--title", "mark", "--url", url).code);
			assertEquals(0, ConsoleProcess.run(dir, "manual-add-plugin", "--", "--title", "mark", "--url", url,
					"--username", "reader", "--password", "secret").code);
		} finally {
			server.stop(0);
		}
		// Runs after the server has stopped. Only MarkActivator.start creates a file named
		// "started" in a bundle data area, so a path ending in data/started shows the bundle was
		// both installed and started.
		try (Stream<Path> cache = Files.walk(dir.resolve("osgi-cache"))) {
			assertTrue(cache.anyMatch(file -> file.endsWith(Path.of("data", "started"))));
		}
	}
}
