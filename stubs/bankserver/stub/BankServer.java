package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bank's server: a small HTTP server (the JDK's own) on 127.0.0.1 at the port that
 * the app's R.string.ip names. It keeps the bank's state in memory, seeded from seed.json beside
 * it, reads the form fields the app posts and answers with the JSON fields the app reads, computed
 * from that state. SMS texts (the first mPIN, OTPs) go to its console and to {@link #sms}.
 * Each area of the app adds its paths in a class of its own ({@link SignIn}, ...).
 */
public class BankServer {
    public static final int PORT = 8765;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    /** One request: its path, the form or query fields, and the raw body. */
    public static class Req {
        public final String path;
        public final Map<String, String> f = new LinkedHashMap<>();
        public String body = "";

        Req(String path) {
            this.path = path;
        }

        public String get(String... names) {
            for (String n : names) {
                String v = f.get(n);
                if (v != null) return v;
            }
            return "";
        }
    }

    /** The answer to a path: a Map, List or String (sent as it is), or byte[] (a file). */
    public interface Route {
        Object answer(Req r) throws Exception;
    }

    private static BankServer running;
    public final Map<String, Route> routes = new LinkedHashMap<>();
    /** The bank's state: the seed's tree of maps and lists, changed by the requests. */
    public Map<String, Object> state;
    public final List<String> sms = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    private HttpServer http;

    /** Starts the server once in this JVM (tests share it) and returns it with its seed state. */
    public static synchronized BankServer start() {
        if (running == null) {
            BankServer s = new BankServer();
            s.reset();
            SignIn.register(s);
            Home.register(s);
            Transfers.register(s);
            Bills.register(s);
            Payments.register(s);
            Accounts.register(s);
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                throw new IllegalStateException("port " + PORT + " is taken", e);
            }
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newFixedThreadPool(4));
            s.http.start();
            running = s;
        }
        return running;
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        try (InputStream in = BankServer.class.getResourceAsStream("seed.json")) {
            state = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sms.clear();
        log.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req r = new Req(path);
        if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), r.f);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        r.body = buf.toString(StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) parseForm(r.body, r.f);
        int code = 200;
        byte[] out;
        String ctype = "application/json";
        try {
            Object a;
            synchronized (this) {
                log.add(path + " " + r.f);
                a = route(path).answer(r);
            }
            if (a instanceof byte[]) {
                out = (byte[]) a;
                // images too (see Media): the JDK's URL.getContent() would turn image/png into an image source
                ctype = "application/octet-stream";
            } else {
                out = (a instanceof String ? (String) a : GSON.toJson(a)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            code = 404;
            out = "404".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "500".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.getResponseHeaders().set("HTTP_AUTHTOKEN", Long.toHexString(RANDOM.nextLong()));
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static class NotFound extends Exception {
    }

    private Route route(String path) throws NotFound {
        String p = path.endsWith("/") ? path : path + "/";
        Route r = routes.get(p);
        if (r != null) return r;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (e.getKey().endsWith("*") && p.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) return e.getValue();
        }
        throw new NotFound();
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    // ---- the state ----

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) state.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String name) {
        return (List<Map<String, Object>>) m.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String name) {
        return (Map<String, Object>) m.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    /** The first entry of a list whose field equals the value, or null. */
    public Map<String, Object> find(String listName, String field, String value) {
        for (Map<String, Object> m : list(listName)) {
            if (str(m, field).equals(value)) return m;
        }
        return null;
    }

    /** The device the request comes from: its id is sent as macID, mac_id, UUID or mUUID. */
    public Map<String, Object> device(Req r) {
        for (String k : new String[]{"macID", "mac_id", "UUID", "mUUID", "uuid", "macId", "mac_ID"}) {
            Map<String, Object> d = find("devices", "id", r.get(k));
            if (d != null && !r.get(k).isEmpty()) return d;
        }
        return null;
    }

    /** The customer registered on the request's device, or null. */
    public Map<String, Object> customer(Req r) {
        Map<String, Object> d = device(r);
        return d == null ? null : find("customers", "id", str(d, "customer"));
    }

    /** The account with this number, of any customer, or null. */
    public Map<String, Object> account(String acno) {
        for (Map<String, Object> c : list("customers")) {
            for (Map<String, Object> a : list(c, "accounts")) {
                if (str(a, "acno").equals(acno)) return a;
            }
        }
        return null;
    }

    /** The account's balance now, as the bank computes it from its opening and its transactions. */
    public double balance(String acno) {
        return Home.balance(account(acno));
    }

    /** Sends a text to a phone: the console stands for the SMS gateway. */
    public void sendSms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        sms.add(line);
        System.out.println("[bank] " + line);
    }

    /** Makes a new OTP for the purpose on this device, sends it by SMS and returns it. */
    public String newOtp(Map<String, Object> device, String purpose, String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        map(device, "otps").put(purpose, otp);
        sendSms(mobile, "Your OTP for " + purpose + " is " + otp);
        return otp;
    }

    /** Checks an OTP typed for the purpose; a matching one is used up. */
    public boolean checkOtp(Map<String, Object> device, String purpose, String otp) {
        Map<String, Object> otps = map(device, "otps");
        if (!otp.isEmpty() && otp.equals(otps.get(purpose))) {
            otps.remove(purpose);
            return true;
        }
        return false;
    }

    static String pin4() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** Runs the server alone, for a person at the terminal. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[bank] listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
