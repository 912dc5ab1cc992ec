/*
 * A stand-in for WeChat's official-account API server, which cannot be reached here; it is not
 * WeChat. It holds the one app and the users in weixin-stub-data.txt and serves the endpoints
 * that the library calls. Run it from the project's root with
 *     java stubs/WeixinApiStub.java <port>
 * and point the library at it with -Dweixin.api.url=http://localhost:<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WeixinApiStub {

    private String appId;
    private String appSecret;
    /** openid => nickname, sex, province, city, country, headimgurl; the first is the default consenting user. */
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    /**
     * Tokens here never expire or get replaced, unlike WeChat, where each token lapses after the
     * expires_in seconds it was issued with.
     */
    private final Set<String> appTokens = new HashSet<String>();
    /** one-time code => openid, scope */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    /** user token => openid */
    private final Map<String, String> userTokens = new HashMap<String, String>();
    private long lastMsgId = 1000;
    private final PrintStream out;
    private final HttpServer server;

    /** Serves on localhost at the port (0 for any free one); received template messages are printed on out. */
    public WeixinApiStub(int port, Path data, PrintStream out) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields[0].equals("app")) {
                appId = fields[1];
                appSecret = fields[2];
            } else if (fields[0].equals("user")) {
                users.put(fields[1], Arrays.copyOfRange(fields, 2, 8));
            }
        }
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WeixinApiStub stub = new WeixinApiStub(Integer.parseInt(args[0]), Paths.get("stubs", "weixin-stub-data.txt"), System.out);
        System.out.println("WeChat API stand-in listening on http://localhost:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/cgi-bin/token":
                    reply(exchange, token(query));
                    break;
                case "/connect/oauth2/authorize":
                    authorize(exchange, query);
                    break;
                case "/sns/oauth2/access_token":
                    reply(exchange, oauth2Token(query));
                    break;
                case "/sns/userinfo":
                    reply(exchange, userInfo(query));
                    break;
                case "/cgi-bin/message/template/send":
                    reply(exchange, sendTemplate(query, readBody(exchange.getRequestBody())));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * grant_type is not checked here, unlike WeChat, which rejects a token request without
     * grant_type=client_credential.
     */
    private String token(Map<String, String> query) {
        String fault = appFault(query, true);
        if (fault != null) {
            return fault;
        }
        String token = newToken();
        appTokens.add(token);
        return json("access_token", token, "expires_in", 7200);
    }

    /** Stands in for the user's consent: stub_user picks the user, the first one when absent. */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String fault = appFault(query, false);
        // WeChat shows the user a consent page inside its client and has no stub_user parameter;
        // this stub redirects at once with a code for the chosen user.
        String openId = query.containsKey("stub_user") ? query.get("stub_user") : users.keySet().iterator().next();
        if (fault == null && !users.containsKey(openId)) {
            fault = error(40003, "invalid openid");
        }
        if (fault != null) {
            reply(exchange, fault);
            return;
        }
        String code = newToken();
        codes.put(code, new String[] {openId, query.get("scope")});
        String redirect = query.get("redirect_uri");
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?")
                + "code=" + code + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
    }

    private String oauth2Token(Map<String, String> query) {
        String fault = appFault(query, true);
        if (fault != null) {
            return fault;
        }
        // A code is removed on first use as in WeChat, but an unused one stays valid indefinitely
        // here, whereas WeChat lets it lapse after five minutes.
        String[] grant = codes.remove(String.valueOf(query.get("code")));
        if (grant == null) {
            return error(40029, "invalid code");
        }
        String token = newToken();
        userTokens.put(token, grant[0]);
        // The refresh token is not stored and no refresh endpoint is served here, so a refresh
        // call gets a 404, unlike WeChat.
        return json("access_token", token, "expires_in", 7200, "refresh_token", newToken(),
                "openid", grant[0], "scope", grant[1]);
    }

    private String userInfo(Map<String, String> query) {
        String openId = userTokens.get(String.valueOf(query.get("access_token")));
        if (openId == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openId.equals(query.get("openid"))) {
            return error(40003, "invalid openid");
        }
        String[] user = users.get(openId);
        return json("openid", openId, "nickname", user[0], "sex", Integer.parseInt(user[1]), "province", user[2],
                "city", user[3], "country", user[4], "headimgurl", user[5]);
    }

    @SuppressWarnings("unchecked")
    private String sendTemplate(Map<String, String> query, String body) {
        if (!appTokens.contains(query.get("access_token"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        Map<String, Object> message;
        StringBuilder items = new StringBuilder();
        try {
            message = (Map<String, Object>) new JsonReader(body).value();
            for (Map.Entry<String, Object> item : ((Map<String, Object>) message.get("data")).entrySet()) {
                items.append("\n  ").append(item.getKey()).append(" = ").append(((Map<String, Object>) item.getValue()).get("value"));
            }
        } catch (RuntimeException e) {
            return error(47001, "data format error");
        }
        if (!users.containsKey(message.get("touser"))) {
            return error(40003, "invalid openid");
        }
        long msgId = ++lastMsgId;
        out.println("template message " + msgId + " to " + message.get("touser") + ", template "
                + message.get("template_id") + ", url " + message.get("url") + items);
        return json("errcode", 0, "errmsg", "ok", "msgid", msgId);
    }

    /** The app id, and the secret where the call needs it, as WeChat checks them. */
    private String appFault(Map<String, String> query, boolean needsSecret) {
        if (!appId.equals(query.get("appid"))) {
            return error(40013, "invalid appid");
        }
        if (needsSecret && !appSecret.equals(query.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        return null;
    }

    private static String error(int code, String message) {
        return json("errcode", code, "errmsg", message);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A JSON object of the given names and values; a value is a number or a string. */
    private static String json(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":");
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                json.append(value);
            } else {
                json.append('"');
                for (char c : String.valueOf(value).toCharArray()) {
                    json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                json.append('"');
            }
        }
        return json.append('}').toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Reads one JSON value: an object, string, number, true, false or null, as the library sends them. */
    private static final class JsonReader {
        private final String text;
        private int at;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                at++;
                skipSpace();
                if (text.charAt(at) == '}') {
                    at++;
                    return object;
                }
                do {
                    skipSpace();
                    String name = string();
                    skipSpace();
                    expect(':');
                    object.put(name, value());
                    skipSpace();
                } while (text.charAt(at++) == ',');
                check(text.charAt(at - 1) == '}');
                return object;
            }
            if (c == '"') {
                return string();
            }
            int start = at;
            while (at < text.length() && ",:} \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                    : word.equals("null") ? null : new BigDecimal(word);
        }

        private String string() {
            expect('"');
            StringBuilder string = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else {
                        int escape = "btnfr".indexOf(c);
                        c = escape < 0 ? c : "\b\t\n\f\r".charAt(escape);
                    }
                }
                string.append(c);
            }
            return string.toString();
        }

        private void expect(char c) {
            check(text.charAt(at++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("not JSON at " + at);
            }
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
