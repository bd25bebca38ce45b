/*
 * STAND-IN for the Garsator backend's console sign-in, which cannot be had here. It is not the
 * backend: it keeps the exchanges in memory and signs in whoever names a user, with no password.
 * It answers the paths that net.garsator.client.rest.GarsatorUserClient calls.
 *
 *     java stubs/BackendStandIn.java PORT
 *
 * POST /manage/console-exchange/start   startingKey           -> a fresh secret for the exchange
 * GET  /manage/auto-login?startingKey=K&user=NAME             -> signs NAME in for exchange K
 * POST /manage/console-exchange/token   startingKey, secret   -> NULL_TOKEN until then, the token after
 * POST /manage/console-exchange/session startingKey, secret   -> NULL_SESSION until then, the session after
 * POST /manage/console-user             token, session        -> the name of the signed-in user
 * A wrong secret, an unknown exchange or an unknown token and session pair is refused with 403.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStandIn {

    /** One sign-in exchange; user, token and session stay null until someone signs in. */
    static final class Exchange {
        final String secret = UUID.randomUUID().toString();
        volatile String user;
        volatile String token;
        volatile String session;
    }

    static final Map<String, Exchange> exchanges = new ConcurrentHashMap<>();

    static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void reply(HttpExchange http, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The exchange that the form names, when its secret matches. */
    static Exchange checked(Map<String, String> form) {
        Exchange exchange = exchanges.get(String.valueOf(form.get("startingKey")));
        return exchange != null && exchange.secret.equals(form.get("secret")) ? exchange : null;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/manage/", http -> {
            String path = http.getRequestURI().getPath();
            Map<String, String> form = "POST".equals(http.getRequestMethod())
                    ? fields(new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : fields(http.getRequestURI().getRawQuery());
            switch (path) {
            case "/manage/console-exchange/start": {
                Exchange exchange = new Exchange();
                exchanges.put(form.getOrDefault("startingKey", ""), exchange);
                reply(http, 200, exchange.secret);
                break;
            }
            case "/manage/auto-login": {
                Exchange exchange = exchanges.get(String.valueOf(form.get("startingKey")));
                String user = form.get("user");
                if (exchange == null || user == null || user.isEmpty()) {
                    reply(http, 400, "unknown startingKey, or no user: add &user=NAME to sign in\n");
                } else {
                    exchange.user = user;
                    exchange.session = UUID.randomUUID().toString();
                    exchange.token = UUID.randomUUID().toString();
                    reply(http, 200, "signed in as " + user + "; back to the console\n");
                }
                break;
            }
            case "/manage/console-exchange/token":
            case "/manage/console-exchange/session": {
                Exchange exchange = checked(form);
                boolean token = path.endsWith("token");
                if (exchange == null) {
                    reply(http, 403, "refused");
                } else if (exchange.token == null) {
                    reply(http, 200, token ? "NULL_TOKEN" : "NULL_SESSION");
                } else {
                    reply(http, 200, token ? exchange.token : exchange.session);
                }
                break;
            }
            case "/manage/console-user": {
                String user = null;
                for (Exchange exchange : exchanges.values()) {
                    if (exchange.token != null && exchange.token.equals(form.get("token"))
                            && exchange.session.equals(form.get("session"))) {
                        user = exchange.user;
                    }
                }
                reply(http, user == null ? 403 : 200, user == null ? "refused" : user);
                break;
            }
            default:
                reply(http, 404, "not found");
            }
        });
        server.start();
        System.out.println("backend stand-in listening on http://localhost:" + args[0]);
    }
}
