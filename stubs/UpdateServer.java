/*
 * Stand-in for the maker's update server, for trying the version check on this machine.
 * Run: java stubs/UpdateServer.java PORT FOLDER
 * It serves the .apk files of FOLDER, and /version.json: {"version": "X.Y.Z", "url": "..."} for the
 * newest name-X.Y.Z.apk there (404 when there is none).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final Pattern APK = Pattern.compile(".*-(\\d+(?:\\.\\d+)*)\\.apk");

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/version.json")) {
                String newest = null;
                String[] names = folder.list();
                for (String name : names == null ? new String[0] : names) {
                    if (APK.matcher(name).matches() && (newest == null || compare(version(name), version(newest)) > 0)) {
                        newest = name;
                    }
                }
                if (newest == null) {
                    send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + newest;
                String body = "{\"version\": \"" + version(newest) + "\", \"url\": \"" + url + "\"}";
                send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(folder, path.substring(1));
            if (path.endsWith(".apk") && path.indexOf('/', 1) < 0 && file.isFile()) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("UpdateServer on port " + server.getAddress().getPort() + ", serving " + folder.getAbsolutePath());
    }

    private static String version(String name) {
        Matcher matcher = APK.matcher(name);
        matcher.matches();
        return matcher.group(1);
    }

    /** Compares dotted versions number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
