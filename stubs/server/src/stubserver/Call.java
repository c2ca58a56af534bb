// Local replacement of the app's server, written from the app's requests: one HTTP exchange, with
// the request parts the handlers read and the ways they answer.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/** A request being answered. The path has its duplicate slashes collapsed and no leading slash. */
final class Call {

    /** JSON as the app reads it: nulls left out, dates ISO-8601 UTC. */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class,
            (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(iso(date))).create();

    final HttpExchange exchange;
    final String method, path;
    private byte[] body;

    Call(final HttpExchange exchange) {
        this.exchange = exchange;
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
    }

    static String iso(final Date date) {
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Form-decodes ("+" is a space), keeping text that is not valid percent-encoding as it is. */
    static String decode(final String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (final IllegalArgumentException e) {
            return s;
        }
    }

    /** Parses "a=1&b=2" into decoded names and values. */
    static Map<String, String> form(final String raw) {
        final Map<String, String> map = new LinkedHashMap<>();
        for (final String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    String header(final String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(final String name) {
        return form(exchange.getRequestURI().getRawQuery()).get(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            body = exchange.getRequestBody().readAllBytes();
        }
        return body;
    }

    String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body as JSON; an empty or broken body answers 400. */
    JsonElement json() throws IOException {
        try {
            final JsonElement e = JsonParser.parseString(bodyText());
            if (!e.isJsonNull()) return e;
        } catch (final JsonParseException e) {
            throw new Store.Failure(400, null, "Unreadable JSON: " + e.getMessage());
        }
        throw new Store.Failure(400, null, "A JSON body is needed");
    }

    /** The media type of the body, lower case, without parameters. */
    String contentType() {
        final String type = header("Content-Type");
        return type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
    }

    boolean accepts(final String type) {
        final String accept = header("Accept");
        return accept != null && accept.toLowerCase(Locale.ROOT).contains(type);
    }

    /** "https://" and the host the client asked for, to build absolute links. */
    String origin() {
        final String host = header("Host");
        return "https://" + (host == null ? "localhost" : host.replaceFirst(":443$", ""));
    }

    void send(final int status, final String contentType, final byte[] data) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    void json(final int status, final Object value) throws IOException {
        send(status, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    void json(final Object value) throws IOException {
        json(200, value);
    }

    /** 200 with no body: the app reads these answers only as "the status is exactly 200". */
    void ok() throws IOException {
        send(200, null, new byte[0]);
    }

    void fail(final int status, final String errorCode, final String message) throws IOException {
        if (errorCode != null) {
            exchange.getResponseHeaders().set("X-Error-code", errorCode);
        }
        send(status, "text/plain; charset=UTF-8", String.valueOf(message).getBytes(StandardCharsets.UTF_8));
    }

    void redirect(final String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(302, null, new byte[0]);
    }

    void html(final int status, final String text) throws IOException {
        send(status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Server</title>"
                + "</head><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }
}
