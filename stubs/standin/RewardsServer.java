/*
 * Stand-in: the rewards SDK's ad and rewards service, which is not rebuilt. A plain HTTP server
 * on this machine, at the port of the app's com.telbevio.sdk.serverUrl: each request comes to the
 * path named after its request class, as a form, and the reply is {"meta": {...}, "<name>": {...}}
 * with "_e" (0 = done) and "_t" in the payload. It answers from the few cards and offers it holds,
 * keeps the registrations (a session for each e-mail), the points sent for each session and the
 * impressions, and puts its ad flags (sh, bfsh, admp) and the session's points (p) in every meta.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RewardsServer extends StandInServer {
    public static final int PORT = 18093;
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** Ad flags sent in every reply: show ads, flyers before banners, ad popup statistics. */
    public volatile boolean showAds = true;
    public volatile boolean flyersFirst = true;
    public volatile boolean adPopup = false;

    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Map<String, Integer> points = new LinkedHashMap<String, Integer>();
    private final List<String> requests = new ArrayList<String>();

    public RewardsServer() {
        super(PORT);
    }

    /** The session of a registered e-mail, or null. */
    public synchronized String session(final String email) {
        return sessions.get(email);
    }

    /** The points kept for a registered e-mail. */
    public synchronized int points(final String email) {
        Integer p = points.get(sessions.get(email));
        return p == null ? 0 : p;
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
                    + "<b>Montezuma's gold</b> - play the full game</body></html>").getBytes("UTF-8"));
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
            if (payload.has("au") && name.endsWith("RegisterRequest")) {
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
            flyer(p).put("i", 7).put("t", "Montezuma's gold").put("au", BASE + "ad/7").put("bu", BASE + "ad/7");
        } else if (name.equals("EmailRegisterRequest") || name.equals("LoginRequest")) {
            String email = form.get("e");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error(p, 2, "Please give a valid e-mail.");
            }
            if (name.equals("LoginRequest") && !sessions.containsKey(email)) {
                return error(p, 3, "No user has this e-mail.");
            }
            if (!sessions.containsKey(email)) {
                sessions.put(email, "s" + (sessions.size() + 1));
                points.put(sessions.get(email), 0);
            }
            p.put("i", sessions.size()).put("au", sessions.get(email));
        } else if (name.equals("PointsRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            points.put(session, points.get(session) + Integer.parseInt(form.get("sum")));
        } else if (name.equals("ProfileRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            for (Map.Entry<String, String> e : sessions.entrySet()) {
                if (e.getValue().equals(session)) {
                    p.put("e", e.getKey()).put("i", session).put("uan", e.getKey().split("@")[0])
                            .put("p", points.get(session));
                }
            }
        } else if (name.equals("PurchaseRequest")) {
            if (session == null) {
                return error(p, 1, "Not registered.");
            }
            p.put("i", 100 + Integer.parseInt(form.get("i"))).put("bi", 1).put("oi", Integer.parseInt(form.get("i")))
                    .put("pc", "GOLD-" + session.toUpperCase()).put("ot", "Montezuma's gold");
        } else if (name.equals("FiltersRequest")) {
            p.put("b", new JSONArray().put(item(1, "Jalrorel"))).put("o", new JSONArray().put(item(1, "Coupons")))
                    .put("l", new JSONArray().put(item(1, "Everywhere").put("type", 0)));
        } else if (name.equals("CategoriesRequest")) {
            p.put("c", new JSONArray().put(item(1, "Games")));
        } else if (name.equals("OffersRequest")) {
            JSONArray offers = new JSONArray();
            if ("0".equals(form.get("o"))) {
                offers.put(new JSONObject().put("i", 1).put("bi", 1).put("cp", 500).put("t", "Montezuma's gold")
                        .put("sd", "The full game").put("ti", BASE + "flyer.png"));
            }
            p.put("_r", offers).put("tc", 1);
        } else if (name.equals("OfferRequest")) {
            p.put("t", "Montezuma's gold").put("ds", "The full game, for your points.").put("cp", 500)
                    .put("ti", new JSONArray().put(BASE + "flyer.png"));
        } else if (!name.equals("ImpressionRequest") && !name.equals("MoneyStatisticsRequest")
                && !name.equals("LocalePackRequest")) {
            return null;
        }
        return p;
    }

    private static JSONObject flyer(final JSONObject p) throws JSONException {
        return p.put("i", 1).put("bi", 1).put("t", "Montezuma's gold").put("ti", BASE + "flyer.png").put("cp", 0)
                .put("ds", "Register and get the full game.");
    }

    private static JSONObject item(final int id, final String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    private static JSONObject error(final JSONObject p, final int code, final String text) throws JSONException {
        return p.put("_e", code).put("_t", text);
    }
}
