// Local replacement of the app's server, written from the app's requests: the REST endpoints under
// /rest/ and the JSON beans they answer with (JSON names are the app's bean field names).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

/** Routes a /rest/ request: two public pages, else a valid access token is needed. */
final class RestApi {

    private static final String PROPERTIES = "application/vnd.sharebox.properties+json", SHARE_URL = "https://localhost/s/";
    /** Items per month in the gallery overview; the others are counted in hiddenItemsCount. */
    private static final int MONTH_PREVIEW = 20;
    private static final Comparator<Store.Entry> NEWEST_FIRST = Comparator
            .comparing((Store.Entry e) -> e.modificationDate).reversed().thenComparing(e -> e.id);
    private static final Comparator<Store.Entry> BY_NAME = Comparator.comparing((Store.Entry e) -> !e.isDir)
            .thenComparing(e -> e.name.toLowerCase(Locale.ROOT));

    /** The answer "200, no body". */
    private static final Object OK = new Object();

    private final Store store;
    private final OAuth oauth;

    RestApi(final Store store, final OAuth oauth) {
        this.store = store;
        this.oauth = oauth;
    }

    /** A JSON object of these names and values, in this order, without the null values. */
    private static Map<String, Object> map(final Object... kv) {
        final Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Store.Failure fail(final int status, final String message) {
        return new Store.Failure(status, null, message);
    }

    void handle(final Call call) throws IOException {
        final String p = call.path.replaceFirst("^rest/?", "");
        final String[] s = p.split("/");
        for (int i = 0; i < s.length; i++) {
            s[i] = Call.decode(s[i].replace("+", "%2B"));
        }
        if (p.startsWith("partner/urls/")) {
            call.html(200, "Page " + p.substring(13) + " of the local server.");
            return;
        } else if (p.equals("authentication/chromecast/access")) {
            call.json(oauth.grantOf(call.param("token")) == null ? 401 : 200, Map.of("valid", oauth.grantOf(call.param("token")) != null));
            return;
        }
        call.body(); // read first, so that a refused upload still gets its answer
        final OAuth.Grant grant = oauth.grantOf(call.header("Authorization"));
        if (grant == null) {
            call.exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            throw fail(401, "Missing, unknown or expired access token");
        }
        final String shape = call.method + " " + p.replaceAll("(^|/)\\d{1,9}(?=/|$)", "$1#");
        if (s[0].matches("images|image|stream|document")) {
            media(call, s, p); // contents go out without holding the store
        } else if (shape.equals("GET item/#") && !call.accepts("application/json") && !call.accepts(PROPERTIES)) {
            download(call, store.need(Integer.parseInt(s[1])));
        } else {
            final Object answer;
            synchronized (store) {
                final Object value = route(call, s, shape, grant);
                answer = value == OK ? OK : Call.GSON.toJson(value);
            }
            if (answer == OK) {
                call.ok();
            } else {
                call.send(200, "application/json; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The answer to send as JSON, or {@link #OK}. */
    private Object route(final Call call, final String[] s, final String shape, final OAuth.Grant grant) throws IOException {
        final Store.Account a = store.account;
        final String device = Objects.toString(call.header("X-DeviceId"), "");
        final int id = s.length > 1 && s[1].matches("\\d{1,9}") ? Integer.parseInt(s[1]) : -1;
        switch (shape.replaceFirst("^POST share/import/.*", "POST share/import")) {
            case "GET config":
                if (a.refusal != null) { // 401 with a code: the app turns a 403 into FORBIDDEN without reading the code
                    throw new Store.Failure(401, a.refusal.code, a.refusal.name());
                }
                final Map<Long, List<String>> byLimit = new TreeMap<>();
                a.maxFileSizeByExtension.forEach((ext, max) -> byLimit.computeIfAbsent(max, k -> new ArrayList<>()).add(ext));
                return map("userId", a.userId, "userName", a.userName, "userDomain", a.userDomain, "userFirstName",
                        a.userFirstName, "userLastName", a.userLastName, "userMail", a.userMail, "rootItemId", store.rootId,
                        "rootItem", item(store.root()), "securityType", a.securityType, "product", map("sizeInGb",
                        Math.max(0, a.maxSpace >> 30)), "useBin", a.useBin, "binAlreadyUsed", a.binAlreadyUsed, "maxSpace",
                        a.maxSpace, "usedSpace", store.usedSpace(), "binSpace", store.binSpace(), "paymentRequired",
                        a.paymentRequired, "paidAccount", a.paidAccount, "fileSizeLimits", map("defaultMaxFileSize",
                        a.defaultMaxFileSize, "byType", byLimit.entrySet().stream().map(x -> map("extensions",
                        x.getValue(), "maxFileSize", x.getKey())).collect(Collectors.toList())));
            case "POST account/security": {
                final String type = string(call.json(), "accountSecurityType"), pass = string(call.json(), "passPhrase");
                if (a.securityType != null) {
                    throw fail(409, "The protection is already chosen");
                } else if (!"AUTO".equals(type) && !"MANUAL".equals(type) || "MANUAL".equals(type) && (pass == null || pass.isEmpty())) {
                    throw fail(400, "AUTO, or MANUAL with a passPhrase");
                }
                a.securityType = type;
                a.passPhrase = "MANUAL".equals(type) ? pass : null;
                return OK;
            }
            case "PUT account/security": {
                final String pass = string(call.json(), "passPhrase");
                if (a.securityType == null) {
                    throw fail(409, "No protection chosen yet");
                } else if ("MANUAL".equals(a.securityType) && !a.passPhrase.equals(pass)) {
                    throw fail(400, "Wrong passphrase"); // not 401/403: the app would log out
                }
                return OK;
            }
            case "PUT account/device":
                if (call.header("X-Push-Token") == null || call.header("X-Push-Token").isEmpty()) {
                    store.pushTokens.remove(device);
                } else {
                    store.pushTokens.put(device, call.header("X-Push-Token"));
                }
                return OK;
            case "PUT account/device/ban":
                oauth.revoke(grant);
                store.pushTokens.remove(device);
                return OK;
            case "GET authentication/chromecast/token":
                return map("accessUrl", call.origin() + "/rest/authentication/chromecast/access?token=" + oauth.issueAccessToken(grant));
            case "POST item":
                return items(ids(call.json()).stream().map(store::live).filter(Objects::nonNull).collect(Collectors.toList()));
            case "POST item/delete":
                return store.delete(ids(call.json()));
            case "POST item/move":
                if (!call.json().isJsonObject() || !call.json().getAsJsonObject().has("destination")) {
                    throw fail(400, "No destination");
                }
                return items(store.move(call.json().getAsJsonObject().get("destination").getAsInt(),
                        ids(call.json().getAsJsonObject().get("items"))));
            case "DELETE item/bin":
                store.emptyBin();
                return OK;
            case "POST item/special/camera": {
                final Store.Entry e = upload(call, store.folder(store.root(), Store.CAMERA_FOLDER));
                store.deviceFingerprints(device).add(Base64.getEncoder().encodeToString(HexFormat.of().parseHex(e.sha1)));
                return item(e);
            }
            case "GET item/search":
                return searchItems(call);
            case "GET item/album/search": {
                final String q = query(call);
                return albums().stream().sorted(BY_NAME).filter(e -> e.name.toLowerCase(Locale.ROOT).contains(q))
                        .map(e -> album(e, false)).collect(Collectors.toList());
            }
            case "GET item/album":
                return albums().stream().map(e -> album(e, call.accepts("application/vnd.sharebox.albums.children+json")))
                        .collect(Collectors.toList());
            case "GET item/album/#": {
                final Store.Entry folder = store.need(Integer.parseInt(s[2]));
                if (!folder.isDir) throw fail(404, "No album " + s[2]);
                return call.accepts(PROPERTIES) ? properties(folder, true) : items(galleryChildren(folder));
            }
            case "GET item/gallerybydate":
                return gallery().stream().collect(Collectors.groupingBy(RestApi::month, LinkedHashMap::new,
                        Collectors.toList())).entrySet().stream().map(x -> map("date", x.getKey(), "items",
                        items(x.getValue().subList(0, Math.min(MONTH_PREVIEW, x.getValue().size()))), "hasMore",
                        x.getValue().size() > MONTH_PREVIEW, "hiddenItemsCount", Math.max(0, x.getValue().size()
                        - MONTH_PREVIEW))).collect(Collectors.toList());
            case "GET item/gallerybydate/#":
                return items(gallery().stream().filter(e -> month(e).equals(s[2])).collect(Collectors.toList()));
            case "GET item/geo": // the store knows no coordinates
                return List.of();
            case "GET item/#":
                return call.accepts(PROPERTIES) ? properties(store.need(id), false) : item(store.need(id));
            case "PUT item/#":
                if (!call.contentType().equals("application/vnd.sharebox.rename+json")) {
                    throw fail(415, "Unknown update " + call.contentType());
                }
                return item(store.rename(store.need(id), string(call.json(), "name")));
            case "GET item/#/item": {
                final Store.Entry e = store.need(id);
                return items(store.children(e).stream().sorted(e.isDir ? BY_NAME : NEWEST_FIRST).collect(Collectors.toList()));
            }
            case "GET item/#/folder":
                return items(store.children(store.need(id)).stream().filter(e -> e.isDir).sorted(BY_NAME).collect(Collectors.toList()));
            case "POST item/#/folder":
                return item(store.createFolder(store.need(id), string(call.json(), "name")));
            case "POST item/#/file":
                return item(upload(call, store.need(id)));
            case "GET item/#/parents": {
                final List<Store.Entry> path = store.path(store.need(id));
                return items(path.subList(0, path.size() - 1));
            }
            case "GET item/#/path":
                return items(store.path(store.need(id)));
            case "GET fingerprint/camera": // anydevice=true: every device's
                return ("true".equals(call.param("anydevice")) ? store.fingerprints.values().stream().flatMap(Set::stream)
                        .distinct() : store.deviceFingerprints(device).stream()).map(f -> map("sha1", f)).collect(Collectors.toList());
            case "POST fingerprint/camera":
                for (final JsonElement f : call.json().getAsJsonArray()) {
                    store.deviceFingerprints(device).add(string(f, "sha1"));
                }
                store.deviceFingerprints(device).remove(null);
                return OK;
            case "DELETE fingerprint/camera": // the app sends anydevice=false: this device's
                store.fingerprints.remove(device);
                return OK;
            case "GET data/notes":
                return store.notes.values();
            case "POST data/notes":
                return store.putNote(null, call.json().getAsJsonObject());
            case "PUT data/notes/#":
                return store.putNote(s[2], call.json().getAsJsonObject());
            case "DELETE data/notes/#":
                if (store.notes.remove(s[2]) == null) throw fail(404, "No note " + s[2]);
                return OK;
            case "GET share": {
                final String f = Objects.toString(call.param("f"), "");
                final long oldest = System.currentTimeMillis() - Store.OLD_SHARE_DAYS * 86_400_000L;
                return shares().stream().filter(x -> !(f.contains("older") && x.creationDate.getTime() < oldest)
                        && !(f.contains("disabled") && !x.isEnabled)).map(x -> share(x)).collect(Collectors.toList());
            }
            case "GET share/search": {
                final String q = query(call);
                return shares().stream().filter(x -> (x.name + x.recipients.stream().map(r -> " " + r.email + " "
                        + r.firstName + " " + r.lastName).collect(Collectors.joining())).toLowerCase(Locale.ROOT).contains(q))
                        .map(x -> share(x)).collect(Collectors.toList());
            }
            case "POST share/mail":
            case "POST share/album":
                return shareByMail(call, s[1].equals("album"));
            case "POST share/link": {
                final boolean album = call.contentType().equals("application/vnd.sharebox.share.albumlink+json");
                final Store.Share x = store.createShare(album ? "DIRECT_LINK_ALBUM" : "DIRECT_LINK",
                        ids(call.json().getAsJsonObject().get("itemIds")), album);
                return map("url", SHARE_URL + x.key);
            }
            case "PUT share/#":
                return updateShare(call, store.share(id));
            case "DELETE share/#":
                store.shares.remove(store.share(id).id);
                return OK;
            case "DELETE share/#/recipient/#":
                if (!store.share(id).recipients.removeIf(r -> r.id == Integer.parseInt(s[3]))) {
                    throw fail(404, "No recipient " + s[3]);
                }
                return OK;
            case "POST share/import": {
                // Copies the share's items into the root; the app hears the result by push.
                final Store.Share x = store.shares.values().stream().filter(y -> y.key.equals(s[2]) && y.isEnabled).findFirst()
                        .orElseThrow(() -> fail(404, "No share " + s[2]));
                store.imports.add(x.key);
                x.nbAccess++;
                x.itemIds.stream().map(store::live).filter(Objects::nonNull).forEach(e -> store.copy(e, store.root()));
                return OK;
            }
            case "POST shareaccess/link/#":
                return linkSharedFolder(call, store.shares.get(Integer.parseInt(s[2])));
            case "POST contact":
                for (final JsonElement c : call.json().getAsJsonArray()) {
                    store.putContact(new Store.Contact(string(c, "firstName"), string(c, "lastName"), string(c, "email")));
                }
                return contacts("");
            case "GET contact":
                return contacts("");
            case "GET contact/search": // this query comes without URL encoding: "+" stays a plus
                return contacts(Call.decode(Objects.toString(call.exchange.getRequestURI().getRawQuery(), "")
                        .replaceFirst("^(.*&)?q=", "").replaceFirst("&.*", "").replace("+", "%2B")).trim());
            default:
                throw fail(404, "No such endpoint: " + shape);
        }
    }

    private static String string(final JsonElement o, final String name) {
        final JsonElement e = o.isJsonObject() ? o.getAsJsonObject().get(name) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(final JsonObject o, final String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }

    private static List<Integer> ids(final JsonElement e) {
        final List<Integer> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
        }
        return ids;
    }

    /** The "q" parameter, lower case. */
    private static String query(final Call call) {
        return Objects.toString(call.param("q"), "").trim().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- beans

    /** An item as the app's Item bean reads it; the creator also goes in the flat creator* fields. */
    private Map<String, Object> item(final Store.Entry e) {
        final Store.Account a = store.account;
        final List<Store.Entry> children = e.isDir ? store.children(e) : List.of();
        final Map<String, Object> m = map("id", e.id, "parentId", e.parentId, "name", e.name, "isDir", e.isDir, "size",
                store.treeSize(e), "modificationDate", e.modificationDate, "mimeType", e.mimeType(), "isVersioned",
                store.hasVersions(e));
        if (e.isDir) {
            m.putAll(map("filesCount", children.stream().filter(c -> !c.isDir).count(), "foldersCount",
                    children.stream().filter(c -> c.isDir).count()));
        } else {
            m.putAll(map("sha1", e.sha1, "isGalleryable", e.isGalleryable()));
            m.putAll(Images.uris(e));
        }
        store.shares.values().stream().filter(s -> s.isEnabled && s.type.startsWith("DIRECT_LINK") && s.itemIds.contains(e.id))
                .forEach(s -> m.put("shareLink", SHARE_URL + s.key));
        final String initials = ((a.userFirstName + " ").charAt(0) + "" + (a.userLastName + " ").charAt(0)).trim().toUpperCase(Locale.ROOT);
        m.putAll(map("creator", map("email", a.userMail, "firstName", a.userFirstName, "lastName", a.userLastName,
                "initials", initials, "isMe", true), "creatorFirstname", a.userFirstName, "creatorLastname", a.userLastName,
                "creatorEmail", a.userMail, "creatorInitials", initials, "creatorIsMe", true, "isSharedFolder",
                e.isSharedFolder, "isSharedFolderChild", e.isSharedFolderChild, "isWritableShare", e.isWritableShare));
        return m;
    }

    private List<Map<String, Object>> items(final Collection<Store.Entry> entries) {
        return entries.stream().map(this::item).collect(Collectors.toList());
    }

    /** The images and videos directly in a folder, newest first. */
    private List<Store.Entry> galleryChildren(final Store.Entry folder) {
        return store.children(folder).stream().filter(Store.Entry::isGalleryable).sorted(NEWEST_FIRST).collect(Collectors.toList());
    }

    /** Albums are the folders that hold images or videos, the most recently fed first. */
    private List<Store.Entry> albums() {
        return store.entries.values().stream().filter(e -> e.isDir && store.live(e.id) != null && !galleryChildren(e).isEmpty())
                .sorted(Comparator.comparing((Store.Entry e) -> galleryChildren(e).get(0).modificationDate).reversed())
                .collect(Collectors.toList());
    }

    private Map<String, Object> album(final Store.Entry folder, final boolean withItems) {
        final List<Store.Entry> media = galleryChildren(folder);
        final Map<String, String> cover = media.isEmpty() ? Map.of() : Images.uris(media.get(0));
        return map("itemId", folder.id, "parentId", folder.parentId, "imageCount", media.stream().filter(e ->
                e.mimeType().startsWith("image/")).count(), "videoCount", media.stream().filter(e ->
                e.mimeType().startsWith("video/")).count(), "name", folder.name, "modificationDate", media.isEmpty()
                ? folder.modificationDate : media.get(0).modificationDate, "preview", cover.get("preview"),
                "mediumLargeThumbnail", cover.get("mediumLargeThumbnail"), "items", withItems ? items(media) : null);
    }

    /** Every live image and video, newest first. */
    private List<Store.Entry> gallery() {
        return store.liveItems().stream().filter(Store.Entry::isGalleryable).sorted(NEWEST_FIRST).collect(Collectors.toList());
    }

    private static String month(final Store.Entry e) {
        return Call.iso(e.modificationDate).substring(0, 7).replace("-", "");
    }

    private List<Store.Share> shares() {
        return store.shares.values().stream().sorted(Comparator.comparing((Store.Share x) -> x.creationDate)
                .thenComparing(x -> x.id).reversed()).collect(Collectors.toList());
    }

    private Map<String, Object> share(final Store.Share s) {
        final List<Store.Entry> entries = s.itemIds.stream().map(store::live).filter(Objects::nonNull).collect(Collectors.toList());
        return map("id", s.id, "name", s.name, "creationDate", s.creationDate, "type", s.type, "nbAccess", s.nbAccess,
                "filesCount", entries.stream().mapToLong(e -> e.isDir ? store.children(e).stream().filter(c -> !c.isDir)
                .count() : 1).sum(), "items", items(entries), "recipients", s.recipients.stream().map(r -> map("id", r.id,
                "email", r.email, "firstName", r.firstName, "lastName", r.lastName, "accessed", r.accessed, "linked",
                r.linked, "lastAccessDate", r.lastAccessDate)).collect(Collectors.toList()), "mediumLargeThumbnail",
                entries.stream().map(e -> e.isDir ? album(e, false).get("mediumLargeThumbnail") : Images.uris(e)
                .get("mediumLargeThumbnail")).filter(Objects::nonNull).findFirst().orElse(null), "isEnabled",
                s.isEnabled, "isWritable", s.isWritable, "isSecured", s.isSecured);
    }

    /** The GENERAL property category. */
    private List<Map<String, Object>> properties(final Store.Entry e, final boolean asAlbum) {
        final Map<String, Object> x = asAlbum ? album(e, false) : item(e);
        return List.of(map("name", "GENERAL", "properties", asAlbum
                ? props("name", "TEXT", e.name, "imageCount", "NUMBER", x.get("imageCount"), "videoCount", "NUMBER",
                x.get("videoCount"), "size", "SIZE", galleryChildren(e).stream().mapToLong(Store.Entry::size).sum(),
                "modificationDate", "DATE", Call.iso((Date) x.get("modificationDate")))
                : props("name", "TEXT", e.name, "type", "TEXT", e.isDir ? "folder" : e.mimeType(), "size", "SIZE",
                x.get("size"), "creationDate", "DATE", Call.iso(e.creationDate), "modificationDate", "DATE",
                Call.iso(e.modificationDate), "creator", "TEXT", store.account.userFirstName + " "
                + store.account.userLastName, "filesCount", "NUMBER", x.get("filesCount"), "foldersCount", "NUMBER",
                x.get("foldersCount"), "versions", "NUMBER", store.hasVersions(e) ? store.children(e).size() : null)));
    }

    /** ItemProperty beans from (name, type, value) triples; null values are left out. */
    private static List<Map<String, Object>> props(final Object... triples) {
        final List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < triples.length; i += 3) {
            if (triples[i + 2] != null) {
                list.add(map("name", triples[i], "type", triples[i + 1], "value", String.valueOf(triples[i + 2])));
            }
        }
        return list;
    }

    private List<Store.Contact> contacts(final String query) {
        final String q = query.toLowerCase(Locale.ROOT);
        return store.contacts.values().stream().filter(c -> (c.firstName + " " + c.lastName + " " + c.email)
                .toLowerCase(Locale.ROOT).contains(q)).sorted(Comparator.comparing((Store.Contact c) ->
                (Objects.toString(c.lastName, "") + " " + Objects.toString(c.firstName, "") + " " + c.email)
                .toLowerCase(Locale.ROOT))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- contents

    private void checkPayment() {
        if (store.account.paymentRequired) {
            throw new Store.Failure(402, Store.PAYMENT_REQUIRED, "Payment required");
        } else if (store.account.maxSpace >= 0 && store.usedSpace() > store.account.maxSpace) {
            throw new Store.Failure(409, Store.OVERSTORAGE, "Storage exceeded");
        }
    }

    /** Stores the raw body under the name in Content-Disposition (filename*=UTF-8''form-encoded). */
    private Store.Entry upload(final Call call, final Store.Entry parent) throws IOException {
        checkPayment();
        String name = null;
        for (final String part : Objects.toString(call.header("Content-Disposition"), "").split(";")) {
            if (part.trim().toLowerCase(Locale.ROOT).startsWith("filename*=")) {
                name = Call.decode(part.trim().substring(10).replaceFirst("(?i)^UTF-8''", ""));
            } else if (name == null && part.trim().toLowerCase(Locale.ROOT).startsWith("filename=")) {
                name = part.trim().substring(9).replaceAll("^\"|\"$", "");
            }
        }
        if (name == null || name.isBlank()) {
            throw fail(400, "No file name in Content-Disposition");
        } else if (call.body().length > store.account.maxFileSizeByExtension.getOrDefault(Store.extension(name),
                store.account.defaultMaxFileSize)) {
            throw fail(413, "File too big");
        }
        return store.putFile(parent, name, call.body());
    }

    private void download(final Call call, final Store.Entry e) throws IOException {
        if (e.isDir) throw fail(400, "A folder has no content");
        synchronized (store) {
            checkPayment();
        }
        call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(e.name, StandardCharsets.UTF_8).replace("+", "%20"));
        bytes(call, e.mimeType(), e.data);
    }

    /** Sends content, honouring one "Range: bytes=a-b" with 206 (players ask for ranges). */
    private static void bytes(final Call call, final String type, final byte[] data) throws IOException {
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        final String range = call.header("Range");
        if (range == null || !range.matches("bytes=(\\d+-\\d*|-\\d+)")) {
            call.send(200, type, data);
            return;
        }
        final String[] r = range.substring(6).split("-", -1);
        final long start = r[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
        final long end = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
        if (start >= data.length || start > end) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            throw fail(416, "Range not satisfiable");
        }
        call.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        call.send(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    /** POST /images: a tar of the asked transformations, each entry named as asked; GET one of them. */
    private void media(final Call call, final String[] s, final String path) throws IOException {
        if (s[0].equals("images") && call.method.equals("POST")) {
            final JsonArray uris = call.json().getAsJsonArray();
            call.exchange.getResponseHeaders().set("Content-Type", "application/x-tar");
            call.exchange.sendResponseHeaders(200, 0); // streamed: scaling many images takes a while
            try (OutputStream out = call.exchange.getResponseBody()) {
                for (final JsonElement uri : uris) { // an item without transformations gives a null
                    final Object[] content = uri.isJsonPrimitive() ? Images.resolve(store, uri.getAsString()) : null;
                    if (content != null) {
                        Images.tarEntry(out, uri.getAsString(), (byte[]) content[1]);
                    }
                }
                out.write(new byte[1024]);
            }
            return;
        }
        final Object[] content = call.method.equals("GET") ? Images.resolve(store, path) : null;
        if (content == null) throw fail(404, "No such transformation");
        bytes(call, (String) content[0], (byte[]) content[1]);
    }

    // ---------------------------------------------------------------- searches and shares

    private Object searchItems(final Call call) {
        final String q = query(call), sort = Objects.toString(call.param("s"), "date");
        int limit = 200;
        if (Objects.toString(call.param("limit"), "").matches("\\d{1,9}")) {
            limit = Integer.parseInt(call.param("limit"));
        }
        final List<Store.Entry> found = store.liveItems().stream().filter(e -> e.name.toLowerCase(Locale.ROOT).contains(q))
                .sorted(sort.equals("name") || sort.equals("author") ? BY_NAME : sort.equals("type") ? Comparator.comparing(
                (Store.Entry e) -> Objects.toString(e.mimeType(), "")).thenComparing(BY_NAME) : NEWEST_FIRST)
                .collect(Collectors.toList());
        final boolean truncated = limit > 0 && found.size() > limit;
        final List<Store.Entry> shown = truncated ? found.subList(0, limit) : found;
        return map("items", items(shown), "parents", items(shown.stream().map(e -> store.entries.get(e.parentId))
                .distinct().collect(Collectors.toList())), "isTruncated", truncated);
    }

    private Object shareByMail(final Call call, final boolean album) throws IOException {
        final JsonObject body = call.json().getAsJsonObject();
        final JsonArray recipients = body.has("shareRecipients") && body.get("shareRecipients").isJsonArray()
                ? body.getAsJsonArray("shareRecipients") : new JsonArray();
        final String password = string(body, "password");
        if (recipients.size() == 0) {
            throw fail(400, "No recipient");
        } else if (bool(body, "isSecured") && (password == null || password.isEmpty())) {
            throw fail(400, "A secured share needs a password");
        }
        final Store.Share x = store.createShare(album ? "MAIL_ALBUM" : "MAIL", ids(body.get("itemIds")), album);
        x.isSecured = bool(body, "isSecured");
        x.isWritable = bool(body, "isWritable");
        x.notify = bool(body, "notify");
        x.msgTitle = string(body, "msgTitle");
        recipients.forEach(r -> store.addRecipient(x, string(r, "email"), string(r, "firstName"), string(r, "lastName")));
        return share(x);
    }

    /** PUT /share/{id}: the Content-Type says what changes. */
    private Object updateShare(final Call call, final Store.Share x) throws IOException {
        switch (call.contentType()) {
            case "application/vnd.sharebox.share.recipients+json":
                call.json().getAsJsonArray().forEach(r -> store.addRecipient(x, string(r, "email"), string(r, "firstName"),
                        string(r, "lastName")));
                return share(x);
            case "application/vnd.sharebox.share.activation+json":
                x.isEnabled = Boolean.parseBoolean(string(call.json(), "isEnabled"));
                return share(x);
            case "application/vnd.sharebox.share.resend+json":
                x.resendCount++;
                return OK;
            default:
                throw fail(415, "Unknown share update " + call.contentType());
        }
    }

    /** Accepts a folder invitation: the shared folders show as such in the tree. */
    private Object linkSharedFolder(final Call call, final Store.Share x) {
        if (x == null) {
            throw fail(404, "No such share");
        } else if (call.param("key") != null && !call.param("key").equals(x.key) || !x.isEnabled) {
            throw fail(403, "Wrong key or disabled share");
        }
        x.itemIds.stream().map(store::live).filter(e -> e != null && e.isDir).forEach(e -> {
            e.isSharedFolder = true;
            e.isWritableShare = x.isWritable;
            markChildren(e, x.isWritable);
        });
        x.recipients.stream().filter(r -> r.email.equalsIgnoreCase(store.account.userMail)).forEach(r -> {
            r.linked = r.accessed = true;
            r.lastAccessDate = Store.now();
        });
        return map();
    }

    private void markChildren(final Store.Entry folder, final boolean writable) {
        store.children(folder).forEach(c -> {
            c.isSharedFolderChild = true;
            c.isWritableShare = writable;
            markChildren(c, writable);
        });
    }
}
