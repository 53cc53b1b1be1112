// A replacement for the backup cloud that ExportImportDB posts to (https://cloud.example/index.php?op=1..4&u=ACCOUNT).
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps, in memory and per account, the alarms the app sends, and answers in the forms the app reads:
 * op=2 stores the posted {"data":[{"value":LINE,"id":ID},...]}; op=1 answers {"data":[...]} with them;
 * op=3 deletes them; op=4 answers {"status":"N alarms stored"}. With nothing stored for the account,
 * op=1 and op=4 answer {"status":"error"}. It serves on 127.0.0.3:443 (stubs/hosts maps cloud.example
 * there) with the certificate in the trust store the tests use (target/stub.jks).
 */
public class CloudServer {

    private final Map<String, JSONArray> stored = new ConcurrentHashMap<>();
    private HttpsServer server;

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/index.php", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The alarms stored for the account, or null. */
    public JSONArray alarms(String account) {
        return stored.get(account);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String account = query.get("u");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            JSONArray alarms = stored.get(account);
            switch (query.get("op")) {
                case "1":
                    if (alarms == null) answer.put("status", "error");
                    else answer.put("status", "ok").put("data", alarms);
                    break;
                case "2":
                    stored.put(account, new JSONObject(body).getJSONArray("data"));
                    answer.put("status", "ok");
                    break;
                case "3":
                    stored.remove(account);
                    answer.put("status", "ok");
                    break;
                case "4":
                    answer.put("status", alarms == null ? "error" : alarms.length() + " alarms stored");
                    break;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
