/*
 * Builds an SSL context builder once from PEM text and reuses it for each operator call.
 * createClient reads the PEM files and passes their text to the constructor. The constructor puts
 * the key and certificate chain in an in-memory key store, and the CA certificates, if any, in a
 * separate trust store. getUser builds a fresh context and HTTP client on every call and closes
 * the client afterwards.
 */
package net.garsator.client.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Client of the operator server over mutual TLS: the client certificate and private key (PEM) are
 * the TLS key material; the server is trusted through the CA chain (PEM), the JVM's default trust
 * when there is none, or always with the trust-all flag.
 */
public class GarsatorManagementClient {

	/**
	 * Guards only the in-memory key entry; setKeyEntry and loadKeyMaterial must get the same
	 * array, or the key cannot be recovered when the context is built.
	 */
	private static final char[] KEY_PASSWORD = "garsator-console".toCharArray();

	private static final Logger logger = Logger.getLogger(GarsatorManagementClient.class.getName());

	private static final String USER_PATH = "/operator/user";

	public static GarsatorManagementClient createClient(final String url, final String caFile, final String certFile,
			final String keyFile, final boolean trustAllCertificates) throws UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		// A null caFile skips the trust store and so leaves the JVM's default trust; the
		// certificate and key paths must be given.
		return new GarsatorManagementClient(url, caFile == null ? null : Files.readString(Paths.get(caFile)),
				Files.readString(Paths.get(certFile)), Files.readString(Paths.get(keyFile)), trustAllCertificates);
	}

	private static KeyStore emptyKeyStore()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		return keyStore;
	}

	private static Certificate[] readCertificates(final String pem) throws CertificateException {
		// A PEM holding several certificates yields all of them in file order, so the certificate
		// file can carry the client certificate first, then its intermediates, as the key entry's
		// chain expects.
		return CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)))
				.toArray(new Certificate[0]);
	}

	/**
	 * Reads a PKCS#8 or a traditional (PKCS#1, SEC1) private key.
	 */
	private static PrivateKey readPrivateKey(final String pem) throws IOException {
		try (PEMParser parser = new PEMParser(new StringReader(pem))) {
			// Only the first PEM object is read: a traditional key block parses as PEMKeyPair, a
			// PKCS#8 "PRIVATE KEY" block as PrivateKeyInfo.
			final Object key = parser.readObject();
			final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
			if (key instanceof PEMKeyPair) {
				return converter.getKeyPair((PEMKeyPair) key).getPrivate();
			}
			if (key instanceof PrivateKeyInfo) {
				return converter.getPrivateKey((PrivateKeyInfo) key);
			}
			// Reached for an empty text, where readObject gives null, and for any other object,
			// such as an encrypted key.
			throw new IOException("no private key in the key pem");
		}
	}

	private final SSLContextBuilder sslContextBuilder;

	private final boolean trustAllCertificates;

	private final String url;

	public GarsatorManagementClient(final String url, final String caPem, final String certPem, final String keyPem,
			final boolean trustAllCertificates) throws UnrecoverableKeyException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		this.url = url;
		this.trustAllCertificates = trustAllCertificates;
		final KeyStore keyStore = emptyKeyStore();
		keyStore.setKeyEntry("client", readPrivateKey(keyPem), KEY_PASSWORD, readCertificates(certPem));
		KeyStore trustStore = null;
		if (caPem != null) {
			trustStore = emptyKeyStore();
			for (final Certificate ca : readCertificates(caPem)) {
				// Aliases follow the store's size (ca0, ca1 and so on), so each CA certificate
				// gets its own entry instead of replacing the previous one.
				trustStore.setCertificateEntry("ca" + trustStore.size(), ca);
			}
		}
		// A null trust store makes the builder fall back to the JVM's default trust managers; with
		// the flag, TrustAllStrategy accepts every server chain either way.
		sslContextBuilder = SSLContexts.custom().loadKeyMaterial(keyStore, KEY_PASSWORD).loadTrustMaterial(trustStore,
				trustAllCertificates ? TrustAllStrategy.INSTANCE : null);
	}

	/**
	 * Asks the operator server who the certificate's holder is; null when the call fails.
	 */
	public String getUser() {
		try (CloseableHttpClient client = HttpClients.custom()
				.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContextBuilder.build(),
						trustAllCertificates ? NoopHostnameVerifier.INSTANCE
								: SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
				.build()) {
			// A status of 300 or more makes BasicResponseHandler throw HttpResponseException,
			// which the catch turns into a null user; trim drops a trailing newline.
			return client.execute(new HttpGet(url + USER_PATH), new BasicResponseHandler()).trim();
		} catch (final Exception e) {
			logger.warning("operator login failed: " + e);
			return null;
		}
	}
}
