/*
 * Drives a sign-in in three steps over form POSTs. First it starts an exchange for a starting key
 * and gets its secret. It then polls with the key and secret for the session and the token until
 * they stop being the null markers. Finally an instance built from them asks for the user. Every
 * call goes through post, which builds and closes its own HTTP client, so nothing is pooled
 * between calls.
 */
package net.garsator.client.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;

/**
 * Client of the Garsator backend: the console sign-in exchange and, once signed in, the user. Each
 * call is a form POST whose reply body is the answer; a reply other than 2xx is an
 * HttpResponseException.
 */
public class GarsatorUserClient {

	/**
	 * Appended straight to the backend url, which is therefore expected without a trailing slash;
	 * "start", "session" and "token" are added after it.
	 */
	private static final String EXCHANGE_PATH = "/manage/console-exchange/";

	private static final String USER_PATH = "/manage/console-user";

	/**
	 * Fields come as name and value pairs, so "startingKey", k, "secret", s becomes the form
	 * startingKey=k&secret=s; an odd count throws ArrayIndexOutOfBoundsException at the last name.
	 */
	private static String post(final String address, final boolean trustAllCertificates, final String... fields)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		final HttpClientBuilder builder = HttpClients.custom();
		// Without the flag the builder keeps its default TLS setup, with the standard trust and
		// host name checks; with it, any server certificate and any host name are accepted.
		if (trustAllCertificates) {
			builder.setSSLSocketFactory(new SSLConnectionSocketFactory(
					SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(), NoopHostnameVerifier.INSTANCE));
		}
		final List<NameValuePair> form = new ArrayList<>();
		for (int i = 0; i < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		final HttpPost request = new HttpPost(address);
		// Encoded as UTF-8, so values with spaces or non-ASCII letters reach the server intact.
		request.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = builder.build()) {
			// Trimming drops surrounding whitespace, such as a final newline, so callers can
			// compare the reply with the null markers directly.
			return client.execute(request, new BasicResponseHandler()).trim();
		}
	}

	/**
	 * Polls for the session of the exchange: "NULL_SESSION" until the user has signed in.
	 */
	public static String retriveConsoleAuthenticationExchangeSession(final String url, final String startingKey,
			final boolean trustAllCertificates, final String secret)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return post(url + EXCHANGE_PATH + "session", trustAllCertificates, "startingKey", startingKey, "secret", secret);
	}

	/**
	 * Polls for the token of the exchange: "NULL_TOKEN" until the user has signed in.
	 */
	public static String retriveConsoleAuthenticationExchangeToken(final String url, final String startingKey,
			final boolean trustAllCertificates, final String secret)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return post(url + EXCHANGE_PATH + "token", trustAllCertificates, "startingKey", startingKey, "secret", secret);
	}

	/**
	 * Opens an exchange for the starting key and returns its secret.
	 */
	public static String startingConsoleAuthenticationExchange(final String url, final String startingKey,
			final boolean trustAllCertificates)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return post(url + EXCHANGE_PATH + "start", trustAllCertificates, "startingKey", startingKey);
	}

	private final String oauthSession;

	private final String oauthToken;

	private final boolean trustAllCertificates;

	private final String url;

	public GarsatorUserClient(final String url, final String oauthSession, final String oauthToken,
			final boolean trustAllCertificates) {
		this.url = url;
		this.oauthSession = oauthSession;
		this.oauthToken = oauthToken;
		this.trustAllCertificates = trustAllCertificates;
	}

	/**
	 * The name of the user that the token and session belong to.
	 */
	public String getUser() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		// Sends the token and session that the exchange polls returned.
		return post(url + USER_PATH, trustAllCertificates, "token", oauthToken, "session", oauthSession);
	}

	@Override
	public String toString() {
		// Leaves out the token and session, so logging the client shows no credentials.
		return "GarsatorUserClient [url=" + url + ", trustAllCertificates=" + trustAllCertificates + "]";
	}
}
