package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Test-scope stand-in of the app's backend: the remote methods the app calls, on in-memory state
 * seeded from data.json beside this class. Arguments are read as the app's call sites send them,
 * which is not always what the EndpointAPI parameter names say. A sent chat message is delivered
 * over XMPP (prosody, see stubs/server/prosody), where every user has an account with the
 * password the app logs in with: the md5 hash the stand-in keeps.
 */
public class Backend {

    /** Methods that answer -83 while the signed-in user has no birthdate. */
    private static final List<String> NEED_PROFILE = List.of("Profile.getCoins", "Profile.updateProfileInfo",
            "Favorite.addFavorite", "Favorite.removeFavorite", "Billing.redeemCoupon", "Gallery.uploadImage",
            "Gallery.deleteImage", "Gallery.togglePrivateImage", "Gallery.setMainImage",
            "Friendship.acceptFriendship", "Friendship.rejectFriendship", "Messaging.sendPoke", "Messaging.sendMessageNEW");
    /** Methods callable without a signed-in user. */
    private static final List<String> OPEN = List.of("Auth.login", "Social.login", "Auth.register",
            "Auth.sendNewPassword", "System.getLocation", "System.getAvailableCountries", "System.getSearchCountries",
            "System.getCityForCounty", "System.sendInstall", "System.sendFeedback");
    private static final String[] PUSH = {"messages", "friendRequests", "pokes", "gifts", "feeds"};
    private static final String[] HIDDEN = {"email", "gender", "city", "pushToken", "pushSettings", "online", "unreadFeeds"};
    private static final String XMPP_DOMAIN = "localhost", PROSODY_CONFIG = "stubs/server/prosody/prosody.cfg.lua";
    /** The XMPP password this process last gave each user name (prosody keeps its accounts across resets). */
    private static final Map<String, String> XMPP_PASSWORDS = new HashMap<>();

    public final JsonObject db;
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;
    private JsonArray p;
    private JsonObject me;
    private String session;
    /** The session the last call opened (to be set as a cookie), or null. */
    String opened;

    public Backend() {
        db = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The JSON-RPC result of one call (null: no such method) by a user (null: none) in a session (or null). */
    public synchronized JsonElement call(String method, JsonArray params, Integer userId, String session) {
        String m = method.startsWith("Cracknel.") ? method.substring(9) : method;
        p = params == null ? new JsonArray() : params;
        me = userId == null ? null : user(userId);
        this.session = session;
        opened = null;
        if (me == null && !OPEN.contains(m)) return err(-35, "Not signed in");
        if (me != null && NEED_PROFILE.contains(m) && !complete(me)) return err(-83, "Profile not complete");
        return dispatch(m);
    }

    private JsonElement dispatch(String m) {
        JsonObject u;
        switch (m) {
            // region auth
            case "Auth.login": // e-mail or user name, md5 hash
            case "Auth.sendNewPassword": // e-mail
                u = find(x -> s(0) != null && (s(0).equalsIgnoreCase(str(x, "email")) || s(0).equalsIgnoreCase(str(x, "username"))));
                if (u == null) return err(-35, "Unknown user");
                if (m.endsWith("sendNewPassword")) return okMsg("A new password was sent to your e-mail address");
                if (!String.valueOf(s(1)).equals(str(u, "hash"))) return err(-36, "Wrong password");
                signIn(u);
                if (!complete(u)) {
                    JsonObject r = err(-83, "Profile not complete");
                    r.add("data", userJson(u));
                    return r;
                }
                return ok(userJson(u));
            case "Social.login": // token, "facebook", click id, campaign, device model, true
                if (empty(s(0))) return err(-50, "Social login failed");
                u = find(x -> s(0).equals(str(x, "fbid")));
                if (u == null) {
                    u = newUser("fb_user" + (nextId + 1), null, md5(s(0)));
                    u.addProperty("fbid", s(0));
                    u.addProperty("userType", 1);
                }
                signIn(u);
                return ok(userJson(u));
            case "Auth.register": // email, username, plain password, ad id, campaign, device model, true
                if (s(0) == null || !s(0).contains("@")) return err(-12, "Invalid e-mail address");
                if (find(x -> s(0).equalsIgnoreCase(str(x, "email"))) != null) return err(-10, "E-mail already registered");
                if (empty(s(1)) || byName(s(1)) != null) return err(-11, "Username already taken");
                JsonObject nu = newUser(s(1), s(0), md5(s(2)));
                // db "confirmByMail": the account waits for its e-mail confirmation, no user comes back
                if (db.has("confirmByMail")) return okMsg("Please confirm your e-mail address");
                signIn(nu);
                return ok(userJson(me));
            case "Auth.completeProfile":
                // gender, birthdate, country code, city, region, city, postcode, 0.0, 0.0, true, user name
                if (!empty(s(10)) && !s(10).equals(str(me, "username"))) {
                    if (byName(s(10)) != null) return err(-11, "Username already taken");
                    me.addProperty("username", s(10));
                }
                me.addProperty("gender", s(0));
                me.addProperty("birthdate", s(1));
                me.addProperty("country", s(2) == null ? null : s(2).toLowerCase());
                me.addProperty("postcode", empty(s(6)) ? s(4) : s(6));
                me.addProperty("city", s(3));
                return ok(userJson(me));
            case "Auth.logout":
                sessions.remove(session);
                return okMsg(null);
            case "Auth.setPushDeviceToken": // user id, push token, "android", "1420061"
                me.addProperty("pushToken", s(1));
                return okMsg(null);
            // endregion
            // region system, labels, countries
            case "System.getLocation":
                return db.get("location");
            case "System.sendFeedback":
                JsonObject f = new JsonObject();
                f.addProperty("userId", me == null ? 0 : id(me));
                f.addProperty("message", s(0));
                f.addProperty("rating", n(1));
                db.getAsJsonArray("feedback").add(f);
                return okMsg(null);
            case "System.sendInstall":
                return okMsg(null);
            case "System.getAllMaritalStatus":
                return db.get("maritalStatus");
            case "System.getAllSearching":
                return db.get("searching");
            case "Profile.getAllInterestsCategories":
                return db.get("interestCategories");
            case "Profile.getInterestsForCategory":
                return list("interests", x -> String.valueOf(s(0)).equals(str(x, "categoryId")));
            case "System.getAvailableCountries":
            case "System.getSearchCountries":
                return db.has("countries") ? ok(db.get("countries")) : err(-1, "No countries");
            case "System.getCityForCounty": { // country code, region
                JsonObject c = db.getAsJsonObject("cities").getAsJsonObject(String.valueOf(s(0)).toLowerCase());
                JsonElement list = c == null || s(1) == null ? null : c.get(s(1));
                return ok(list == null ? new JsonArray() : list);
            }
            // endregion
            // region profile
            case "Profile.getCoins":
                return ok(coins());
            case "Profile.updateProfileInfo": // about me, searches, interest ids "3,7", birthdate, marital status, searching
                me.addProperty("flirttext", s(0));
                me.addProperty("searches", s(1));
                JsonArray interests = new JsonArray();
                for (String i : String.valueOf(s(2)).split(",")) {
                    JsonObject in = find("interests", x -> i.trim().equals(str(x, "id")));
                    if (in != null) interests.add(in);
                }
                me.add("interests", interests);
                if (!empty(s(3))) me.addProperty("birthdate", s(3));
                me.add("maritalStatus", label(s(4)));
                me.add("searching", label(s(5)));
                return ok(userJson(me));
            case "Profile.searchProfiles":
                // sex ("m"/"w", else both), age from, age to, country code, postcode, online only, offset, limit, new members
                return page(list("users", x -> x != me && complete(x)
                        && (!"m".equals(s(0)) && !"w".equals(s(0)) || s(0).equals(str(x, "gender")))
                        && (n(2) <= 0 || age(x) >= n(1) && age(x) <= n(2))
                        && (empty(s(3)) || s(3).equalsIgnoreCase(str(x, "country")))
                        && (empty(s(4)) || String.valueOf(str(x, "postcode")).toLowerCase().startsWith(s(4).toLowerCase()))
                        && (!b(5) || x.get("online").getAsBoolean())), n(6), n(7), this::small);
            case "Profile.searchProfilesByUsername": // text, offset, limit, false
                return page(list("users", x -> x != me && complete(x)
                        && str(x, "username").toLowerCase().contains(String.valueOf(s(0)).toLowerCase())), n(1), n(2), this::small);
            case "Profile.changePassword": // old, new; each md5 hex or plain
                if (!matches(me, s(0))) return err(-36, "Wrong password");
                me.addProperty("hash", String.valueOf(s(1)).matches("[0-9a-f]{32}") ? s(1) : md5(s(1)));
                xmppAccount(me);
                return okMsg(null);
            case "Profile.deleteAccount": {
                int id = id(me);
                db.getAsJsonArray("users").remove(me);
                for (String k : new String[]{"friendships", "pokes", "gifts", "messages", "favorites"})
                    db.add(k, list(k, x -> x.get("from").getAsInt() != id && x.get("to").getAsInt() != id));
                db.add("feeds", list("feeds", x -> x.get("userId").getAsInt() != id));
                sessions.values().removeIf(v -> v == id);
                return okMsg(null);
            }
            case "Profile.enableAllPushOptions":
            case "Profile.disableAllPushOptions":
                for (String k : PUSH) push().addProperty(k, m.contains("enable"));
                return ok(push());
            case "Profile.enableOption":
            case "Profile.disableOption":
                if (n(0) >= 0 && n(0) < PUSH.length) push().addProperty(PUSH[n(0)], m.contains("enable"));
                return ok(push());
            // endregion
            // region billing
            case "Billing.getProviders":
                return db.get("providers");
            case "Billing.getOffers": // provider, user's country
                return list("offers", x -> String.valueOf(s(0)).equals(str(x, "provider")));
            case "Billing.redeemCoupon": {
                JsonObject c = find("coupons", x -> String.valueOf(s(0)).trim().equalsIgnoreCase(str(x, "code")));
                if (c == null) return err(-30, "Invalid coupon");
                if (c.get("used").getAsBoolean()) return err(-31, "Coupon already redeemed");
                c.addProperty("used", true);
                me.addProperty("coins", me.get("coins").getAsInt() + c.get("coins").getAsInt());
                return ok(coins());
            }
            case "Billing.verificationReceipt": { // provider, purchase token, package name
                // Only a token a test has put into "purchases" (token: the coins of its offer) is paid, once.
                JsonElement coins = db.getAsJsonObject("purchases").remove(String.valueOf(s(1)));
                if (coins == null) return err(-40, "Purchase could not be verified");
                me.addProperty("coins", me.get("coins").getAsInt() + coins.getAsInt());
                return ok(coins());
            }
            // endregion
            // region gallery
            case "Gallery.uploadImage": { // base64 JPEG
                byte[] data;
                try {
                    data = Base64.getMimeDecoder().decode(String.valueOf(s(0)));
                } catch (IllegalArgumentException e) {
                    return err(-1, "Invalid image");
                }
                JsonObject img = new JsonObject();
                img.addProperty("id", ++nextId);
                String path = "/images/u" + id(me) + "_" + nextId + ".jpg";
                uploads.put(path, data);
                img.addProperty("path", path);
                img.addProperty("thumb", path);
                img.addProperty("isPrivate", 0);
                img.addProperty("main", images().size() == 0 ? 1 : 0);
                images().add(img);
                return ok(userJson(me));
            }
            case "Gallery.deleteImage":
            case "Gallery.togglePrivateImage":
            case "Gallery.setMainImage": {
                JsonObject img = null;
                for (JsonElement e : images()) if (e.getAsJsonObject().get("id").getAsInt() == n(0)) img = e.getAsJsonObject();
                if (img == null) return err(-1, "Image not found");
                if (m.endsWith("togglePrivateImage")) img.addProperty("isPrivate", 1 - img.get("isPrivate").getAsInt());
                else if (m.endsWith("setMainImage")) for (JsonElement e : images()) e.getAsJsonObject().addProperty("main", e == img ? 1 : 0);
                else {
                    images().remove(img);
                    if (img.get("main").getAsInt() == 1 && images().size() > 0) images().get(0).getAsJsonObject().addProperty("main", 1);
                }
                return ok(userJson(me));
            }
            // endregion
            // region friends, pokes, gifts, favorites
            case "Friendship.getAcceptedFriendships":
                return page(list("friendships", x -> "accepted".equals(str(x, "state")) && involves(x)), n(0), n(1), x -> small(other(x)));
            case "Friendship.getPendingFriendships":
                return page(list("friendships", x -> "pending".equals(str(x, "state")) && to(x)), n(0), n(1), x -> small(other(x)));
            case "Friendship.acceptFriendship":
            case "Friendship.rejectFriendship": {
                JsonObject fr = find("friendships", x -> "pending".equals(str(x, "state")) && to(x) && x.get("from").getAsInt() == n(0));
                if (fr == null) return err(-1, "No such friend request");
                if (m.endsWith("rejectFriendship")) {
                    db.getAsJsonArray("friendships").remove(fr);
                    return okMsg(null);
                }
                if (!pay(config("friendship_cost"))) return err(-20, "Not enough coins");
                fr.addProperty("state", "accepted");
                return ok(coins());
            }
            case "Messaging.getPokesNEW":
                return page(reversed(list("pokes", this::to)), n(0), n(1), x -> small(other(x)));
            case "Messaging.getPokesByMe":
                return page(reversed(list("pokes", this::from)), n(0), n(1), x -> small(other(x)));
            case "Messaging.sendPoke": {
                if (user(n(0)) == null) return err(-35, "Unknown user");
                int free = me.get("freePokes").getAsInt();
                if (free > 0) me.addProperty("freePokes", free - 1);
                else if (!pay(config("poke_cost"))) return err(-20, "Not enough coins");
                db.getAsJsonArray("pokes").add(record(n(0)));
                return ok(coins());
            }
            case "Gifts.getIncommingGifts":
            case "Gifts.getOutgoingGifts":
                return page(reversed(list("gifts", m.contains("Incomming") ? this::to : this::from)), n(0), n(1), x -> {
                    JsonObject g = x.deepCopy(), o = small(other(x));
                    g.remove("from");
                    g.remove("to");
                    g.add("userId", o.get("userId"));
                    g.add("username", o.get("username"));
                    g.add("image", o.get("image"));
                    return g;
                });
            case "Favorite.getFavoriteProfiles":
                return page(list("favorites", this::from), n(0), n(1), x -> small(other(x)));
            case "Favorite.addFavorite":
                if (user(n(0)) == null) return err(-35, "Unknown user");
                if (!favorite(n(0))) db.getAsJsonArray("favorites").add(record(n(0)));
                return okMsg(null);
            case "Favorite.removeFavorite":
                db.add("favorites", list("favorites", x -> !(from(x) && x.get("to").getAsInt() == n(0))));
                return okMsg(null);
            // endregion
            // region feed
            case "Stream.getFeedsV2":
                me.addProperty("unreadFeeds", 0);
                return page(reversed(list("feeds", x -> x.get("userId").getAsInt() != id(me))), n(0), n(1), this::feed);
            case "Stream.getOldFeeds": // offset, limit, last feed id: the next older feeds
                return page(reversed(list("feeds", x -> x.get("userId").getAsInt() != id(me) && x.get("id").getAsInt() < n(2))), 0, n(1), this::feed);
            // endregion
            // region messaging
            case "Messaging.getConversations": // limit, include blocked
            case "Messaging.getOldConversations": { // limit, offset, last conversation id, include blocked
                List<JsonElement> convs = new ArrayList<>();
                List<Integer> seen = new ArrayList<>();
                for (JsonElement e : reversed(list("messages", this::involves))) {
                    JsonObject msg = e.getAsJsonObject(), o = other(msg);
                    if (seen.contains(id(o))) continue;
                    seen.add(id(o));
                    JsonObject c = small(o);
                    c.remove("favorite");
                    c.remove("age");
                    c.addProperty("id", id(o));
                    c.add("lastMessage", msg.get("message"));
                    c.add("date", msg.get("date"));
                    c.addProperty("unread", list("messages", x -> to(x) && !x.get("read").getAsBoolean() && x.get("from").getAsInt() == id(o)).size());
                    convs.add(c);
                }
                int last = m.endsWith("getConversations") ? -1 : seen.indexOf(n(2));
                return page(convs, last >= 0 ? last + 1 : m.endsWith("getConversations") ? 0 : n(1), n(0), x -> x);
            }
            case "Messaging.getNewMessages": // other user id, newest id known, count: newer messages, newest first
            case "Messaging.getOldMessages": { // other user id, oldest id known, -1, count: older messages, newest first
                boolean newer = m.endsWith("getNewMessages");
                List<JsonElement> msgs = reversed(list("messages", x -> involves(x) && id(other(x)) == n(0)
                        && (newer ? x.get("id").getAsInt() > n(1) : x.get("id").getAsInt() < n(1))));
                return page(msgs, 0, n(newer ? 2 : 3), x -> {
                    if (to(x)) x.addProperty("read", true);
                    JsonObject o = new JsonObject();
                    o.add("id", x.get("id"));
                    o.add("userId", x.get("from"));
                    o.add("message", x.get("message"));
                    o.add("date", x.get("date"));
                    return o;
                });
            }
            case "Messaging.sendMessageNEW": { // other user id, text
                if (user(n(0)) == null) return err(-35, "Unknown user");
                JsonObject msg = record(n(0));
                msg.addProperty("id", ++nextId);
                msg.addProperty("message", s(1));
                msg.addProperty("read", false);
                db.getAsJsonArray("messages").add(msg);
                deliver(msg, user(n(0)));
                JsonObject r = new JsonObject();
                r.add("id", msg.get("id"));
                r.add("date", msg.get("date"));
                return ok(r);
            }
            // endregion
            default:
                return null;
        }
    }

    // region users

    /** The user JSON the app parses into models.User (internal keys dropped, derived keys added). */
    private JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (String k : HIDDEN) o.remove(k);
        o.addProperty("age", age(u));
        o.add("config", db.get("config"));
        JsonObject c = find("countries", x -> String.valueOf(str(u, "country")).equals(str(x, "code")));
        if (c != null) o.add("countryName", c.get("name"));
        JsonObject counts = new JsonObject();
        counts.addProperty("messages", list("messages", x -> x.get("to").getAsInt() == id(u) && !x.get("read").getAsBoolean()).size());
        counts.add("feeds", u.get("unreadFeeds"));
        o.add("unreadCounts", counts);
        JsonArray settings = new JsonArray();
        for (String k : PUSH) settings.add(u.getAsJsonObject("pushSettings").get(k).getAsBoolean() ? 1 : 0);
        o.add("settings", settings);
        JsonObject keep = me;
        me = u;
        o.add("favorites", page(list("favorites", this::from), 0, 0, x -> small(other(x))));
        o.add("friends", page(list("friendships", x -> "accepted".equals(str(x, "state")) && involves(x)), 0, 0, x -> small(other(x))));
        me = keep;
        return o;
    }

    /** models.SmallProfile of u as the signed-in user sees it. */
    private JsonObject small(JsonElement e) {
        JsonObject u = e.getAsJsonObject(), o = new JsonObject();
        o.add("userId", u.get("userId"));
        o.add("username", u.get("username"));
        o.addProperty("age", age(u));
        for (JsonElement i : u.getAsJsonArray("images"))
            if (i.getAsJsonObject().get("main").getAsInt() == 1) o.add("image", i.getAsJsonObject().get("thumb"));
        o.addProperty("favorite", me != null && favorite(id(u)));
        return o;
    }

    private JsonObject newUser(String username, String email, String hash) {
        JsonObject u = db.getAsJsonObject("newUser").deepCopy();
        u.addProperty("userId", ++nextId);
        u.addProperty("username", username);
        u.addProperty("email", email);
        u.addProperty("hash", hash);
        db.getAsJsonArray("users").add(u);
        xmppAccount(u);
        return u;
    }

    private void signIn(JsonObject u) {
        xmppAccount(u);
        me = u;
        opened = UUID.randomUUID().toString();
        sessions.put(opened, id(u));
    }

    /** Basic auth: the password the app stores is the md5 hash. */
    public synchronized Integer basicAuth(String username, String password) {
        JsonObject u = byName(username);
        return u != null && matches(u, password) ? id(u) : null;
    }

    private boolean matches(JsonObject u, String password) {
        return password != null && (password.equals(str(u, "hash")) || md5(password).equals(str(u, "hash")));
    }

    /** Gives u's XMPP account the password the app logs in with (prosodyctl creates or updates it). */
    private static synchronized void xmppAccount(JsonObject u) {
        String name = str(u, "username"), hash = str(u, "hash");
        if (hash.equals(XMPP_PASSWORDS.get(name))) return;
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", new File(PROSODY_CONFIG).getAbsolutePath(), "register",
                    name, XMPP_DOMAIN, hash).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) XMPP_PASSWORDS.put(name, hash);
            else System.err.println("prosodyctl register " + name + ": " + out);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Sends a stored message over XMPP from the signed-in user's JID to the recipient's, its id as stanza id. */
    private void deliver(JsonObject msg, JsonObject to) {
        xmppAccount(me);
        XMPPTCPConnection c = null;
        try {
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(str(me, "username"), str(me, "hash")).setXmppDomain(XMPP_DOMAIN)
                    .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            c.connect().login();
            Message m = new Message(JidCreate.entityBareFrom(str(to, "username") + "@" + XMPP_DOMAIN), Message.Type.chat);
            m.setStanzaId(msg.get("id").getAsString());
            m.setBody(s(1));
            c.sendStanza(m);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.disconnect();
        }
    }

    JsonObject user(int id) {
        return find(x -> id(x) == id);
    }

    private JsonObject byName(String name) {
        return find(x -> name != null && name.equalsIgnoreCase(str(x, "username")));
    }

    private JsonObject find(Predicate<JsonObject> test) {
        return find("users", test);
    }

    private static boolean complete(JsonObject u) {
        return !empty(str(u, "birthdate"));
    }

    private static int age(JsonObject u) {
        return complete(u) ? Period.between(LocalDate.parse(str(u, "birthdate")), LocalDate.now()).getYears() : 0;
    }

    private JsonArray images() {
        return me.getAsJsonArray("images");
    }

    private JsonObject push() {
        return me.getAsJsonObject("pushSettings");
    }

    private JsonObject coins() {
        JsonObject c = new JsonObject();
        c.add("coins", me.get("coins"));
        return c;
    }

    private int config(String key) {
        return db.getAsJsonObject("config").get(key).getAsInt();
    }

    private boolean pay(int cost) {
        int coins = me.get("coins").getAsInt();
        if (coins < cost) return false;
        me.addProperty("coins", coins - cost);
        return true;
    }

    private JsonElement label(String text) {
        if (text == null) return JsonNull.INSTANCE;
        for (String k : new String[]{"maritalStatus", "searching"}) {
            JsonObject l = find(k, x -> text.equals(str(x, "label")));
            if (l != null) return l;
        }
        JsonObject l = new JsonObject();
        l.addProperty("label", text);
        return l;
    }

    private boolean favorite(int id) {
        return find("favorites", x -> from(x) && x.get("to").getAsInt() == id) != null;
    }

    private JsonObject feed(JsonElement e) {
        JsonObject f = e.getAsJsonObject().deepCopy(), o = small(user(f.get("userId").getAsInt()));
        f.add("username", o.get("username"));
        f.add("image", o.get("image"));
        return f;
    }
    // endregion

    // region records {from, to, date, ...} between the signed-in user and another

    private JsonObject record(int to) {
        JsonObject r = new JsonObject();
        r.addProperty("from", id(me));
        r.addProperty("to", to);
        r.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return r;
    }

    private boolean from(JsonObject r) {
        return r.get("from").getAsInt() == id(me);
    }

    private boolean to(JsonObject r) {
        return r.get("to").getAsInt() == id(me);
    }

    private boolean involves(JsonObject r) {
        return from(r) || to(r);
    }

    private JsonObject other(JsonElement r) {
        return user(r.getAsJsonObject().get(from(r.getAsJsonObject()) ? "to" : "from").getAsInt());
    }
    // endregion

    // region lists and params

    private JsonObject find(String key, Predicate<JsonObject> test) {
        for (JsonElement e : db.getAsJsonArray(key)) if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private JsonArray list(String key, Predicate<JsonObject> test) {
        JsonArray r = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(key)) if (test.test(e.getAsJsonObject())) r.add(e);
        return r;
    }

    private static List<JsonElement> reversed(JsonArray a) {
        List<JsonElement> r = new ArrayList<>();
        for (JsonElement e : a) r.add(0, e);
        return r;
    }

    /** The items from offset on, at most limit of them (none above 0: all), each mapped. */
    private static JsonArray page(Iterable<JsonElement> items, int offset, int limit, Function<JsonObject, JsonObject> map) {
        JsonArray r = new JsonArray();
        int i = 0;
        for (JsonElement e : items)
            if (i++ >= offset && (limit <= 0 || r.size() < limit)) r.add(map.apply(e.getAsJsonObject()));
        return r;
    }

    private String s(int i) {
        JsonElement e = i < p.size() ? p.get(i) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private int n(int i) {
        try {
            return s(i) == null ? 0 : (int) Double.parseDouble(s(i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean b(int i) {
        return Boolean.parseBoolean(s(i));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int id(JsonObject u) {
        return u.get("userId").getAsInt();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("id", 0);
        r.add("data", data);
        return r;
    }

    private static JsonObject okMsg(String message) {
        JsonObject r = ok(null);
        r.addProperty("message", message);
        return r;
    }

    static JsonObject err(int id, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("id", id);
        r.addProperty("message", message);
        return r;
    }

    public static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    // endregion
}
