/*
 * Stand-in for the school server the app talks to (no such server can be had here). A JDK HTTP
 * server on 127.0.0.1 with an in-memory store loaded from seed.json beside this file. Every API
 * answer is {"msgcode":..., "result_data":...} with the headers serverStatus, serverTime and
 * applicationVersion; form fields come as multipart/form-data, url-encoded or in the query.
 * It checks credentials and sessions for real: a token the store no longer holds answers 1010, an
 * account that has since logged in on another device answers 1006.
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolServer {

    public static final String CONTEXT = "/le3";
    public static final int OK = 1001;
    public static final int ERROR = 1000;
    public static final int WRONG_PASSWORD = 1002;
    public static final int NO_USER = 1003;
    public static final int BAD_PARAMS = 1004;
    public static final int OLD_PASSWORD_WRONG = 1005;
    public static final int ELSEWHERE = 1006;
    public static final int RELOGIN = 1010;

    private static SchoolServer running;

    private final HttpServer http;
    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Answers one request: an Answer for the envelope, or any other object sent as text. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One form request: its fields and uploaded files. */
    public static class Request {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String get(String name) {
            return fields.get(name);
        }
    }

    /** An answer: msgcode with optional result_data. */
    public static class Answer {
        final int code;
        final Object data;

        Answer(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    public static Answer ok(Object data) {
        return new Answer(OK, data);
    }

    public static Answer fail(int code) {
        return new Answer(code, null);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized SchoolServer start() {
        if (running == null) {
            try {
                running = new SchoolServer(Store.load(Path.of("stubs/server/school/seed.json")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    private SchoolServer(Store store) throws Exception {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        Endpoints.register(this);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
    }

    /** Keeps an uploaded file and returns the absolute URL it is served back at. */
    public synchronized String saveUpload(String name, byte[] data) {
        String path = "/uploads/" + (uploads.size() + 1) + "/" + name;
        uploads.put(CONTEXT + path, data);
        return baseUrl() + path;
    }

    /** The bytes of a file saved by saveUpload, by its URL. */
    public synchronized byte[] upload(String url) {
        return uploads.get(url.substring(("http://127.0.0.1:" + http.getAddress().getPort()).length()));
    }

    /** The absolute URL of a media file in files/ beside this class. */
    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** Registers an API path (below the context) answered with the envelope. */
    public void route(String path, Handler handler) {
        routes.put(CONTEXT + path, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] stored;
            synchronized (this) {
                stored = uploads.get(path);
            }
            if (stored == null && path.startsWith(CONTEXT + "/files/") && !path.contains("..")) {
                Path file = Path.of("stubs/server/school/files", path.substring(CONTEXT.length() + 7));
                stored = Files.exists(file) ? Files.readAllBytes(file) : null;
            }
            if (stored != null) {
                send(exchange, 200, "application/octet-stream", stored);
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(exchange);
            Object result;
            synchronized (store) {
                try {
                    result = handler.handle(request);
                } catch (Store.Refused refused) {
                    result = fail(refused.code);
                }
            }
            if (result instanceof Answer) {
                Answer answer = (Answer) result;
                JSONObject json = new JSONObject();
                json.put("msgcode", String.valueOf(answer.code));
                if (answer.data != null) {
                    json.put("result_data", answer.data);
                }
                send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("serverStatus", "200");
        exchange.getResponseHeaders().add("serverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        exchange.getResponseHeaders().add("applicationVersion", store.appVersionName());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeForm(query, request.fields);
        }
        request.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(request, boundary);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(request.body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        i += marker.length() + 2;
        return headers.substring(i, headers.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Reads a text file from the seed folder. */
    static String readSeedFile(String name) throws IOException {
        return Files.readString(Path.of("stubs/server/school", name));
    }
}
