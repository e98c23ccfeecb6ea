/*
 * Stand-in for the member backend that the app's ApiInterface calls (POST /appapi/mobileappdata.php):
 * the real one cannot be had here. JDK only. It signs members of stubs/members.tsv in with their id
 * or e-mail and password (Login, pgsrc 1) or with a one-time password (LoginOTP, pgsrc 2, then
 * OtpSubmit, pgsrc 3), and keeps each member's push token (REGISTERID).
 * Run from the project's root: java stubs/backend/BackendStub.java [port] [members file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {
    /** The key of the app's Config cipher (AES/CBC/PKCS5, zero IV, Base64). */
    private static final String CREDENTIALS_KEY = "pelralor-assist1";
    /** What the app's AuthInterceptor sends. */
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("USERNAME:PASSWORD".getBytes(StandardCharsets.UTF_8));
    private static final String[] DATA_FIELDS = {"MATRIID", "CON_MATRIID", "MEMBERNAME", "RM_GENDER", "RM_NAME",
            "RM_PHOTO_URL", "RM_PHONE", "RM_ABOUT_DETAILS", "RM_EMAIL", "RM_WATSAPP_NO", "WHATSAPP_CONTENT",
            "DECLINE_DEFAULT_CONTENT", "SERVICE_STATUS"};

    private final HttpServer server;
    private final List<Map<String, String>> members = new ArrayList<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, String> smses = new ConcurrentHashMap<>();
    private final Map<String, String> registerIds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendStub(int port, Path membersFile) throws IOException {
        List<String> lines = Files.readAllLines(membersFile, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> member = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                member.put(header[i], values[i]);
            }
            members.add(member);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port, Path membersFile) throws IOException {
        return new BackendStub(port, membersFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The text of the last OTP SMS sent to the member, as the phone would receive it. */
    public String lastSms(String matriId) {
        return smses.get(matriId);
    }

    /** The push token that the member's last sign-in sent. */
    public String registerId(String matriId) {
        return registerIds.get(matriId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/appapi/mobileappdata.php")
                    || !exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, "");
                return;
            }
            if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || !"android".equals(exchange.getRequestHeaders().getFirst("User-Agent"))) {
                send(exchange, 401, "");
                return;
            }
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            switch (query.getOrDefault("pgsrc", "")) {
                case "1" -> send(exchange, 200, login(form));
                case "2" -> send(exchange, 200, loginOtp(form));
                case "3" -> send(exchange, 200, otpSubmit(form));
                default -> send(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    private String login(Map<String, String> form) {
        Map<String, String> member = find(decrypt(form.get("username")));
        if (member == null || !member.get("PASSWORD").equals(decrypt(form.get("password")))) {
            return refusal("Invalid Matri ID / E-mail or password");
        }
        return signedIn(member, form);
    }

    private String loginOtp(Map<String, String> form) {
        Map<String, String> member = find(decrypt(form.get("username")));
        if (member == null) {
            return refusal("No member has this Matri ID / E-mail");
        }
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(member.get("MATRIID"), otp);
        String sms = "<#> " + otp + " is your OTP to sign in. Do not share it with anyone.";
        smses.put(member.get("MATRIID"), sms);
        System.out.println("SMS to " + member.get("MOBILE") + ": " + sms);
        return "{\"ERRCODE\":0,\"RESPONSECODE\":1,\"MESSAGE\":\"OTP sent to your registered mobile number\"}";
    }

    private String otpSubmit(Map<String, String> form) {
        Map<String, String> member = find(decrypt(form.get("username")));
        if (member == null || !String.valueOf(form.get("PINNUMBER")).equals(otps.get(member.get("MATRIID")))) {
            return refusal("Invalid OTP");
        }
        otps.remove(member.get("MATRIID"));
        return signedIn(member, form);
    }

    private String signedIn(Map<String, String> member, Map<String, String> form) {
        registerIds.put(member.get("MATRIID"), form.getOrDefault("REGISTERID", ""));
        StringBuilder data = new StringBuilder("{");
        for (String field : DATA_FIELDS) {
            data.append(quote(field)).append(':').append(quote(member.get(field))).append(',');
        }
        data.append("\"LAST_LOGIN\":").append(quote(LocalDateTime.now().withNano(0).toString()))
                .append(",\"SERVERTIME\":").append(quote(String.valueOf(System.currentTimeMillis() / 1000)))
                .append(",\"PASSWORD\":").append(quote(encrypt(member.get("PASSWORD"))))
                .append(",\"WEBVIEW\":{\"WEBVIEWURL\":").append(quote(member.get("WEBVIEWURL")))
                .append(",\"CCLRFLAG\":").append(quote(member.get("CCLRFLAG"))).append("}}");
        return "{\"ERRCODE\":0,\"RESPONSECODE\":1,\"MESSAGE\":\"Login successful\",\"DATA\":" + data + "}";
    }

    private Map<String, String> find(String idOrEmail) {
        for (Map<String, String> member : members) {
            if (member.get("MATRIID").equalsIgnoreCase(idOrEmail) || member.get("EMAIL").equalsIgnoreCase(idOrEmail)) {
                return member;
            }
        }
        return null;
    }

    private static String refusal(String message) {
        return "{\"ERRCODE\":1,\"RESPONSECODE\":0,\"MESSAGE\":" + quote(message) + "}";
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = java.util.Arrays.copyOf(CREDENTIALS_KEY.getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null where the text is not the cipher's: such a sign-in is refused. */
    static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path membersFile = Path.of(args.length > 1 ? args[1] : "stubs/members.tsv");
        BackendStub stub = start(port, membersFile);
        System.out.println("Backend stand-in on http://127.0.0.1:" + stub.port());
    }
}
