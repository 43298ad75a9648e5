package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server: plain, in memory, answering the REST endpoints of the app's
 * rest/RestClient.java (paths of rest/NetworkConstants.java under /api/v1/) in the JSON shapes its
 * models read. Guests are bound to a device uuid; registration and password reset go through a
 * 6-digit code "sent by SMS", which is printed to the log and returned by {@link #lastCode}.
 * Balances, rooms (bot rooms, player rooms, private rooms and the game of the day), joins,
 * results, prizes, rating, feed, in-app packages and promo codes live here until {@link #stop}.
 * Dates are UTC "yyyy-MM-dd HH:mm:ss"; amounts are strings with two decimals; times in seconds.
 */
public class StubServer {
    /** The app's own version (rest/models/Version.APP_VERSION), answered by GET version. */
    private static final String APP_VERSION = "v.2.0.0-alpha";
    private static final String NO_FUNDS = "user.balance.insufficient_funds";
    private static final String DURATION_METRIC = "gameDurationInSeconds";
    private static final String[] GAME_NAMES = {"quiz", "math", "memory", "logic", "words"};
    private static final int PER_PAGE = 20, GAMES_PER_ROOM = 3, ZOMBIE_MINUTES = 10, FAIL_TIME = 9999, DAY_TRIES = 10;
    private static final double START_COINS = 1000, INVITE_BONUS = 100, VIDEO_BONUS = 10;
    /** In-app packages: id, store id, currency, amount. */
    private static final Object[][] PRODUCTS = {{1, "coins_500", "coin", 500}, {2, "coins_2000", "coin", 2000},
            {3, "real_5", "real", 5}, {4, "real_20", "real", 20}};
    /** Monthly prizes by place range start: place, currency, amount. */
    private static final Object[][] MONTH_PRIZES = {{1, "real", 50}, {2, "real", 30}, {3, "real", 20},
            {4, "coin", 1000}, {11, "coin", 500}};

    private final HttpServer http;
    private final Random random = new SecureRandom();
    private String version = APP_VERSION;
    private int zombieMinutes = ZOMBIE_MINUTES;
    private boolean resourcesServed = true;
    private boolean joinsRefusedInBody;
    private final Object gate = new Object();
    private boolean held;
    private long nextId = 1;
    private int requests;
    private final List<String> log = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> devices = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final List<Feed> feed = new ArrayList<>();
    private final List<PromoUse> promoUses = new ArrayList<>();
    private final List<User> bots = new ArrayList<>();
    private String month = month();

    private static class User {
        long id;
        String uuid, phone, password, name, email, avatar, language, fcmToken, promoCode;
        boolean registered, bot, promoApplied;
        int push = 1, rating, totalRating;
        double coins = START_COINS, real;
        byte[] avatarBytes;
        Date createdAt = new Date();
        JsonObject dailyPrize;
        final Map<String, List<Date>> tickets = new HashMap<>();
    }

    private static class Pending {
        String kind, code, password, promo;
    }

    private static class Room {
        long id;
        String currency, hash;
        Integer capacity, publicCapacityIn, closed;
        double cost;
        int duration = 24, publicTimeIn, isPrivate;
        boolean bots;
        User owner;
        int[] games;
        Date createdAt = new Date(), closedAt;
        final List<Entry> entries = new ArrayList<>();
    }

    /** One seat or try in a room; attachId is null for the seat its creator paid for and has not played yet. */
    private static class Entry {
        User user;
        String attachId;
        Float time;
        Date joinedAt = new Date(), solvedAt;
        Integer place;
        double prize;
        int rating;
    }

    private static class Feed {
        long id;
        User user;
        String type;
        JsonObject data;
        Date createdAt = new Date();
        Set<String> tags = new HashSet<>();
    }

    private static class PromoUse {
        User owner, user;
        Date createdAt = new Date();
    }

    private static class Req {
        String method, path;
        Map<String, List<String>> query = new HashMap<>();
        JsonObject json = new JsonObject();
        Map<String, byte[]> parts = new HashMap<>();
        String bearer;

        String q(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String key) {
            List<String> values = query.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        int page() {
            String page = q("page");
            return page == null ? 1 : Math.max(1, Integer.parseInt(page));
        }

        /** A body field, from a JSON body or a multipart part. */
        String s(String key) {
            if (json.has(key) && json.get(key).isJsonPrimitive()) return json.get(key).getAsString();
            byte[] part = parts.get(key);
            return part == null ? null : new String(part, StandardCharsets.UTF_8);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        seed();
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last confirmation code "sent by SMS" to this phone ("+" is ignored), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone.replace("+", ""));
    }

    /** How many requests have been answered so far. */
    public synchronized int requestCount() {
        return requests;
    }

    /** The requests taken so far, each as "METHOD path" and its JSON body if any. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /** A registered user with this phone and password, as registration makes one; returns a token of theirs. */
    public synchronized String addRegisteredUser(String phone, String password) {
        User user = newUser();
        user.phone = norm(phone);
        user.password = password;
        user.registered = true;
        user.name = "Player " + user.id;
        return token(user);
    }

    /** Sets the balance of the user of this token. */
    public synchronized void setBalance(String token, double coins, double real) {
        tokens.get(token).coins = coins;
        tokens.get(token).real = real;
    }

    /** Gives the user of this token a daily prize, carried in their user data (daily_prize). */
    public synchronized void giveDailyPrize(String token, double amount, String currency) {
        tokens.get(token).dailyPrize = prize(amount, currency);
    }

    /**
     * The token's user plays an open public room of this currency and capacity (null: the game of
     * the day) as the game screen does, joining and finishing in this many seconds; returns its id.
     */
    public synchronized long play(String token, String currency, Integer capacity, float seconds) {
        User me = tokens.get(token);
        for (Room r : new ArrayList<>(rooms.values())) {
            if (r.closed != null || r.isPrivate != 0 || !r.currency.equals(currency) || !Objects.equals(r.capacity, capacity) || cause(r, me) != null) continue;
            play(token, r.id, seconds);
            return r.id;
        }
        throw new IllegalStateException("No open room to play");
    }

    /** The token's user plays this room as the game screen does, finishing in this many seconds. */
    public synchronized void play(String token, long roomId, float seconds) {
        Room r = rooms.get(roomId);
        String attachId = join(r, tokens.get(token)).get("attach_id").getAsString();
        for (Entry e : r.entries) {
            if (attachId.equals(e.attachId)) {
                e.time = seconds;
                e.solvedAt = new Date();
            }
        }
        closeIfDone(r);
    }

    /** Gives the user of this token a ticket for the game of the day of this currency, valid this many minutes. */
    public synchronized void giveTicket(String token, String currency, int minutes) {
        User user = tokens.get(token);
        if (!user.tickets.containsKey(currency)) user.tickets.put(currency, new ArrayList<Date>());
        user.tickets.get(currency).add(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * The user of this token creates a private room as POST users/create-room does (shown among the
     * public rooms from publicCapacityIn players on, if set); returns its id.
     */
    public synchronized long createRoom(String token, String currency, int capacity, double cost, Integer publicCapacityIn) {
        Req q = new Req();
        q.json.addProperty("currency", currency);
        q.json.addProperty("capacity", capacity);
        q.json.addProperty("cost", cost);
        if (publicCapacityIn != null) q.json.addProperty("public_capacity_in", publicCapacityIn);
        return createRoom(tokens.get(token), q).get("id").getAsLong();
    }

    /** The link to a private room that its owner shares. */
    public synchronized String shortLink(long roomId) {
        return shortLink(rooms.get(roomId));
    }

    /** Time passes for this room until it ends in this many minutes. */
    public synchronized void endsIn(long roomId, int minutes) {
        Room r = rooms.get(roomId);
        r.createdAt = new Date(System.currentTimeMillis() + minutes * 60000L - r.duration * 3600000L);
    }

    /** The room's time runs out: it closes as any room past its duration. */
    public synchronized void expire(long roomId) {
        Room r = rooms.get(roomId);
        r.createdAt = new Date(System.currentTimeMillis() - r.duration * 3600000L - 1);
        housekeeping();
    }

    /**
     * The month's end: each user who scored this month is paid the prize of the range of their
     * place in the month's rating (the last range for every place past it), told in the feed, and
     * the month's rating starts again from 0.
     */
    public synchronized void closeMonth() {
        month = month();
        List<User> ranked = ranked(false);
        for (int place = 1; place <= ranked.size() && ranked.get(place - 1).rating > 0; place++) {
            Object[] prize = MONTH_PRIZES[0];
            for (Object[] range : MONTH_PRIZES) if ((Integer) range[0] <= place) prize = range;
            credit(ranked.get(place - 1), (String) prize[1], (Integer) prize[2]);
            JsonObject data = new JsonObject();
            data.addProperty("place", place);
            data.addProperty("prize_currency", (String) prize[1]);
            data.addProperty("prize_amount", amount((Integer) prize[2]));
            addFeed(ranked.get(place - 1), "com.clashiq.monthly_revenue", data, "other", "real".equals(prize[1]) ? "real" : "coins");
        }
        for (User user : users.values()) user.rating = 0;
    }

    private static String month() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The zombie timeout in minutes that rooms are played with (10 by default): a try not finished within it fails. */
    public synchronized void setZombieTimeout(int minutes) {
        zombieMinutes = minutes;
    }

    /** Whether the games' resources named in the conditions are served (GET games/...); else they answer 404. */
    public synchronized void setResourcesServed(boolean served) {
        resourcesServed = served;
    }

    /** Whether joins are refused in the answer's body (HTTP 200, status "error") instead of taking a seat. */
    public synchronized void setJoinsRefusedInBody(boolean refused) {
        joinsRefusedInBody = refused;
    }

    /** Requests arriving from now on wait for their answer until {@link #release}, as on a slow network. */
    public void hold() {
        synchronized (gate) {
            held = true;
        }
    }

    public void release() {
        synchronized (gate) {
            held = false;
            gate.notifyAll();
        }
    }

    /** The version GET version answers (the app's own by default). */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** The user of this token applies a promo code, as POST users/apply-promo-code does. */
    public synchronized void applyPromoCode(String token, String code) {
        applyPromo(tokens.get(token), code, "com.clashiq.own_promo_code_applyed");
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        synchronized (gate) {
            while (held) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        try {
            if (!path.startsWith("/api/v1/")) throw new Fail(404, "Not found");
            Req q = read(ex, path.substring("/api/v1/".length()).replaceAll("/+$", ""));
            synchronized (this) {
                log.add(q.method + " " + q.path + (q.json == null || q.json.size() == 0 ? "" : " " + q.json));
                if (q.method.equals("GET") && q.path.startsWith("avatars/")) {
                    User user = users.get(Long.parseLong(q.path.substring("avatars/".length())));
                    if (user == null || user.avatarBytes == null) throw new Fail(404, "Not found");
                    body = user.avatarBytes;
                    type = "application/octet-stream";
                } else if (q.method.equals("GET") && q.path.startsWith("games/")) {
                    body = resource(q.path.substring("games/".length()));
                } else {
                    housekeeping();
                    body = route(q).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            code = f.code;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = e instanceof NumberFormatException || e instanceof IllegalStateException ? 422 : 500;
            body = error(String.valueOf(e.getMessage()));
        }
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        synchronized (this) {
            requests++;
        }
    }

    private static byte[] error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Req read(HttpExchange ex, String path) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = path;
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!q.query.containsKey(key)) q.query.put(key, new ArrayList<String>());
                q.query.get(key).add(value);
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) q.bearer = auth.substring("Bearer ".length()).trim();
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q.parts);
        } else if (body.length > 0) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) q.json = json.getAsJsonObject();
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, from);
            if (next < 0) break;
            int headersEnd = indexOf(body, blank, from);
            if (headersEnd > 0 && headersEnd < next) {
                Matcher m = name.matcher(new String(body, from, headersEnd - from, StandardCharsets.ISO_8859_1));
                int contentStart = headersEnd + blank.length;
                if (m.find()) {
                    byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    parts.put(m.group(1), content);
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routes ----

    private JsonElement route(Req q) {
        String key = q.method + " " + q.path;
        switch (key) {
            case "GET version": {
                JsonObject o = new JsonObject();
                o.addProperty("version", version);
                return o;
            }
            case "POST oauth/token":
                return oauth(q);
            case "GET static":
                return new JsonObject();
            case "POST users/confirm-phone":
                return confirmPhone(q);
            case "POST users/register":
                return register(q);
            case "POST users/forget-password":
                return forgetPassword(q);
            case "GET users/forget-password-check":
                return checkCode(q.q("phone"), q.q("code"), "reset") ? status("ok") : status("error");
            case "POST users/forget-password-confirm": {
                String phone = norm(q.s("phone"));
                if (!checkCode(phone, q.s("code"), "reset")) throw new Fail(422, "The code is wrong");
                if (empty(q.s("password")) || q.s("password").length() < 6) throw new Fail(422, "The password must be at least 6 characters");
                registeredByPhone(phone).password = q.s("password");
                pending.remove(phone);
                return status("ok");
            }
        }
        User me = auth(q);
        switch (key) {
            case "GET users/me":
                return userJson(me, true);
            case "POST users/me":
                return updateUser(q, me);
            case "DELETE user/delete-avatar":
                me.avatar = null;
                me.avatarBytes = null;
                return status("ok");
            case "POST devices":
                me.fcmToken = q.s("fcm_token");
                return status("ok");
            case "POST users/logout":
                tokens.remove(q.bearer);
                return status("ok");
            case "POST users/apply-promo-code":
                applyPromo(me, q.s("code"), "com.clashiq.own_promo_code_applyed");
                return userJson(me, true);
            case "GET user/my-promo-codes": {
                List<JsonElement> list = new ArrayList<>();
                list.add(promoJson(me));
                return page(list, q.page(), "user/my-promo-codes");
            }
            case "GET user/my-promo-codes-feed":
                return promoFeed(me, q.page());
            case "GET user/my-promo-code-users": {
                List<JsonElement> list = new ArrayList<>();
                for (PromoUse use : promoUses) if (use.owner == me) list.add(publicUser(use.user));
                return page(list, q.page(), "user/my-promo-code-users");
            }
            case "GET user/iq-statistic":
                return statistic(me);
            case "GET rating":
                return rating(me, "total".equals(q.q("query")), q.page());
            case "GET rating/theoretical":
                return monthPrizes(me);
            case "GET rating/graph":
                return graph(me);
            case "GET feed":
                return feed(me, q.all("type[]"), q.all("currency[]"), q.page());
            case "GET in-app":
                return inApps();
            case "POST in-app":
                return buy(me, q);
            case "GET rooms":
                return rooms(me, currency(q.q("currency")));
            case "POST users/create-room":
                return createRoom(me, q);
            case "GET rooms/search-hash": {
                JsonObject o = new JsonObject();
                for (Room r : rooms.values()) if (r.hash != null && r.hash.equals(q.q("hash"))) o.add("room", roomJson(r, me));
                return o;
            }
            case "GET rooms/search-ids":
                return searchIds(me, q);
            case "GET user/rooms":
                return history(me, q.page());
        }
        Matcher m = Pattern.compile("rooms/(\\d+)(/[a-z-]+)?").matcher(q.path);
        if (m.matches()) {
            Room r = rooms.get(Long.parseLong(m.group(1)));
            if (r == null) throw new Fail(404, "Room not found");
            return roomRoute(q, me, r, q.method + " " + (m.group(2) == null ? "" : m.group(2).substring(1)));
        }
        throw new Fail(404, "Not found");
    }

    private JsonElement roomRoute(Req q, User me, Room r, String key) {
        switch (key) {
            case "GET ": {
                JsonObject o = roomJson(r, me);
                if (r.closed == null) o.add("conditions", conditions(r));
                o.addProperty("zombie_timeout", zombieMinutes);
                return o;
            }
            case "GET details":
                return roomJson(r, me);
            case "POST join":
                return join(r, me);
            case "POST finish":
                return finish(r, me, q);
            case "GET theoretical-score": {
                JsonObject o = new JsonObject();
                for (int place = 1; place <= seats(r); place++) {
                    JsonObject score = new JsonObject();
                    score.addProperty("rating", String.valueOf(ratingFor(r, place)));
                    JsonObject money = new JsonObject();
                    money.addProperty("amount", prizeFor(r, place) > 0 ? amount(prizeFor(r, place)) : "");
                    money.addProperty("currency", r.currency);
                    score.add("money", money);
                    o.add(String.valueOf(place), score);
                }
                return o;
            }
            case "GET real-score":
                return realScore(r, me, q.q("limit") == null ? PER_PAGE : Integer.parseInt(q.q("limit")));
            case "GET score": {
                JsonArray list = new JsonArray();
                for (Entry e : ranking(r)) {
                    JsonObject o = new JsonObject();
                    o.add("user", publicUser(e.user));
                    o.addProperty("time", e.time);
                    o.addProperty("prize_paid", r.closed != null ? 1 : 0);
                    o.addProperty("prize_estimated", amount(e.place != null ? e.prize : prizeFor(r, ranking(r).indexOf(e) + 1)));
                    list.add(o);
                }
                return list;
            }
            case "GET your-score": {
                Entry best = best(r, me);
                return best == null ? JsonNull.INSTANCE : new JsonPrimitive(best.time);
            }
        }
        throw new Fail(404, "Not found");
    }

    // ---- users ----

    private User auth(Req q) {
        User user = q.bearer == null ? null : tokens.get(q.bearer);
        if (user == null) throw new Fail(401, "Unauthenticated.");
        return user;
    }

    private User newUser() {
        User user = new User();
        user.id = nextId++;
        user.promoCode = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        users.put(user.id, user);
        return user;
    }

    private String token(User user) {
        String token = randomCode("0123456789abcdef", 40);
        tokens.put(token, user);
        return token;
    }

    private String randomCode(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private JsonObject oauth(Req q) {
        User user;
        String phone = norm(q.s("phone"));
        if (!empty(phone)) {
            user = byPhone(phone);
            if (user == null || !user.registered || !user.password.equals(q.s("password")))
                throw new Fail(422, "The phone or the password is wrong");
        } else if (!empty(q.s("uuid"))) {
            user = devices.get(q.s("uuid"));
            if (user == null) {
                user = newUser();
                user.uuid = q.s("uuid");
                user.name = "Player " + user.id;
                devices.put(user.uuid, user);
            }
            if (q.s("language") != null) user.language = q.s("language");
        } else {
            throw new Fail(422, "The uuid field is required");
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token(user));
        o.addProperty("expires_at", date(expiry()));
        return o;
    }

    private static Date expiry() {
        return new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
    }

    private JsonObject confirmPhone(Req q) {
        String phone = norm(q.s("phone"));
        if (empty(phone)) throw new Fail(422, "The phone field is required");
        if (byPhone(phone) != null) throw new Fail(422, "The phone has already been taken");
        if (empty(q.s("password")) || q.s("password").length() < 6) throw new Fail(422, "The password must be at least 6 characters");
        if (!empty(q.s("promo_code")) && promoOwner(q.s("promo_code")) == null) throw new Fail(422, "The promo code is not found");
        Pending p = sendCode(phone, "register");
        p.password = q.s("password");
        p.promo = q.s("promo_code");
        return status("ok");
    }

    private Pending sendCode(String phone, String kind) {
        Pending p = new Pending();
        p.kind = kind;
        p.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pending.put(phone, p);
        codes.put(phone, p.code);
        System.out.println("[stub-server] SMS to +" + phone + ": your code is " + p.code);
        return p;
    }

    private boolean checkCode(String phone, String code, String kind) {
        Pending p = pending.get(norm(phone));
        return p != null && p.kind.equals(kind) && p.code.equals(code);
    }

    /** Registers the phone: the caller's guest account becomes the registered user (a new one without a guest token). */
    private JsonObject register(Req q) {
        String phone = norm(q.s("phone"));
        if (!checkCode(phone, q.s("code"), "register")) {
            JsonObject o = status("error");
            o.addProperty("message", "The code is wrong");
            return o;
        }
        String promo = !empty(q.s("promo_code")) ? q.s("promo_code") : pending.get(phone).promo;
        User owner = empty(promo) ? null : promoOwner(promo);
        if (!empty(promo) && owner == null) throw new Fail(422, "The promo code is not found");
        Pending p = pending.remove(phone);
        User user = q.bearer == null ? null : tokens.get(q.bearer);
        if (user == null || user.registered) user = newUser();
        devices.remove(user.uuid);
        user.uuid = null;
        user.phone = phone;
        user.password = p.password;
        user.registered = true;
        addFeed(user, "com.clashiq.registered", invite(user, user), "other");
        if (owner != null && owner != user && !user.promoApplied) applyPromo(user, promo, "com.clashiq.registered");
        JsonObject token = new JsonObject();
        token.addProperty("value", token(user));
        JsonObject expires = new JsonObject();
        expires.addProperty("date", date(expiry()));
        expires.addProperty("timezone_type", 3);
        expires.addProperty("timezone", "UTC");
        token.add("expires_at", expires);
        JsonObject o = status("ok");
        o.add("access_token", token);
        o.add("user", userJson(user, true));
        return o;
    }

    private JsonObject forgetPassword(Req q) {
        String phone = norm(q.s("phone"));
        registeredByPhone(phone);
        sendCode(phone, "reset");
        return status("ok");
    }

    private User byPhone(String phone) {
        for (User user : users.values()) if (phone != null && phone.equals(user.phone)) return user;
        return null;
    }

    private User registeredByPhone(String phone) {
        User user = byPhone(phone);
        if (user == null || !user.registered) throw new Fail(422, "No user with this phone");
        return user;
    }

    private JsonObject updateUser(Req q, User me) {
        if (q.s("name") != null) me.name = q.s("name");
        if (q.s("email") != null) me.email = q.s("email");
        if (q.s("is_push_enabled") != null) me.push = Integer.parseInt(q.s("is_push_enabled"));
        if (q.s("language") != null) me.language = q.s("language");
        if (q.parts.containsKey("avatar")) {
            me.avatarBytes = q.parts.get("avatar");
            me.avatar = baseUrl() + "avatars/" + me.id + "?v=" + (nextId++);
        }
        return userJson(me, true);
    }

    private JsonObject publicUser(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("avatar", user.avatar);
        o.addProperty("current_rating", user.rating);
        return o;
    }

    private JsonObject userJson(User user, boolean full) {
        JsonObject o = publicUser(user);
        if (!full) return o;
        o.addProperty("phone", user.phone);
        o.addProperty("email", user.email);
        o.addProperty("total_rating", user.totalRating);
        o.addProperty("language", user.language);
        JsonObject balance = new JsonObject();
        balance.addProperty("coins", amount(user.coins));
        balance.addProperty("real", amount(user.real));
        o.add("balance", balance);
        o.add("promo_code", promoJson(user));
        o.addProperty("is_register", user.registered ? 1 : 0);
        o.addProperty("is_push_enabled", user.push);
        o.add("daily_prize", user.dailyPrize == null ? JsonNull.INSTANCE : user.dailyPrize);
        o.add("coin_tickets", tickets(user, "coin"));
        o.add("real_tickets", tickets(user, "real"));
        o.add("immortal_real_tickets", new JsonArray());
        o.addProperty("created_at", date(user.createdAt));
        return o;
    }

    // ---- promo codes ----

    private User promoOwner(String code) {
        for (User user : users.values()) if (user.promoCode.equalsIgnoreCase(code.trim())) return user;
        return null;
    }

    private JsonObject promoJson(User owner) {
        JsonObject o = new JsonObject();
        o.addProperty("promo_code_id", owner.id);
        o.addProperty("code", owner.promoCode);
        o.addProperty("owner_id", String.valueOf(owner.id));
        o.addProperty("name", owner.name);
        o.addProperty("amount_coin", amount(INVITE_BONUS));
        o.addProperty("amount_real", amount(0));
        o.addProperty("created_at", date(owner.createdAt));
        return o;
    }

    /** The user and the code's owner each get the invite bonus, once per user; the owner's feed tells of it (type). */
    private void applyPromo(User me, String code, String type) {
        User owner = empty(code) ? null : promoOwner(code);
        if (owner == null || owner == me) throw new Fail(422, "The promo code is not found");
        if (me.promoApplied) throw new Fail(422, "A promo code has already been applied");
        me.promoApplied = true;
        me.coins += INVITE_BONUS;
        owner.coins += INVITE_BONUS;
        PromoUse use = new PromoUse();
        use.owner = owner;
        use.user = me;
        promoUses.add(use);
        addFeed(owner, type, invite(me, owner), "other", "coins");
        JsonObject reference = new JsonObject();
        reference.addProperty("id", owner.id);
        reference.addProperty("code", owner.promoCode);
        reference.addProperty("user_id", owner.id);
        reference.addProperty("amount_coin", amount(INVITE_BONUS));
        reference.addProperty("amount_real", amount(0));
        addFeed(me, "com.clashiq.income_transfer", transfer(INVITE_BONUS, "coin", "Promo code", reference), "other", "coins");
    }

    /** A feed item's user and the promo code of the owner. */
    private JsonObject invite(User user, User owner) {
        JsonObject o = new JsonObject();
        o.add("user", publicUser(user));
        o.add("promo", promoJson(owner));
        o.addProperty("rating", "0");
        return o;
    }

    private JsonObject transfer(double sum, String currency, String description, JsonObject reference) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount(sum));
        o.addProperty("currency", currency);
        o.addProperty("status", "success");
        o.addProperty("description", description);
        o.add("reference", reference);
        return o;
    }

    /** Invites of my code (owner_id set, the invitee's name) and the code I applied (no owner_id), newest first. */
    private JsonObject promoFeed(User me, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = promoUses.size() - 1; i >= 0; i--) {
            PromoUse use = promoUses.get(i);
            if (use.owner != me && use.user != me) continue;
            JsonObject o = promoJson(use.owner);
            o.addProperty("created_at", date(use.createdAt));
            if (use.owner == me) {
                o.addProperty("name", use.user.name);
            } else {
                o.remove("owner_id");
                o.remove("name");
            }
            list.add(o);
        }
        return page(list, page, "user/my-promo-codes-feed");
    }

    // ---- feed, rating, in-app ----

    private void addFeed(User user, String type, JsonObject data, String... tags) {
        Feed item = new Feed();
        item.id = nextId++;
        item.user = user;
        item.type = type;
        item.data = data;
        for (String tag : tags) item.tags.add(tag);
        feed.add(item);
    }

    /** Filters: type[] "room"/"other", currency[] "real"/"coins"/"rating"; an empty list lets all through. */
    private JsonObject feed(User me, List<String> types, List<String> currencies, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = feed.size() - 1; i >= 0; i--) {
            Feed item = feed.get(i);
            if (item.user != me || !matches(item.tags, types) || !matches(item.tags, currencies)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("user_id", me.id);
            o.addProperty("type", item.type);
            o.add("data", item.data);
            o.addProperty("created_at", date(item.createdAt));
            o.addProperty("updated_at", date(item.createdAt));
            list.add(o);
        }
        return page(list, page, "feed");
    }

    private static boolean matches(Set<String> tags, List<String> filter) {
        if (filter.isEmpty()) return true;
        for (String f : filter) if (tags.contains(f)) return true;
        return false;
    }

    private List<User> ranked(final boolean total) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) if (!user.bot) list.add(user);
        list.sort(Comparator.comparingInt((User u) -> -(total ? u.totalRating : u.rating)).thenComparingLong(u -> u.id));
        return list;
    }

    private JsonObject rating(User me, boolean total, int page) {
        List<JsonElement> list = new ArrayList<>();
        List<User> ranked = ranked(total);
        for (User user : ranked) {
            JsonObject o = publicUser(user);
            o.addProperty("total_rating", user.totalRating);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("chart_data", page(list, page, "rating"));
        JsonObject mine = new JsonObject();
        mine.addProperty("current_rating", total ? me.totalRating : me.rating);
        mine.addProperty("current_place", ranked.indexOf(me) + 1);
        o.add("user_data", mine);
        return o;
    }

    private JsonObject monthPrizes(User me) {
        JsonArray chart = new JsonArray();
        for (Object[] prize : MONTH_PRIZES) {
            JsonObject o = new JsonObject();
            o.addProperty("place_start", (Integer) prize[0]);
            o.addProperty("prize_currency", (String) prize[1]);
            o.addProperty("prize_amount", amount((Integer) prize[2]));
            chart.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("chart_data", chart);
        JsonObject mine = new JsonObject();
        mine.addProperty("current_place", ranked(false).indexOf(me) + 1);
        o.add("user_data", mine);
        return o;
    }

    private JsonObject graph(User me) {
        List<User> ranked = ranked(false);
        JsonObject o = new JsonObject();
        o.addProperty("total_rank", ranked.size());
        o.addProperty("current_rank", ranked.indexOf(me) + 1);
        o.addProperty("max_rating", ranked.get(0).rating);
        o.addProperty("min_rating", ranked.get(ranked.size() - 1).rating);
        o.addProperty("current_rating", me.rating);
        o.addProperty("total_rating", me.totalRating);
        return o;
    }

    private JsonObject statistic(User me) {
        int wins = 0, games = 0;
        double prizes = 0;
        for (Room r : rooms.values()) {
            Entry best = best(r, me);
            if (best == null) continue;
            games++;
            if (best.place != null && best.place == 1) wins++;
            prizes += best.prize;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_wins", wins);
        o.addProperty("average_amount", amount(games == 0 ? 0 : prizes / games));
        o.addProperty("total_games", games);
        return o;
    }

    private JsonObject inApps() {
        JsonObject o = new JsonObject();
        o.addProperty("invite", (int) INVITE_BONUS);
        o.addProperty("advertising", (int) VIDEO_BONUS);
        JsonArray coins = new JsonArray(), real = new JsonArray();
        for (Object[] p : PRODUCTS) {
            JsonObject product = new JsonObject();
            product.addProperty("id", (Integer) p[0]);
            product.addProperty("store_id", (String) p[1]);
            JsonArray rewards = new JsonArray();
            rewards.add(prize(((Integer) p[3]), (String) p[2]));
            product.add("rewards", rewards);
            ("real".equals(p[2]) ? real : coins).add(product);
        }
        o.add("coins", coins);
        o.add("real", real);
        return o;
    }

    /** A store purchase (with its purchase token) credits the package's rewards. */
    private JsonObject buy(User me, Req q) {
        if (empty(q.s("token"))) throw new Fail(422, "The token field is required");
        for (Object[] p : PRODUCTS) {
            if (!String.valueOf(p[0]).equals(q.s("in_app_package_id"))) continue;
            credit(me, (String) p[2], (Integer) p[3]);
            JsonObject data = new JsonObject();
            data.addProperty("id", (Integer) p[0]);
            data.addProperty("coins", "coin".equals(p[2]) ? amount((Integer) p[3]) : amount(0));
            JsonArray rewards = new JsonArray();
            rewards.add(prize((Integer) p[3], (String) p[2]));
            data.add("rewards", rewards);
            data.addProperty("created_at", date(new Date()));
            addFeed(me, "com.clashiq.inapp_package", data, "other", "real".equals(p[2]) ? "real" : "coins");
            return status("ok");
        }
        throw new Fail(404, "No such in-app package");
    }

    // ---- rooms ----

    private void seed() {
        for (int i = 1; i <= 5; i++) {
            User bot = newUser();
            bot.bot = true;
            bot.name = "Bot " + i;
            bots.add(bot);
        }
        User[] players = new User[2];
        for (int i = 0; i < players.length; i++) {
            players[i] = newUser();
            players[i].registered = true;
            players[i].name = i == 0 ? "Anna" : "Max";
        }
        for (String currency : new String[]{"coin", "real"}) {
            double cost = "coin".equals(currency) ? 50 : 1;
            newRoom(currency, 2, cost, true, null);
            newRoom(currency, 6, cost, true, null);
            newRoom(currency, 12, cost, false, players[0]);
            newRoom(currency, 24, cost, false, players[1]);
            dayRoom(currency);
        }
    }

    private Room newRoom(String currency, Integer capacity, double cost, boolean withBots, User owner) {
        Room r = new Room();
        r.id = nextId++;
        r.currency = currency;
        r.capacity = capacity;
        r.cost = cost;
        r.bots = withBots;
        r.owner = owner;
        r.games = new int[GAMES_PER_ROOM];
        for (int i = 0; i < r.games.length; i++) r.games[i] = (int) ((r.id + i) % GAME_NAMES.length) + 1;
        rooms.put(r.id, r);
        return r;
    }

    /** The game of the day: no capacity, open from the start of the UTC day for 24 hours. */
    private void dayRoom(String currency) {
        Room r = newRoom(currency, null, "coin".equals(currency) ? 20 : 0.5, false, null);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        r.createdAt = day.getTime();
    }

    /** A new month closes the last one; zombie tries fail, finished rooms are paid out, rooms past their duration close. */
    private void housekeeping() {
        long now = System.currentTimeMillis();
        if (!month.equals(month())) closeMonth();
        for (Room r : new ArrayList<>(rooms.values())) {
            if (r.closed != null) continue;
            for (Entry e : r.entries) {
                if (e.attachId != null && e.time == null && now - e.joinedAt.getTime() > zombieMinutes * 60000L) {
                    e.time = (float) FAIL_TIME;
                    e.solvedAt = new Date();
                }
            }
            closeIfDone(r);
            if (r.closed == null && now > r.createdAt.getTime() + r.duration * 3600000L) {
                settle(r, r.capacity == null && !ranking(r).isEmpty());
                if (r.capacity == null) dayRoom(r.currency);
            }
        }
    }

    /**
     * A bot room's free seats are taken by bots once a player has a result (bot n solves a game in
     * 8 + 6n seconds); a full room whose tries all ended is paid out.
     */
    private void closeIfDone(Room r) {
        if (r.closed != null || r.capacity == null) return;
        while (r.bots && !ranking(r).isEmpty() && players(r).size() < r.capacity) {
            Entry bot = new Entry();
            bot.user = bots.get(players(r).size() % bots.size());
            bot.attachId = "bot";
            bot.time = (float) r.games.length * (8 + 6 * (bots.indexOf(bot.user) + 1));
            bot.solvedAt = new Date();
            r.entries.add(bot);
        }
        if (players(r).size() < r.capacity) return;
        for (Entry e : r.entries) if (e.time == null) return;
        settle(r, true);
    }

    /** Pays prizes and rating by place (or refunds a room that could not be played) and writes the feed. */
    private void settle(Room r, boolean success) {
        r.closed = success ? 1 : 0;
        r.closedAt = new Date();
        if (success) {
            List<Entry> ranking = ranking(r);
            for (int i = 0; i < ranking.size(); i++) {
                Entry e = ranking.get(i);
                e.place = i + 1;
                e.prize = prizeFor(r, e.place);
                e.rating = ratingFor(r, e.place);
                credit(e.user, r.currency, e.prize);
                e.user.rating += e.rating;
                e.user.totalRating += e.rating;
            }
        } else {
            for (Entry e : r.entries) credit(e.user, r.currency, r.cost);
        }
        for (User user : players(r)) {
            if (user.bot) continue;
            Entry e = best(r, user);
            JsonObject data = new JsonObject();
            data.add("room", roomJson(r, user));
            if (e != null && e.place != null) data.addProperty("place", e.place);
            data.addProperty("rating", String.valueOf(e == null ? 0 : e.rating));
            if (e != null && e.prize > 0) data.addProperty("real".equals(r.currency) ? "real" : "coins", amount(e.prize));
            data.addProperty("status", success ? "finished" : "cancelled");
            data.addProperty("total", amount(pool(r)));
            String money = "real".equals(r.currency) ? "real" : "coins";
            String type = r.capacity == null ? "com.clashiq.game_of_day_roomclosed" : "com.clashiq.roomclosed";
            if (e != null && e.rating > 0) addFeed(user, type, data, "room", money, "rating");
            else addFeed(user, type, data, "room", money);
        }
        if (r.bots) newRoom(r.currency, r.capacity, r.cost, true, null);
    }

    private JsonObject join(Room r, User me) {
        if (!available(r)) throw new Fail(422, "room.unavailable");
        if (joinsRefusedInBody) return status("error");
        Entry seat = null;
        for (Entry e : r.entries) if (e.user == me && e.attachId == null) seat = e;
        if (seat == null) {
            String cause = cause(r, me);
            if (cause != null) throw new Fail(422, cause);
            credit(me, r.currency, -r.cost);
            seat = new Entry();
            seat.user = me;
            r.entries.add(seat);
        }
        seat.attachId = randomCode("0123456789abcdef", 32);
        seat.joinedAt = new Date();
        JsonObject o = status("ok");
        o.addProperty("attach_id", seat.attachId);
        return o;
    }

    /**
     * Body {"attach_id", "results": {game name: {"id", metrics...}}}: the time is the sum of each room
     * game's "gameDurationInSeconds"; a game missing from the results fails the try (9999).
     */
    private JsonObject finish(Room r, User me, Req q) {
        Entry entry = null;
        for (Entry e : r.entries) if (e.user == me && e.time == null && e.attachId != null && e.attachId.equals(q.s("attach_id"))) entry = e;
        if (entry == null || r.closed != null) throw new Fail(422, "The attach id is not valid");
        JsonObject results = q.json.has("results") && q.json.get("results").isJsonObject() ? q.json.getAsJsonObject("results") : new JsonObject();
        float time = 0;
        for (int game : r.games) {
            JsonObject result = null;
            for (Map.Entry<String, JsonElement> item : results.entrySet()) {
                JsonObject value = item.getValue().isJsonObject() ? item.getValue().getAsJsonObject() : new JsonObject();
                if (item.getKey().equals(GAME_NAMES[game - 1]) || (value.has("id") && value.get("id").getAsString().equals(String.valueOf(game))))
                    result = value;
            }
            if (result == null || !result.has(DURATION_METRIC)) {
                time = FAIL_TIME;
                break;
            }
            time += Float.parseFloat(result.get(DURATION_METRIC).getAsString());
        }
        entry.time = Math.min(time, FAIL_TIME);
        entry.solvedAt = new Date();
        closeIfDone(r);
        Integer place = ranking(r).indexOf(best(r, me)) + 1;
        JsonObject o = status("ok");
        o.addProperty("time", entry.time);
        o.addProperty("solved_at", date(entry.solvedAt));
        o.addProperty("current_place", place);
        return o;
    }

    private JsonObject createRoom(User me, Req q) {
        String currency = currency(q.s("currency"));
        int capacity = Integer.parseInt(q.s("capacity"));
        double cost = Double.parseDouble(q.s("cost"));
        if (capacity < 2 || cost <= 0) throw new Fail(422, "The capacity and the rate must be positive");
        if (balance(me, currency) < cost) throw new Fail(422, NO_FUNDS);
        credit(me, currency, -cost);
        Room r = newRoom(currency, capacity, cost, false, me);
        r.isPrivate = 1;
        r.hash = randomCode("abcdefghijkmnpqrstuvwxyz23456789", 10);
        if (q.s("duration") != null) r.duration = Integer.parseInt(q.s("duration"));
        if (q.s("public_capacity_in") != null) r.publicCapacityIn = Integer.parseInt(q.s("public_capacity_in"));
        if (q.s("public_time_in") != null) r.publicTimeIn = Integer.parseInt(q.s("public_time_in"));
        Entry seat = new Entry();
        seat.user = me;
        r.entries.add(seat);
        JsonObject o = roomJson(r, me);
        o.addProperty("status", "ok");
        o.addProperty("ShortDeeplink", shortLink(r));
        o.add("conditions", conditions(r));
        o.addProperty("zombie_timeout", zombieMinutes);
        return o;
    }

    private String shortLink(Room r) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/link?action=room&hash=" + r.hash;
    }

    /** A private room shows among the public ones after public_time_in hours or public_capacity_in players. */
    private boolean isPublic(Room r) {
        return r.isPrivate == 0
                || (r.publicCapacityIn != null && players(r).size() >= r.publicCapacityIn)
                || (r.publicTimeIn > 0 && System.currentTimeMillis() >= r.createdAt.getTime() + r.publicTimeIn * 3600000L);
    }

    private JsonObject rooms(User me, String currency) {
        JsonArray botRooms = new JsonArray(), dayRooms = new JsonArray();
        List<JsonElement> playerRooms = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.closed != null || !r.currency.equals(currency)) continue;
            if (r.capacity == null) dayRooms.add(roomJson(r, me));
            else if (r.bots) botRooms.add(roomJson(r, me));
            else if (isPublic(r)) playerRooms.add(roomJson(r, me));
        }
        JsonObject o = new JsonObject();
        o.add("bot_rooms", botRooms);
        o.add("player_rooms", page(playerRooms, 1, "rooms"));
        o.add("rooms_without_capacity", dayRooms);
        return o;
    }

    /** "visited": the rooms of ids[] I have not played; "played": the private rooms I played or made, paged. */
    private JsonObject searchIds(User me, Req q) {
        String currency = currency(q.q("currency"));
        JsonArray visited = new JsonArray();
        for (String id : q.all("ids[]")) {
            Room r = rooms.get(Long.parseLong(id));
            if (r != null && r.currency.equals(currency) && best(r, me) == null && !has(r, me)) visited.add(roomJson(r, me));
        }
        List<JsonElement> played = new ArrayList<>();
        for (Room r : rooms.values()) if (r.isPrivate == 1 && r.currency.equals(currency) && has(r, me)) played.add(0, roomJson(r, me));
        JsonObject o = new JsonObject();
        o.add("visited", visited);
        o.add("played", page(played, q.page(), "rooms/search-ids"));
        return o;
    }

    private JsonObject history(User me, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (!has(r, me)) continue;
            Entry best = best(r, me);
            JsonObject o = roomJson(r, me);
            JsonObject pivot = new JsonObject();
            pivot.addProperty("user_id", me.id);
            pivot.addProperty("room_id", r.id);
            pivot.addProperty("created_at", date(r.createdAt));
            pivot.addProperty("updated_at", date(r.createdAt));
            if (best != null) pivot.addProperty("solved_at", date(best.solvedAt));
            o.add("pivot", pivot);
            list.add(0, o);
        }
        return page(list, page, "user/rooms");
    }

    private JsonObject realScore(Room r, User me, int limit) {
        List<Entry> ranking = ranking(r);
        List<JsonElement> top = new ArrayList<>();
        for (Entry e : ranking) top.add(userResult(r, e, ranking));
        JsonObject o = new JsonObject();
        o.add("chart_data", page(top, 1, Math.max(1, limit), "rooms/" + r.id + "/real-score"));
        JsonObject mine = new JsonObject();
        mine.addProperty("current_rating", "0");
        mine.add("current_prize", prize(0, r.currency));
        Entry best = best(r, me);
        if (best != null) {
            int index = ranking.indexOf(best);
            mine.addProperty("current_rating", String.valueOf(best.place != null ? best.rating : ratingFor(r, index + 1)));
            mine.addProperty("current_time", best.time);
            mine.addProperty("current_place", index + 1);
            mine.add("current_prize", prize(best.place != null ? best.prize : prizeFor(r, index + 1), r.currency));
            JsonArray better = new JsonArray(), worse = new JsonArray();
            for (int i = Math.max(0, index - 2); i < index; i++) better.add(userResult(r, ranking.get(i), ranking));
            for (int i = index + 1; i < Math.min(ranking.size(), index + 3); i++) worse.add(userResult(r, ranking.get(i), ranking));
            mine.add("better", better);
            mine.add("worse", worse);
        }
        o.add("user_data", mine);
        return o;
    }

    private JsonObject userResult(Room r, Entry e, List<Entry> ranking) {
        int place = ranking.indexOf(e) + 1;
        JsonObject o = new JsonObject();
        o.addProperty("id", e.user.id);
        o.addProperty("name", e.user.name);
        o.addProperty("avatar", e.user.avatar);
        o.addProperty("current_place", String.valueOf(place));
        o.addProperty("rating_amount", String.valueOf(e.place != null ? e.rating : ratingFor(r, place)));
        o.add("prize_amount", prize(e.place != null ? e.prize : prizeFor(r, place), r.currency));
        o.addProperty("time", e.time);
        o.addProperty("created_at", date(e.joinedAt));
        o.addProperty("solved_at", date(e.solvedAt));
        return o;
    }

    private JsonObject roomJson(Room r, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("capacity", r.capacity);
        o.addProperty("duration", r.duration);
        o.addProperty("games_number", r.games.length);
        o.addProperty("cost", amount(r.cost));
        o.addProperty("total_prize", amount(pool(r)));
        o.addProperty("currency", r.currency);
        o.addProperty("is_private", r.isPrivate);
        o.addProperty("is_recurring", r.isPrivate == 0 ? 1 : 0);
        o.addProperty("created_at", date(r.createdAt));
        o.addProperty("updated_at", date(r.createdAt));
        o.addProperty("closed_at", date(r.closedAt));
        o.addProperty("is_successfully_closed", r.closed);
        o.addProperty("is_available", available(r));
        o.addProperty("unavailable_at", date(unavailableAt(r)));
        o.add("max_prize", prize(prizeFor(r, 1), r.currency));
        o.addProperty("max_rating", String.valueOf(ratingFor(r, 1)));
        List<Entry> ranking = ranking(r);
        if (!ranking.isEmpty()) {
            o.addProperty("best_score", ranking.get(0).time);
            o.addProperty("worse_score", String.valueOf(ranking.get(ranking.size() - 1).time));
        }
        Entry best = best(r, me);
        if (best != null) o.addProperty("your_best_score", best.time);
        JsonArray games = new JsonArray();
        for (int game : r.games) {
            JsonObject g = new JsonObject();
            g.addProperty("id", game);
            g.addProperty("name", GAME_NAMES[game - 1]);
            g.addProperty("created_at", date(r.createdAt));
            g.addProperty("updated_at", date(r.createdAt));
            games.add(g);
        }
        o.add("games", games);
        if (r.owner != null) {
            o.addProperty("user_id", String.valueOf(r.owner.id));
            o.add("user", publicUser(r.owner));
        }
        if (r.hash != null) o.addProperty("short_link", shortLink(r));
        o.addProperty("current_capacity", players(r).size());
        o.add("participation", participation(r, me));
        return o;
    }

    /** The games the game screen loads: one condition per game of the room, naming its questions' resource. */
    private JsonArray conditions(Room r) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < r.games.length; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", r.games[i]);
            c.addProperty("name", GAME_NAMES[r.games[i] - 1]);
            c.addProperty("level", (int) (r.id % 3) + 1);
            c.addProperty("time_limit", 60);
            c.addProperty("questions", baseUrl() + "games/" + GAME_NAMES[r.games[i] - 1] + "-" + ((r.id % 3) + 1) + ".json");
            list.add(c);
        }
        return list;
    }

    /** A game's questions for a level, "<game>-<level>.json", as the conditions name them. */
    private byte[] resource(String file) {
        Matcher m = Pattern.compile("([a-z]+)-(\\d+)\\.json").matcher(file);
        if (!resourcesServed || !m.matches() || !Arrays.asList(GAME_NAMES).contains(m.group(1))) throw new Fail(404, "Not found");
        JsonObject o = new JsonObject();
        o.addProperty("game", m.group(1));
        o.addProperty("level", Integer.parseInt(m.group(2)));
        JsonArray questions = new JsonArray();
        for (int i = 1; i <= 5; i++) questions.add(m.group(1) + " question " + i + " of level " + m.group(2));
        o.add("questions", questions);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** can_join, cause (why not), status (null before the first join), joins_count (tries left, none once closed). */
    private JsonObject participation(Room r, User me) {
        int joins = 0;
        boolean playing = false;
        for (Entry e : r.entries) {
            if (e.user != me || e.attachId == null) continue;
            joins++;
            playing |= e.time == null;
        }
        String cause = cause(r, me);
        JsonObject o = new JsonObject();
        o.addProperty("can_join", cause == null);
        o.addProperty("cause", cause);
        o.addProperty("status", joins == 0 ? null : playing ? "joined" : "finished");
        o.addProperty("joins_count", Math.max(0, (r.closed != null ? 0 : r.capacity == null ? DAY_TRIES : 1) - joins));
        return o;
    }

    private String cause(Room r, User me) {
        int joins = 0;
        for (Entry e : r.entries) {
            if (e.user != me) continue;
            if (e.attachId == null) return r.closed == null ? null : "room.closed";
            joins++;
        }
        if (r.closed != null) return "room.closed";
        if (r.capacity != null && joins > 0 || r.capacity == null && joins >= DAY_TRIES) return "room.no_tries_left";
        if (r.capacity != null && players(r).size() >= r.capacity) return "room.full";
        if (balance(me, r.currency) < r.cost) return NO_FUNDS;
        return null;
    }

    /**
     * A try lasts at most the zombie timeout, so a room takes no joins in its last ZOMBIE_MINUTES
     * (the default timeout; every try ends before the room does); a recurring room opens again when
     * it closes.
     */
    private static Date unavailableAt(Room r) {
        return new Date(r.createdAt.getTime() + r.duration * 3600000L - ZOMBIE_MINUTES * 60000L);
    }

    private static boolean available(Room r) {
        return r.closed == null && new Date().before(unavailableAt(r));
    }

    private static JsonArray tickets(User user, String currency) {
        JsonArray list = new JsonArray();
        if (user.tickets.containsKey(currency)) {
            for (Date to : user.tickets.get(currency)) {
                JsonObject t = new JsonObject();
                t.addProperty("is_available", to.after(new Date()));
                t.addProperty("available_to", date(to));
                list.add(t);
            }
        }
        return list;
    }

    private static boolean has(Room r, User user) {
        for (Entry e : r.entries) if (e.user == user) return true;
        return false;
    }

    private static List<User> players(Room r) {
        List<User> list = new ArrayList<>();
        for (Entry e : r.entries) if (!list.contains(e.user)) list.add(e.user);
        return list;
    }

    /** Each player's best finished try, fastest first (earlier solved first on a tie). */
    private static List<Entry> ranking(Room r) {
        List<Entry> list = new ArrayList<>();
        for (User user : players(r)) {
            Entry best = best(r, user);
            if (best != null) list.add(best);
        }
        list.sort(Comparator.comparing((Entry e) -> e.time).thenComparing(e -> e.solvedAt));
        return list;
    }

    private static Entry best(Room r, User user) {
        Entry best = null;
        for (Entry e : r.entries) {
            if (e.user == user && e.time != null && (best == null || e.time < best.time)) best = e;
        }
        return best;
    }

    private static int seats(Room r) {
        return r.capacity != null ? r.capacity : Math.max(1, players(r).size());
    }

    /** The prize fund: every seat's rate (every try's for the game of the day). */
    private static double pool(Room r) {
        return r.cost * (r.capacity != null ? r.capacity : r.entries.size());
    }

    private static double prizeFor(Room r, int place) {
        int n = seats(r);
        double[] shares = n <= 2 ? new double[]{1} : n <= 6 ? new double[]{.6, .4}
                : n <= 12 ? new double[]{.5, .3, .2} : new double[]{.4, .25, .15, .1, .1};
        return place >= 1 && place <= shares.length ? Math.round(pool(r) * shares[place - 1] * 100) / 100.0 : 0;
    }

    private static int ratingFor(Room r, int place) {
        return Math.max(0, seats(r) - place + 1) * 10;
    }

    // ---- small helpers ----

    private static double balance(User user, String currency) {
        return "real".equals(currency) ? user.real : user.coins;
    }

    private static void credit(User user, String currency, double sum) {
        if ("real".equals(currency)) user.real += sum;
        else user.coins += sum;
    }

    private static String currency(String value) {
        if (value == null) throw new Fail(422, "The currency field is required");
        return value.startsWith("coin") ? "coin" : value;
    }

    private static JsonObject prize(double sum, String currency) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount(sum));
        o.addProperty("currency", currency);
        return o;
    }

    private JsonObject page(List<JsonElement> all, int page, String path) {
        return page(all, page, PER_PAGE, path);
    }

    private JsonObject page(List<JsonElement> all, int page, int perPage, String path) {
        int total = all.size(), last = Math.max(1, (total + perPage - 1) / perPage);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) data.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("per_page", perPage);
        o.addProperty("current_page", page);
        o.addProperty("last_page", last);
        o.addProperty("next_page_url", page < last ? baseUrl() + path + "?page=" + (page + 1) : null);
        o.addProperty("prev_page_url", page > 1 ? baseUrl() + path + "?page=" + (page - 1) : null);
        o.addProperty("from", data.size() == 0 ? null : (page - 1) * perPage + 1);
        o.addProperty("to", data.size() == 0 ? null : (page - 1) * perPage + data.size());
        o.add("data", data);
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static String amount(double sum) {
        return String.format(Locale.US, "%.2f", sum);
    }

    private static String date(Date date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String norm(String phone) {
        return phone == null ? null : phone.replace("+", "");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
