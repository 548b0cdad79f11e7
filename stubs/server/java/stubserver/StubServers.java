// Stand-in for the servers the app talks to (stubs/README.md): the app's backend, its catalogue
// and pictures, its push registration and the payment gateway, on this machine's ports 80 and
// 443. stubs/hosts points the app's host names here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    /** While set, every request fails, as when the servers are out of reach. */
    public static volatile boolean down;

    private static Backend backend;
    private static PaymentGateway gateway;

    private StubServers() {
    }

    public static Backend backend() {
        return backend;
    }

    public static PaymentGateway gateway() {
        return gateway;
    }

    /** Starts both servers once; later calls find them running. */
    public static synchronized void start() throws Exception {
        if (backend != null) return;
        File dir = new File(System.getProperty("stubs.dir", "stubs"), "server");
        Backend newBackend = new Backend(dir);
        PaymentGateway newGateway = new PaymentGateway();
        InetAddress local = InetAddress.getByName("127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            keyStore.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", exchange -> handle(exchange, newBackend, newGateway, dir));
            server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        backend = newBackend;
        gateway = newGateway;
    }

    private static void handle(HttpExchange exchange, Backend backend, PaymentGateway gateway, File dir) {
        try {
            if (down) {
                send(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (exchange.getRequestURI().getRawQuery() != null) form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            String type = "application/json; charset=utf-8";
            String answer;
            if (path.endsWith("/api.php")) {
                answer = backend.handle(form);
            } else if (path.endsWith("/rental.xml.php")) {
                answer = backend.catalogue();
            } else if (path.endsWith("/push1.php")) {
                answer = backend.registerDevice(form);
            } else if (path.startsWith("/autoxml/images/")) {
                File image = new File(new File(dir, "images"), new File(path).getName());
                send(exchange, image.isFile() ? 200 : 404, "image/png", image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                return;
            } else if (path.endsWith("/register.do")) {
                answer = gateway.register(form, exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.endsWith("/payment.do")) {
                answer = gateway.payment(form);
            } else if (path.contains("/merchants/")) {
                type = "text/html; charset=utf-8";
                answer = gateway.formPage(form.get("mdOrder"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, type, answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Keeps the fields in their order: the first one names the backend's action. */
    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
