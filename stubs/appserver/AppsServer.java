// Stand-in for the maker's apps server, which cannot be had: a small HTTP server on 127.0.0.1 that
// answers what AppListLoader sends. A form POST of appLabel, page and rows to
// <base>appAction!getByappLabelPage.action gets a JSON array of {appName, pacageName, appPath},
// taken from apps.tsv beside this file (label, name, package, icon file) by label and page; the
// icon files are served under <base>upload/. The base is http://127.0.0.1:<port>/what/.
// Start it alone with: java -cp target/classes appserver.AppsServer [port]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsServer {
    public static final Path DATA = Paths.get("stubs", "appserver");

    private final HttpServer server;

    public AppsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/what/appAction!getByappLabelPage.action", this::list);
        server.createContext("/what/upload/", this::icon);
        server.start();
    }

    /** The base address to give AdManager.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/what/";
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        int page, rows;
        try {
            page = Integer.parseInt(form.get("page"));
            rows = Integer.parseInt(form.get("rows"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "page and rows must be numbers".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("[");
        int index = 0;
        List<String> lines = Files.readAllLines(DATA.resolve("apps.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.split("\t");
            if (f.length < 4 || !f[0].equals(form.get("appLabel"))) continue;
            if (index >= (page - 1) * rows && index < page * rows) {
                if (json.length() > 1) json.append(',');
                json.append("{\"appName\":").append(quote(f[1]))
                        .append(",\"pacageName\":").append(quote(f[2]))
                        .append(",\"appPath\":").append(quote(f[3])).append('}');
            }
            index++;
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve("upload").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
        else send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AppsServer server = new AppsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("apps server at " + server.url());
    }
}
