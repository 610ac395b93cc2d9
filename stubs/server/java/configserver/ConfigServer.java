package configserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad-config service (no vendor code): an HTTP server on 127.0.0.1:80 and an
 * HTTPS one on 127.0.0.1:443 that answer each path, POST or GET, with the file of that path under
 * their folder, 404 otherwise, and keep the requests they got ("METHOD scheme://host/path?query
 * body"). The hosts file beside it maps the service's names to 127.0.0.1; HTTPS uses the
 * self-signed certificate in stub.p12 (password "stubpass"), which the build's JVM trusts.
 */
public class ConfigServer {

    public static final int PORT = 80;
    public static final int TLS_PORT = 443;

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final HttpsServer tlsServer;

    public ConfigServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File("stubs/server/stub.p12"))));
        server.createContext("/", answer(folder, "http"));
        tlsServer.createContext("/", answer(folder, "https"));
        server.start();
        tlsServer.start();
    }

    private HttpHandler answer(File folder, String scheme) {
        return exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + scheme + "://"
                    + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " " + body);
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }

    private static SSLContext sslContext(File keyStoreFile) throws IOException {
        char[] password = "stubpass".toCharArray();
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }
}
