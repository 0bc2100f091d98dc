/*
 * Stand-in: the rewards SDK's ad and rewards service, which is not rebuilt. A plain HTTP server
 * on this machine, at the port of the app's com.telbevio.sdk.serverUrl: each request comes to the
 * path named after its request class, as a form, and the reply is {"meta": {...}, "<name>": {...}}
 * with "_e" (0 = done) and "_t" in the payload. It answers from the few cards, offers, games,
 * countries and languages it holds: the offers filtered, sorted and paged as asked. It keeps the
 * registrations (a session and a password for each e-mail), each user's profile, points, bought
 * coupons and avatar pictures, and the impressions; it draws each coupon's QR code (zxing). It
 * puts its ad flags (sh, bfsh, admp) and the session's points (p) in every meta.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class RewardsServer extends StandInServer {
    public static final int PORT = 18093;
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";
    private static final long DAY = 24 * 3600 * 1000L;

    /** The offers: id, brand, type, location, category, points, price, discounted price, discount %, days since added, times bought. */
    private static final int[][] OFFERS = {
            {1, 1, 1, 1, 1, 0, 499, 0, 100, 1, 50},
            {2, 1, 2, 1, 1, 100, 199, 99, 50, 5, 30},
            {3, 2, 1, 2, 2, 300, 1000, 700, 30, 3, 80},
            {4, 2, 2, 2, 2, 50, 300, 270, 10, 10, 10},
    };
    private static final String[] TITLES = {"Temple gold", "Extra lives", "Cinema ticket", "Coffee cup"};
    private static final String[] TEXTS = {"The full game", "Five more lives", "One film in Berlin", "A cup in Berlin"};
    private static final String[] GAMES = {"Gem Garden", "Stone Tower"};

    /** Ad flags sent in every reply: show ads, flyers before banners, ad popup statistics. */
    public volatile boolean showAds = true;
    public volatile boolean flyersFirst = true;
    public volatile boolean adPopup = false;

    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private final Map<String, Integer> points = new LinkedHashMap<String, Integer>();
    private final Map<String, JSONObject> profiles = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> coupons = new LinkedHashMap<String, List<JSONObject>>();
    private final List<byte[]> avatars = new ArrayList<byte[]>();
    private final List<String> requests = new ArrayList<String>();
    private final Random random = new Random();

    public RewardsServer() {
        super(PORT);
    }

    /** The session of a registered e-mail, or null. */
    public synchronized String session(final String email) {
        return sessions.get(email);
    }

    /** The password the service gave a registered e-mail (it would mail it), or null. */
    public synchronized String password(final String email) {
        return passwords.get(email);
    }

    /** The points kept for a registered e-mail. */
    public synchronized int points(final String email) {
        Integer p = points.get(sessions.get(email));
        return p == null ? 0 : p;
    }

    /** The profile kept for a registered e-mail, or null. */
    public synchronized JSONObject profile(final String email) {
        return profiles.get(sessions.get(email));
    }

    /** The coupons bought with a registered e-mail. */
    public synchronized List<JSONObject> coupons(final String email) {
        List<JSONObject> list = coupons.get(sessions.get(email));
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** The names of the requests it was sent, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    @Override
    protected synchronized void serve(final HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.equals("flyer.png")) {
            reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/standin/flyer.png")));
            return;
        }
        if (name.startsWith("ad/")) {
            reply(exchange, 200, "text/html", ("<html><body style='background:#1565C0;color:#fff'>"
                    + "<b>Temple gold</b> - play the full game</body></html>").getBytes("UTF-8"));
            return;
        }
        if (name.startsWith("qr/")) {
            reply(exchange, 200, "image/png", qr(name.substring(3, name.length() - 4)));
            return;
        }
        if (name.startsWith("avatar/")) {
            int id = Integer.parseInt(name.substring(7, name.length() - 4));
            reply(exchange, id < avatars.size() ? 200 : 404, "image/png", id < avatars.size() ? avatars.get(id) : new byte[0]);
            return;
        }
        Map<String, String> form = params(new String(body(exchange), "UTF-8"));
        requests.add(name);
        String session = form.get("s");
        if (session != null && !points.containsKey(session)) {
            session = null;
        }
        try {
            JSONObject payload = answer(name, form, session);
            if (payload == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if (payload.has("au") && (name.endsWith("RegisterRequest") || name.equals("LoginRequest"))) {
                session = payload.getString("au");
            }
            JSONObject meta = new JSONObject().put("sh", showAds ? 1 : 0).put("bfsh", flyersFirst ? 1 : 0)
                    .put("admp", adPopup ? 1 : 0);
            if (session != null) {
                meta.put("p", points.get(session));
            }
            reply(exchange, 200, "application/json",
                    new JSONObject().put("meta", meta).put(name, payload).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(final String name, final Map<String, String> form, final String session)
            throws JSONException {
        JSONObject p = new JSONObject().put("_e", 0);
        if (name.equals("FlyerRequest")) {
            flyer(p);
        } else if (name.equals("BannerImageRequest")) {
            flyer(p).put("i", 7).put("t", "Temple gold").put("au", BASE + "ad/7").put("bu", BASE + "ad/7");
        } else if (name.equals("EmailRegisterRequest") || name.equals("LoginRequest")) {
            String email = form.get("e");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error(p, 2, "Please give a valid e-mail.");
            }
            if (name.equals("LoginRequest") && !sessions.containsKey(email)) {
                return error(p, 3, "No user has this e-mail.");
            }
            if (name.equals("LoginRequest") && !passwords.get(email).equals(form.get("p"))) {
                return error(p, 4, "The password is wrong.");
            }
            if (!sessions.containsKey(email)) {
                String s = "s" + (sessions.size() + 1);
                sessions.put(email, s);
                passwords.put(email, String.format("%06d", random.nextInt(1000000)));
                points.put(s, 0);
                profiles.put(s, new JSONObject().put("e", email).put("i", s).put("uan", email.split("@")[0])
                        .put("n", form.containsKey("fn") ? form.get("fn") : "").put("s", form.containsKey("ln") ? form.get("ln") : "")
                        .put("o", 1).put("c", 1).put("_l", 0).put("f", false));
            }
            p.put("i", sessions.size()).put("au", sessions.get(email));
        } else if (name.equals("PointsRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            points.put(session, points.get(session) + Integer.parseInt(form.get("sum")));
        } else if (name.equals("ProfileRequest") || name.equals("ProfileUpdateRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            JSONObject profile = profiles.get(session);
            if (name.equals("ProfileUpdateRequest")) {
                // the form names the profile's keys, the surname sn (s is the session)
                for (String key : new String[] {"uan", "n", "sn", "o", "c", "g", "b", "_l"}) {
                    if (form.containsKey(key)) {
                        profile.put(key.equals("sn") ? "s" : key, key.equals("b") ? date(form.get(key)) : form.get(key));
                    }
                }
                profile.put("f", Boolean.parseBoolean(form.get("f")));
            }
            p = new JSONObject(profile.toString()).put("_e", 0).put("p", points.get(session));
        } else if (name.equals("AvatarRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            if (form.containsKey("img")) {
                avatars.add(Base64.getDecoder().decode(form.get("img")));
                p.put("i", avatars.size() - 1);
            } else {
                profiles.get(session).put("av", BASE + "avatar/" + form.get("i") + ".png");
            }
        } else if (name.equals("PurchaseRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            int[] offer = offer(Integer.parseInt(form.get("i")));
            if (offer == null) {
                return error(p, 6, "No such offer.");
            }
            if (points.get(session) < offer[5]) {
                return error(p, 5, "You have not got enough points.");
            }
            points.put(session, points.get(session) - offer[5]);
            List<JSONObject> bought = coupons.get(session);
            if (bought == null) {
                coupons.put(session, bought = new ArrayList<JSONObject>());
            }
            JSONObject coupon = coupon(offer, 100 * bought.size() + offer[0],
                    "GOLD-" + session.toUpperCase() + "-" + (bought.size() + 1));
            bought.add(coupon);
            p = new JSONObject(coupon.toString()).put("_e", 0);
        } else if (name.equals("RewardRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            List<JSONObject> bought = coupons.containsKey(session) ? coupons.get(session) : new ArrayList<JSONObject>();
            JSONArray items = new JSONArray();
            int n = Integer.parseInt(form.get("n"));
            for (int i = n * Integer.parseInt(form.get("pg")); i < bought.size() && items.length() < n; i++) {
                JSONObject c = bought.get(i);
                items.put(new JSONObject().put("i", c.get("i")).put("t", c.get("ot")).put("sd", c.get("pc")).put("cp", c.get("cp")));
            }
            p.put("_r", items).put("tc", bought.size());
        } else if (name.equals("CuponRequest")) {
            p = null;
            for (JSONObject c : coupons.containsKey(session) ? coupons.get(session) : new ArrayList<JSONObject>()) {
                if (c.getInt("i") == Integer.parseInt(form.get("i"))) {
                    p = new JSONObject(c.toString()).put("_e", 0);
                }
            }
            if (p == null) {
                return error(new JSONObject(), 7, "No such coupon.");
            }
        } else if (name.equals("LeaderboardRequest")) {
            List<String> users = new ArrayList<String>(sessions.keySet());
            users.sort(Comparator.comparing((String e) -> -points.get(sessions.get(e))));
            JSONArray items = new JSONArray();
            for (String email : users.subList(0, Math.min(users.size(), Integer.parseInt(form.get("n"))))) {
                String s = sessions.get(email);
                items.put(new JSONObject().put("i", items.length() + 1).put("t", profiles.get(s).getString("uan"))
                        .put("cp", points.get(s)));
            }
            p.put("_r", items).put("tc", sessions.size());
        } else if (name.equals("FiltersRequest")) {
            p.put("b", new JSONArray().put(item(1, "Jalrorel")).put(item(2, "Partner")))
                    .put("o", new JSONArray().put(item(1, "Coupons")).put(item(2, "Gifts")))
                    .put("l", new JSONArray().put(item(1, "Online").put("type", 0)).put(item(2, "Berlin").put("type", 1)));
        } else if (name.equals("CategoriesRequest")) {
            p.put("c", new JSONArray().put(item(1, "Games")).put(item(2, "Shops")));
        } else if (name.equals("OffersRequest") || name.equals("FeaturedOffersRequest") || name.equals("ApiRequest")) {
            List<int[]> list = offers(form);
            JSONArray page = new JSONArray();
            int o = form.containsKey("o") ? Integer.parseInt(form.get("o")) : 0;
            for (int i = o; i < list.size() && page.length() < Integer.parseInt(form.get("n")); i++) {
                int[] f = list.get(i);
                page.put(new JSONObject().put("i", f[0]).put("bi", f[1]).put("cp", f[5]).put("t", TITLES[f[0] - 1])
                        .put("sd", TEXTS[f[0] - 1]).put("ti", BASE + "flyer.png").put("dpc", f[8]));
            }
            p.put("_r", page).put("tc", list.size());
        } else if (name.equals("OfferRequest")) {
            int[] f = offer(Integer.parseInt(form.get("i")));
            if (f == null) {
                return error(p, 6, "No such offer.");
            }
            p.put("t", TITLES[f[0] - 1]).put("ds", TEXTS[f[0] - 1] + ", for your points.").put("cp", f[5])
                    .put("cc", f[6] / 100.0).put("sp", f[6] / 100.0).put("dp", f[7] / 100.0).put("dpc", f[8])
                    .put("bc", f[10]).put("c", new JSONArray().put(f[4] == 1 ? "Games" : "Shops"))
                    .put("f", new JSONArray().put(f[3] == 1 ? "Online" : "Berlin"))
                    .put("ed", new JSONObject().put("validTo", System.currentTimeMillis() + 30 * DAY))
                    .put("ti", new JSONArray().put(BASE + "flyer.png"));
        } else if (name.equals("GamesRequest")) {
            JSONArray games = new JSONArray();
            for (int i = 0; i < GAMES.length; i++) {
                games.put(new JSONObject().put("i", i + 1).put("t", GAMES[i]).put("ti", BASE + "flyer.png"));
            }
            p.put("_r", games);
        } else if (name.equals("BannerCell")) {
            int id = Integer.parseInt(form.get("i"));
            if (id < 1 || id > GAMES.length) {
                return error(p, 8, "No such game.");
            }
            p.put("i", id).put("t", GAMES[id - 1]).put("ti", BASE + "flyer.png").put("vr", "1." + id)
                    .put("ds", "A match-3 adventure.").put("di", 1).put("dn", "Jalrorel")
                    .put("p", new JSONArray().put(new JSONObject().put("i", BASE + "flyer.png").put("l", BASE + "store/" + id)))
                    .put("sc", new JSONArray().put(BASE + "flyer.png"));
        } else if (name.equals("CountriesRequest")) {
            p.put("_r", new JSONArray()
                    .put(item(1, "Germany").put("c", new JSONArray().put(item(1, "Berlin")).put(item(2, "Hamburg"))))
                    .put(item(2, "Austria").put("c", new JSONArray().put(item(3, "Vienna")))));
        } else if (name.equals("LanguagesRequest")) {
            p.put("_r", new JSONArray().put(item(0, "English")).put(item(1, "Deutsch")));
        } else if (!name.equals("ImpressionRequest") && !name.equals("MoneyStatisticsRequest")
                && !name.equals("LocalePackRequest")) {
            return null;
        }
        return p;
    }

    private static int[] offer(final int id) {
        for (int[] f : OFFERS) {
            if (f[0] == id) {
                return f;
            }
        }
        return null;
    }

    /** The offers the form's brands (b), types (t), location (l) and category (c) let through, in its sort order. */
    private static List<int[]> offers(final Map<String, String> form) {
        List<int[]> list = new ArrayList<int[]>();
        for (int[] f : OFFERS) {
            if (in(form.get("b"), f[1]) && in(form.get("t"), f[2]) && in(form.get("l"), f[3]) && in(form.get("c"), f[4])) {
                list.add(f);
            }
        }
        Comparator<int[]> order = null;
        for (String key : form.containsKey("sort") ? form.get("sort").split(",") : new String[0]) {
            // 0 newness, 1 popularity, 2 discount, 3 price; d: descending
            final int column = new int[] {9, 10, 8, 5}[key.charAt(0) - '0'];
            final int sign = (key.endsWith("d") ? -1 : 1) * (column == 9 ? -1 : 1);
            Comparator<int[]> next = Comparator.comparingInt(f -> sign * f[column]);
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            list.sort(order);
        }
        return list;
    }

    /** True when the comma list is absent or empty, or names the id. */
    private static boolean in(final String ids, final int id) {
        return ids == null || ids.isEmpty() || Arrays.asList(ids.split(",")).contains(String.valueOf(id));
    }

    private static JSONObject coupon(final int[] offer, final int id, final String code) throws JSONException {
        return new JSONObject().put("i", id).put("bi", offer[1]).put("oi", offer[0]).put("ot", TITLES[offer[0] - 1])
                .put("od", TEXTS[offer[0] - 1]).put("cp", offer[5]).put("pc", code).put("pn", String.valueOf(1000 + id))
                .put("pi", BASE + "qr/" + code + ".png").put("ti", new JSONArray().put(BASE + "flyer.png"))
                .put("dpc", offer[8]).put("sp", offer[6] / 100.0).put("dp", offer[7] / 100.0).put("csb", "$")
                .put("ed", new JSONObject().put("validTo", System.currentTimeMillis() + 30 * DAY));
    }

    /** A date y-m-d as the SDK reads one. */
    private static JSONObject date(final String ymd) throws JSONException {
        String[] s = ymd.split("-");
        return new JSONObject().put("year", Integer.parseInt(s[0])).put("month", Integer.parseInt(s[1]))
                .put("day", Integer.parseInt(s[2]));
    }

    /** The QR code of a text, black on white, as a PNG. */
    private static byte[] qr(final String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject flyer(final JSONObject p) throws JSONException {
        return p.put("i", 1).put("bi", 1).put("t", "Temple gold").put("ti", BASE + "flyer.png").put("cp", 0)
                .put("ds", "Register and get the full game.");
    }

    private static JSONObject item(final int id, final String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    private static JSONObject error(final JSONObject p, final int code, final String text) throws JSONException {
        return p.put("_e", code).put("_t", text);
    }
}
