// Stands in for the drama SDK's server: answers its /ps/shortplay/* requests from a catalog data file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import javax.imageio.ImageIO;
import org.json.JSONObject;

/** A local HTTP server on 127.0.0.1 (free port) with per-user like and collect state. */
public final class ShortPlayServer {
  /** The catalog, relative to the project directory. */
  public static final String CATALOG = "stubs/server/catalog.json";
  private static final String PREFIX = "/ps/shortplay/";

  private final HttpServer http;
  private final JSONObject catalog;
  private final List<JSONObject> plays = new ArrayList<>();
  private final Map<Long, Set<String>> collects = new HashMap<>();
  private final Map<Long, Set<String>> likes = new HashMap<>();
  private long requests;

  private ShortPlayServer(JSONObject catalog) throws IOException {
    this.catalog = catalog;
    JSONArray list = catalog.optJSONArray("plays");
    for (int i = 0; i < list.length(); i++) plays.add(list.optJSONObject(i));
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
  }

  /** Reads CATALOG and starts serving. */
  public static ShortPlayServer start() throws IOException {
    String text = new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8);
    ShortPlayServer server;
    try {
      server = new ShortPlayServer(new JSONObject(text));
    } catch (JSONException e) {
      throw new IOException("bad catalog " + CATALOG, e);
    }
    server.http.start();
    return server;
  }

  /** The base address, e.g. http://127.0.0.1:PORT, for the SDK's "shortplay.server" setting. */
  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  /** A request the server refuses, answered with a non-zero code. */
  private static final class BadRequest extends Exception {
    final int code;

    BadRequest(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(PREFIX + "covers/")) {
      sendCover(exchange, path);
      return;
    }
    int status = 200;
    JSONObject answer;
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        status = 405;
        throw new BadRequest(405, "POST only");
      }
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      answer = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()),
          new JSONObject(body)) : null;
      if (answer == null) {
        status = 404;
        throw new BadRequest(404, "no such path " + path);
      }
    } catch (BadRequest e) {
      answer = envelope(e.code, e.getMessage());
    } catch (JSONException | RuntimeException e) {
      answer = envelope(400, "bad request: " + e);
    }
    byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  /** A cover: a small PNG of one solid colour, picked by its name. */
  private static void sendCover(HttpExchange exchange, String path) throws IOException {
    BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.6f));
    g.fillRect(0, 0, 90, 160);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, png.size());
    try (OutputStream stream = exchange.getResponseBody()) {
      png.writeTo(stream);
    }
  }

  /** A JSON object of the given keys and values. */
  private static JSONObject obj(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return new JSONObject(map);
  }

  private JSONObject envelope(int code, String message, Object... more) {
    Object[] all = Arrays.copyOf(new Object[] {"code", code, "message", message, "req_id",
        "req-" + (++requests)}, 6 + more.length);
    System.arraycopy(more, 0, all, 6, more.length);
    return obj(all);
  }

  private JSONObject answer(String route, JSONObject req) throws BadRequest {
    if (req.optString("package_name").isEmpty()) throw new BadRequest(400, "package_name missing");
    String user = req.optString("user_id");
    Set<String> languages = strings(req.optJSONArray("display_languages"));
    Predicate<JSONObject> inLanguage = p -> languages.contains(p.optString("language"));
    switch (route) {
      case "new_list":
        return page(req, user, inLanguage,
            Comparator.comparing((JSONObject p) -> p.optString("released")).reversed());
      case "list": {
        Set<String> categories = strings(req.optJSONArray("category_ids"));
        Set<String> tags = strings(req.optJSONArray("tag_list"));
        Set<String> ids = strings(req.optJSONArray("shortplay_ids"));
        for (String id : ids) play(Long.parseLong(id));
        Predicate<JSONObject> filter = inLanguage
            .and(p -> categories.isEmpty() || intersects(categories, p.optJSONArray("category_ids")))
            .and(p -> tags.isEmpty() || intersects(tags, p.optJSONArray("tag_ids")))
            .and(p -> ids.isEmpty() || ids.contains(p.optString("shortplay_id")));
        Comparator<JSONObject> order = req.optInt("sort_type") == 1
            ? Comparator.comparingInt((JSONObject p) -> -p.optInt("popularity"))
            : Comparator.comparingLong((JSONObject p) -> p.optLong("shortplay_id"));
        return page(req, user, filter, order);
      }
      case "search": {
        String query = req.optString("query").trim().toLowerCase(Locale.ROOT);
        int fuzzy = req.optInt("is_fuzzy");
        if (query.isEmpty() || (fuzzy != 1 && fuzzy != 2)) throw new BadRequest(400, "bad query");
        return page(req, user, inLanguage.and(p -> {
          String title = p.optString("title").toLowerCase(Locale.ROOT);
          return fuzzy == 1 ? title.contains(query) : title.equals(query);
        }), Comparator.comparingInt((JSONObject p) -> -p.optInt("popularity")));
      }
      case "category":
        return categories(req.optString("lang"));
      case "detail": {
        JSONObject play = play(req.optLong("shortplay_id"));
        int index = req.optInt("index");
        int count = req.optInt("count");
        if (index < 1 || count < 1) throw new BadRequest(400, "index and count must be >= 1");
        Set<String> users = collects.getOrDefault(play.optLong("shortplay_id"), Set.of());
        return envelope(0, "success", "data", obj("country", catalog.optString("country"),
            "total_collect_info", obj("count", users.size()),
            "user_collect_info", obj("count", users.contains(user) ? 1 : 0),
            "episodes", episodes(play, user, index, count)));
      }
      case "collect":
        record(collects, play(req.optLong("shortplay_id")).optLong("shortplay_id"), user, req);
        return envelope(0, "success");
      case "like": {
        JSONObject episode = episode(play(req.optLong("shortplay_id")), req.optLong("episode_id"));
        record(likes, episode.optLong("episode_id"), user, req);
        return envelope(0, "success");
      }
      case "behavior":
        return behavior(strings(req.optJSONArray("vids")), user);
      case "play_url/get":
        return playUrl(req.optString("vid"));
      default:
        return null;
    }
  }

  private JSONObject page(JSONObject req, String user, Predicate<JSONObject> filter,
      Comparator<JSONObject> order) throws BadRequest {
    int page = req.optInt("page");
    int size = req.optInt("page_size");
    if (page < 1 || size < 1) throw new BadRequest(400, "page and page_size must be >= 1");
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject play : plays) if (filter.test(play)) found.add(play);
    found.sort(order);
    JSONArray data = new JSONArray();
    int from = (page - 1) * size;
    for (int i = from; i < Math.min(from + size, found.size()); i++) {
      JSONObject play = found.get(i);
      data.put(obj("shortplay_id", play.optLong("shortplay_id"), "title", play.optString("title"),
          "total", play.optJSONArray("episodes").length(),
          "progress_state", play.optInt("progress_state"), "desc", play.optString("desc"),
          "cover_image", baseUrl() + PREFIX + play.optString("cover_image"), "language", play.optString("language"),
          "episodes", episodes(play, user, 1, Integer.MAX_VALUE)));
    }
    return envelope(0, "success", "has_more", from + size < found.size(),
        "country", catalog.optString("country"),
        "play_url_expire_time", System.currentTimeMillis() / 1000 + 1800, "data", data);
  }

  /** The categories named in the language, each with its count of plays in that language. */
  private JSONObject categories(String lang) {
    JSONArray list = new JSONArray();
    JSONArray all = catalog.optJSONArray("categories");
    for (int i = 0; i < all.length(); i++) {
      JSONObject category = all.optJSONObject(i);
      JSONObject names = category.optJSONObject("name");
      Set<String> id = Set.of(category.optString("id"));
      int count = 0;
      for (JSONObject play : plays) {
        if (play.optString("language").equals(lang)
            && intersects(id, play.optJSONArray("category_ids"))) {
          count++;
        }
      }
      list.put(obj("id", category.optLong("id"), "name", names.optString(lang,
          names.optString("en")), "count", count));
    }
    return envelope(0, "success", "category_list", list);
  }

  /** The episodes with index in [from, from + count), in catalog order, with like data. */
  private JSONArray episodes(JSONObject play, String user, int from, int count) {
    JSONArray out = new JSONArray();
    JSONArray all = play.optJSONArray("episodes");
    for (int i = 0; i < all.length(); i++) {
      JSONObject e = all.optJSONObject(i);
      int index = e.optInt("index");
      if (index < from || index - from >= count) continue;
      Set<String> users = likes.getOrDefault(e.optLong("episode_id"), Set.of());
      out.put(obj("index", index, "episode_id", e.optLong("episode_id"), "vid", e.optString("vid"),
          "duration", e.optInt("duration"), "cover_image", baseUrl() + PREFIX + e.optString("cover_image"),
          "total_like_info", obj("count", users.size()),
          "user_like_info", obj("count", users.contains(user) ? 1 : 0)));
    }
    return out;
  }

  /** Per play that holds one of the vids (all plays when none are named), its behavior data. */
  private JSONObject behavior(Set<String> vids, String user) throws BadRequest {
    if (user.isEmpty()) throw new BadRequest(400, "user_id missing");
    JSONArray data = new JSONArray();
    for (JSONObject play : plays) {
      JSONArray episodes = new JSONArray();
      JSONArray all = episodes(play, user, 1, Integer.MAX_VALUE);
      for (int i = 0; i < all.length(); i++) {
        JSONObject e = all.optJSONObject(i);
        if (vids.isEmpty() || vids.contains(e.optString("vid"))) {
          episodes.put(obj("vid", e.optString("vid"), "episode_id", e.optString("episode_id"),
              "total_like_info", e.optJSONObject("total_like_info"),
              "user_like_info", e.optJSONObject("user_like_info")));
        }
      }
      if (episodes.length() == 0) continue;
      Set<String> users = collects.getOrDefault(play.optLong("shortplay_id"), Set.of());
      data.put(obj("episodes", episodes, "total_collect_info", obj("count", users.size()),
          "user_collect_info", obj("count", users.contains(user) ? 1 : 0)));
    }
    return envelope(0, "success", "data", data);
  }

  /** A fresh, time-limited play address for the vid. */
  private JSONObject playUrl(String vid) throws BadRequest {
    for (JSONObject play : plays) {
      JSONArray all = play.optJSONArray("episodes");
      for (int i = 0; i < all.length(); i++) {
        if (!all.optJSONObject(i).optString("vid").equals(vid)) continue;
        long expire = System.currentTimeMillis() / 1000 + 1800;
        return envelope(0, "success", "play_info_list", new JSONArray().put(obj("vid", vid,
            "definition", "720p", "expire_time", expire,
            "url", baseUrl() + PREFIX + "video/" + vid + ".mp4?expire=" + expire)));
      }
    }
    throw new BadRequest(404, "unknown vid " + vid);
  }

  /** operate 1 adds the user to the id's set, 2 removes it. */
  private static void record(Map<Long, Set<String>> state, long id, String user, JSONObject req)
      throws BadRequest {
    int operate = req.optInt("operate");
    if (user.isEmpty() || (operate != 1 && operate != 2)) {
      throw new BadRequest(400, "user_id and operate 1 or 2 needed");
    }
    Set<String> users = state.computeIfAbsent(id, k -> new HashSet<>());
    if (operate == 1) users.add(user); else users.remove(user);
  }

  private JSONObject play(long id) throws BadRequest {
    for (JSONObject play : plays) if (play.optLong("shortplay_id") == id) return play;
    throw new BadRequest(404, "unknown shortplay_id " + id);
  }

  private static JSONObject episode(JSONObject play, long id) throws BadRequest {
    JSONArray all = play.optJSONArray("episodes");
    for (int i = 0; i < all.length(); i++) {
      if (all.optJSONObject(i).optLong("episode_id") == id) return all.optJSONObject(i);
    }
    throw new BadRequest(404, "unknown episode_id " + id);
  }

  private static Set<String> strings(JSONArray array) {
    Set<String> out = new HashSet<>();
    for (int i = 0; array != null && i < array.length(); i++) out.add(array.optString(i));
    return out;
  }

  private static boolean intersects(Set<String> wanted, JSONArray values) {
    for (int i = 0; i < values.length(); i++) if (wanted.contains(values.optString(i))) return true;
    return false;
  }
}
