/*
 * Signs in through authenticate-oauth in an interactive session while a helper thread plays the
 * user. The thread waits for the sign-in link on System.out and opens it with a chosen user name.
 * The session then shows that name in its prompt and holds oauth tokens.
 */
package net.garsator.client.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garsator.client.interactive.InteractiveSessionTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * authenticate-oauth against the backend stand-in, the link visited as a user would.
 */
class BackendSignInTest {

	@TempDir
	Path dir;

	@Test
	void signsInThroughTheVisitedLink() throws Exception {
		// Kept so the finally block can restore System.out for later tests.
		final PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (StandIn backend = StandIn.start("stubs/BackendStandIn.java")) {
			final String url = "http://localhost:" + backend.port;
			final Thread user = new Thread(() -> {
				try {
					final Pattern link = Pattern.compile("please login to (\\S+/manage/auto-login\\?startingKey=\\S+)");
					// An empty matcher finds nothing, so the loop sleeps before its first real
					// look.
					Matcher found = link.matcher("");
					while (!found.find()) {
						Thread.sleep(100);
						found = link.matcher(printed.toString(StandardCharsets.UTF_8));
					}
					// The appended user parameter sets the name that then shows in the prompt.
					final HttpResponse<String> visit = HttpClient.newHttpClient().send(
							HttpRequest.newBuilder(URI.create(found.group(1) + "&user=alice")).build(),
							HttpResponse.BodyHandlers.ofString());
					assertEquals(200, visit.statusCode());
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// A daemon thread, so a link that never appears cannot keep the JVM alive.
			user.setDaemon(true);
			user.start();
			// The link is printed on System.out, not on the terminal, so it is captured here
			// before the session starts; autoflush lets the thread see it at once.
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			final String output = InteractiveSessionTest.session(dir, "key",
					"set-garsator-backend-url -u " + url + "\nauthenticate-oauth\nget-session\nlogout\nexit\n");
			assertTrue(output.contains("authenticate-oauth\nOK\nalice > get-session\nUserSession ["), output);
			// Both tokens must be 36 characters of hex digits and dashes.
			assertTrue(output.matches("(?s).*oauthToken=[0-9a-f-]{36}, oauthSession=[0-9a-f-]{36}.*"), output);
			// logout prints an empty reply and returns the prompt to its default.
			assertTrue(output.contains("alice > logout\n\nprompt > exit"), output);
		} finally {
			System.setOut(console);
		}
	}
}
