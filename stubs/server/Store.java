// Stand-in for LeTV's servers: everything the servers hold, in memory.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;

final class Store {

    static final class Account {
        String uid, username, password, nickname, email, mobile, token;
        long quota;
        boolean identified = true;           // identity checked (mobile bound); accounts made by register start without
        boolean spaceOffered;                // made by WeChat sign-in, the offered space not yet taken (receivespace)
        String hidePassword = "";            // password of the hidden space, "" = not activated
        String rootFid;
        final List<String> letvContacts = new ArrayList<>();   // uids
        final List<Backup> contactBackups = new ArrayList<>();
        final List<Backup> calendarBackups = new ArrayList<>();
        final Set<String> backedUpPhotos = new LinkedHashSet<>();
        Set<String> albumDirs;               // folders the album shows, null = every folder
        String longitude = "", latitude = "";   // where the account's app last asked for the discover list
    }

    static final class Node {
        String fid, uid, pid, name, sha1 = "";
        boolean dir;
        long size, ctime, utime;
        String mark = "0";
        int hide;
        String longitude = "", latitude = "";
    }

    static final class Share {
        String code, uid;
        List<String> fids = new ArrayList<>();
        long ctime;
        int views, saves;
        final Set<String> members = new LinkedHashSet<>();   // uids that joined it as a resource group
    }

    /** Files sent from one user to another (p2p share, "收到的文件"). */
    static final class Send {
        String id, from, to;
        List<String> fids = new ArrayList<>();
        long ctime;
        boolean saved, seen;                 // saved / seen by the receiver
        final Set<String> dropped = new HashSet<>();   // fids the receiver took off "收到的文件"
    }

    static final class Backup {
        String fid, dname, uniqid;
        int num;
        long ctime;
    }

    /** An upload in progress: made by the upload-request call, filled by chips. */
    static final class Upload {
        String token, uid, pid, name, fid, fileid;
        long size = -1, chipSize;
        byte[] data;
        final TreeSet<Integer> chips = new TreeSet<>();
        String kind = "file";                 // file, photo, contacts, calendar, app
        String dname = "", uniqid = "";
        int num;
        boolean done;
    }

    /** The newest version of the app the upgrade calls offer; forced: older clients must take it. */
    static final class Release {
        String version, notes, apkSha1;
        int code;
        boolean forced;
    }

    /**
     * Accounts, files, shares and uploads live only in these maps and are lost when the process
     * ends, unlike LeTV's real servers, which keep them.
     */
    final Map<String, Account> accountsByName = new LinkedHashMap<>();
    final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    final Map<String, Account> accountsByToken = new HashMap<>();
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, byte[]> blobs = new HashMap<>();             // content by sha1
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Send> sends = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();        // fid → uids that like it
    final Set<String> reports = new HashSet<>();                   // "uid fid" of reported videos
    Release latest;
    static final long OFFERED_SPACE = 10L << 30;                   // given once to an account made by WeChat sign-in
    private long nextId = 100000;

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** accounts.txt: username password nickname quota(bytes, or with G/M suffix); # comments. */
    void loadAccounts(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            Account a = new Account();
            // Uids here are handed out in file order, starting at 10000001. The real passport does
            // not issue them this way.
            a.uid = String.valueOf(10000001 + n++);
            a.username = f[0];
            a.password = f[1];
            a.nickname = f.length > 2 ? f[2] : f[0];
            a.quota = f.length > 3 ? parseSize(f[3]) : 10L << 30;
            a.email = a.username.contains("@") ? a.username : "";
            a.mobile = a.username.matches("\\d{11}") ? a.username : "";
            addAccount(a);
        }
    }

    /** release.txt: one line "version versionCode normal|forced notes..."; # comments. No file: 3.1.0 (310), normal. */
    void loadRelease(Path file) throws IOException {
        String[] f = {"3.1.0", "310", "normal", "修复已知问题，提升稳定性"};
        if (Files.exists(file))
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] g = line.split("\\s+", 4);
                System.arraycopy(g, 0, f, 0, g.length);
                break;
            }
        Release r = new Release();
        r.version = f[0];
        r.code = Integer.parseInt(f[1]);
        r.forced = "forced".equalsIgnoreCase(f[2]);
        r.notes = f[3];
        byte[] apk = apk(r);
        r.apkSha1 = sha1(apk);
        blobs.put(r.apkSha1, apk);
        latest = r;
    }

    /** The installer of a release: a zip laid out like an APK, the same bytes for the same version. */
    static byte[] apk(Release r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            // In the real release, the installer is a working app. In this stub, classes.dex is
            // random bytes behind a dex header, seeded from the version and code. The same release
            // therefore always gives the same bytes and the same sha1, but the installer cannot
            // run.
            Random random = new Random(r.version.hashCode() * 31L + r.code);
            byte[] dex = new byte[256 * 1024];
            random.nextBytes(dex);
            System.arraycopy("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1), 0, dex, 0, 8);
            Object[][] entries = {
                {"AndroidManifest.xml", ("<manifest package=\"com.letv.cloud.disk\" android:versionCode=\"" + r.code
                        + "\" android:versionName=\"" + r.version + "\"/>\n").getBytes(StandardCharsets.UTF_8)},
                {"classes.dex", dex},
                {"META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\r\nCreated-By: LeTV stand-in " + r.version + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8)},
            };
            for (Object[] e : entries) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry((String) e[0]);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write((byte[]) e[1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    synchronized void addAccount(Account a) {
        Node root = new Node();
        root.fid = newId();
        root.uid = a.uid;
        root.pid = "0";
        root.name = "全部文件";
        root.dir = true;
        root.ctime = root.utime = now();
        nodes.put(root.fid, root);
        a.rootFid = root.fid;
        accountsByName.put(a.username, a);
        accountsByUid.put(a.uid, a);
    }

    static long parseSize(String s) {
        s = s.toUpperCase();
        long mul = 1;
        if (s.endsWith("G")) mul = 1L << 30;
        else if (s.endsWith("M")) mul = 1L << 20;
        else if (s.endsWith("K")) mul = 1L << 10;
        if (mul > 1) s = s.substring(0, s.length() - 1);
        return (long) (Double.parseDouble(s) * mul);
    }

    synchronized String signIn(Account a) {
        if (a.token == null) {
            a.token = UUID.randomUUID().toString().replace("-", "");
            accountsByToken.put(a.token, a);
        }
        return a.token;
    }

    // ---------- files ----------

    /** "0", "" or the root's id all name the root folder. */
    synchronized Node folder(Account a, String pid) {
        if (pid == null || pid.isEmpty() || "0".equals(pid) || "-1".equals(pid)) return nodes.get(a.rootFid);
        Node n = nodes.get(pid);
        return n != null && n.dir && n.uid.equals(a.uid) ? n : null;
    }

    synchronized Node own(Account a, String fid) {
        Node n = nodes.get(fid);
        return n != null && n.uid.equals(a.uid) && !n.fid.equals(a.rootFid) ? n : null;
    }

    synchronized List<Node> children(Node dir) {
        List<Node> l = new ArrayList<>();
        for (Node n : nodes.values()) if (dir.fid.equals(n.pid) && dir.uid.equals(n.uid)) l.add(n);
        return l;
    }

    synchronized List<Node> descendants(Node dir) {
        List<Node> out = new ArrayList<>();
        for (Node c : children(dir)) {
            out.add(c);
            if (c.dir) out.addAll(descendants(c));
        }
        return out;
    }

    synchronized List<Node> allFiles(Account a) {
        List<Node> l = new ArrayList<>();
        for (Node n : nodes.values()) if (n.uid.equals(a.uid) && !n.fid.equals(a.rootFid)) l.add(n);
        return l;
    }

    synchronized long used(Account a) {
        long s = 0;
        for (Node n : nodes.values()) if (n.uid.equals(a.uid) && !n.dir) s += n.size;
        return s;
    }

    /** Folder path from the root down to dir. */
    synchronized List<Node> path(Node dir) {
        LinkedList<Node> l = new LinkedList<>();
        for (Node n = dir; n != null; n = nodes.get(n.pid)) l.addFirst(n);
        return l;
    }

    synchronized boolean isInside(Node n, Node dir) {
        for (Node p = n; p != null; p = nodes.get(p.pid)) if (p.fid.equals(dir.fid)) return true;
        return false;
    }

    /** A name not yet used in the folder: "a.txt" → "a(1).txt". */
    synchronized String freeName(Node dir, String name, Node except) {
        Set<String> used = new HashSet<>();
        for (Node c : children(dir)) if (c != except) used.add(c.name);
        if (!used.contains(name)) return name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) if (!used.contains(base + "(" + i + ")" + ext)) return base + "(" + i + ")" + ext;
    }

    synchronized Node addNode(Account a, Node dir, String name, boolean isDir, String sha1, long size) {
        Node n = new Node();
        n.fid = newId();
        n.uid = a.uid;
        n.pid = dir.fid;
        n.name = freeName(dir, name, null);
        n.dir = isDir;
        n.sha1 = sha1 == null ? "" : sha1;
        n.size = size;
        n.ctime = n.utime = now();
        nodes.put(n.fid, n);
        dir.utime = n.ctime;
        return n;
    }

    synchronized void delete(Node n) {
        if (n.dir) for (Node c : children(n)) delete(c);
        nodes.remove(n.fid);
    }

    /** Copies n (and what is under it) into dir of account a. */
    synchronized Node copy(Node n, Account a, Node dir) {
        Node c = addNode(a, dir, n.name, n.dir, n.sha1, n.size);
        if (n.dir) for (Node k : children(n)) copy(k, a, c);
        return c;
    }

    static String category(Node n) {
        if (n.dir) return "DIR";
        String e = ext(n.name);
        if (e.matches("jpg|jpeg|png|gif|bmp|webp")) return "PIC";
        if (e.matches("mp4|avi|mkv|rmvb|rm|3gp|flv|mov|wmv|mpg|mpeg|m4v|ts")) return "MOV";
        if (e.matches("mp3|wav|wma|aac|flac|ape|m4a|ogg|amr")) return "MUS";
        if (e.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt|wps|rtf")) return "DOC";
        if (e.equals("apk")) return "APK";
        if (e.matches("zip|rar|7z|tar|gz")) return "ZIP";
        return "OTHER";
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
