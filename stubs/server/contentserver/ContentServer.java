// Stand-in for the content server that serves the app's two feeds, which can't be had here: an HTTPS
// file server on 127.0.0.1 that answers each GET with the file under stubs/content at the request's
// path (404 when there is none), under a test certificate for content.example kept beside this file.
// start() makes the JVM trust that certificate and points its HTTPS proxy at a small CONNECT relay to
// the server, so the feed URLs reach it.
package contentserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        Path root = Paths.get("stubs", "content").toAbsolutePath();
        char[] password = "contentserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server", "contentserver", "content.example.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** Answers the client's CONNECT, whatever host it names, then relays bytes both ways to the server. */
    private static void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String end = "\r\n\r\n";
        int matched = 0;
        for (int b = 0; matched < end.length() && b != -1; ) {
            b = in.read();
            matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
        relay(client, upstream);
        relay(upstream, client);
    }

    private static void relay(Socket from, Socket to) {
        daemon(() -> {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        });
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // The other side closed.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
