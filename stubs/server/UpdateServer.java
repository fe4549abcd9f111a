package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's update server (https://update.example:8080/app/AppUpdate).
 * POST /app/AppUpdate with form fields aidx, apkname, currentversion answers
 * {"isUpdate":1,"apkUrl":"https://update.example:8080/app/<apkname>.apk"} when this server's
 * version code is higher than currentversion, else {"isUpdate":0}; a missing field gets 400.
 * GET /app/<name>.apk serves the apk bytes (the given file, or made-up bytes).
 * It speaks TLS with the JVM's default key store (-Djavax.net.ssl.keyStore=...).
 * Run: java -Djavax.net.ssl.keyStore=F -Djavax.net.ssl.keyStorePassword=P stubs/server/UpdateServer.java
 *      [port=8080] [versionCode=2] [apkFile]
 */
public class UpdateServer {

    private final HttpsServer server;
    private final int versionCode;
    private final byte[] apk;

    public UpdateServer(int port, int versionCode, byte[] apk) throws Exception {
        this.versionCode = versionCode;
        this.apk = apk != null ? apk : new byte[64 * 1024];
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/app/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/app/AppUpdate")) {
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                String apkname = form.get("apkname");
                int current;
                try {
                    current = Integer.parseInt(form.get("currentversion"));
                } catch (NumberFormatException e) {
                    current = -1;
                }
                if (form.get("aidx") == null || apkname == null || apkname.isEmpty() || current < 0) {
                    send(ex, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain", "missing aidx, apkname or currentversion".getBytes(StandardCharsets.UTF_8));
                } else if (versionCode > current) {
                    String url = "https://update.example:8080/app/" + apkname + ".apk";
                    send(ex, HttpURLConnection.HTTP_OK, "application/json", ("{\"isUpdate\":1,\"apkUrl\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, "application/json", "{\"isUpdate\":0}".getBytes(StandardCharsets.UTF_8));
                }
            } else if ("GET".equals(ex.getRequestMethod()) && path.endsWith(".apk")) {
                send(ex, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk);
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        byte[] apk = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : null;
        new UpdateServer(port, version, apk).start();
        System.out.println("UpdateServer on port " + port + ", versionCode " + version);
    }
}
