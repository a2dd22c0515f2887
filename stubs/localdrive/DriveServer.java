// Local replacement for Google Drive's v3 REST service (https://www.googleapis.com/drive/v3/ and
// /upload/drive/v3/), answering the requests the google-api-services-drive client sends for
// GoogleDriveHelper's calls: files.list (q, fields, pageToken), files.create with metadata alone and
// with content by resumable upload, files.delete and files.get with alt=media. Files are kept in
// memory for as long as the server runs. It listens on 127.0.0.1 only; port 0 takes a free port.
package localdrive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    /**
     * The client's pageSize is ignored and every page holds up to 100 files, the real service's
     * default; there a request may ask for 1 to 1000.
     */
    private static final int PAGE_SIZE = 100;
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    // One term of q: trashed = true|false, '<id>' in parents, name = '<x>' or mimeType = '<x>'.
    private static final Pattern TERM = Pattern.compile(
            "(?:trashed = (true|false)|'((?:[^'\\\\]|\\\\.)*)' in parents|(name|mimeType) = '((?:[^'\\\\]|\\\\.)*)')(?: and |$)");

    private final HttpServer mServer;
    // Only the server's one dispatcher thread uses these maps.
    private final Map<String, JsonObject> mFiles = new LinkedHashMap<>();
    private final Map<String, byte[]> mContents = new HashMap<>();
    private final Map<String, JsonObject> mUploadMetadata = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> mUploadContents = new HashMap<>();
    private int mLastId;

    public DriveServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(400, String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        });
        mServer.start();
    }

    /** The address to give as drive.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * No Authorization header is checked, whereas the real service answers 401 to a request
     * without a valid token.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String id = path.startsWith(FILES + "/") ? path.substring(FILES.length() + 1) : null;

        if (path.equals(FILES) && method.equals("GET")) {
            send(exchange, 200, select(list(query.get("q"), query.get("pageToken")), query.get("fields")));
        } else if (path.equals(FILES) && method.equals("POST")) {
            send(exchange, 200, select(create(parseJson(readBody(exchange)), new byte[0]), query.get("fields")));
        } else if (path.equals(UPLOAD) && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            String uploadId = String.valueOf(++mLastId);
            mUploadMetadata.put(uploadId, parseJson(readBody(exchange)));
            mUploadContents.put(uploadId, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + UPLOAD + "?uploadType=resumable&upload_id=" + uploadId + fieldsParameter(query.get("fields")));
            send(exchange, 200, null);
        } else if (path.equals(UPLOAD) && method.equals("PUT") && mUploadMetadata.containsKey(query.get("upload_id"))) {
            upload(exchange, query.get("upload_id"), query.get("fields"));
        } else if (id != null && mFiles.containsKey(id) && method.equals("DELETE")) {
            mFiles.remove(id);
            mContents.remove(id);
            send(exchange, 204, null);
        } else if (id != null && mFiles.containsKey(id) && method.equals("GET") && "media".equals(query.get("alt"))) {
            byte[] content = mContents.get(id);
            exchange.getResponseHeaders().set("Content-Type", mFiles.get(id).get("mimeType").getAsString());
            exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
            exchange.getResponseBody().write(content);
        } else {
            send(exchange, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    /** One chunk of a resumable upload; the total size follows the slash in Content-Range. */
    private void upload(HttpExchange exchange, String uploadId, String fields) throws IOException {
        ByteArrayOutputStream content = mUploadContents.get(uploadId);
        content.write(readBody(exchange));
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? String.valueOf(content.size()) : range.substring(range.indexOf('/') + 1);
        if (!total.equals("*") && Long.parseLong(total) == content.size()) {
            JsonObject file = create(mUploadMetadata.remove(uploadId), mUploadContents.remove(uploadId).toByteArray());
            send(exchange, 200, select(file, fields));
        } else {
            if (content.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
            }
            send(exchange, 308, null);
        }
    }

    private JsonObject create(JsonObject metadata, byte[] content) {
        JsonObject file = metadata.deepCopy();
        String id = "file" + (++mLastId);
        // Only kind, id, trashed and parents are added to the client's metadata, whereas the real
        // service also fills in members such as createdTime, modifiedTime and size.
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("trashed", false);
        if (!file.has("parents")) {
            JsonArray parents = new JsonArray();
            // Kept as the literal alias, so a query for 'root' in parents matches; the real
            // service reports the My Drive folder's own ID in parents instead.
            parents.add("root");
            file.add("parents", parents);
        }
        mFiles.put(id, file);
        mContents.put(id, content);
        return file;
    }

    private JsonObject list(String q, String pageToken) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject file : mFiles.values()) {
            if (q == null || matches(file, q)) {
                found.add(file);
            }
        }
        // The page token is just the index of the next match, where the real service hands out
        // opaque tokens.
        int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(from + PAGE_SIZE, found.size());
        JsonArray files = new JsonArray();
        for (JsonObject file : found.subList(from, to)) {
            files.add(file);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (to < found.size()) {
            result.addProperty("nextPageToken", String.valueOf(to));
        }
        result.add("files", files);
        return result;
    }

    private static boolean matches(JsonObject file, String q) {
        Matcher term = TERM.matcher(q);
        int at = 0;
        while (at < q.length()) {
            // Only the four term forms, joined by " and " with single spaces, are understood; or,
            // not, contains and parentheses, which the real query language allows, end in a 400
            // here.
            if (!term.find(at) || term.start() != at) {
                throw new IllegalArgumentException("Invalid Value: q");
            }
            if (term.group(1) != null && file.get("trashed").getAsBoolean() != Boolean.parseBoolean(term.group(1))) {
                return false;
            }
            if (term.group(2) != null && !file.getAsJsonArray("parents").contains(new JsonPrimitive(unescape(term.group(2))))) {
                return false;
            }
            if (term.group(3) != null && (!file.has(term.group(3)) || !file.get(term.group(3)).getAsString().equals(unescape(term.group(4))))) {
                return false;
            }
            at = term.end();
        }
        return true;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /** Keeps the members that fields names, e.g. "nextPageToken, files(id, name)"; null keeps all. */
    private static JsonObject select(JsonObject object, String fields) {
        // With no fields the whole stored object comes back, whereas the real service then returns
        // only a default few members such as kind, id, name and mimeType.
        if (fields == null) {
            return object;
        }
        JsonObject selected = new JsonObject();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String field = fields.substring(start, i).trim();
                int open = field.indexOf('(');
                String name = open < 0 ? field : field.substring(0, open);
                JsonElement value = object.get(name);
                if (value != null && open >= 0 && value.isJsonArray()) {
                    JsonArray items = new JsonArray();
                    for (JsonElement item : value.getAsJsonArray()) {
                        items.add(select(item.getAsJsonObject(), field.substring(open + 1, field.length() - 1)));
                    }
                    value = items;
                }
                if (value != null) {
                    selected.add(name, value);
                }
                start = i + 1;
            }
        }
        return selected;
    }

    private static String fieldsParameter(String fields) throws IOException {
        return fields == null ? "" : "&fields=" + URLEncoder.encode(fields, "UTF-8");
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static JsonObject parseJson(byte[] body) {
        JsonObject object = body.length == 0 ? null
                : new Gson().fromJson(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8), JsonObject.class);
        return object != null ? object : new JsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
