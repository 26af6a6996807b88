package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the content backend (BuildConfig.BACKEND) and the S3 file host
 * (BuildConfig.BACKEND_S3), which are not here. Serves the folder stubs/backend/data (or the
 * system property backend.data) on 127.0.0.1, and redirects the code's fixed hosts to it
 * JVM-wide: http://backend.example/api/info/367 is data/api/info/367 and
 * https://s3.amazonaws.com/serviciospublicos/X is data/serviciospublicos/X.
 */
public class BackendStub {

    private static final List<String> HOSTS =
            Arrays.asList("backend.example", "backend-debug.example", "s3.amazonaws.com");

    /**
     * The redirect reads the port from here: Robolectric may load this class once per sandbox,
     * while the JVM keeps the first factory set.
     */
    private static final String PORT = "stubs.backend.port";

    private static HttpServer server;
    private static int port;
    private static boolean redirected;

    /**
     * Starts the server if it is not running, installs the redirect once, returns the port.
     */
    public static synchronized int start() {
        try {
            if (server == null) {
                final File root = new File(System.getProperty("backend.data", "stubs/backend/data"));
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        File file = new File(root, exchange.getRequestURI().getPath());
                        if (!file.isFile()) {
                            exchange.sendResponseHeaders(404, -1);
                            exchange.close();
                            return;
                        }
                        byte[] body = Files.readAllBytes(file.toPath());
                        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                        exchange.sendResponseHeaders(200, body.length);
                        OutputStream out = exchange.getResponseBody();
                        out.write(body);
                        out.close();
                    }
                });
                server.start();
                port = server.getAddress().getPort();
                System.setProperty(PORT, String.valueOf(port));
            }
            if (!redirected) {
                installRedirect();
                redirected = true;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return port;
    }

    /**
     * Stops the server; the redirect stays, so requests to the fixed hosts are then refused.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return port;
    }

    /**
     * The content JSON has no extension; it is UTF-8 (Volley reads ISO-8859-1 without a charset).
     */
    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        return "application/json; charset=utf-8";
    }

    /**
     * The JDK's handlers are captured in two URLs before the factory is set; new URL(them, spec)
     * reuses them, so connections open without going back through the factory.
     */
    private static void installRedirect() throws IOException {
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        try {
            setFactory(http, https);
        } catch (Error alreadySet) {
            // Set by this class in another class loader; that factory reads the same port.
        }
    }

    private static void setFactory(final URL http, final URL https) {
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                final URL same;
                if ("http".equals(protocol)) {
                    same = http;
                } else if ("https".equals(protocol)) {
                    same = https;
                } else {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (HOSTS.contains(u.getHost())) {
                            return new URL(http, "http://127.0.0.1:" + Integer.getInteger(PORT) + u.getFile()).openConnection();
                        }
                        return new URL(same, u.toExternalForm()).openConnection();
                    }
                };
            }
        });
    }

    /**
     * Serves the data folder for manual tries until the process is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("Backend stand-in on http://127.0.0.1:" + start() + "/");
        Thread.currentThread().join();
    }
}
