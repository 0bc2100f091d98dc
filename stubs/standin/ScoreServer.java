/*
 * Stand-in: the game's score server (GLOB_SCR_URL), which is not rebuilt. It keeps each player's best
 * score per table as it is sent (a player is a device's uid with a name) and ranks them. It answers
 * the score client (Account2) in the form that reads: the result code (0 = done) on the first line,
 * then for a table one "rank|name|score|own" line per row, the best first, at most ten. A request
 * without an act, or act=page, gets the same rows as a plain page, as a browser shows it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer extends StandInServer {
    /** The port that GLOB_SCR_URL names. */
    public static final int PORT = 18091;

    /** Per table (the game mode), per player (uid and name): the name and the best score. */
    private final Map<String, Map<String, String[]>> tables = new HashMap<String, Map<String, String[]>>();

    public ScoreServer() {
        super(PORT);
    }

    protected void serve(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        String act = p.containsKey("act") ? p.get("act") : "page";
        String player = p.get("uid") + "|" + p.get("name");
        StringBuilder out = new StringBuilder();
        if (act.equals("score")) {
            synchronized (tables) {
                Map<String, String[]> table = tables.get(p.get("mode"));
                if (table == null) {
                    tables.put(p.get("mode"), table = new HashMap<String, String[]>());
                }
                String[] row = table.get(player);
                if (row == null || Integer.parseInt(row[1]) < Integer.parseInt(p.get("score"))) {
                    table.put(player, new String[] {p.get("name"), p.get("score")});
                }
            }
            out.append("0\n");
        } else if (act.equals("table") || act.equals("page")) {
            if (act.equals("table")) {
                out.append("0\n");
            }
            List<String[]> rows = ranked(p.containsKey("table") ? p.get("table") : "0");
            for (int i = 0; i < rows.size() && i < 10; i++) {
                String[] row = rows.get(i);
                out.append(i + 1).append('|').append(row[1]).append('|').append(row[2]).append('|')
                        .append(row[0].equals(player) ? 1 : 0).append('\n');
            }
        } else if (act.equals("login") || act.equals("restore") || act.equals("achievements")) {
            out.append("0\n");
        } else {
            reply(exchange, 400, "text/plain", ("unknown act " + act).getBytes("UTF-8"));
            return;
        }
        reply(exchange, 200, "text/plain; charset=UTF-8", out.toString().getBytes("UTF-8"));
    }

    /** The table's rows (player, name, score), the highest score first. */
    private List<String[]> ranked(String mode) {
        List<String[]> rows = new ArrayList<String[]>();
        synchronized (tables) {
            Map<String, String[]> table = tables.get(mode);
            if (table != null) {
                for (Map.Entry<String, String[]> e : table.entrySet()) {
                    rows.add(new String[] {e.getKey(), e.getValue()[0], e.getValue()[1]});
                }
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        return rows;
    }
}
