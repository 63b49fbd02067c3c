/*
 * Stand-in for the in-house ads server (api.apps.example and apps.example can't be had here). It
 * serves, for any package, the apps list in apps.xml beside it at /v2/games/<package>, and the
 * images that the list names. The app reaches it through the JVM's proxy setting (http.proxyHost,
 * http.proxyPort), which start() points at it, so no address in the app changes.
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class AdsServer {
    private AdsServer() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it.
     */
    public static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Through a proxy the request names the whole URL; only its path matters here.
                String path = exchange.getRequestURI().getPath();
                String file = path.startsWith("/v2/games/") ? "apps.xml" : path.substring(1);
                InputStream in = AdsServer.class.getResourceAsStream(file);
                if (file.isEmpty() || file.contains("/") || in == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                exchange.getResponseHeaders().set("Content-Type", file.endsWith(".xml") ? "text/xml" : "image/png");
                exchange.sendResponseHeaders(200, body.size());
                OutputStream out = exchange.getResponseBody();
                body.writeTo(out);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
