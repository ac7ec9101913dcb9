// Stand-in for the app's REST server, its SMS service, its public endpoints and the places
// service: a small HTTP server on a free local port, with its state in memory. Read-only data
// (help numbers, blacklist, job templates, announcements, places and a few seed jobs)
// comes from the files in stubs/data/standin. An SMS or an email cannot be sent here: the codes
// and confirmation links it would send are logged and kept for a test to read.
package com.midedor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ServerStandIn {

    static final Logger LOG = Logger.getLogger("ServerStandIn");

    /** A user, known by the token issued at verification. */
    static class User {
        final String phone;
        String token;
        int credits;
        String email;
        boolean emailConfirmed;
        String gcmId;
        int pushRegistrations;
        boolean postedJob;
        String confirmCode;
        List<Integer> lastCategory;

        User(String phone) {
            this.phone = phone;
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

    /** A job ad; its fields are the strings of the API's Job object. */
    static class Job {
        final int id;
        final User owner;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        boolean posted = true;
        List<LocalDate> walkInDates = new ArrayList<LocalDate>();
        String session;
        String updatedAt;
        int views;
        final Set<User> reports = new HashSet<User>();
        final Map<User, Object[]> claims = new HashMap<User, Object[]>();

        Job(int id, User owner) {
            this.id = id;
            this.owner = owner;
        }

        String get(String key) {
            return fields.get(key);
        }

        boolean walkIn() {
            return !walkInDates.isEmpty();
        }

        JSONObject json(User caller) {
            JSONObject o = obj("id", String.valueOf(id), "is_rsvp", walkIn() ? 1 : 0,
                    "is_own", caller != null && caller == owner ? 1 : 0, "updated_at", updatedAt);
            for (Map.Entry<String, String> f : fields.entrySet()) {
                obj(o, f.getKey(), f.getValue());
            }
            return o;
        }
    }

    /** A call to a job's employer, or a walk-in booking when date and session are set. */
    static class Call {
        final Job job;
        final String phone;
        final String time = now(ZoneOffset.UTC);
        final LocalDate date;
        final String session;

        Call(Job job, String phone, LocalDate date, String session) {
            this.job = job;
            this.phone = phone;
            this.date = date;
            this.session = session;
        }
    }

    static final String[] JOB_FIELDS = { "country", "company_name", "job_position", "job_role_id", "salary_amount",
            "currency_type", "payment_type", "expectation", "benefit", "working_hour", "contact_person_name",
            "contact_person_number", "interview_address", "short_address", "work_location_nearby", "latitude", "longitude" };

    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    final JSONObject assistNumbers;
    final Set<String> blacklist = new HashSet<String>();

    final Map<String, String> pendingCodes = new HashMap<String, String>();
    final Map<String, User> usersByPhone = new HashMap<String, User>();
    final Map<String, User> usersByToken = new HashMap<String, User>();
    final JSONObject templates;
    final JSONArray places;
    /** The announcements; a test may change them. */
    public final List<JSONObject> announcements = new ArrayList<JSONObject>();
    final List<Job> jobs = new ArrayList<Job>();
    final List<Call> calls = new ArrayList<Call>();
    final Map<String, User> emailConfirmations = new HashMap<String, User>();
    /** How long each reply waits, in ms; a test sets it to find a screen between a request and its reply. */
    public volatile long delay;
    /** Paths that answer a fixed reply instead of their own; a test sets them through answer. */
    final Map<String, Reply> fixed = new HashMap<String, Reply>();

    public ServerStandIn() throws Exception {
        assistNumbers = new JSONObject(data("assist_numbers.json"));
        JSONArray black = new JSONArray(data("blacklist.json"));
        for (int i = 0; i < black.length(); i++) {
            blacklist.add(black.getString(i));
        }
        templates = new JSONObject(data("job_templates.json"));
        places = new JSONArray(data("places.json"));
        JSONArray announced = new JSONArray(data("announcements.json"));
        for (int i = 0; i < announced.length(); i++) {
            announcements.add(announced.getJSONObject(i));
        }
        JSONArray seeds = new JSONArray(data("jobs.json"));
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            Map<String, String> p = new HashMap<String, String>();
            for (String key : JOB_FIELDS) {
                p.put(key, seed.optString(key, key.equals("contact_person_name") ? "sales" : ""));
            }
            JSONArray days = seed.optJSONArray("rsvp_days");
            for (int d = 0; days != null && d < days.length(); d++) {
                p.put("rsvp_dates[" + d + "]", LocalDate.now().plusDays(days.getInt(d)).format(SENT_DATE));
            }
            p.put("rsvp_session", seed.optString("rsvp_session", null));
            store(new Job(jobs.size() + 1, null), p);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://localhost:port/ */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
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
     * no job credit: credits are bought, and a stand-in sells none.
     */
    public synchronized String signIn(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(phone);
            usersByPhone.put(phone, user);
        } else {
            usersByToken.remove(user.token);
        }
        user.token = new BigInteger(130, random).toString(32);
        usersByToken.put(user.token, user);
        return user.token;
    }

    /** Adds job credits to the user of this phone, as a purchase would; only tests call it. */
    public synchronized void addCredits(String phone, int count) {
        usersByPhone.get(phone).credits += count;
    }

    /** The link of the confirmation email last sent to the user of this phone, or null. */
    public synchronized String confirmationLink(String phone) {
        User user = usersByPhone.get(phone);
        return user == null || user.confirmCode == null ? null : baseUrl() + "confirm_email/" + user.confirmCode;
    }

    /** The stored job's field, as the app would read it. */
    public synchronized String jobField(String jobId, String field) {
        return field.equals("posted") ? String.valueOf(job(jobId).posted) : job(jobId).get(field);
    }

    /** The push registration id the user of this phone sent last, or null, and how often it was sent. */
    public synchronized String pushId(String phone) {
        return usersByPhone.get(phone).gcmId;
    }

    public synchronized int pushRegistrations(String phone) {
        return usersByPhone.get(phone).pushRegistrations;
    }

    /** How often the job's ad was viewed. */
    public synchronized int views(String jobId) {
        return job(jobId).views;
    }

    /** The calls and walk-in bookings the job got. */
    public synchronized int calls(String jobId) {
        int count = 0;
        for (Call call : calls) {
            count += String.valueOf(call.job.id).equals(jobId) ? 1 : 0;
        }
        return count;
    }

    /** Makes the path answer this status and body, or its own reply again when the body is null. */
    public synchronized void answer(String path, int status, String body) {
        if (body == null) {
            fixed.remove(path);
        } else {
            fixed.put(path, new Reply(status, body));
        }
    }

    /** Puts the user with this verified phone on the blacklist. */
    public synchronized void blacklist(String phone) {
        blacklist.add(phone);
    }

    static String data(String name) throws IOException {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("/standin/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Reply reply;
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath().substring(1);
            LOG.info(exchange.getRequestMethod() + " /" + path + " " + params.keySet());
            synchronized (this) {
                reply = fixed.containsKey(path) ? fixed.get(path)
                        : route(path, params, usersByToken.get(exchange.getRequestHeaders().getFirst("X-Token")));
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
                o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject obj(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static final DateTimeFormatter SENT_DATE = DateTimeFormatter.ofPattern("yyyyMMd");

    static String now(ZoneId zone) {
        return LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A walk-in date as the app sends it: year = chars 0-3, month = 4-5, day = the rest. */
    static LocalDate sentDate(String date) {
        return LocalDate.of(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6)));
    }

    /** A walk-in date as the app reads it: "yyyy-MM-d". */
    static String shownDate(LocalDate date) {
        return date == null ? null : String.format("%d-%02d-%d", date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    /**
     * Stores the job's fields from the posted form, with its walk-in dates and session when sent, its role
     * name and its admin areas: from the place description ("..., area, city, province, country")
     * or, when that is too short, from the nearest place of the data file.
     */
    void store(Job job, Map<String, String> p) throws JSONException {
        for (String key : JOB_FIELDS) {
            if (p.containsKey(key)) {
                job.fields.put(key, p.get(key));
            }
        }
        JSONObject template = templates.optJSONObject(job.get("job_role_id"));
        job.fields.put("job_role_name", template == null ? "" : template.getString("name"));
        // an update that sends no walk-in dates keeps the job's walk-in data
        if (p.containsKey("rsvp_dates[0]")) {
            job.walkInDates = new ArrayList<LocalDate>();
            for (int i = 0; p.containsKey("rsvp_dates[" + i + "]"); i++) {
                String date = p.get("rsvp_dates[" + i + "]");
                if (date.length() >= 7) {
                    job.walkInDates.add(sentDate(date));
                }
            }
            Collections.sort(job.walkInDates);
            job.session = job.walkIn() && p.get("rsvp_session") != null ? p.get("rsvp_session").toLowerCase() : null;
        }

        String[] parts = String.valueOf(job.get("work_location_nearby")).split(",");
        if (parts.length < 4) {
            parts = nearestPlace(job.get("latitude"), job.get("longitude"));
        }
        for (int level = 1; level <= 4; level++) {
            int at = parts.length - 1 - level;
            String name = at >= 0 && (level < 4 || at >= 1) ? parts[at].replace("-", "").trim() : "";
            job.fields.put("admin_area_level_" + level, name.isEmpty() ? "others" : name);
        }
        job.updatedAt = now(ZoneId.systemDefault());
        if (!jobs.contains(job)) {
            jobs.add(job);
        }
    }

    String[] nearestPlace(String latitude, String longitude) throws JSONException {
        try {
            double lat = Double.parseDouble(latitude), lng = Double.parseDouble(longitude);
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double d = Math.pow(place.getDouble("lat") - lat, 2) + Math.pow(place.getDouble("lng") - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            return description(nearest).split(",");
        } catch (NumberFormatException | NullPointerException e) {
            return new String[0];
        }
    }

    static String description(JSONObject place) throws JSONException {
        return place.getString("name") + ", " + place.getString("area") + ", " + place.getString("city") + ", "
                + place.getString("province") + ", " + (place.getString("country").equals("PH") ? "Philippines" : "Indonesia");
    }

    Job job(String id) {
        for (Job job : jobs) {
            if (String.valueOf(job.id).equals(id)) {
                return job;
            }
        }
        return null;
    }

    /** Live jobs of the caller's country (62 Indonesia, 63 the Philippines), walk-in jobs first, then newest first. */
    List<Job> live(User caller) {
        String country = caller.phone.startsWith("63") ? "PH" : caller.phone.startsWith("62") ? "ID" : "";
        List<Job> live = new ArrayList<Job>();
        for (Job job : jobs) {
            if (job.posted && country.equals(job.get("country"))) {
                live.add(job);
            }
        }
        live.sort(Comparator.comparing((Job j) -> !j.walkIn()).thenComparing(j -> -j.id));
        return live;
    }

    static boolean inRoles(Job job, List<Integer> roles) {
        return !roles.isEmpty() && (roles.get(0) == 0 || roles.contains(Integer.valueOf(job.get("job_role_id"))));
    }

    /** The location filter: 0, "P:province", "P:C1:C2:city" or "P:C:A1:A2:area". */
    static boolean inLocation(Job job, String filter) {
        List<String> names = new ArrayList<String>(Arrays.asList(filter.split(":")));
        String type = names.remove(names.size() - 1);
        if (type.equals("province")) {
            return names.contains(job.get("admin_area_level_1"));
        } else if (type.equals("city")) {
            return names.get(0).equals(job.get("admin_area_level_1")) && names.subList(1, names.size()).contains(job.get("admin_area_level_2"));
        } else if (type.equals("area")) {
            return names.get(0).equals(job.get("admin_area_level_1")) && names.get(1).equals(job.get("admin_area_level_2"))
                    && names.subList(2, names.size()).contains(job.get("admin_area_level_3"));
        }
        return true;
    }

    /** One page of jobs after the cursor max_id, and the cursor after it. */
    static List<Job> page(List<Job> matches, Map<String, String> p, int[] next) {
        int from = Math.min(Integer.parseInt(p.getOrDefault("max_id", "0")), matches.size());
        next[0] = Math.min(from + Integer.parseInt(p.getOrDefault("count", "100")), matches.size());
        return matches.subList(from, next[0]);
    }

    static JSONArray rows(List<Job> jobs, User caller) {
        JSONArray rows = new JSONArray();
        for (Job job : jobs) {
            rows.put(job.json(caller));
        }
        return rows;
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
        if (path.startsWith("confirm_email/") && emailConfirmations.containsKey(path.substring(14))) {
            emailConfirmations.remove(path.substring(14)).emailConfirmed = true;
            return status("confirmed");
        }
        if (path.startsWith("maps/api/place/")) {
            return places(path.substring(15), p);
        }
        if (!path.startsWith("api/")) {
            return error(404, "not found");
        }
        path = path.substring(4);
        if (path.equals("announcements")) {
            List<JSONObject> list = new ArrayList<JSONObject>(announcements);
            list.sort(Comparator.comparing((JSONObject a) -> a.optString("datetime")).reversed());
            return ok(new JSONArray(list));
        }
        if (user == null) {
            return error(401, "unknown token");
        }
        String[] parts = path.split("/");
        String id = parts[parts.length - 1];
        Job job = job(p.containsKey("job_id") ? p.get("job_id") : id);
        boolean own = job != null && job.owner == user;

        if (path.equals("user/black_list_status")) {
            return ok(obj("status", blacklist.contains(user.phone) ? "blacklisted" : "clean", "isEmployer", user.postedJob));
        }
        if (path.equals("user/register_email")) {
            user.email = p.get("email");
            user.emailConfirmed = false;
            user.confirmCode = new BigInteger(80, random).toString(32);
            emailConfirmations.put(user.confirmCode, user);
            LOG.info("email to " + user.email + ": confirm at " + baseUrl() + "confirm_email/" + user.confirmCode);
            return status("success");
        }
        if (path.equals("user/email_status")) {
            return status(user.emailConfirmed ? "verified" : "unverified");
        }
        if (path.equals("user/notification/register/android")) {
            user.gcmId = p.get("registration_id");
            user.pushRegistrations++;
            return status("success");
        }
        if (path.equals("job/search_criteria2")) {
            List<Integer> roles = new ArrayList<Integer>();
            for (String role : p.getOrDefault("category", "").split(":")) {
                if (!role.isEmpty()) {
                    roles.add(Integer.valueOf(role));
                }
            }
            user.lastCategory = roles;
            int salary = Integer.parseInt(p.get("salary"));
            List<Job> base = new ArrayList<Job>();
            List<Job> matches = new ArrayList<Job>();
            JSONArray cluster = new JSONArray();
            for (Job j : live(user)) {
                if (inRoles(j, roles) && Double.parseDouble(j.get("salary_amount")) >= salary) {
                    base.add(j);
                    cluster.put(obj("full_address", j.get("admin_area_level_1") + "-" + j.get("admin_area_level_2") + "-" + j.get("admin_area_level_3")));
                    if (inLocation(j, p.getOrDefault("cluster", "0"))) {
                        matches.add(j);
                    }
                }
            }
            // the last page is an empty one; the mode turns to rsvp_continue once a page goes past the walk-in jobs
            int[] next = new int[1];
            JSONArray data = rows(page(matches, p, next), user);
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                for (String hidden : new String[] { "work_location_nearby", "job_role_name", "latitude", "longitude" }) {
                    row.remove(hidden);
                }
            }
            return ok(obj("data", data, "cluster", cluster, "metadata", obj("total_available_job_online", matches.size(),
                    "category_total", base.size(), "next_url", data.length() == 0 ? "none" : "more", "max_id", String.valueOf(next[0]),
                    "mode", next[0] > 0 && !matches.get(next[0] - 1).walkIn() ? "rsvp_continue" : "rsvp")));
        }
        if (path.startsWith("search/paginate/")) {
            String words = path.substring(16).trim().toLowerCase();
            List<Job> matches = new ArrayList<Job>();
            for (Job j : live(user)) {
                if (j.get("job_position").toLowerCase().contains(words)) {
                    matches.add(j);
                }
            }
            int[] next = new int[1];
            List<Job> page = page(matches, p, next);
            JSONObject reply = obj("metadata", obj("total_available_job_online", matches.size(),
                    "next_url", next[0] == matches.size() ? "none" : "?count=" + p.getOrDefault("count", "100") + "&max_id=" + next[0]));
            return ok(page.isEmpty() ? reply : obj(reply, "data", rows(page, user)));
        }
        if (path.equals("job/matched_job")) {
            List<Job> matches = new ArrayList<Job>();
            for (Job j : live(user)) {
                if (j.owner != user && user.lastCategory != null && inRoles(j, user.lastCategory)) {
                    matches.add(j);
                }
            }
            return matches.isEmpty() ? error(404, "not found") : ok(obj("status", "success", "data", rows(matches, user)));
        }
        if (path.startsWith("job_template/select/id/")) {
            JSONObject template = templates.optJSONObject(id);
            return template == null ? error(404, "no template") : ok(obj("expectation", template.getString("expectation"),
                    "benefit", template.getString("benefit"), "working_hour", template.getString("working_hour")));
        }
        if (path.equals("job/create")) {
            if (user.credits <= 0) {
                return status("failed");
            }
            user.credits--;
            user.postedJob = true;
            Job created = new Job(jobs.size() + 1, user);
            store(created, p);
            return ok(obj("status", "success", "data", obj("id", String.valueOf(created.id))));
        }
        if (path.equals("job/slot_left")) {
            return ok(obj("status", "success", "left", user.credits));
        }
        if (path.equals("job/history")) {
            JSONArray history = new JSONArray();
            for (int i = jobs.size() - 1; i >= 0; i--) {
                if (jobs.get(i).owner == user) {
                    history.put(obj("id", String.valueOf(jobs.get(i).id), "job_position", jobs.get(i).get("job_position"),
                            "posted", jobs.get(i).posted ? "1" : "0"));
                }
            }
            return ok(history);
        }
        if (path.equals("call_log/all")) {
            // oldest first: the app shows a position's callers in reverse, newest first
            JSONArray rows = new JSONArray();
            for (Call call : calls) {
                if (call.job.owner == user) {
                    rows.put(obj("job_id", String.valueOf(call.job.id), "job_position", call.job.get("job_position"), "created_at", call.time,
                            "contact_number", call.phone, "walk_in_date", shownDate(call.date), "session", call.session));
                }
            }
            return ok(obj("status", "success", "data", rows));
        }
        if (job == null) {
            return path.startsWith("job/report/") ? status("failed") : error(404, "job not found");
        }
        if (path.startsWith("job/display/")) {
            return ok(job.json(user));
        }
        if (path.equals("job/track/job_ad_view")) {
            job.views++;
            return status("success");
        }
        if (path.equals("call_log/log")) {
            calls.add(new Call(job, user.phone, null, null));
            return status("success");
        }
        if (path.startsWith("job/report/")) {
            return status(own ? "own_job" : job.reports.add(user) ? "success" : "reported_before");
        }
        if (path.startsWith("rsvp/rsvp_listing/")) {
            JSONArray dates = new JSONArray();
            for (LocalDate date : job.walkInDates) {
                if (!date.isBefore(LocalDate.now())) {
                    dates.put(obj("walk_in_date", shownDate(date)));
                }
            }
            return dates.length() == 0 ? new Reply(404, obj("status", "failed", "error", "no results"))
                    : ok(obj("date", dates, "session", job.session));
        }
        if (path.startsWith("rsvp/rsvp_user_claimed/")) {
            Object[] claim = job.claims.get(user);
            return ok(claim == null ? obj("message", "not claimed") : obj("message", "claimed",
                    "data", new JSONArray().put(obj("walk_in_date", shownDate((LocalDate) claim[0]), "session", claim[1]))));
        }
        if (path.equals("rsvp/log")) {
            if (own) {
                return ok(obj("status", "fail", "error", "owner own job"));
            }
            LocalDate date = sentDate(p.get("walk_in_date"));
            String session = p.get("session");
            if (!job.walkInDates.contains(date) || date.isBefore(LocalDate.now()) || job.session == null
                    || !Arrays.asList(job.session.split(",")).contains(session)) {
                return ok(obj("status", "fail", "error", "not listed"));
            }
            job.claims.put(user, new Object[] { date, session });
            calls.add(new Call(job, user.phone, date, session));
            return status("success");
        }
        if (!own) {
            return status("failed");
        }
        if (path.startsWith("job/pull/")) {
            job.posted = false;
            return status("success");
        }
        if (path.startsWith("job/put/")) {
            if (user.credits <= 0) {
                return status("failed");
            }
            user.credits--;
            job.posted = true;
            job.updatedAt = now(ZoneId.systemDefault());
            return status("success");
        }
        if (path.startsWith("job/update/")) {
            store(job, p);
            job.posted = true;
            return status("success");
        }
        return error(404, "not found");
    }

    /** The places service: autocomplete over the places of the data file, and place details. */
    Reply places(String path, Map<String, String> p) throws JSONException {
        // Autocomplete here only tests whether the input is a substring of each data-file place's
        // name, within the country that components names, and gives each prediction just
        // description, reference and place_id. The places service instead predicts from partial
        // text across whole addresses and adds fields such as terms and matched_substrings. No API
        // key is read here, so a request without a valid key still gets results, whereas the
        // places service answers REQUEST_DENIED.
        if (path.equals("autocomplete/json")) {
            String country = p.getOrDefault("components", "").replace("country:", "");
            JSONArray predictions = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (place.getString("country").equalsIgnoreCase(country)
                        && place.getString("name").toLowerCase().contains(p.getOrDefault("input", "").trim().toLowerCase())) {
                    predictions.put(obj("description", description(place), "reference", "place" + i, "place_id", "place" + i));
                }
            }
            return ok(obj("predictions", predictions, "status", predictions.length() == 0 ? "ZERO_RESULTS" : "OK"));
        }
        if (path.equals("details/json") && p.getOrDefault("place_id", "").matches("place\\d+")) {
            int index = Integer.parseInt(p.get("place_id").substring(5));
            if (index < places.length()) {
                JSONObject place = places.getJSONObject(index);
                // The details reply has only sublocality, locality and first-level area
                // components, whereas the places service's address components for a place usually
                // also name the country.
                JSONArray components = new JSONArray()
                        .put(obj("long_name", place.getString("area"), "short_name", place.getString("area"), "types", new JSONArray().put("sublocality").put("political")))
                        .put(obj("long_name", place.getString("city"), "short_name", place.getString("city"), "types", new JSONArray().put("locality").put("political")))
                        .put(obj("long_name", place.getString("province"), "short_name", place.getString("province"), "types", new JSONArray().put("administrative_area_level_1")));
                return ok(obj("status", "OK", "result", obj("formatted_address", description(place), "name", place.getString("name"),
                        "vicinity", place.getString("area"), "address_components", components,
                        "geometry", obj("location", obj("lat", place.getDouble("lat"), "lng", place.getDouble("lng"))))));
            }
        }
        return ok(obj("status", "NOT_FOUND"));
    }
}
