/*
 * Stand-in for the SDK's servers, which can't be reached here: one small HTTP server on this
 * machine. It serves the ECPM control file (and any other .json file) from its data folder,
 * checks a name and ID card (format, a birth date not after today, check digit), keeps each user's
 * real-name record and month pay total (told by the channel's billing), and gives online sessions
 * with the minors' allowed play time by its own clock (Friday, Saturday and Sunday, 20:00 to
 * 21:00, Beijing time).
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=com.torlavio.stub.SDKServer -Dexec.classpathScope=test
 */
package com.torlavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SDKServer {
    public static final int DEFAULT_PORT = 18090;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private final HttpServer server;
    private final Path dataDir;
    private final Clock clock;
    private final Map<String, JSONObject> realNames = new ConcurrentHashMap<>();
    private final Map<String, Integer> monthPay = new ConcurrentHashMap<>();

    public SDKServer(int port, Path dataDir, Clock clock) throws IOException {
        this.dataDir = dataDir;
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new SDKServer(port, Paths.get("stubs/data"), Clock.systemUTC()).start();
        System.out.println("SDK server on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange);
        byte[] body;
        int status = 200;
        try {
            switch (path) {
                case "/realname/query":
                    body = realNameAnswer(realNames.get(q.get("userID")));
                    break;
                case "/realname/verify":
                    body = verify(q.get("userID"), q.get("name"), q.get("idCard"));
                    break;
                case "/online/start":
                case "/online/query":
                    body = online(q.get("userID"), path.endsWith("start") ? UUID.randomUUID().toString() : q.get("sessionID"));
                    break;
                case "/pay/report":
                    monthPay.merge(monthKey(q.get("userID")), Integer.parseInt(q.get("amount")), Integer::sum);
                    body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    Path file = dataDir.resolve(path.substring(path.lastIndexOf('/') + 1));
                    if (path.endsWith(".json") && Files.isRegularFile(file)) {
                        body = Files.readAllBytes(file);
                    } else {
                        status = 404;
                        body = "{}".getBytes(StandardCharsets.UTF_8);
                    }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = ("{\"code\":1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private byte[] realNameAnswer(JSONObject record) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("verified", record != null);
        if (record != null) {
            answer.put("pi", record.getString("pi")).put("idCard", record.getString("idCard")).put("time", clock.millis());
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] verify(String userID, String name, String idCard) throws JSONException {
        if (userID == null || name == null || name.trim().isEmpty() || !isValidIdCard(idCard)) {
            return new JSONObject().put("code", 1).put("msg", "姓名或身份证号码无效").toString().getBytes(StandardCharsets.UTF_8);
        }
        JSONObject record = new JSONObject().put("name", name.trim()).put("idCard", idCard).put("pi", "pi_" + UUID.randomUUID());
        realNames.put(userID, record);
        return realNameAnswer(record);
    }

    private boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            if (LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now(clock.withZone(ZONE)))) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == idCard.charAt(17);
    }

    /** isAtNight: now is inside the minors' allowed play time; isNight: the minutes it still allows. */
    private byte[] online(String userID, String sessionID) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(ZONE));
        DayOfWeek day = now.getDayOfWeek();
        // Only the weekday decides here. The published rule for minors also allows this hour on
        // statutory holidays, which this stub does not know.
        boolean playDay = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        ZonedDateTime end = now.withHour(21).withMinute(0).withSecond(0).withNano(0);
        boolean allowed = playDay && now.getHour() == 20;
        long minutes = allowed ? (Duration.between(now, end).getSeconds() + 59) / 60 : 0;
        return new JSONObject().put("code", 0).put("sessionID", sessionID).put("isAtNight", allowed)
                .put("isNight", minutes).put("monthTotalPay", monthPay.getOrDefault(monthKey(userID), 0))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private String monthKey(String userID) {
        return userID + "@" + ZonedDateTime.now(clock.withZone(ZONE)).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }
}
