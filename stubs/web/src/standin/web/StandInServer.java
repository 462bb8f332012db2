/*
 * Stand-in web server for tests (not part of the app). It answers the fixed https URLs the app
 * fetches (www.youtube.com, socialblade.com) with pages computed from stubs/web/data/dataset.json,
 * in the shapes the app's parsers read, and serves one-colour PNG placeholders for i.ytimg.com,
 * the avatar and banner URLs of the data set (yt3.ggpht.com) and the Firebase Storage download
 * URLs of the objects listed in stubs/firebase/data/storage.txt (firebasestorage.googleapis.com).
 *
 * System properties: standin.address (default 127.0.0.1, port 443), standin.keystore (PKCS12 made
 * by stubs/web/make-certs.sh), standin.keystore.password (default "changeit"), standin.dir
 * (default "stubs"). The client JVM needs jdk.net.hosts.file and javax.net.ssl.trustStore.
 */
package standin.web;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Kept in a System property so that several classloaders of one JVM start one server. */
    private static final String STARTED = "standin.web.started";
    /** The YouTube "Live" channel the app reads its live shelves from. */
    private static final String LIVE_CHANNEL = "UC4R8DWoMoI7CAwX8_LjQHig";
    private static final String DEFAULT_COUNTRY = "kr";
    private static final int SEARCH_PAGE_SIZE = 3;
    private static final int RELATED_SIZE = 6;
    private static final String FEED_ITEM = "feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check";
    private static final String SHELF_ITEM = "channels-content-item yt-shelf-grid-item yt-uix-shelfslider-item";

    private static final Gson GSON = new Gson();
    private static final Pattern STORAGE_OBJECT = Pattern.compile("/v0/b/([^/]+)/o/(.+)");
    private static final Pattern TOP_LIST = Pattern.compile("/youtube/top/country/([^/]+)/mostsubscribed");
    private static final Pattern BY_HANDLE = Pattern.compile("/youtube/c/([^/]+)");
    private static final Pattern BY_ID = Pattern.compile("/youtube/channel/([^/]+)");

    /** The data set, read once when the server starts. */
    private static DataSet data;

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                String address = System.getProperty("standin.address", "127.0.0.1");
                char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                    keyStore.load(in, password);
                }
                data = load();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-web");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StandInServer::handle);
                // The dispatcher thread takes its daemon flag from the thread that starts it, so it
                // is started from a daemon thread and never keeps a test JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STARTED, address);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in web server did not start", e);
            }
        }
    }

    // ---------------------------------------------------------------- data set

    static class DataSet {
        List<Channel> channels;
        Map<String, Country> countries;
    }

    static class Channel {
        String id, handle, title, description, category, subscribers, uploads, views, avatar, banner;
        List<Video> videos, shorts;
    }

    static class Video {
        String id, title, views, published, duration;
    }

    static class Country {
        List<String> trending, top;
        List<Shelf> live;
        /** "html": the live channel page and its shelf pages come in the old markup only (no ytInitialData). */
        String liveMarkup;

        boolean oldMarkup() {
            return "html".equals(liveMarkup);
        }
    }

    static class Shelf {
        String id, title;
        List<Stream> streams;
    }

    static class Stream {
        String id, title, channel, watching;
        Integer startsInHours;
    }

    private static Path dir() {
        return Paths.get(System.getProperty("standin.dir", "stubs"));
    }

    private static DataSet load() throws Exception {
        try (Reader r = Files.newBufferedReader(dir().resolve("web/data/dataset.json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, DataSet.class);
        }
    }

    private static Country country(DataSet d, String code) {
        Country c = d.countries.get(code.toLowerCase(Locale.ROOT));
        if (c != null) return c;
        c = new Country();
        c.trending = new ArrayList<>();
        c.top = new ArrayList<>();
        c.live = new ArrayList<>();
        return c;
    }

    private static Channel channelById(DataSet d, String id) {
        for (Channel c : d.channels) if (c.id.equals(id)) return c;
        return null;
    }

    private static Channel channelByHandle(DataSet d, String handle) {
        for (Channel c : d.channels) if (c.handle.equalsIgnoreCase(handle)) return c;
        return null;
    }

    /** Channel that owns a video or short id. */
    private static Channel owner(DataSet d, String videoId) {
        for (Channel c : d.channels) {
            for (Video v : c.videos) if (v.id.equals(videoId)) return c;
            for (Video v : c.shorts) if (v.id.equals(videoId)) return c;
        }
        return null;
    }

    private static Video video(Channel c, String videoId) {
        for (Video v : c.videos) if (v.id.equals(videoId)) return v;
        for (Video v : c.shorts) if (v.id.equals(videoId)) return v;
        return null;
    }

    private static Stream stream(DataSet d, String videoId) {
        for (Country c : d.countries.values())
            for (Shelf s : c.live)
                for (Stream st : s.streams) if (st.id.equals(videoId)) return st;
        return null;
    }

    private static Shelf shelf(DataSet d, String listId) {
        for (Country c : d.countries.values())
            for (Shelf s : c.live) if (s.id.equals(listId)) return s;
        return null;
    }

    private static boolean oldLiveMarkup(DataSet d, Shelf shelf) {
        for (Country c : d.countries.values()) if (c.live.contains(shelf)) return c.oldMarkup();
        return false;
    }

    private static boolean matches(String title, String query) {
        String t = title.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!t.contains(word)) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- http

    private static void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            DataSet d = data;
            switch (host) {
                case "www.youtube.com":
                    youtube(ex, d, path, q);
                    break;
                case "socialblade.com":
                    socialblade(ex, d, path);
                    break;
                case "i.ytimg.com":
                    png(ex, path);
                    break;
                case "yt3.ggpht.com":
                    if (isChannelImage(d, "https://yt3.ggpht.com" + path)) png(ex, path);
                    else send(ex, 404, "text/plain", "not found");
                    break;
                case "firebasestorage.googleapis.com":
                    storage(ex, path);
                    break;
                default:
                    send(ex, 404, "text/plain", "unknown host");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String page) throws Exception {
        send(ex, 200, "text/html; charset=utf-8", page);
    }

    private static void notFound(HttpExchange ex) throws Exception {
        send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>404 Not Found</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws Exception {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html; charset=utf-8", "");
    }

    // ---------------------------------------------------------------- images

    /** A 16x16 PNG of one colour, derived from the path. */
    private static void png(HttpExchange ex, String path) throws Exception {
        // Every image request gets this 16x16 PNG, whose colour comes from the path's hash, even
        // for .jpg paths. i.ytimg.com instead serves the video's own JPEG thumbnail.
        int rgb = path.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static boolean isChannelImage(DataSet d, String url) {
        for (Channel c : d.channels) if (url.equals(c.avatar) || url.equals(c.banner)) return true;
        return false;
    }

    /** Download URLs made by the Firebase stand-in: /v0/b/{bucket}/o/{encoded path}. */
    private static void storage(HttpExchange ex, String path) throws Exception {
        Matcher m = STORAGE_OBJECT.matcher(path);
        if (m.matches()) {
            String object = "gs://" + m.group(1) + "/" + URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
            Path listing = dir().resolve("firebase/data/storage.txt");
            for (String line : Files.readAllLines(listing, StandardCharsets.UTF_8)) {
                if (line.trim().equals(object)) {
                    png(ex, object);
                    return;
                }
            }
        }
        send(ex, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not Found.\"}}");
    }

    // ---------------------------------------------------------------- socialblade.com

    private static void socialblade(HttpExchange ex, DataSet d, String path) throws Exception {
        Matcher top = TOP_LIST.matcher(path);
        Matcher byHandle = BY_HANDLE.matcher(path);
        Matcher byId = BY_ID.matcher(path);
        Channel toRedirect = byHandle.matches() ? channelByHandle(d, byHandle.group(1)) : null;
        Channel c = byId.matches() ? channelById(d, byId.group(1)) : null;
        if (top.matches()) {
            html(ex, topList(d, top.group(1)));
        } else if (toRedirect != null) {
            // A relative Location: the app prefixes socialblade hops with https://socialblade.com.
            redirect(ex, "/youtube/channel/" + toRedirect.id);
        } else if (c != null) {
            // This channel page holds only the title and a heading, whereas Social Blade's channel
            // pages carry the channel's statistics.
            html(ex, "<!DOCTYPE html><html><head><title>" + esc(c.title) + " YouTube Stats</title></head><body><h1>"
                    + esc(c.title) + "</h1></body></html>");
        } else {
            notFound(ex);
        }
    }

    /**
     * Rows R > X > sup: R's text is "1st Title uploads subscribers views", the first a[href] is the
     * site-relative channel link, the only sup on the page is the rank suffix.
     */
    private static String topList(DataSet d, String loc) {
        StringBuilder rows = new StringBuilder();
        int rank = 0;
        for (String id : country(d, loc).top) {
            Channel c = channelById(d, id);
            rank++;
            String suffix = (rank % 100 >= 11 && rank % 100 <= 13) ? "th"
                    : rank % 10 == 1 ? "st" : rank % 10 == 2 ? "nd" : rank % 10 == 3 ? "rd" : "th";
            rows.append("<div class=\"table-row\">")
                    .append("<div class=\"table-cell rank\">").append(rank).append("<sup>").append(suffix).append("</sup></div>")
                    .append("<div class=\"table-cell name\"><img src=\"").append(esc(c.avatar)).append("\">")
                    .append("<a href=\"/youtube/c/").append(esc(c.handle)).append("\">").append(esc(c.title)).append("</a>")
                    .append("<i title=\"").append(esc(c.category)).append("\"></i></div>")
                    .append("<div class=\"table-cell\">").append(esc(c.uploads)).append("</div>")
                    .append("<div class=\"table-cell\">").append(esc(c.subscribers)).append("</div>")
                    .append("<div class=\"table-cell\">").append(esc(c.views)).append("</div>")
                    .append("</div>\n");
        }
        return "<!DOCTYPE html><html><head><title>Top YouTube Channels in " + esc(loc.toUpperCase(Locale.ROOT))
                + " - Socialblade</title></head><body><div class=\"table\">\n" + rows + "</div></body></html>";
    }

    // ---------------------------------------------------------------- www.youtube.com

    private static void youtube(HttpExchange ex, DataSet d, String path, Map<String, String> q) throws Exception {
        String gl = q.getOrDefault("gl", DEFAULT_COUNTRY);
        String[] seg = path.split("/");
        Shelf shelf = path.equals("/playlist") ? shelf(d, q.getOrDefault("list", "")) : null;
        Channel c = seg.length < 3 ? null : seg[1].equals("channel") ? channelById(d, seg[2])
                : seg[1].equals("user") ? channelByHandle(d, seg[2]) : null;
        if (path.equals("/trending")) {
            html(ex, page("Trending", trending(d, gl)));
        } else if (path.equals("/feed/explore")) {
            html(ex, page("Explore", explore(d, gl)));
        } else if (path.equals("/results")) {
            html(ex, page("Search", search(d, q)));
        } else if (path.equals("/watch") && q.containsKey("v") && (owner(d, q.get("v")) != null || stream(d, q.get("v")) != null)) {
            html(ex, page("Watch", watch(d, q.get("v"))));
        } else if (shelf != null) {
            html(ex, page(shelf.title, oldLiveMarkup(d, shelf) ? null : liveShelf(d, shelf), liveShelfTable(d, shelf)));
        } else if (seg.length == 3 && seg[1].equals("shorts") && owner(d, seg[2]) != null) {
            html(ex, page("Shorts", shortsOverlay(d, seg[2])));
        } else if (seg.length >= 3 && seg[1].equals("channel") && seg[2].equals(LIVE_CHANNEL)) {
            html(ex, page("Live", country(d, gl).oldMarkup() ? null : live(d, gl), liveCategories(d, gl)));
        } else if (c != null) {
            html(ex, page(c.title, channel(c), channelList(c)));
        } else {
            notFound(ex);
        }
    }

    /** One "var ytInitialData = {...};" script (the only one), after the page's HTML. */
    private static String page(String title, Object data) {
        return page(title, data, "");
    }

    /** Without data (old markup only) the page has no script. */
    private static String page(String title, Object data, String body) {
        // Gson escapes '<' and '>', so the JSON never holds "</script>".
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + " - YouTube</title></head><body>"
                + body + (data == null ? "" : "\n<script>var ytInitialData = " + GSON.toJson(data) + ";</script>") + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // JSON building blocks

    private static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> a(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Map<String, Object> simple(String text) {
        return o("simpleText", text);
    }

    private static Map<String, Object> runs(String... texts) {
        List<Object> list = new ArrayList<>();
        for (String t : texts) list.add(o("text", t));
        return o("runs", list);
    }

    /** thumbnail.thumbnails: the parsers read the last entry. */
    private static Map<String, Object> thumbs(String small, String large) {
        return o("thumbnails", a(o("url", small, "width", 120, "height", 90), o("url", large, "width", 480, "height", 360)));
    }

    private static Map<String, Object> videoThumbs(String id) {
        return thumbs("https://i.ytimg.com/vi/" + id + "/default.jpg", "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg");
    }

    private static Map<String, Object> liveThumbs(String id) {
        return thumbs("https://i.ytimg.com/vi/" + id + "/default_live.jpg", "https://i.ytimg.com/vi/" + id + "/hqdefault_live.jpg");
    }

    private static Map<String, Object> avatarThumbs(Channel c) {
        return o("thumbnails", a(o("url", c.avatar, "width", 176, "height", 176)));
    }

    private static Map<String, Object> browse(String id) {
        return o("browseEndpoint", o("browseId", id));
    }

    private static Map<String, Object> webUrl(String url) {
        return o("commandMetadata", o("webCommandMetadata", o("url", url)));
    }

    private static Map<String, Object> byline(Channel c) {
        return o("runs", a(o("text", c.title, "navigationEndpoint", browse(c.id))));
    }

    private static Map<String, Object> browseTabs(Object... tabs) {
        return o("contents", o("twoColumnBrowseResultsRenderer", o("tabs", a(tabs))));
    }

    private static Map<String, Object> tab(String title, Object content) {
        return content == null ? o("tabRenderer", o("title", title))
                : o("tabRenderer", o("title", title, "content", content));
    }

    private static Map<String, Object> section(Object... contents) {
        return o("itemSectionRenderer", o("contents", a(contents)));
    }

    private static Map<String, Object> videoRenderer(Channel c, Video v) {
        return o("videoId", v.id, "thumbnail", videoThumbs(v.id), "title", runs(v.title),
                "viewCountText", simple(v.views), "publishedTimeText", simple(v.published),
                "lengthText", simple(v.duration), "shortBylineText", byline(c));
    }

    private static Map<String, Object> reelItemRenderer(Video s) {
        return o("videoId", s.id, "headline", simple(s.title),
                "thumbnail", thumbs("https://i.ytimg.com/vi/" + s.id + "/default.jpg", "https://i.ytimg.com/vi/" + s.id + "/frame0.jpg"),
                "viewCountText", simple(s.views), "videoType", "REEL_VIDEO_TYPE_VIDEO");
    }

    // pages

    /**
     * /trending: read by two split parsers. Each list is "[{"K":{..}},{"K":{..}},...]", and the
     * last entry of each list is always lost (it runs into "</script>"), so each list ends with a
     * copy of its first entry. Shorts come first; the video list is the last section.
     */
    private static Object trending(DataSet d, String gl) {
        List<Object> videos = new ArrayList<>();
        List<Channel> owners = new ArrayList<>();
        for (String id : country(d, gl).trending) {
            Channel c = owner(d, id);
            videos.add(o("videoRenderer", videoRenderer(c, video(c, id))));
            if (!owners.contains(c)) owners.add(c);
        }
        List<Object> shorts = new ArrayList<>();
        for (Channel c : owners) {
            for (Video s : c.shorts) {
                shorts.add(o("shortsLockupViewModel", o("entityId", "shorts-shelf-item-" + s.id,
                        "thumbnail", o("sources", a(o("url", "https://i.ytimg.com/vi/" + s.id + "/frame0.jpg", "width", 405, "height", 720))),
                        "headline", simple(s.title), "accessibilityText", s.title + ", " + s.views,
                        "onTap", o("innertubeCommand", o("reelWatchEndpoint", o("videoId", s.id))),
                        "viewCountText", simple(s.views), "videoType", "REEL_VIDEO_TYPE_VIDEO")));
            }
        }
        if (!videos.isEmpty()) videos.add(videos.get(0));
        if (!shorts.isEmpty()) shorts.add(shorts.get(0));
        return browseTabs(tab("Trending", o("sectionListRenderer", o("contents", a(
                section(o("reelShelfRenderer", o("title", simple("Shorts"), "items", shorts))),
                section(o("shelfRenderer", o("title", simple("Trending"),
                        "content", o("expandedShelfContentsRenderer", o("items", videos))))))))));
    }

    /** /feed/explore: T[0] sectionList, last section, first shelf, expanded shelf items. */
    private static Object explore(DataSet d, String gl) {
        List<Object> videos = new ArrayList<>();
        for (String id : country(d, gl).trending) {
            Channel c = owner(d, id);
            videos.add(o("videoRenderer", videoRenderer(c, video(c, id))));
        }
        return browseTabs(tab("Explore", o("sectionListRenderer", o("contents", a(
                section(o("shelfRenderer", o("title", simple("Trending videos"),
                        "content", o("expandedShelfContentsRenderer", o("items", videos))))))))));
    }

    /**
     * Channel page, for /channel/{id} and every sub page (videos, shorts): header (banner,
     * avatar), T[1] Videos with a richGrid and a gridRenderer list, T[2] Shorts.
     */
    private static Object channel(Channel c) {
        List<Object> rich = new ArrayList<>();
        List<Object> grid = new ArrayList<>();
        for (Video v : c.videos) {
            rich.add(o("richItemRenderer", o("content", o("videoRenderer", videoRenderer(c, v)))));
            grid.add(o("gridVideoRenderer", o("videoId", v.id, "thumbnail", videoThumbs(v.id), "title", runs(v.title),
                    "viewCountText", simple(v.views), "publishedTimeText", simple(v.published))));
        }
        List<Object> reels = new ArrayList<>();
        for (Video s : c.shorts) {
            reels.add(o("richItemRenderer", o("content", o("reelItemRenderer", reelItemRenderer(s)))));
        }
        Map<String, Object> page = o("header", o("c4TabbedHeaderRenderer", o("channelId", c.id, "title", c.title,
                "avatar", avatarThumbs(c),
                "banner", o("thumbnails", a(o("url", c.banner, "width", 1060, "height", 175))),
                "mobileBanner", o("thumbnails", a(o("url", c.banner, "width", 640, "height", 175))),
                "subscriberCountText", simple(c.subscribers + " subscribers"))));
        page.putAll(browseTabs(
                tab("Home", null),
                tab("Videos", o("richGridRenderer", o("contents", rich),
                        "sectionListRenderer", o("contents", a(section(o("gridRenderer", o("items", grid))))))),
                tab("Shorts", o("richGridRenderer", o("contents", reels)))));
        return page;
    }

    /** Old markup of the channel videos list, read by MainChannelFragment and RankChannelListActivity. */
    private static String channelList(Channel c) {
        StringBuilder b = new StringBuilder("<ul id=\"browse-items-primary\">");
        for (Video v : c.videos) {
            b.append("<li class=\"").append(FEED_ITEM).append("\">")
                    .append("<a href=\"/watch?v=").append(v.id).append("\" title=\"").append(esc(v.title)).append("\">")
                    .append("<img src=\"https://i.ytimg.com/vi/").append(v.id).append("/hqdefault.jpg\">")
                    .append(esc(v.title)).append("</a>")
                    .append("<div class=\"yt-lockup-meta\"><ul><li>").append(esc(v.views)).append("</li><li>")
                    .append(esc(v.published)).append("</li></ul></div></li>");
        }
        return b.append("</ul>").toString();
    }

    private static Map<String, Object> liveRenderer(DataSet d, Stream s, boolean grid) {
        Channel c = channelById(d, s.channel);
        Map<String, Object> r = o("videoId", s.id, "thumbnail",
                liveThumbs(s.id),
                "title", runs(s.title), "shortBylineText", byline(c));
        if (!grid) {
            r.put("channelThumbnailSupportedRenderers", o("channelThumbnailWithLinkRenderer", o("thumbnail", avatarThumbs(c))));
        }
        if (s.startsInHours != null) {
            long start = System.currentTimeMillis() / 1000 + s.startsInHours * 3600L;
            r.put("upcomingEventData", o("startTime", String.valueOf(start), "upcomingEventText", runs("Scheduled for ")));
        } else {
            r.put("viewCountText", runs(s.watching, " watching"));
        }
        return r;
    }

    /**
     * Live channel: T[0] content holds a richGrid (MainTrendFragment: richShelfRenderer per shelf)
     * and a sectionList (MainLiveFragment: shelfRenderer with title runs and a horizontal list).
     */
    private static Object live(DataSet d, String gl) {
        List<Object> rich = new ArrayList<>();
        List<Object> sections = new ArrayList<>();
        for (Shelf shelf : country(d, gl).live) {
            String url = "/playlist?list=" + shelf.id;
            List<Object> richItems = new ArrayList<>();
            List<Object> gridItems = new ArrayList<>();
            for (Stream s : shelf.streams) {
                richItems.add(o("richItemRenderer", o("content", o("videoRenderer", liveRenderer(d, s, false)))));
                gridItems.add(o("gridVideoRenderer", liveRenderer(d, s, true)));
            }
            rich.add(o("richSectionRenderer", o("content", o("richShelfRenderer", o("title", runs(shelf.title),
                    "endpoint", webUrl(url), "contents", richItems)))));
            sections.add(section(o("shelfRenderer", o(
                    "title", o("runs", a(o("text", shelf.title, "navigationEndpoint", webUrl(url)))),
                    "content", o("horizontalListRenderer", o("items", gridItems))))));
        }
        return browseTabs(tab("Home", o("richGridRenderer", o("contents", rich),
                "sectionListRenderer", o("contents", sections))));
    }

    /** Old markup of the live shelves, read by MainChannelFragment and the MainLiveFragment fallback. */
    private static String liveCategories(DataSet d, String gl) {
        StringBuilder b = new StringBuilder("<ul id=\"browse-items-primary\">");
        for (Shelf shelf : country(d, gl).live) {
            b.append("<li class=\"").append(FEED_ITEM).append("\"><h2><a href=\"/playlist?list=").append(shelf.id)
                    .append("\">").append(esc(shelf.title)).append("</a></h2><ul>");
            for (Stream s : shelf.streams) {
                String meta = s.startsInHours != null ? "Upcoming" : s.watching + " watching";
                b.append("<li class=\"").append(SHELF_ITEM).append("\">")
                        .append("<img data-thumb=\"https://i.ytimg.com/vi/").append(s.id).append("/hqdefault_live.jpg\">")
                        .append("<a href=\"/watch?v=").append(s.id).append("\" title=\"").append(esc(s.title)).append("\">")
                        .append(esc(s.title)).append("</a>")
                        .append("<div class=\"yt-lockup-meta\"><ul><li>").append(esc(channelById(d, s.channel).title))
                        .append("</li><li>").append(esc(meta)).append("</li></ul></div></li>");
            }
            b.append("</ul></li>");
        }
        return b.append("</ul>").toString();
    }

    /** Live shelf target (/playlist?list=...): T[0] playlistVideoListRenderer. */
    private static Object liveShelf(DataSet d, Shelf shelf) {
        List<Object> items = new ArrayList<>();
        for (Stream s : shelf.streams) {
            Channel c = channelById(d, s.channel);
            items.add(o("playlistVideoRenderer", o("videoId", s.id,
                    "thumbnail", liveThumbs(s.id),
                    "title", runs(s.title), "shortBylineText", byline(c))));
        }
        return browseTabs(tab("Playlist", o("sectionListRenderer", o("contents", a(
                section(o("playlistVideoListRenderer", o("contents", items))))))));
    }

    /** Old playlist markup: tr.pl-video rows inside a table, read by MainChannelFragment. */
    private static String liveShelfTable(DataSet d, Shelf shelf) {
        StringBuilder b = new StringBuilder("<table id=\"pl-video-table\"><tbody>");
        for (Stream s : shelf.streams) {
            Channel c = channelById(d, s.channel);
            b.append("<tr class=\"pl-video yt-uix-tile\" data-video-id=\"").append(s.id).append("\" data-title=\"")
                    .append(esc(s.title)).append("\"><td><img data-thumb=\"https://i.ytimg.com/vi/").append(s.id)
                    .append("/hqdefault_live.jpg\"></td><td><div class=\"pl-video-owner\"><a href=\"/channel/").append(c.id)
                    .append("\">").append(esc(c.title)).append("</a></div></td></tr>");
        }
        return b.append("</tbody></table>").toString();
    }

    /**
     * Watch page: results (primary info with isLive, owner in secondary info) and
     * secondaryResults (compactVideoRenderer related videos: same channel first, then others).
     */
    private static Object watch(DataSet d, String id) {
        Stream live = stream(d, id);
        Channel c = live != null ? channelById(d, live.channel) : owner(d, id);
        String title = live != null ? live.title : video(c, id).title;
        Map<String, Object> viewCount = live != null && live.watching != null
                ? o("viewCount", runs(live.watching, " watching now"), "isLive", true)
                : o("viewCount", simple(live != null ? "Upcoming" : video(c, id).views));
        List<Object> related = new ArrayList<>();
        List<Channel> order = new ArrayList<>(d.channels);
        order.remove(c);
        order.add(0, c);
        for (Channel oc : order) {
            for (Video v : oc.videos) {
                if (v.id.equals(id) || related.size() >= RELATED_SIZE) continue;
                related.add(o("compactVideoRenderer", o("videoId", v.id, "thumbnail", videoThumbs(v.id),
                        "title", simple(v.title), "longBylineText", byline(oc), "viewCountText", simple(v.views),
                        "publishedTimeText", simple(v.published), "lengthText", simple(v.duration))));
            }
        }
        return o("contents", o("twoColumnWatchNextResults", o(
                "results", o("results", o("contents", a(
                        o("videoPrimaryInfoRenderer", o("title", runs(title), "viewCount", o("videoViewCountRenderer", viewCount))),
                        o("videoSecondaryInfoRenderer", o("owner", o("videoOwnerRenderer", o("thumbnail", avatarThumbs(c),
                                "title", byline(c), "navigationEndpoint", browse(c.id),
                                "subscriberCountText", simple(c.subscribers + " subscribers")))))))),
                "secondaryResults", o("secondaryResults", o("results", related)))));
    }

    /** /shorts/{id}: the reel player header (channel of the short). */
    private static Object shortsOverlay(DataSet d, String id) {
        Channel c = owner(d, id);
        Video s = video(c, id);
        return o("overlay", o("reelPlayerOverlayRenderer", o("reelPlayerHeaderSupportedRenderers", o("reelPlayerHeaderRenderer", o(
                "reelTitleText", runs(s.title), "channelTitleText", runs(c.title), "channelThumbnail", avatarThumbs(c),
                "timestampText", simple(s.published), "channelNavigationEndpoint", browse(c.id))))));
    }

    /**
     * /results: sp "EgIQAg%3D%3D" lists channels whose title matches; anything else lists videos
     * whose title matches, SEARCH_PAGE_SIZE per page ("page", from 1), with a reel shelf of the
     * matching shorts on page 1.
     */
    private static Object search(DataSet d, Map<String, String> q) {
        String query = q.getOrDefault("search_query", "");
        List<Object> items = new ArrayList<>();
        if (q.getOrDefault("sp", "").startsWith("EgIQAg")) {
            for (Channel c : d.channels) {
                if (!matches(c.title, query)) continue;
                items.add(o("channelRenderer", o("channelId", c.id, "title", simple(c.title),
                        "thumbnail", o("thumbnails", a(o("url", c.avatar.replaceFirst("^https:", ""), "width", 176, "height", 176))),
                        "descriptionSnippet", runs(c.description), "videoCountText", runs(c.uploads, " videos"),
                        "subscriberCountText", simple(c.subscribers + " subscribers"))));
            }
        } else {
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
            } catch (NumberFormatException ignored) {
            }
            List<Object> videos = new ArrayList<>();
            List<Object> reels = new ArrayList<>();
            for (Channel c : d.channels) {
                for (Video v : c.videos) if (matches(v.title, query)) videos.add(o("videoRenderer", videoRenderer(c, v)));
                for (Video s : c.shorts) if (matches(s.title, query)) reels.add(o("reelItemRenderer", reelItemRenderer(s)));
            }
            if (page == 1 && !reels.isEmpty()) {
                items.add(o("reelShelfRenderer", o("title", simple("Shorts"), "items", reels)));
            }
            int from = Math.min(videos.size(), (page - 1) * SEARCH_PAGE_SIZE);
            items.addAll(videos.subList(from, Math.min(videos.size(), from + SEARCH_PAGE_SIZE)));
        }
        return o("contents", o("twoColumnSearchResultsRenderer", o("primaryContents", o("sectionListRenderer",
                o("contents", a(o("itemSectionRenderer", o("contents", items))))))));
    }
}
