/*
 * Stand-in: the maker's YourCraft service, which is not rebuilt: the news feed, its images and the game's
 * analytics. It serves the feed (news_<lang>.xml, else news_en.xml) and the images from the files of a folder,
 * and keeps each analytics batch that is posted to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

public class YourCraftServer extends StandInServer {
    private final File files;
    /** The analytics batches received, each a JSON array as posted. */
    public final List<String> events = new Vector<String>();

    public YourCraftServer(int port, File files) {
        super(port);
        this.files = files;
    }

    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/external/api/news/latest")) {
            File feed = new File(files, "news_" + params(exchange.getRequestURI().getRawQuery()).get("lang") + ".xml");
            file(exchange, feed.isFile() ? feed : new File(files, "news_en.xml"), "text/xml");
        } else if (path.startsWith("/images/")) {
            file(exchange, new File(files, path.substring(1)), "image/png");
        } else if (path.startsWith("/game_event")) {
            events.add(new String(body(exchange), "UTF-8"));
            // the game takes "0" as the batch accepted
            reply(exchange, 200, "text/plain", "0".getBytes("UTF-8"));
        } else {
            reply(exchange, 200, "text/plain", new byte[0]);
        }
    }

    private static void file(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
