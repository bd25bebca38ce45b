/*
 * Logs in an operator over TLS with client certificates. Two certificate sets are made, each with
 * its own CA, and the server started through StandIn trusts the first set's CA. Interactive
 * sessions supply a client certificate and key, either as files or as PEM text through boot flags,
 * and the prompt shows whether the login took effect.
 */
package net.garsator.client.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.garsator.client.interactive.InteractiveSessionTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The operator login over mutual TLS against the operator stand-in, with certificates made by
 * stubs/make-operator-certs.sh.
 */
class OperatorLoginTest {

	/**
	 * Writes one certificate set into a subdirectory named after the name argument and fails the
	 * test unless the script exits 0; inheritIO shows the script's output.
	 */
	private static Path certificates(final Path dir, final String name) throws Exception {
		final Path certificates = dir.resolve(name);
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-operator-certs.sh", certificates.toString(), name)
				.inheritIO().start().waitFor());
		return certificates;
	}

	@TempDir
	Path dir;

	@Test
	void theOperatorCertificatePutsItsNameInThePromptAndAnotherCaDoesNot() throws Exception {
		final Path operator = certificates(dir, "operator-alice");
		final Path stranger = certificates(dir, "operator-mallory");
		try (StandIn server = StandIn.start("stubs/OperatorStandIn.java", operator.resolve("server.p12").toString(),
				operator.resolve("ca.pem").toString())) {
			final String url = "https://localhost:" + server.port;
			final String files = InteractiveSessionTest.session(dir, "key",
					"set-operator-client-cert-file -f " + stranger.resolve("client.pem") + "\n"
							+ "set-operator-client-key-file -f " + stranger.resolve("client.key") + "\n"
							+ "set-operator-client-cert-file -f " + operator.resolve("client.pem") + "\n"
							+ "set-operator-client-key-file -f " + operator.resolve("client.key") + "\n"
							+ "get-operator-client-key-file\nlogout\nexit\n",
					"-b", url, "-z", operator.resolve("ca.pem").toString());
			// After the second set's pair, the prompt is still the default, so that pair did not
			// sign in.
			assertTrue(files.contains("\nprompt > set-operator-client-cert-file -f " + operator.resolve("client.pem")), files);
			// Once the first set's key file is in place, the prompt shows the name given to the
			// script for that set.
			assertTrue(files.contains("operator-alice > get-operator-client-key-file\n" + operator.resolve("client.key")), files);
			assertTrue(files.contains("operator-alice > logout\n\nprompt > exit"), files);

			// the pem pair of the boot flags replaces the mismatched file pair
			final String pems = InteractiveSessionTest.session(dir, "key",
					"set-operator-client-cert-file -f " + stranger.resolve("client.pem") + "\nexit\n", "-b", url, "-j", "-R",
					Files.readString(operator.resolve("client.pem")), "-U", Files.readString(operator.resolve("client.key")));
			assertTrue(pems.contains("operator-alice > exit"), pems);
		}
	}
}
