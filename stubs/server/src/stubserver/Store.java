// Local replacement of the app's server, written from the app's requests: the in-memory data of
// the single account it serves (files, shares, contacts, notes, fingerprints, devices).
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Everything the server knows, public so that tests can seed and inspect it. The request handlers
 * synchronize on the store; tests that change it while the app runs should do the same.
 */
public final class Store {

    /** X-Error-code values. */
    public static final String NAME_ALREADY_USED = "00402", ITEM_NOT_EXISTS = "00405", NOT_ENOUGH_SPACE = "00409",
            OVERSTORAGE = "00223", PAYMENT_REQUIRED = "00222";
    /** Shares older than this many days are left out by the "older" filter. */
    public static final int OLD_SHARE_DAYS = 30;
    public static final String CAMERA_FOLDER = "Camera uploads";

    /** Why `config` refuses the account or device; null lets it through. */
    public enum Refusal {
        BLOCKED("00204"), TOO_MANY_DEVICES("00706");

        public final String code;

        Refusal(final String code) {
            this.code = code;
        }
    }

    /** A refusal answered with this HTTP status and, when not null, X-Error-code. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final String errorCode;

        public Failure(final int status, final String errorCode, final String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** The user and the account settings sent by `config`. */
    public static final class Account {
        public long userId = 1;
        public String userName = "Test User", userMail = "user@localhost", userFirstName = "Test",
                userLastName = "User", userDomain = "local";
        /** "AUTO", "MANUAL" or null while the user has not chosen; passPhrase goes with MANUAL. */
        public String securityType, passPhrase;
        public boolean useBin = true, binAlreadyUsed, paymentRequired, paidAccount;
        /** Bytes; a negative maxSpace means unlimited. */
        public long maxSpace = 5L << 30, defaultMaxFileSize = 2L << 30;
        /** Upload limits by lower-case extension, over the default. */
        public Map<String, Long> maxFileSizeByExtension = new TreeMap<>(Map.of("mp4", 4L << 30, "mov", 4L << 30));
        public Refusal refusal;
    }

    /** A folder or file; the children of a file are its earlier versions. */
    public static final class Entry {
        public final int id;
        public final boolean isDir;
        public Integer parentId;
        public String name, sha1;
        public byte[] data;
        public Date creationDate = now(), modificationDate = creationDate;
        public boolean inBin, isSharedFolder, isSharedFolderChild, isWritableShare;

        Entry(final int id, final Integer parentId, final String name, final boolean isDir) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.isDir = isDir;
        }

        public String mimeType() {
            return isDir ? null : MIME.getOrDefault(extension(name), "application/octet-stream");
        }

        public boolean isGalleryable() {
            return !isDir && (mimeType().startsWith("image/") || mimeType().startsWith("video/"));
        }

        public long size() {
            return data == null ? 0 : data.length;
        }
    }

    public static final class Recipient {
        public int id;
        public String email, firstName, lastName;
        public boolean accessed, linked;
        public Date lastAccessDate;
    }

    public static final class Share {
        public int id, nbAccess, resendCount;
        /** The key in the share's public link, also used to import it. */
        public String key, name, type, msgTitle;
        public Date creationDate = now();
        public List<Integer> itemIds = new ArrayList<>();
        public List<Recipient> recipients = new ArrayList<>();
        public boolean isEnabled = true, isWritable, isSecured, notify;
    }

    public static final class Contact {
        public String firstName, lastName, email;

        public Contact(final String firstName, final String lastName, final String email) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        for (final String pair : ("jpg=image/jpeg jpeg=image/jpeg png=image/png gif=image/gif bmp=image/bmp "
                + "webp=image/webp heic=image/heic mp4=video/mp4 mov=video/quicktime 3gp=video/3gpp mkv=video/x-matroska "
                + "mp3=audio/mpeg m4a=audio/mp4 ogg=audio/ogg wav=audio/wav pdf=application/pdf txt=text/plain "
                + "html=text/html json=application/json zip=application/zip").split(" ")) {
            MIME.put(pair.split("=")[0], pair.split("=")[1]);
        }
    }

    public final Account account = new Account();
    public final Map<Integer, Entry> entries = new LinkedHashMap<>();
    public final Map<Integer, Share> shares = new LinkedHashMap<>();
    /** Contacts by lower-case mail. */
    public final Map<String, Contact> contacts = new LinkedHashMap<>();
    /** Notes as the app sent them, by server id, with "id" set to that id. */
    public final Map<String, JsonObject> notes = new LinkedHashMap<>();
    /** Camera upload fingerprints (the SHA-1 in Base64, as the app sends it) and push tokens, by X-DeviceId. */
    public final Map<String, Set<String>> fingerprints = new LinkedHashMap<>();
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** The keys of the shares imported. */
    public final List<String> imports = new ArrayList<>();
    public final int rootId;
    private int nextId = 1, nextShareId = 1, nextRecipientId = 1, nextNoteId = 1;

    public Store() {
        rootId = nextId++;
        entries.put(rootId, new Entry(rootId, null, "root", true));
    }

    public static Date now() {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    public static String randomKey(final int bytes) {
        final byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    public static String sha1(final byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (final java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String extension(final String name) {
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- tree

    public synchronized Entry root() {
        return entries.get(rootId);
    }

    /** The entry if neither it nor a folder above it is in the bin, else null. */
    public synchronized Entry live(final int id) {
        for (Entry e = entries.get(id); e != null; e = e.parentId == null ? null : entries.get(e.parentId)) {
            if (e.inBin) return null;
        }
        return entries.get(id);
    }

    /** Like {@link #live}, answering 404 when there is no such item. */
    public synchronized Entry need(final int id) {
        final Entry e = live(id);
        if (e == null) throw new Failure(404, null, "No item " + id);
        return e;
    }

    public synchronized List<Entry> children(final Entry parent) {
        return entries.values().stream().filter(e -> Integer.valueOf(parent.id).equals(e.parentId) && !e.inBin)
                .collect(Collectors.toList());
    }

    public synchronized boolean isVersion(final Entry e) {
        return e.parentId != null && !entries.get(e.parentId).isDir;
    }

    /** Every live file and folder but the root and the versions. */
    public synchronized List<Entry> liveItems() {
        return entries.values().stream().filter(e -> e.id != rootId && !isVersion(e) && live(e.id) != null)
                .collect(Collectors.toList());
    }

    /** From the root down to the entry itself. */
    public synchronized List<Entry> path(final Entry e) {
        final LinkedList<Entry> list = new LinkedList<>();
        for (Entry x = e; x != null; x = x.parentId == null ? null : entries.get(x.parentId)) {
            list.addFirst(x);
        }
        return list;
    }

    private Entry child(final Entry parent, final String name) {
        return children(parent).stream().filter(e -> e.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    /** Refuses a bad name, or one a sibling has (names compare without case). */
    private void checkName(final Entry parent, final String name, final Entry self) {
        if (name == null || name.isBlank() || name.contains("/") || name.trim().matches("\\.\\.?")) {
            throw new Failure(400, null, "Bad name: " + name);
        }
        final Entry other = child(parent, name);
        if (other != null && other != self) throw new Failure(409, NAME_ALREADY_USED, "Name already used: " + name);
    }

    private void touch(final Integer id) {
        Optional.ofNullable(id).map(entries::get).ifPresent(e -> e.modificationDate = now());
    }

    private Entry add(final Entry parent, final String name, final boolean isDir) {
        final Entry e = new Entry(nextId++, parent.id, name.trim(), isDir);
        e.isSharedFolderChild = parent.isSharedFolder || parent.isSharedFolderChild;
        e.isWritableShare = parent.isWritableShare;
        entries.put(e.id, e);
        touch(parent.id);
        return e;
    }

    public synchronized Entry createFolder(final Entry parent, final String name) {
        if (!parent.isDir) throw new Failure(400, null, "Not a folder");
        checkName(parent, name, null);
        return add(parent, name, true);
    }

    /** The folder with this name in the parent, created when missing. */
    public synchronized Entry folder(final Entry parent, final String name) {
        final Entry e = child(parent, name);
        return e != null && e.isDir ? e : createFolder(parent, name);
    }

    /**
     * Stores a file. When the folder has a file of that name, it gets the new content and its
     * former content becomes a version (a child of the file).
     */
    public synchronized Entry putFile(final Entry parent, final String name, final byte[] data) {
        if (!parent.isDir) throw new Failure(400, null, "Not a folder");
        Entry e = name == null ? null : child(parent, name);
        if (e != null && e.isDir) throw new Failure(409, NAME_ALREADY_USED, "A folder has this name: " + name);
        if (account.maxSpace >= 0 && usedSpace() + data.length > account.maxSpace) {
            throw new Failure(409, NOT_ENOUGH_SPACE, "Not enough space");
        }
        if (e == null) {
            checkName(parent, name, null);
            e = add(parent, name, false);
        } else {
            final Entry version = add(e, e.name, false);
            version.data = e.data;
            version.sha1 = e.sha1;
            version.creationDate = e.creationDate;
            version.modificationDate = e.modificationDate;
            touch(parent.id);
        }
        e.data = data;
        e.sha1 = sha1(data);
        e.modificationDate = now();
        return e;
    }

    /** For tests: stores a file at a slash-separated path below the root, making its folders. */
    public synchronized Entry putFile(final String path, final byte[] data) {
        final String[] parts = path.split("/");
        Entry parent = root();
        for (int i = 0; i < parts.length - 1; i++) {
            parent = folder(parent, parts[i]);
        }
        return putFile(parent, parts[parts.length - 1], data);
    }

    public synchronized Entry putFile(final String path, final String text) {
        return putFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized Entry rename(final Entry e, final String name) {
        if (e.id == rootId || isVersion(e)) throw new Failure(400, null, "This item cannot be renamed");
        checkName(entries.get(e.parentId), name, e);
        e.name = name.trim();
        e.modificationDate = now();
        touch(e.parentId);
        return e;
    }

    public synchronized List<Entry> move(final int destinationId, final Collection<Integer> ids) {
        final Entry destination = live(destinationId);
        if (destination == null || !destination.isDir) {
            throw new Failure(400, ITEM_NOT_EXISTS, "No folder " + destinationId);
        }
        final List<Entry> moving = new ArrayList<>();
        for (final int id : ids) {
            final Entry e = live(id);
            if (e == null || e.id == rootId || isVersion(e)) throw new Failure(400, ITEM_NOT_EXISTS, "No item " + id);
            if (path(destination).contains(e)) throw new Failure(400, null, "A folder cannot go into itself");
            checkName(destination, e.name, e);
            moving.add(e);
        }
        for (final Entry e : moving) {
            touch(e.parentId);
            e.parentId = destination.id;
            e.isSharedFolderChild = destination.isSharedFolder || destination.isSharedFolderChild;
            e.isWritableShare = destination.isWritableShare;
        }
        touch(destination.id);
        return moving;
    }

    /** Deletes items, to the bin when the account uses one; versions and bin content go for good. */
    public synchronized List<Integer> delete(final Collection<Integer> ids) {
        final List<Integer> done = new ArrayList<>();
        for (final int id : ids) {
            final Entry e = entries.get(id);
            if (e != null && id != rootId) {
                touch(e.parentId);
                if (account.useBin && !isVersion(e) && live(id) != null) {
                    e.inBin = account.binAlreadyUsed = true;
                } else {
                    remove(e);
                }
                done.add(id);
            }
        }
        return done;
    }

    private void remove(final Entry e) {
        entries.values().stream().filter(c -> Integer.valueOf(e.id).equals(c.parentId)).collect(Collectors.toList())
                .forEach(this::remove);
        entries.remove(e.id);
    }

    public synchronized void emptyBin() {
        new ArrayList<>(entries.values()).stream().filter(e -> e.inBin && entries.containsKey(e.id)).forEach(this::remove);
    }

    public synchronized boolean hasVersions(final Entry e) {
        return !e.isDir && !children(e).isEmpty();
    }

    /** Bytes of every stored file and version, the bin included. */
    public synchronized long usedSpace() {
        return entries.values().stream().mapToLong(Entry::size).sum();
    }

    public synchronized long binSpace() {
        return entries.values().stream().filter(e -> live(e.id) == null).mapToLong(Entry::size).sum();
    }

    /** A file's size, or the total of the files below a folder. */
    public synchronized long treeSize(final Entry e) {
        return e.isDir ? children(e).stream().mapToLong(this::treeSize).sum() : e.size();
    }

    /** Copies a file or folder tree into a folder, as "name (2)" and so on when the name is taken. */
    public synchronized Entry copy(final Entry e, final Entry into) {
        String name = e.name;
        final int dot = e.isDir || e.name.lastIndexOf('.') <= 0 ? e.name.length() : e.name.lastIndexOf('.');
        for (int n = 2; child(into, name) != null; n++) {
            name = e.name.substring(0, dot) + " (" + n + ")" + e.name.substring(dot);
        }
        if (!e.isDir) {
            return putFile(into, name, e.data);
        }
        final Entry folder = createFolder(into, name);
        children(e).forEach(c -> copy(c, folder));
        return folder;
    }

    // ---------------------------------------------------------------- shares, contacts, notes

    public synchronized Share createShare(final String type, final Collection<Integer> itemIds, final boolean albums) {
        if (itemIds == null || itemIds.isEmpty()) throw new Failure(400, null, "No items to share");
        final Share s = new Share();
        for (final int id : itemIds) {
            if (albums && !need(id).isDir || need(id).id == rootId) throw new Failure(400, null, "Cannot share " + id);
            s.itemIds.add(id);
        }
        s.id = nextShareId++;
        s.key = randomKey(12);
        s.type = type;
        s.name = entries.get(s.itemIds.get(0)).name + (s.itemIds.size() == 1 ? "" : " +" + (s.itemIds.size() - 1));
        shares.put(s.id, s);
        return s;
    }

    public synchronized Share share(final int id) {
        final Share s = shares.get(id);
        if (s == null) throw new Failure(404, null, "No share " + id);
        return s;
    }

    /** Adds a recipient unless the share already has this mail, and keeps the contact. */
    public synchronized Recipient addRecipient(final Share s, final String email, final String firstName,
            final String lastName) {
        if (email == null || !email.contains("@")) throw new Failure(400, null, "Bad mail: " + email);
        for (final Recipient r : s.recipients) {
            if (r.email.equalsIgnoreCase(email)) return r;
        }
        final Recipient r = new Recipient();
        r.id = nextRecipientId++;
        r.email = email;
        r.firstName = firstName;
        r.lastName = lastName;
        s.recipients.add(r);
        contacts.putIfAbsent(email.toLowerCase(Locale.ROOT), new Contact(firstName, lastName, email));
        return r;
    }

    /** Stores a contact, replacing the one with the same mail. */
    public synchronized void putContact(final Contact c) {
        if (c.email == null || c.email.isBlank()) throw new Failure(400, null, "A contact needs a mail");
        contacts.put(c.email.toLowerCase(Locale.ROOT), c);
    }

    /** Creates (id null) or replaces a note; the stored note carries its server id as "id". */
    public synchronized JsonObject putNote(final String id, final JsonObject note) {
        if (id != null && !notes.containsKey(id)) throw new Failure(404, null, "No note " + id);
        final String serverId = id != null ? id : String.valueOf(nextNoteId++);
        note.addProperty("id", serverId);
        notes.put(serverId, note);
        return note;
    }

    public synchronized Set<String> deviceFingerprints(final String device) {
        return fingerprints.computeIfAbsent(device, d -> new LinkedHashSet<>());
    }
}
