/*
 * Stand-in for the app's backend (https://backend.example/ApiNew_one/...), which can't be had here: a small HTTPS
 * server on 127.0.0.1:443, JDK only. It loads the admin's settings, the packages and the players from
 * stubs/backend/data.properties, keeps its state while it runs and answers in the shapes that the app reads.
 * Runs reach it through target/hosts and the certificate in target/tls that tools/android-res.sh makes.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static final String[] SETTINGS = {"upi", "upi_name", "upi_desc", "upi_type", "min_amount", "admin_QRCode",
            "whatsapp_no", "addf_whatsapp_no", "addf_telegram_id", "addf_title"};
    public final Properties data = new Properties();
    public final Map<String, Long> wallets = new HashMap<>();
    public final Set<String> blocked = new HashSet<>();
    /** every add-points request received, its form fields with "path" for its address */
    public final List<Map<String, String>> requests = new ArrayList<>();
    private final HttpsServer server;

    public Backend() throws Exception {
        try (FileReader reader = new FileReader("stubs/backend/data.properties")) {
            data.load(reader);
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("player.")) {
                String[] player = data.getProperty(key).split(",");
                wallets.put(key.substring(7), Long.parseLong(player[0]));
                if (player[1].equals("blocked")) blocked.add(key.substring(7));
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String user = form.getOrDefault("user_id", "");
        byte[] body;
        if (path.startsWith("/uploads/")) {
            body = Files.readAllBytes(Paths.get("stubs/backend", path.substring(9)));
        } else {
            body = answer(path.substring(path.lastIndexOf('/') + 1), user, form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String name, String user, Map<String, String> form) {
        boolean known = wallets.containsKey(user);
        switch (name) {
            case "getIndex":
                StringBuilder settings = new StringBuilder();
                for (String key : SETTINGS) {
                    settings.append(settings.length() == 0 ? "" : ",").append(q(key)).append(':').append(q(data.getProperty(key)));
                }
                return "{\"responce\":true,\"data\":[{" + settings + "}]}";
            case "getPackages":
                StringBuilder packages = new StringBuilder();
                for (String pack : data.getProperty("packages").split(",")) {
                    String[] f = pack.split(":");
                    packages.append(packages.length() == 0 ? "" : ",").append("{\"id\":").append(q(f[0]))
                            .append(",\"amount\":").append(q(f[1])).append(",\"cashback\":").append(q(f[2]))
                            .append(",\"status\":").append(q(f[3])).append('}');
                }
                return "{\"status\":\"success\",\"data\":[" + packages + "]}";
            case "get_wallet":
                return known ? "{\"responce\":true,\"wallet\":\"" + wallets.get(user) + "\"}"
                        : "{\"responce\":false,\"error\":\"Unknown player\"}";
            case "block_user":
                return "{\"responce\":true,\"blocked\":" + blocked.contains(user) + "}";
            case "request_points":
                if (!known) return "{\"status\":\"failed\",\"message\":\"Unknown player\"}";
                record(name, form);
                if (form.get("request_status").equals("approved")) {
                    wallets.put(user, wallets.get(user) + (long) Double.parseDouble(form.get("points")));
                }
                return "{\"status\":\"success\"}";
            case "AddFund_qrdetails":
                if (!known) return "{\"responce\":false,\"error\":\"Unknown player\"}";
                for (Map<String, String> request : requests) {
                    if (form.get("utr_no").equals(request.get("utr_no"))) {
                        return "{\"responce\":false,\"error\":\"This UTR number is already used\"}";
                    }
                }
                record(name, form);
                return "{\"responce\":true,\"data\":\"Request received: points are added once the payment is checked\"}";
            default:
                return "{\"responce\":false,\"status\":\"failed\",\"error\":\"Not found\",\"message\":\"Not found\"}";
        }
    }

    private void record(String path, Map<String, String> form) {
        Map<String, String> request = new HashMap<>(form);
        request.put("path", path);
        requests.add(request);
    }

    private static String q(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
