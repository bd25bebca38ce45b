/*
 * STAND-IN for the Garsator operator server, which commands other machines and is not rebuilt
 * here. It is an HTTPS server that requires a client certificate signed by its CA and answers
 * GET /operator/user (the path that net.garsator.client.rest.GarsatorManagementClient calls) with
 * that certificate's common name. Certificates come from stubs/make-operator-certs.sh.
 *
 *     java stubs/OperatorStandIn.java PORT SERVER_P12 CA_PEM
 *
 * SERVER_P12 holds the server's key and certificate (password stand-in); CA_PEM is the CA that
 * client certificates must be signed by.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public class OperatorStandIn {

    public static void main(String[] args) throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore serverKey = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            serverKey.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(args[2])) {
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKey, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters parameters) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                parameters.setSSLParameters(ssl);
            }
        });
        server.createContext("/operator/user", http -> {
            String name = "";
            try {
                X509Certificate client = (X509Certificate) ((HttpsExchange) http).getSSLSession().getPeerCertificates()[0];
                for (Rdn rdn : new LdapName(client.getSubjectX500Principal().getName()).getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN")) {
                        name = rdn.getValue().toString();
                    }
                }
            } catch (Exception e) {
                name = "";
            }
            byte[] body = name.getBytes(StandardCharsets.UTF_8);
            http.sendResponseHeaders(name.isEmpty() ? 403 : 200, body.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("operator stand-in listening on https://localhost:" + args[0]);
    }
}
