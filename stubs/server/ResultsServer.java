/*
 * Stand-in for the results server, which can't be had here. It answers the app's fetches
 * (/atoto, /a4d, /asweep, /ajp on any host) from plain data files in a folder:
 *   toto.txt   yyyyMMdd,n1,...,n6,additional????prize rows????footnote
 *   4d.txt     yyyyMMdd,1st,2nd,3rd,10 starters,10 consolations
 *   sweep.txt  yyyyMMdd,label|number^... (nine prize groups)
 *   jackpot.txt  the two jackpot lines, as they are
 * Each answer holds the lines of draws newer than the request's `from`, and every line that
 * starts with # (#MESSAGE text, #DELETE yyyyMMdd). The files are read anew on each request.
 * It answers over HTTPS, with a key and certificate for the app's results hosts that keytool makes
 * on each run (tls(); a client trusts the stand-in through the same context). The app reaches it
 * through an HTTPS proxy setting, -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT, where
 * tunnel() passes each CONNECT on to the HTTPS server.
 * Run alone: java stubs/server/ResultsServer.java PORT DATA_FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ResultsServer {

    public static final Map<String, String> FILES = Map.of(
            "/atoto", "toto.txt", "/a4d", "4d.txt", "/asweep", "sweep.txt", "/ajp", "jackpot.txt");

    /** The hosts that the app fetches its results from, which the certificate names. */
    public static final String HOSTS = "dns:fourd-primary.example,dns:fourd-secondary.example,"
            + "dns:fourd-tertiary.example,dns:results1.example,dns:results2.example,"
            + "dns:results3.example,dns:mirror1.example,dns:mirror2.example,dns:mirror3.example";

    public static final char[] PASSWORD = "stand-in".toCharArray();

    public static File keyStore;
    public static SSLContext tls;

    /** The stand-in's key and certificate, made once per run; the server and its clients use it. */
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            keyStore = File.createTempFile("results-server", ".p12");
            keyStore.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", keyStore.getPath(), "-storepass", new String(PASSWORD),
                    "-alias", "results", "-keyalg", "RSA", "-dname", "CN=results server stand-in",
                    "-ext", "SAN=" + HOSTS).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the stand-in's key");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    public static HttpServer start(int port, final File folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    /**
     * An HTTPS proxy on port: each CONNECT request is answered, and its bytes are then passed both
     * ways between the client and the HTTPS server on target.
     */
    public static ServerSocket tunnel(int port, final int target) throws IOException {
        final ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    try {
                        InputStream in = client.getInputStream();
                        // the request head ends with an empty line
                        for (int last = 0, ends = 0; ends < 4; ) {
                            int c = in.read();
                            if (c < 0) {
                                throw new IOException("request head cut short");
                            }
                            ends = c == '\r' || c == '\n' && last == '\r' ? ends + 1 : 0;
                            last = c;
                        }
                        Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        pipe(client, server);
                        pipe(server, client);
                    } catch (IOException e) {
                        // a broken request, or a stopped server, ends only this connection
                        client.close();
                    }
                } catch (IOException e) {
                    // the proxy is closed: the loop ends
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        return proxy;
    }

    public static void pipe(final Socket from, final Socket to) {
        Thread copying = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // either side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
        copying.setDaemon(true);
        copying.start();
    }

    public static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String from = "";
        for (String parameter : (query == null ? "" : query).split("&")) {
            if (parameter.startsWith("from=")) {
                from = parameter.substring(5);
            }
        }
        String name = FILES.get(path);
        File file = name == null ? null : new File(folder, name);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StringBuilder body = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (path.equals("/ajp") || line.startsWith("#") || line.length() >= 8 && line.substring(0, 8).compareTo(from) > 0) {
                body.append(line).append('\n');
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(0, new File(args[1]));
        tunnel(Integer.parseInt(args[0]), server.getAddress().getPort());
        System.out.println("Results server behind the HTTPS proxy 127.0.0.1:" + args[0] + " serving " + args[1]
                + "; its key and certificate: " + keyStore + " (password " + new String(PASSWORD) + ")");
    }
}
