/*
 * Stand-in for the results server, which can't be had here. It answers the app's fetches
 * (/atoto, /a4d, /asweep, /ajp on any host) from plain data files in a folder:
 *   toto.txt   yyyyMMdd,n1,...,n6,additional????prize rows????footnote
 *   4d.txt     yyyyMMdd,1st,2nd,3rd,10 starters,10 consolations
 *   sweep.txt  yyyyMMdd,label|number^... (nine prize groups)
 *   jackpot.txt  the two jackpot lines, as they are
 * Each answer holds the lines of draws newer than the request's `from`, and every line that
 * starts with # (#MESSAGE text, #DELETE yyyyMMdd). The files are read anew on each request.
 * The app reaches it through a proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Run alone: java stubs/server/ResultsServer.java PORT DATA_FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class ResultsServer {

    public static final Map<String, String> FILES = Map.of(
            "/atoto", "toto.txt", "/a4d", "4d.txt", "/asweep", "sweep.txt", "/ajp", "jackpot.txt");

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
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

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Results server on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
