/*
 * One class-locked handler serves every path and dispatches on the request path. An upload arrives
 * as parts sharing an X-Document-id. An empty part with length 0 is only a status query, parts
 * marked NOT_LAST are appended in documents, and any other part completes the document for store,
 * which reads its s: leaves by regex. Sync applies the phone's album records, then returns the
 * albums that caller is not known to hold. State is serialized to state.tmp and renamed over
 * state.ser after registering, storing and syncing, on stop and at shutdown.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server stand-in, not part of the MIDlet: a small HTTP server on 127.0.0.1 in place of the online
 * album service the app talks to (upload of photos and postcard orders, album sync, account info,
 * version check, the album, help and terms pages), of the sign-in service that registers a caller,
 * and of the billing service that accepts an upgrade (it always answers unpaid). It keeps one
 * account; a caller is known by its network address, as the operator's network would name the
 * handset. With a data folder the state survives a restart (state.ser).
 * Run: java stubs/ServiceStandIn.java PORT [DATADIR]; settings as system properties
 * standin.quota (bytes), standin.freePhotos (photos before an upgrade offer, -1 none),
 * standin.latestVersion and standin.latestUrl (the version check), or the setters below.
 */
public class ServiceStandIn {
    /** The 12 characters without a capital P that lead every status reply. */
    static final String PREFIX = "OnlineAlbum\n";
    /** X-Document-length of every part but the last. */
    static final String NOT_LAST = "10000000";
    static final String[] LANGS = { "en", "de", "fr", "it" };

    /** A stored photo or postcard order: the leaves of its closing XML and the decoded image. */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public byte[] image;
    }

    /** An album of the account. */
    public static class Album implements Serializable {
        private static final long serialVersionUID = 1L;
        public int id;
        public String name, status;
        public final List<Item> photos = new ArrayList<>();
    }

    /** Everything the service keeps. */
    static class State implements Serializable {
        private static final long serialVersionUID = 1L;
        final Map<String, Album> albums = new LinkedHashMap<>();
        final List<Item> orders = new ArrayList<>();
        final Set<String> callers = new LinkedHashSet<>();
        /** Per caller, the names of the albums its phone holds. */
        final Map<String, Set<String>> known = new HashMap<>();
        /** Bytes held per document id until its last part arrives. */
        final Map<String, byte[]> documents = new HashMap<>();
        int nextId = 1;
        boolean paid;
    }

    static HttpServer server;
    static File dataDir;
    static State state = new State();
    static int port;
    static long quota = Long.getLong("standin.quota", 50L * 1024 * 1024);
    static int freePhotos = Integer.getInteger("standin.freePhotos", -1);
    static String latestVersion = System.getProperty("standin.latestVersion");
    static String latestUrl = System.getProperty("standin.latestUrl");
    static boolean hooked;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        String base = "http://127.0.0.1:" + port;
        System.out.println("Serving on " + base + ": upload_url " + base + "/upload, album_sync_url " + base
                + "/sync, info_url " + base + "/info, upgrade_url_check " + base + "/version, connection_url "
                + base + "/register, photoalbum_url " + base + "/album?lang=, help_url " + base
                + "/help?lang=, terms_url " + base + "/terms?lang=, update_url " + base + "/update");
    }

    // ---- public API for the tests ----

    public static synchronized void start(int port, File dataDir) throws IOException {
        ServiceStandIn.port = port;
        ServiceStandIn.dataDir = dataDir;
        state = new State();
        File file = stateFile();
        if (file != null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                state = (State) in.readObject();
            } catch (Exception e) {
                System.err.println("ServiceStandIn: " + file + " unreadable, starting empty: " + e);
            }
        }
        album("Inbox", "Private");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServiceStandIn::handle);
        server.start();
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(ServiceStandIn::save));
        }
    }

    public static void start(int port) throws IOException {
        start(port, null);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        save();
    }

    public static synchronized List<String> albumNames() {
        return new ArrayList<>(state.albums.keySet());
    }

    /** The privacy status of an album, or null if there is no such album. */
    public static synchronized String albumStatus(String name) {
        Album a = state.albums.get(name);
        return a == null ? null : a.status;
    }

    /** The decoded images stored in an album, oldest first (empty for an unknown album). */
    public static synchronized List<byte[]> photos(String album) {
        List<byte[]> list = new ArrayList<>();
        Album a = state.albums.get(album);
        if (a != null) {
            for (Item p : a.photos) {
                list.add(p.image);
            }
        }
        return list;
    }

    /** The fields (caption, message, from, recipient, house, ...) of each postcard order. */
    public static synchronized List<Map<String, String>> postcardOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Item o : state.orders) {
            list.add(new LinkedHashMap<>(o.fields));
        }
        return list;
    }

    public static synchronized byte[] postcardImage(int order) {
        return state.orders.get(order).image;
    }

    public static synchronized Set<String> registeredCallers() {
        return new LinkedHashSet<>(state.callers);
    }

    /** Registers a caller (a network address) as the sign-in service does. */
    public static synchronized void register(String caller) {
        state.callers.add(caller);
    }

    public static synchronized void setQuota(long bytes) {
        quota = bytes;
    }

    /** An unpaid account holding this many photos is offered an upgrade (-1: never). */
    public static synchronized void setFreePhotoLimit(int photos) {
        freePhotos = photos;
    }

    public static synchronized void setLatestVersion(String version, String url) {
        latestVersion = version;
        latestUrl = url;
    }

    public static synchronized boolean isAccountPaid() {
        return state.paid;
    }

    public static synchronized long usedBytes() {
        long used = 0;
        for (Album a : state.albums.values()) {
            for (Item p : a.photos) {
                used += p.image.length;
            }
        }
        return used;
    }

    // ---- the service ----

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String caller = ex.getRemoteAddress().getAddress().getHostAddress();
            String lang = query(ex, "lang");
            if (path.equals("/upload") && ex.getRequestHeaders().containsKey("X-newbay-sub-accept")) {
                // billing always answers unpaid and changes nothing
                reply(ex, "text/plain", PREFIX + "Sub : -1\nPostcard : 0");
            } else if (path.equals("/upload")) {
                upload(ex, caller, body);
            } else if (path.equals("/sync")) {
                sync(ex, caller, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/info")) {
                reply(ex, "text/xml", info(caller));
            } else if (path.equals("/version")) {
                String version = ex.getRequestHeaders().getFirst("X-newbay-ugc-version");
                boolean newer = latestVersion != null && compare(latestVersion, version) > 0;
                reply(ex, "text/plain", PREFIX + (newer ? "Sub : 2\nPostcard : " + latestUrl() : "Sub : 1\nPostcard : "));
            } else if (path.equals("/register")) {
                state.callers.add(caller);
                save();
                reply(ex, "text/plain", PREFIX + "Sub : 1\n");
            } else if (path.equals("/photo")) {
                Album a = state.albums.get(query(ex, "album"));
                byte[] image = a.photos.get(Integer.parseInt(query(ex, "n"))).image;
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, image.length);
                ex.getResponseBody().write(image);
            } else if (path.equals("/album")) {
                reply(ex, "text/html", page(lang, "Your albums", "Ihre Alben", "Vos albums", "I tuoi album", albumHtml()));
            } else if (path.equals("/help")) {
                reply(ex, "text/html", page(lang, "Help", "Hilfe", "Aide", "Aiuto", pick(lang,
                        "Upload photos: mark the photos in the gallery and choose Upload; they go to your default albums or to the albums you choose. Print &amp; Post sends a photo as a printed postcard. View album shows your online albums.",
                        "Fotos hochladen: markieren Sie die Fotos in der Galerie und w\u00e4hlen Sie Hochladen; sie gehen in Ihre Standardalben oder in die gew\u00e4hlten Alben. Print &amp; Post verschickt ein Foto als gedruckte Postkarte. Album ansehen zeigt Ihre Online-Alben.",
                        "Envoyer des photos : marquez les photos dans la galerie et choisissez Envoyer ; elles vont dans vos albums par d\u00e9faut ou dans les albums choisis. Print &amp; Post envoie une photo en carte postale imprim\u00e9e. Voir l'album montre vos albums en ligne.",
                        "Caricare foto: seleziona le foto nella galleria e scegli Carica; vanno negli album predefiniti o in quelli scelti. Print &amp; Post invia una foto come cartolina stampata. Vedi album mostra i tuoi album online.")));
            } else if (path.equals("/terms")) {
                reply(ex, "text/html", page(lang, "Terms of use", "Nutzungsbedingungen", "Conditions d'utilisation", "Condizioni d'uso", pick(lang,
                        "By registering you allow the service to store the photos you upload in your online albums and to print and post the postcards you order. A free account holds a limited amount of photos.",
                        "Mit der Registrierung erlauben Sie dem Dienst, die hochgeladenen Fotos in Ihren Online-Alben zu speichern und die bestellten Postkarten zu drucken und zu versenden. Ein kostenloses Konto fasst eine begrenzte Menge Fotos.",
                        "En vous inscrivant, vous autorisez le service \u00e0 conserver les photos envoy\u00e9es dans vos albums en ligne et \u00e0 imprimer et poster les cartes command\u00e9es. Un compte gratuit contient un nombre limit\u00e9 de photos.",
                        "Con la registrazione consenti al servizio di conservare le foto caricate nei tuoi album online e di stampare e spedire le cartoline ordinate. Un account gratuito contiene un numero limitato di foto.")));
            } else if (path.equals("/update")) {
                reply(ex, "text/html", page(lang, "Update", "Update", "Mise \u00e0 jour", "Aggiornamento",
                        "Version " + esc(String.valueOf(latestVersion))));
            } else {
                reply(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    /** One part of a document: the status query (empty, length 0), the head, a chunk or the last part. */
    static void upload(HttpExchange ex, String caller, byte[] body) throws IOException {
        String id = ex.getRequestHeaders().getFirst("X-Document-id");
        String length = String.valueOf(ex.getRequestHeaders().getFirst("X-Document-length")).trim();
        byte[] held = state.documents.getOrDefault(id, new byte[0]);
        if (body.length == 0 && length.equals("0")) {
            long size = Math.max(0, parseLong(ex.getRequestHeaders().getFirst("X-newbay-upload-filesize")));
            if (!state.callers.contains(caller)) {
                reply(ex, "text/plain", status("-2", held.length, texts(
                        "You are not registered with the service. Please accept the terms of use to register.",
                        "Sie sind beim Dienst nicht registriert. Bitte akzeptieren Sie die Nutzungsbedingungen, um sich zu registrieren.",
                        "Vous n'avez pas encore de compte. Acceptez les conditions d'utilisation pour vous inscrire.",
                        "Non sei registrato al servizio. Accetta le condizioni d'uso per registrarti.")));
            } else if (usedBytes() + size > quota) {
                long used = usedBytes() / 1024, all = quota / 1024;
                reply(ex, "text/plain", status("11", held.length, texts(
                        "Your storage is full: " + used + " KB of " + all + " KB used. Delete photos online to make room.",
                        "Ihr Speicher ist voll: " + used + " KB von " + all + " KB belegt. Entfernen Sie Fotos online, um Platz zu schaffen.",
                        "Votre espace de stockage est plein : " + used + " Ko sur " + all + " Ko. Supprimez des photos en ligne pour faire de la place.",
                        "Spazio di archiviazione esaurito: " + used + " KB su " + all + " KB. Elimina alcune foto online per fare spazio.")));
            } else if (!state.paid && freePhotos >= 0 && photoCount() >= freePhotos) {
                reply(ex, "text/plain", status("10", held.length, texts(
                        "Your free account holds " + photoCount() + " photos, the most a free account can. Upgrade to store more?",
                        "Ihr kostenloses Konto ist mit " + photoCount() + " Fotos voll. Jetzt upgraden, um mehr zu speichern?",
                        "Votre compte gratuit contient " + photoCount() + " photos, le maximum pour un compte gratuit. Passer au compte payant ?",
                        "Il tuo account gratuito contiene " + photoCount() + " foto, il massimo consentito. Passare a un account a pagamento?")));
            } else {
                reply(ex, "text/plain", status("1", held.length, ""));
            }
            return;
        }
        byte[] all = new byte[held.length + body.length];
        System.arraycopy(held, 0, all, 0, held.length);
        System.arraycopy(body, 0, all, held.length, body.length);
        if (length.equals(NOT_LAST)) {
            state.documents.put(id, all);
        } else {
            state.documents.remove(id);
            store(caller, new String(all, StandardCharsets.UTF_8));
            save();
        }
        reply(ex, "text/plain", status("1", all.length, ""));
    }

    /** A complete document: its image goes into each album named, or it becomes a postcard order. */
    static void store(String caller, String document) {
        Item item = new Item();
        List<String> albums = new ArrayList<>();
        Matcher m = Pattern.compile("<s:(\\w+)>(.*?)</s:\\1>", Pattern.DOTALL).matcher(document);
        while (m.find()) {
            if (m.group(1).equals("image")) {
                item.image = Base64.getDecoder().decode(m.group(2).replaceAll("\\s", ""));
            } else if (m.group(1).equals("album")) {
                albums.add(unesc(m.group(2).trim()));
            } else {
                item.fields.put(m.group(1), unesc(m.group(2).trim()));
            }
        }
        if ("postcard".equals(item.fields.get("product"))) {
            state.orders.add(item);
            return;
        }
        if (albums.isEmpty()) {
            albums.add("Inbox");
        }
        for (String named : albums) {
            int at = named.lastIndexOf("@!@");
            String name = at < 0 ? named : named.substring(0, at);
            album(name, at < 0 ? "Private" : named.substring(at + 3)).photos.add(item);
            known(caller).add(name);
        }
    }

    /**
     * Album sync: the phone's change-log records (action 2 album created on the phone, 8 the phone
     * acknowledging an album it was sent) are applied, then the albums the phone lacks go back as
     * action 2 with their image counts, and the timestamp of this sync.
     */
    static void sync(HttpExchange ex, String caller, String body) throws IOException {
        String timestamp = ex.getRequestHeaders().getFirst("x-client-timestamp");
        if (parseLong(timestamp) <= 0) {
            known(caller).clear(); // a phone that never synced holds none of the albums but its own Inbox
            known(caller).add("Inbox");
        }
        for (Map<String, String> record : records(body)) {
            String name = record.get("name");
            if (name == null && record.get("tempid") != null) {
                for (Album a : state.albums.values()) {
                    if (String.valueOf(a.id).equals(record.get("tempid"))) {
                        name = a.name;
                    }
                }
            }
            if (name == null) {
                continue;
            }
            if ("2".equals(record.get("action"))) {
                album(name, record.getOrDefault("status", "Private"));
            }
            if ("2".equals(record.get("action")) || "8".equals(record.get("action"))) {
                known(caller).add(name);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><blog>");
        for (Album a : state.albums.values()) {
            if (!known(caller).contains(a.name)) {
                xml.append("<album><action>2</action><id>").append(a.id).append("</id><tempid>").append(a.id)
                        .append("</tempid><name>").append(esc(a.name)).append("</name><status>").append(esc(a.status))
                        .append("</status><imgcount>").append(a.photos.size()).append("</imgcount></album>");
            }
        }
        xml.append("<album_timestamp>").append(System.currentTimeMillis()).append("</album_timestamp></blog>");
        save();
        reply(ex, "text/xml", xml.toString());
    }

    /** The leaves of each change-log record; a record is an album element, its action inside or just before it. */
    static List<Map<String, String>> records(String body) {
        List<Map<String, String>> list = new ArrayList<>();
        Pattern leaf = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
        Matcher m = Pattern.compile(body.contains("<album>") ? "<action>(\\d+)</action>|<album>(.*?)</album>"
                : "<action>(\\d+)</action>()", Pattern.DOTALL).matcher(body);
        String action = null;
        Map<String, String> record = null;
        while (m.find()) {
            action = m.group(1) != null ? m.group(1) : action;
            if (m.group(2) == null) {
                continue;
            }
            record = new HashMap<>();
            record.put("action", action);
            String fields = m.group(2).isEmpty() ? body.substring(m.end()).split("<action>")[0] : m.group(2);
            for (Matcher l = leaf.matcher(fields); l.find();) {
                if (!l.group(2).isEmpty()) {
                    record.put(l.group(1), unesc(l.group(2)));
                }
            }
            list.add(record);
        }
        return list;
    }

    /** The account's state in the four languages. */
    static String info(String caller) {
        long used = usedBytes() / 1024, all = quota / 1024;
        int photos = photoCount(), albums = state.albums.size();
        boolean member = state.callers.contains(caller);
        return texts(
                (member ? "" : "Not registered. ") + "Account: " + (state.paid ? "paid" : "free (unpaid)") + ". Photos: " + photos
                        + " in " + albums + " albums. Storage: " + used + " KB of " + all + " KB.",
                (member ? "" : "Nicht registriert. ") + "Konto: " + (state.paid ? "bezahlt" : "kostenlos (nicht bezahlt)") + ". Fotos: "
                        + photos + " in " + albums + " Alben. Speicher: " + used + " KB von " + all + " KB.",
                (member ? "" : "Pas de compte. ") + "Compte : " + (state.paid ? "payant" : "gratuit (aucun paiement)") + ". Photos : "
                        + photos + " dans " + albums + " albums. Espace : " + used + " Ko sur " + all + " Ko.",
                (member ? "" : "Non registrato. ") + "Account: " + (state.paid ? "a pagamento" : "gratuito (non pagato)") + ". Foto: "
                        + photos + " in " + albums + " album. Spazio: " + used + " KB su " + all + " KB.");
    }

    static String albumHtml() {
        StringBuilder html = new StringBuilder();
        for (Album a : state.albums.values()) {
            html.append("<h2>").append(esc(a.name)).append(" (").append(esc(a.status)).append(", ")
                    .append(a.photos.size()).append(")</h2>\n<p>");
            for (int i = 0; i < a.photos.size(); i++) {
                html.append("<img width=\"160\" alt=\"").append(esc(a.photos.get(i).fields.getOrDefault("title", "")))
                        .append("\" src=\"/photo?album=").append(URLEncoder.encode(a.name, StandardCharsets.UTF_8))
                        .append("&amp;n=").append(i).append("\"> ");
            }
            html.append("</p>\n");
        }
        return html.toString();
    }

    // ---- helpers ----

    static Album album(String name, String status) {
        Album a = state.albums.get(name);
        if (a == null) {
            a = new Album();
            a.id = state.nextId++;
            a.name = name;
            a.status = status;
            state.albums.put(name, a);
        }
        return a;
    }

    static Set<String> known(String caller) {
        return state.known.computeIfAbsent(caller, c -> new HashSet<>());
    }

    static int photoCount() {
        int n = 0;
        for (Album a : state.albums.values()) {
            n += a.photos.size();
        }
        return n;
    }

    static String latestUrl() {
        return latestUrl != null ? latestUrl : "http://127.0.0.1:" + port + "/update";
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing version is the oldest. */
    static int compare(String a, String b) {
        if (b == null) {
            return 1;
        }
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0, q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The status reply the app parses: 12 characters, "Sub : N", one separator, "Postcard : bytes held". */
    static String status(String sub, int held, String texts) {
        return PREFIX + "Sub : " + sub + "\nPostcard : " + held + texts;
    }

    static String texts(String en, String de, String fr, String it) {
        return "<en>" + en + "</en><de>" + de + "</de><fr>" + fr + "</fr><it>" + it + "</it>";
    }

    static String pick(String lang, String... byLanguage) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(lang)) {
                return byLanguage[i];
            }
        }
        return byLanguage[0];
    }

    static String page(String lang, String en, String de, String fr, String it, String content) {
        String title = pick(lang, en, de, fr, it);
        return "<!DOCTYPE html>\n<html lang=\"" + pick(lang, LANGS) + "\"><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1>\n" + content + "\n</body></html>\n";
    }

    static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8).trim();
            }
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static void reply(HttpExchange ex, String type, String text) throws IOException {
        reply(ex, 200, type, text);
    }

    /** Every reply carries Content-Length. */
    static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static File stateFile() {
        return dataDir == null ? null : new File(dataDir, "state.ser");
    }

    static synchronized void save() {
        File file = stateFile();
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        File tmp = new File(dataDir, "state.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(state);
        } catch (IOException e) {
            System.err.println("ServiceStandIn: cannot save " + file + ": " + e);
            return;
        }
        tmp.renameTo(file);
    }
}
