// Stand-in for the app's REST server, its SMS service, its public endpoints and the places
// service: a small HTTP server on a free local port, with its state in memory. Read-only data
// (help numbers, blacklist, settings and, later, templates, announcements, places and seed jobs)
// comes from the files in stubs/data/standin. An SMS or an email cannot be sent here: the codes
// and confirmation links it would send are logged and kept for a test to read.
package com.midedor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class JofomServer {

    static final Logger LOG = Logger.getLogger("JofomServer");

    /** A user, known by the token issued at verification. */
    static class User {
        final String phone;
        String token;
        int credits;
        String email;
        boolean emailConfirmed;
        String gcmId;
        boolean postedJob;

        User(String phone, int credits) {
            this.phone = phone;
            this.credits = credits;
        }
    }

    /** A reply: HTTP status and a JSON object or array. */
    static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    final JSONObject assistNumbers;
    final Set<String> blacklist = new HashSet<String>();
    final JSONObject settings;

    final Map<String, String> pendingCodes = new HashMap<String, String>();
    final Map<String, User> usersByPhone = new HashMap<String, User>();
    final Map<String, User> usersByToken = new HashMap<String, User>();

    public JofomServer() throws Exception {
        assistNumbers = new JSONObject(data("assist_numbers.json"));
        JSONArray black = new JSONArray(data("blacklist.json"));
        for (int i = 0; i < black.length(); i++) {
            blacklist.add(black.getString(i));
        }
        settings = new JSONObject(data("settings.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code that the SMS for this phone would carry, or null. */
    public synchronized String smsCode(String phone) {
        return pendingCodes.get(phone);
    }

    /**
     * Issues a new token for the phone, as a verification does; a new phone becomes a user with
     * the credits of the settings.
     */
    public synchronized String signIn(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(phone, settings.optInt("job_credits"));
            usersByPhone.put(phone, user);
        } else {
            usersByToken.remove(user.token);
        }
        user.token = new BigInteger(130, random).toString(32);
        usersByToken.put(user.token, user);
        return user.token;
    }

    /** Puts the user with this verified phone on the blacklist. */
    public synchronized void blacklist(String phone) {
        blacklist.add(phone);
    }

    static String data(String name) throws IOException {
        try (InputStream in = JofomServer.class.getResourceAsStream("/standin/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath().substring(1);
            LOG.info(exchange.getRequestMethod() + " /" + path + " " + params.keySet());
            synchronized (this) {
                reply = route(path, params, usersByToken.get(exchange.getRequestHeaders().getFirst("X-Token")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query string and form body, decoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        for (String raw : new String[] { exchange.getRequestURI().getRawQuery(), body.toString("UTF-8") }) {
            if (raw == null || raw.isEmpty()) {
                continue;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** A JSON object of the given keys and values. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Reply status(String status) {
        return ok(obj("status", status));
    }

    static Reply error(int code, String error) {
        return new Reply(code, obj("error", error));
    }

    Reply route(String path, Map<String, String> p, User user) throws Exception {
        if (path.equals("sms/request_sms")) {
            String code = String.format("%04d", random.nextInt(10000));
            pendingCodes.put(p.get("phone"), code);
            LOG.info("SMS to " + p.get("phone") + ": code " + code);
            return status("success");
        }
        if (path.equals("sms/verify_sms")) {
            String phone = p.get("phone");
            String code = pendingCodes.get(phone);
            if (code == null) {
                return error(404, "no record found");
            }
            if (!code.equals(p.get("code"))) {
                return status("failed");
            }
            pendingCodes.remove(phone);
            boolean existing = usersByPhone.containsKey(phone);
            return ok(obj("status", "verified", "contact_number", phone, "token", signIn(phone), "existing", existing));
        }
        if (path.matches("public/assist/(id|ph)/phone_number")) {
            return ok(obj("phone", assistNumbers.getString(path.split("/")[2])));
        }
        if (!path.startsWith("api/")) {
            return error(404, "not found");
        }
        path = path.substring(4);
        if (user == null) {
            return error(401, "unknown token");
        }
        if (path.equals("user/black_list_status")) {
            return ok(obj("status", blacklist.contains(user.phone) ? "blacklisted" : "clean", "isEmployer", user.postedJob));
        }
        return error(404, "not found");
    }
}
