/*
 * Stand-in for the rail API server (trains-api.example), which can't be had here. It answers
 * /railapi/v1/locals and /railapi/v1/localSch as shared/RAILAPI.md says, each answer computed
 * from timetable.txt beside it. Run alone, as root: java stubs/railapi/RailApi.java
 * It serves HTTPS on 127.0.0.1:443 with the self-signed key store railapi.p12; the tests reach it
 * through the hosts file and the trust store that the pom gives them.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RailApi {

    static final char[] PASSWORD = "railapi".toCharArray();
    static final Map<String, String> settings = new HashMap<>();
    static final Map<String, String> stations = new LinkedHashMap<>();
    /** each train's number, then its name, then its stops as "CODE HH:MM" */
    static final Map<String, String[]> trains = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/railapi/timetable.txt"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, line.indexOf('=')), value = line.substring(key.length() + 1);
            String[] parts = value.split(",");
            if (key.equals("station")) {
                stations.put(parts[0], parts[1]);
            } else if (key.equals("train")) {
                trains.put(parts[0], parts);
            } else {
                settings.put(key, value);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/railapi/railapi.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", RailApi::handle);
        server.start();
        System.out.println("Rail API stand-in on https://127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath(), body = null;
        if (path.equals("/railapi/v1/locals")) {
            body = locals(query.get("fscode"), query.get("tscode"), "1".equals(query.get("time")));
        } else if (path.equals("/railapi/v1/localSch")) {
            body = schedule(query.get("train_num"));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    static int stopIndex(String[] train, String code) {
        for (int i = 2; i < train.length; i++) {
            if (train[i].startsWith(code + " ")) {
                return i;
            }
        }
        return -1;
    }

    /** the trains that stop at from and later at to, sorted by the time at from; from now on unless allDay */
    static String locals(String from, String to, boolean allDay) {
        if (!stations.containsKey(from) || !stations.containsKey(to)) {
            return error("Unknown station code. Please select a station from the list");
        }
        String now = LocalTime.now().toString().substring(0, 5);
        List<String> found = new ArrayList<>();
        for (String[] train : trains.values()) {
            int fromIndex = stopIndex(train, from), toIndex = stopIndex(train, to);
            String fromTime = fromIndex < 0 ? "" : train[fromIndex].split(" ")[1];
            if (fromIndex > 0 && toIndex > fromIndex && (allDay || fromTime.compareTo(now) >= 0)) {
                found.add(fromTime + "{\"train_num\":" + quote(train[0]) + ",\"train_name\":" + quote(train[1])
                        + ",\"from_time\":" + quote(fromTime) + ",\"to_time\":" + quote(train[toIndex].split(" ")[1]) + "}");
            }
        }
        if (found.isEmpty()) {
            return error("No trains found from " + stations.get(from) + " to " + stations.get(to)
                    + (allDay ? "" : " for the rest of the day"));
        }
        found.sort(null);
        found.replaceAll(train -> train.substring(5));
        return "{\"response_code\":200,\"latest_version_code\":" + Integer.parseInt(settings.get("latest_version_code"))
                + ",\"new_features\":" + quote(settings.get("new_features"))
                + ",\"trains\":[" + String.join(",", found) + "]}";
    }

    /** a train's stops in order */
    static String schedule(String number) {
        String[] train = number == null ? null : trains.get(number);
        if (train == null) {
            return error("No schedule found for train " + number);
        }
        List<String> stops = new ArrayList<>();
        for (int i = 2; i < train.length; i++) {
            String[] codeAndTime = train[i].split(" ");
            stops.add("{\"code\":" + quote(codeAndTime[0]) + ",\"name\":" + quote(stations.get(codeAndTime[0]))
                    + ",\"time\":" + quote(codeAndTime[1]) + "}");
        }
        return "{\"response_code\":200,\"train_num\":" + quote(train[0]) + ",\"train_name\":" + quote(train[1])
                + ",\"stops\":[" + String.join(",", stops) + "]}";
    }

    static String error(String message) {
        return "{\"response_code\":503,\"error\":" + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
