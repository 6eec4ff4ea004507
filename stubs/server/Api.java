// Stand-in for LeTV's servers: every request the app makes, answered from what it sent and what the Store holds.
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

final class Api {
    static final String DISK = "https://disk-service.example";
    static final String IMG = "http://img.example";
    static final String PASSPORT = "https://sso.passport.example";
    static final int TOKEN_INVALID = 200006, NO_PARAM = 200001, NO_PERMISSION = 100007, NO_GROUP = 100006;
    /** The number users text "resetpwd" to for a new password (PasswordBackMainActivity). */
    static final String RESET_PWD_SMS = "106900095588";

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    // ---------- answers ----------

    static Main.Res ok(Object data) {
        return Main.Res.json(Json.obj("errorCode", 0, "message", "成功", "status", 1, "data", data));
    }

    static Main.Res okMsg(String msg) {
        return Main.Res.json(Json.obj("errorCode", 0, "message", msg, "status", 1, "data", null));
    }

    /** The contacts and backup-record calls read errorCode as the text "000000". */
    static Main.Res ok6(Object data) {
        return Main.Res.json(Json.obj("errorCode", "000000", "message", "成功", "data", data));
    }

    static Main.Res err(int code, String msg) {
        return Main.Res.json(Json.obj("errorCode", code, "message", msg, "status", 0, "data", null));
    }

    /** The signed-in account: the token comes as sso_tk (or token/tk) with every request. */
    private Store.Account who(Main.Req r) {
        for (String k : new String[] {"sso_tk", "token", "tk", "tv_token", "ssotk"}) {
            Store.Account a = st.accountsByToken.get(r.p(k));
            if (a != null) return a;
        }
        return null;
    }

    Main.Res handle(Main.Req r) throws Exception {
        String p = r.path;
        // passport
        if (p.equals("/disk/sso/clientLogin")) return clientLogin(r);
        if (p.equals("/disk/sso/register")) return register(r);
        if (p.equals("/user/identify")) return identify(r);
        if (p.equals("/user/identifysuccess")) return page("身份验证", "<p>身份验证成功</p>");
        if (p.equals("/disk/version/check")) return versionCheck(r);
        if (p.startsWith("/oauth/appsso")) return oauthSso(r, p.endsWith("qq") ? "qq" : p.endsWith("weixin") ? "weixin" : "sina");
        if (p.equals("/oauth/appqq") || p.equals("/oauth/appsina")) return oauthPage(r, p.endsWith("qq") ? "qq" : "sina");
        if (p.equals("/oauth/callbackdata")) return oauthCallback(r);
        if (p.equals("/disk/sso/sendEmail")) return sendEmail(r);
        if (p.endsWith("/Blacklimit/getblackuser")) return blackUser(r);
        if (p.equals("/upgrade")) return upgrade(r);
        if (p.startsWith("/avatar/") || p.startsWith("/splash/") || p.startsWith("/poster/")) return image(p);
        if (p.startsWith("/dl/")) return content(r);
        if (p.startsWith("/s/")) return sharePage(r);
        if (p.equals("/play.php")) return text("<html><body>" + esc(r.p("vid")) + "</body></html>", "text/html");
        if (p.equals("/api/upload")) return uploadQuery(r);
        if (p.equals("/api/upload/chip")) return uploadChip(r);
        if (p.equals("/api/app/init")) return ok(Json.obj("sourceurl", IMG + "/splash/guide.png"));
        if (p.startsWith("/api/stat/")) return ok(Json.obj());   // statistics: taken and dropped
        if (p.equals("/api/user/smsnumber"))
            return Main.Res.json(Json.obj("errorCode", 0, "message", "成功", "bean", Json.obj("resetpwd", RESET_PWD_SMS)));
        if (p.equals("/api/movie/detail")) synchronized (st) {   // asked without a token: likes and membership need one
            return movieDetail(r, who(r));
        }

        if (!p.startsWith("/api/")) return notFound();
        Store.Account a = who(r);
        if (a == null) return err(TOKEN_INVALID, "token无效");
        synchronized (st) {
            switch (p) {
                case "/api/user/info": return userInfo(a);
                case "/api/user/space": return space(r, a);
                case "/api/user/receivespace": return receiveSpace(a);
                case "/api/hide/verify": return ok(Json.obj("status", a.quota >= 1L << 40 ? 1 : 0));
                case "/api/hide/activate": a.quota = Math.max(a.quota, 1L << 40); return ok(Json.obj("status", 1, "total", fmt(a.quota)));
                case "/api/file/list": return list(r, a, false);
                case "/api/file/dirlist": return dirList(r, a);
                case "/api/file/search": return search(r, a);
                case "/api/file/add": return add(r, a);
                case "/api/file/rename": return rename(r, a);
                case "/api/file/delete": case "/api/file/deletemulti": return delete(r, a);
                case "/api/file/move": case "/api/file/movemulti": return move(r, a);
                case "/api/file/favmark": case "/api/file/favmarkmulti": return flag(r, a, "is_mark");
                case "/api/file/hide": case "/api/file/hidemulti": return flag(r, a, "is_hide");
                case "/api/file/uploadmulti": return uploadRequest(r, a);
                case "/api/file/source": return source(r, a);
                case "/api/file/downfolder": return downFolder(r, a);
                case "/api/file/playurl": return playUrl(r, a);
                case "/api/album/list": return photoDays(r, a);
                case "/api/album/photos": return dayPhotos(r, a);
                case "/api/album/manager": return albumDirs(r, a);
                case "/api/album/managerselect": return albumSelect(r, a);
                case "/api/album/like": return like(r, a);
                case "/api/share/add": return shareAdd(r, a);
                case "/api/share/list": return shareList(a);
                case "/api/share/del": case "/api/share/delmulti": return shareDel(r, a);
                case "/api/share/index": return shareIndex(r);
                case "/api/share/save": return shareSave(r, a);
                case "/api/share/group": return groupLink(r);
                case "/api/shareinfo/create": return sendCreate(r, a);
                case "/api/shareinfo/onelist": return sendChat(r, a);
                case "/api/shareinfo/rerecordlist": return sendRecords(r, a);
                case "/api/shareinfo/checkrecord": return sendCheck(r, a);
                case "/api/shareinfo/saverecord": return sendSave(r, a);
                case "/api/backup/init": return backupPhoto(r, a);
                case "/api/backup/photonum": return ok(String.valueOf(a.backedUpPhotos.size()));   // BackupPhotoUtils reads data as the count
                case "/api/backup/contactslast": return lastBackup(a.contactBackups, "link_num");
                case "/api/backup/calendarlast": return lastBackup(a.calendarBackups, "schedule_num");
                case "/api/backup/contacts": return backupUpload(r, a, "contacts");
                case "/api/backup/calendar": return backupUpload(r, a, "calendar");
                case "/api/contacts/list": return contacts(r, a);
                case "/api/contacts/search": return searchContacts(r, a);
                case "/api/contacts/add": return addContact(r, a);
                case "/api/contacts/del": return delContact(r, a);
                case "/api/receive/list": return receiveList(r, a);
                case "/api/receive/del": return receiveDel(r, a);
                case "/api/discover/list": return discover(r, a);
                case "/api/discover/save": return discoverSave(r, a);
                case "/api/discover/hotres": return groups(r, a);
                case "/api/discover/focus": return focus(a);
                case "/api/discover/groupdetail": return groupDetail(r, a);
                case "/api/discover/addgroup": return joinGroup(r, a);
                case "/api/movie/save": return movieSave(r, a);
                case "/api/movie/report": st.reports.add(a.uid + " " + r.p("file_id")); return okMsg("ok");
                default: return err(NO_PARAM, "未知接口 " + p);
            }
        }
    }

    // ---------- passport ----------

    private Main.Res clientLogin(Main.Req r) {
        String name = r.p("loginname"), pwd = r.p("password");
        if (name.isEmpty() || pwd.isEmpty()) return err(NO_PARAM, "请输入用户名和密码");
        Store.Account a = st.accountsByName.get(name);
        if (a == null || !a.password.equals(pwd)) return err(300001, "用户名或密码错误");
        String tk = st.signIn(a);
        Map<String, Object> res = Json.obj("errorCode", 0, "message", "登录成功", "status", 1,
                "tv_token", tk, "sso_tk", tk, "bean", bean(a));
        return Main.Res.json(res);
    }

    /** A new LeTV account: a mobile number or an e-mail and a password of 6 to 16; signed in at once, its identity
     *  not yet checked. Answers like clientLogin. */
    private Main.Res register(Main.Req r) {
        String name = r.p("loginname").trim(), pwd = r.p("password");
        if (name.isEmpty() || pwd.isEmpty()) return err(NO_PARAM, "请输入用户名和密码");
        boolean mobile = name.matches("1\\d{10}"), email = name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (!mobile && !email) return err(300004, "请输入正确的手机号或邮箱");
        if (pwd.length() < 6 || pwd.length() > 16 || pwd.contains(" ")) return err(300005, "密码为6-16位，不能含空格");
        Store.Account a;
        synchronized (st) {
            if (registered(name) != null) return err(300006, mobile ? "该手机号已注册" : "该邮箱已注册");
            a = new Store.Account();
            a.uid = String.valueOf(10000001 + st.accountsByUid.size());
            a.username = name;
            a.password = pwd;
            a.nickname = mobile ? name.substring(0, 3) + "****" + name.substring(7) : name.substring(0, name.indexOf('@'));
            a.quota = 10L << 30;
            a.mobile = mobile ? name : "";
            a.email = email ? name : "";
            a.identified = false;
            st.addAccount(a);
        }
        String tk = st.signIn(a);
        return Main.Res.json(Json.obj("errorCode", 0, "message", "注册成功", "status", 1,
                "tv_token", tk, "sso_tk", tk, "bean", bean(a)));
    }

    /** The account whose name, mobile number or e-mail is id, or null. */
    private Store.Account registered(String id) {
        for (Store.Account a : st.accountsByName.values())
            if (a.username.equalsIgnoreCase(id) || id.equals(a.mobile) || id.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    /** Identity check (binding a mobile number), opened in the app's WebView with tk: GET shows the form, POST binds
     *  the number and sends the page on to identifysuccess, where the app ends the check. */
    private Main.Res identify(Main.Req r) {
        synchronized (st) {
            Store.Account a = who(r);
            if (a == null) return page("身份验证", "<p>登录已失效，请重新登录</p>");
            if (!"POST".equals(r.method)) return a.identified ? identified() : identifyForm(r, a, "");
            String mobile = r.p("mobile").trim();
            if (!mobile.matches("1\\d{10}")) return identifyForm(r, a, "请输入正确的手机号");
            Store.Account other = registered(mobile);
            if (other != null && other != a) return identifyForm(r, a, "该手机号已绑定其他帐号");
            a.mobile = mobile;
            a.identified = true;
            return identified();
        }
    }

    private Main.Res identifyForm(Main.Req r, Store.Account a, String error) {
        return page("身份验证", "<p>" + esc(a.nickname) + "，请绑定手机号完成身份验证</p>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/user/identify\">"
                + "<input type=\"hidden\" name=\"plat\" value=\"" + esc(r.p("plat")) + "\">"
                + "<input type=\"hidden\" name=\"tk\" value=\"" + esc(a.token) + "\">"
                + "<input type=\"tel\" name=\"mobile\" maxlength=\"11\" placeholder=\"手机号\" value=\""
                + esc(r.p("mobile").isEmpty() ? a.mobile : r.p("mobile")) + "\">"
                + "<button type=\"submit\">验证</button></form>");
    }

    private static Main.Res identified() {
        Main.Res res = new Main.Res();
        res.status = 302;
        res.headers.put("Location", PASSPORT + "/user/identifysuccess");
        return res;
    }

    private static Main.Res page(String title, String body) {
        return text("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>", "text/html; charset=utf-8");
    }

    private Map<String, Object> bean(Store.Account a) {
        return Json.obj("uid", a.uid, "username", a.username, "nickname", a.nickname, "email", a.email,
                "mobile", a.mobile, "picture", IMG + "/avatar/" + a.uid + ".png", "status", 1, "isIdentify", a.identified ? "1" : "0",
                "lastModifyPwdTime", "");
    }

    /** QQ / Weibo / WeChat sign-in: the third-party token (WeChat: the code of its answer) names an account of its
     *  own, made at first use. */
    private Main.Res oauthSso(Main.Req r, String from) {
        String token = "weixin".equals(from) ? r.p("code") : r.p("access_token");
        String oauthUid = "qq".equals(from) ? r.p("openid") : "weixin".equals(from) ? r.p("code") : r.p("uid");
        if (token.isEmpty() || oauthUid.isEmpty()) return err(NO_PARAM, "授权失败");
        return Main.Res.json(connectLogin(from, oauthUid));
    }

    private Map<String, Object> connectLogin(String from, String oauthUid) {
        String username = from + "_" + oauthUid;
        Store.Account a;
        synchronized (st) {
            a = st.accountsByName.get(username);
            if (a == null) {
                a = new Store.Account();
                a.uid = String.valueOf(10000001 + st.accountsByUid.size());
                a.username = username;
                a.password = UUID.randomUUID().toString();
                a.nickname = ("qq".equals(from) ? "QQ用户" : "weixin".equals(from) ? "微信用户" : "微博用户") + oauthUid;
                a.quota = 10L << 30;
                a.email = a.mobile = "";
                a.spaceOffered = "weixin".equals(from);
                st.addAccount(a);
            }
        }
        String tk = st.signIn(a);
        Map<String, Object> bean = bean(a);
        bean.put("user_connect", Json.obj("connectid", a.uid, "uid", a.uid, "oauth_uid", oauthUid,
                "nickname", a.nickname, "appid", from, "config", "", "from", from, "addtime", Store.now(),
                "avatar", IMG + "/avatar/" + a.uid + ".png"));
        return Json.obj("errorCode", 0, "message", "登录成功", "status", 1, "sso_tk", tk, "tv_token", tk, "bean", bean);
    }

    /** The web sign-in page for QQ / Weibo opened in the app's WebView. */
    private Main.Res oauthPage(Main.Req r, String from) {
        return text("<html><head><meta charset=\"utf-8\"></head><body><form action=\"/oauth/callbackdata\">"
                + "<input type=\"hidden\" name=\"from\" value=\"" + from + "\">"
                + "<input name=\"oauth_uid\" placeholder=\"账号\"><button type=\"submit\">授权并登录</button>"
                + "</form></body></html>", "text/html; charset=utf-8");
    }

    private Main.Res oauthCallback(Main.Req r) {
        if (r.p("oauth_uid").isEmpty()) return err(NO_PARAM, "授权失败");
        return Main.Res.json(connectLogin(r.p("from").isEmpty() ? "qq" : r.p("from"), r.p("oauth_uid")));
    }

    private Main.Res sendEmail(Main.Req r) {
        String email = r.p("email");
        for (Store.Account a : st.accountsByName.values())
            if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) return ok(Json.obj("email", email));
        return err(300002, "该邮箱未注册");
    }

    /** errorCode 0 means the user is on the black list; no account of the data file is. */
    private Main.Res blackUser(Main.Req r) {
        Store.Account a = st.accountsByUid.get(r.p("uid"));
        return err(a == null ? NO_PARAM : 1, a == null ? "用户不存在" : "不在黑名单中");
    }

    /** Upgrade check of the upgrade library: uptype 2 a normal upgrade, 1 a forced one (as the release is marked). */
    private Main.Res upgrade(Main.Req r) {
        Store.Release rel = st.latest;
        boolean newer = compareVersion(rel.version, r.p("appversion")) > 0;
        Map<String, Object> data = Json.obj("version", rel.version, "upgrade", newer ? 1 : 0,
                "uptype", newer ? (rel.forced ? 1 : 2) : 0,
                "title", "乐视云盘 " + rel.version, "desc", newer ? rel.notes : "已是最新版本",
                "upurl", newer ? apkUrl(rel) : "", "filename", "LeDisk.apk",
                "silentdl", 0, "silentinstall", 0, "relatedinfo", "", "relatedcheck", 0);
        return Main.Res.json(Json.obj("code", "A000000", "timestamp", System.currentTimeMillis() / 1000, "data", data));
    }

    /** Settings "check version": newer by versioncode (by version name when no code is sent). */
    private Main.Res versionCheck(Main.Req r) {
        if (!"android".equals(r.p("platform"))) return Main.Res.json(Json.obj("errorCode", NO_PARAM, "res", "不支持的平台"));
        Store.Release rel = st.latest;
        int code = parseInt(r.p("versioncode"), -1);
        boolean newer = code >= 0 ? rel.code > code : compareVersion(rel.version, r.p("version")) > 0;
        Map<String, Object> data = Json.obj("update_flag", newer ? 1 : 0, "force_update", newer && rel.forced ? 1 : 0,
                "version", rel.version, "apk_url", newer ? apkUrl(rel) : "",
                "update_msg", newer ? "乐视云盘 " + rel.version + "：" + rel.notes : "");
        return Main.Res.json(Json.obj("errorCode", 0, "res", newer ? "发现新版本" : "已是最新版本", "data", data));
    }

    /** The installer of a release, served like any content: whole or by range. */
    static String apkUrl(Store.Release rel) {
        return DISK + "/dl/" + rel.apkSha1 + "/LeDisk-" + rel.version + ".apk";
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    private static int num(String s) {
        s = s.replaceAll("\\D.*", "");
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    // ---------- user ----------

    private Main.Res userInfo(Store.Account a) {
        return Main.Res.json(Json.obj("errorCode", 0, "message", "成功", "status", 1, "bean", bean(a), "data", bean(a)));
    }

    /** type=0: used/total as text ("1.2GB"); without type: [{used, total}] in bytes. */
    private Main.Res space(Main.Req r, Store.Account a) {
        long used = st.used(a);
        if (r.params.containsKey("type"))
            return ok(Json.obj("used", fmt(used), "total", fmt(a.quota), "usedbyte", used, "totalbyte", a.quota));
        return ok(List.of(Json.obj("used", used, "total", a.quota)));
    }

    /** The space offered to an account made by WeChat sign-in, taken once: succ 1 when it is added now. */
    private Main.Res receiveSpace(Store.Account a) {
        boolean succ = a.spaceOffered;
        if (succ) a.quota += Store.OFFERED_SPACE;
        a.spaceOffered = false;
        return Main.Res.json(Json.obj("errorCode", 0, "message", "成功", "status", 1, "succ", succ ? "1" : "0",
                "data", Json.obj("total", fmt(a.quota))));
    }

    static String fmt(long b) {
        if (b >= 1L << 40) return trim(b / (double) (1L << 40)) + "TB";
        if (b >= 1L << 30) return trim(b / (double) (1L << 30)) + "GB";
        if (b >= 1L << 20) return trim(b / (double) (1L << 20)) + "MB";
        if (b >= 1L << 10) return trim(b / 1024.0) + "KB";
        return b + "B";
    }

    private static String trim(double d) {
        String s = String.format(Locale.ROOT, "%.2f", d);
        return s.replaceAll("\\.?0+$", "");
    }

    // ---------- files ----------

    private Map<String, Object> json(Store.Node n) {
        String cat = Store.category(n);
        Map<String, Object> m = Json.obj("fid", n.fid, "pid", n.pid, "uid", n.uid, "fname", n.name, "category", cat,
                "extname", n.dir ? "" : Store.ext(n.name), "fsize", n.size, "ctime", n.ctime, "utime", n.utime,
                "is_mark", n.mark, "is_hide", n.hide, "fstatus", 1, "download", 1, "fsha1", n.sha1,
                "longitude", n.longitude, "latitude", n.latitude);
        if (n.dir) m.put("itemnum", st.children(n).size());
        else m.put("sourceurl", url(n));
        if ("PIC".equals(cat) || "MOV".equals(cat)) {
            m.put("preview", Json.obj("compress", Json.obj("dsturl", url(n)), "200", Json.obj("dsturl", url(n) + "?w=200")));
            if ("MOV".equals(cat)) m.put("playStatus", "1");
        }
        return m;
    }

    /** The content address of a file: whoever holds it may fetch it, as with the real CDN links. */
    static String url(Store.Node n) {
        return DISK + "/dl/" + n.sha1 + "/" + enc(n.name);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Values the app sends through Uri.encode arrive encoded once more. */
    static String dec(String s) {
        return s.contains("%") ? Main.decode(s.replace("+", "%2B")) : s;
    }

    private boolean visible(Store.Node n, String isHide) {
        if ("-1".equals(isHide)) return n.hide == 1;
        if ("1".equals(isHide)) return true;
        return n.hide == 0;
    }

    private List<Store.Node> sorted(List<Store.Node> l, Main.Req r) {
        String by = r.p("by").isEmpty() ? "fname" : r.p("by");
        boolean desc = "desc".equalsIgnoreCase(r.p("order"));
        Comparator<Store.Node> c;
        switch (by) {
            case "utime": c = Comparator.comparingLong(n -> n.utime); break;
            case "ctime": c = Comparator.comparingLong(n -> n.ctime); break;
            case "fsize": c = Comparator.comparingLong(n -> n.size); break;
            default: c = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        }
        if (desc) c = c.reversed();
        c = Comparator.<Store.Node, Boolean>comparing(n -> !n.dir).thenComparing(c);
        l.sort(c);
        return l;
    }

    private Map<String, Object> page(List<Store.Node> l, Main.Req r) {
        int page = Math.max(1, parseInt(r.p("page"), 1));
        int limit = Math.max(1, parseInt(r.p("limit"), 20));
        List<Object> out = new ArrayList<>();
        long from = (long) (page - 1) * limit;
        for (int i = (int) Math.min(from, l.size()); i < l.size() && i < from + limit; i++) out.add(json(l.get(i)));
        return Json.obj("total", l.size(), "page", page, "limit", limit, "list", out);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private Main.Res list(Main.Req r, Store.Account a, boolean dirsOnly) {
        String cat = r.p("category");
        boolean fav = "1".equals(r.p("is_mark"));
        Store.Node dir = st.folder(a, r.p("pid"));
        if (dir == null) return err(300201, "文件夹不存在");
        // a category (other than folders) or favourites list the whole disk, not one folder
        boolean whole = fav || (!cat.isEmpty() && !"DIR".equals(cat) && !"ALL".equals(cat));
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : whole ? st.allFiles(a) : st.children(dir)) {
            if (!visible(n, r.p("is_hide"))) continue;
            if ((dirsOnly || "DIR".equals(cat)) && !n.dir) continue;
            if (whole && !cat.isEmpty() && !"FAV".equals(cat) && !cat.equals(Store.category(n))) continue;
            if (fav && !"1".equals(n.mark)) continue;
            l.add(n);
        }
        Map<String, Object> data = page(sorted(l, r), r);
        List<Object> path = new ArrayList<>();
        for (Store.Node n : st.path(dir)) path.add(Json.obj("fid", n.fid, "fname", n.name));
        data.put("path", path);
        data.put("pid", dir.fid);
        return ok(data);
    }

    private Main.Res search(Main.Req r, Store.Account a) {
        String kw = dec(r.p("kw")).toLowerCase(Locale.ROOT);
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : st.allFiles(a))
            if (visible(n, r.p("is_hide")) && n.name.toLowerCase(Locale.ROOT).contains(kw)) l.add(n);
        return ok(page(sorted(l, r), r));
    }

    private Main.Res add(Main.Req r, Store.Account a) {
        String name = dec(r.p("fname")).trim();
        if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) return err(300202, "文件夹名称不合法");
        Store.Node dir = st.folder(a, r.p("pid"));
        if (dir == null) return err(300201, "文件夹不存在");
        for (Store.Node c : st.children(dir))
            if (c.dir && c.name.equals(name)) return err(300203, "文件夹已存在");
        return ok(json(st.addNode(a, dir, name, true, "", 0)));
    }

    private Main.Res rename(Main.Req r, Store.Account a) {
        Store.Node n = st.own(a, r.p("fid"));
        String name = dec(r.p("fname")).trim();
        if (n == null) return err(300204, "文件不存在");
        if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) return err(300202, "名称不合法");
        for (Store.Node c : st.children(st.nodes.get(n.pid)))
            if (c != n && c.name.equals(name)) return err(300203, "同名文件已存在");
        n.name = name;
        n.utime = Store.now();
        return ok(json(n));
    }

    private List<Store.Node> owned(Main.Req r, Store.Account a, String key) {
        List<Store.Node> l = new ArrayList<>();
        for (String id : r.p(key).split(",")) {
            Store.Node n = st.own(a, id.trim());
            if (n != null) l.add(n);
        }
        return l;
    }

    private Main.Res delete(Main.Req r, Store.Account a) {
        List<Store.Node> l = owned(r, a, "fid");
        if (l.isEmpty()) return err(300204, "文件不存在");
        for (Store.Node n : l) st.delete(n);
        return ok(Json.obj("num", l.size()));
    }

    private Main.Res move(Main.Req r, Store.Account a) {
        List<Store.Node> l = owned(r, a, "fid");
        Store.Node dir = st.folder(a, r.p("pid"));
        if (l.isEmpty()) return err(300204, "文件不存在");
        if (dir == null) return err(300201, "目标文件夹不存在");
        for (Store.Node n : l) if (n.dir && st.isInside(dir, n)) return err(300205, "不能移动到自身或子文件夹中");
        for (Store.Node n : l) {
            if (n.pid.equals(dir.fid)) continue;
            n.name = st.freeName(dir, n.name, n);
            n.pid = dir.fid;
            n.utime = Store.now();
        }
        return ok(Json.obj("num", l.size()));
    }

    private Main.Res flag(Main.Req r, Store.Account a, String key) {
        List<Store.Node> l = owned(r, a, "fid");
        if (l.isEmpty()) return err(300204, "文件不存在");
        String v = "1".equals(r.p(key)) ? "1" : "0";
        for (Store.Node n : l) {
            if (key.equals("is_mark")) n.mark = v;
            else n.hide = Integer.parseInt(v);
        }
        return ok(Json.obj("num", l.size()));
    }

    private Main.Res source(Main.Req r, Store.Account a) {
        Store.Node n = st.own(a, r.p("fid"));
        if (n == null || n.dir) return err(300204, "文件不存在");
        return ok(Json.obj("fid", n.fid, "fname", n.name, "fsha1", n.sha1, "fsize", n.size, "sourceurl", url(n)));
    }

    private Main.Res downFolder(Main.Req r, Store.Account a) {
        Store.Node dir = st.own(a, r.p("fid"));
        if (dir == null || !dir.dir) return err(300204, "文件夹不存在");
        List<Object> l = new ArrayList<>();
        for (Store.Node n : st.descendants(dir)) {
            if (n.dir) continue;
            StringBuilder path = new StringBuilder();
            for (Store.Node p = n; p != null && !p.fid.equals(dir.pid); p = st.nodes.get(p.pid)) path.insert(0, "/" + p.name);
            Map<String, Object> m = json(n);
            m.put("path", path.toString());
            l.add(m);
        }
        return ok(Json.obj("list", l, "not_allow_down", 0));
    }

    /** The asker's own video, or (from=share) a video of a group the asker is in; the file is its one stream. */
    private Main.Res playUrl(Main.Req r, Store.Account a) {
        Store.Node n = st.own(a, r.p("vid"));
        if (n == null) n = st.own(a, r.p("fid"));
        if (n == null && "share".equals(r.p("from"))) n = memberVideo(a, st.nodes.get(r.p("vid")));
        if (n == null || n.dir) return err(300204, "视频不存在");
        String main = Base64.getEncoder().encodeToString(url(n).getBytes(StandardCharsets.UTF_8));
        return ok(Json.obj("video_list", Json.obj("sourceurl", url(n), "user_id", n.uid, "video_id", n.fid,
                "video_name", n.name, "default_play", "video_5", "video_5", Json.obj("main_url", main, "definition", "原画"))));
    }

    private Store.Node memberVideo(Store.Account a, Store.Node n) {
        for (Store.Share s : st.shares.values()) if (n != null && s.members.contains(a.uid) && groupOf(n, s.code) != null) return n;
        return null;
    }

    /** The folders of one folder, as a plain array (SelectPathActivity, ShareMassageSavePathActivity). */
    private Main.Res dirList(Main.Req r, Store.Account a) {
        Store.Node dir = st.folder(a, r.p("pid"));
        if (dir == null) return err(300201, "文件夹不存在");
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : st.children(dir)) if (n.dir && visible(n, r.p("is_hide"))) l.add(n);
        List<Object> out = new ArrayList<>();
        for (Store.Node n : sorted(l, r)) out.add(json(n));
        return ok(out);
    }

    // ---------- album: pictures and videos by day ----------

    /** Pictures and videos of the folders chosen for the album, newest first. */
    private List<Store.Node> albumFiles(Store.Account a) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : st.allFiles(a)) {
            String c = Store.category(n);
            if (n.hide == 0 && ("PIC".equals(c) || "MOV".equals(c)) && (a.albumDirs == null || a.albumDirs.contains(n.pid))) l.add(n);
        }
        l.sort(Comparator.comparingLong((Store.Node n) -> n.ctime).reversed());
        return l;
    }

    private static long day(long time) {
        return java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private Map<Long, List<Store.Node>> byDay(Store.Account a) {
        Map<Long, List<Store.Node>> days = new LinkedHashMap<>();
        for (Store.Node n : albumFiles(a)) days.computeIfAbsent(day(n.ctime), k -> new ArrayList<>()).add(n);
        return days;
    }

    /** m=photolist: a page of days, each with its first `show` items; more=1 when the day holds more. */
    private Main.Res photoDays(Main.Req r, Store.Account a) {
        int show = parseInt(r.p("show"), 12);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, List<Store.Node>> d : slice(new ArrayList<>(byDay(a).entrySet()), r, 20)) {
            List<Object> l = new ArrayList<>();
            for (Store.Node n : d.getValue().subList(0, Math.min(show, d.getValue().size()))) l.add(json(n));
            out.add(Json.obj("date", d.getKey(), "num", d.getValue().size(), "more", d.getValue().size() > show ? "1" : "0", "list", l));
        }
        return ok(out);
    }

    /** The items of one day (date = the day's start), a page at a time. */
    private Main.Res dayPhotos(Main.Req r, Store.Account a) {
        long date = Long.parseLong(r.p("date").isEmpty() ? "0" : r.p("date"));
        List<Store.Node> items = byDay(a).getOrDefault(day(date), new ArrayList<>());
        List<Object> l = new ArrayList<>();
        for (Store.Node n : slice(items, r, 20)) l.add(json(n));
        return ok(List.of(Json.obj("date", day(date), "num", items.size(), "list", l)));
    }

    /** The folders holding pictures or videos; checked = shown in the album. */
    private Main.Res albumDirs(Main.Req r, Store.Account a) {
        Set<Store.Node> dirs = new LinkedHashSet<>();
        for (Store.Node n : st.allFiles(a)) {
            String c = Store.category(n);
            if ("PIC".equals(c) || "MOV".equals(c)) dirs.add(st.nodes.get(n.pid));
        }
        List<Object> l = new ArrayList<>();
        for (Store.Node d : slice(new ArrayList<>(dirs), r, 20))
            l.add(Json.obj("fid", d.fid, "fname", d.fid.equals(a.rootFid) ? "我的云盘" : d.name, "ctime", d.ctime,
                    "checked", a.albumDirs == null || a.albumDirs.contains(d.fid) ? "1" : "0"));
        return ok(Json.obj("total", dirs.size(), "list", l));
    }

    /** dirs: fids joined by "_"; answers 3 when the choice is unchanged (AlbumFragment then keeps its list). */
    private Main.Res albumSelect(Main.Req r, Store.Account a) {
        Set<String> dirs = new LinkedHashSet<>();
        for (String fid : r.p("dirs").split("_")) if (st.folder(a, fid) != null && !fid.isEmpty()) dirs.add(st.folder(a, fid).fid);
        boolean same = a.albumDirs != null && a.albumDirs.equals(dirs);
        a.albumDirs = dirs;
        return ok(same ? 3 : 1);
    }

    static <T> List<T> slice(List<T> l, Main.Req r, int defLimit) {
        int page = Math.max(1, parseInt(r.p("page"), 1)), limit = Math.max(1, parseInt(r.p("limit"), defLimit));
        long from = Math.min((long) (page - 1) * limit, l.size());
        return l.subList((int) from, (int) Math.min(l.size(), from + limit));
    }

    /** The bytes of a file, whole or the asked range. */
    private Main.Res content(Main.Req r) {
        String[] parts = r.path.split("/");
        byte[] data = parts.length > 2 ? st.blobs.get(parts[2]) : null;
        if (data == null) return notFound();
        Main.Res res = new Main.Res();
        res.type = mime(parts.length > 3 ? parts[3] : "");
        res.headers.put("Accept-Ranges", "bytes");
        long start = 0, end = data.length - 1;
        if (r.range != null && r.range.startsWith("bytes=")) {
            String[] se = r.range.substring(6).split("-", -1);
            if (!se[0].isEmpty()) start = Long.parseLong(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(se[1].trim()));
            if (start > end && data.length > 0) {
                res.status = 416;
                res.headers.put("Content-Range", "bytes */" + data.length);
                return res;
            }
            res.status = 206;
            res.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        res.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        return res;
    }

    static String mime(String name) {
        switch (Store.ext(name)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "txt": return "text/plain; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    // ---------- upload ----------
    // 1. uploadmulti (app → disk API): reserves a fid and an upload token per file;
    // 2. GET /api/upload?token&fileid&size: known content is taken at once ("秒传"), else the chip address;
    // 3. POST /api/upload/chip?token&chip&fstart&fstop with the bytes: stored; the last chip makes the file.

    private Main.Res uploadRequest(Main.Req r, Store.Account a) {
        Store.Node dir = st.folder(a, r.p("pid"));
        if (dir == null) return err(300201, "文件夹不存在");
        String fname = r.p("fname").trim();
        if (fname.startsWith("%")) fname = dec(fname);
        Object names;
        try {
            names = Json.parse(fname);
        } catch (RuntimeException e) {
            names = List.of(fname);
        }
        if (names instanceof String) names = List.of(names);
        List<Object> sizes = jsonList(r.p("fsizearr"));
        long free = a.quota - st.used(a);
        Map<String, Object> data = Json.obj("uploadurl", DISK + "/api/upload/", "appkey", "letvdisk");
        if (names instanceof Map) {
            Map<String, Object> list = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) names).entrySet())
                list.put((String) e.getKey(), reserve(a, dir, dec(String.valueOf(e.getValue())), -1, free));
            data.put("list", list);
        } else {
            List<Object> list = new ArrayList<>();
            List<?> l = (List<?>) names;
            for (int i = 0; i < l.size(); i++) {
                long size = i < sizes.size() ? Long.parseLong(String.valueOf(sizes.get(i))) : -1;
                list.add(reserve(a, dir, dec(String.valueOf(l.get(i))), size, free));
            }
            data.put("list", list);
        }
        return ok(data);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> jsonList(String s) {
        try {
            Object o = Json.parse(s);
            if (o instanceof List) return (List<Object>) o;
        } catch (RuntimeException ignored) {
        }
        return new ArrayList<>();
    }

    private Map<String, Object> reserve(Store.Account a, Store.Node dir, String name, long size, long free) {
        if (size > free) return Json.obj("fname", name, "errorCode", 2110, "deny_type", 1, "message", "剩余上传空间不足");
        Store.Upload u = new Store.Upload();
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.uid = a.uid;
        u.pid = dir.fid;
        u.name = name;
        u.fid = st.newId();
        st.uploads.put(u.token, u);
        return Json.obj("fid", u.fid, "fname", name, "uploadToken", u.token);
    }

    private Main.Res uploadQuery(Main.Req r) {
        synchronized (st) {
            Store.Upload u = st.uploads.get(r.p("token"));
            if (u == null) return up(4001, "上传token无效", Json.obj("uploadId", ""));
            if (u.done) return up(2000, "ok", Json.obj("upload", 1, "uploadId", u.token, "fid", u.fid, "progress", "100"));
            long size = Long.parseLong(r.p("size").isEmpty() ? "0" : r.p("size"));
            Store.Account a = st.accountsByUid.get(u.uid);
            if (u.data == null && size > a.quota - st.used(a)) return up(2110, "剩余上传空间不足", Json.obj("uploadId", u.token));
            u.fileid = r.p("fileid");
            if (u.data == null && st.blobs.containsKey(u.fileid)) {           // same content already held
                finish(u, st.blobs.get(u.fileid));
                return up(2000, "ok", Json.obj("upload", 1, "uploadId", u.token, "fid", u.fid, "progress", "100"));
            }
            if (u.data == null || u.data.length != size) {
                u.data = new byte[(int) size];
                u.chips.clear();
                u.size = size;
            }
            long chipSize = r.p("chipsize").isEmpty() ? Math.max(size, 1) : Long.parseLong(r.p("chipsize"));
            u.chipSize = chipSize;
            return up(2000, "ok", Json.obj("upload", 0, "uploadId", u.token, "chipSize", String.valueOf(chipSize),
                    "totalSize", String.valueOf(size), "progress", String.valueOf(progress(u)), "fileChips", missing(u),
                    "uploadUrl", DISK + "/api/upload/chip?token=" + u.token));
        }
    }

    /** One chip; answers the chips still missing (the app's upload thread sends the first of them next),
     *  the file's address when the last one came, and 2001 for chips of a finished upload. */
    private Main.Res uploadChip(Main.Req r) {
        synchronized (st) {
            Store.Upload u = st.uploads.get(r.p("token"));
            if (u != null && u.done) return up(2001, "已上传完成", Json.obj("fid", u.fid, "progress", "100"));
            if (u == null || u.data == null) return up(4001, "上传token无效", null);
            byte[] bytes = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
            long start = Long.parseLong(r.p("fstart").isEmpty() ? "0" : r.p("fstart"));
            long stop = r.p("fstop").isEmpty() ? start + bytes.length - 1 : Long.parseLong(r.p("fstop"));
            if (start < 0 || stop >= u.data.length || stop - start + 1 != bytes.length)
                return up(4002, "分片大小不符", null);
            System.arraycopy(bytes, 0, u.data, (int) start, bytes.length);
            u.chips.add(parseInt(r.p("chip"), 1));
            boolean complete = u.chips.size() >= expectedChips(u);
            if (!complete) return up(2000, "ok", Json.obj("progress", String.valueOf(progress(u)), "fileChips", missing(u)));
            Store.Node n = finish(u, u.data);
            return up(2000, "ok", Json.obj("progress", "100", "complete", true, "fid", u.fid, "downloadUrl", url(n)));
        }
    }

    private List<Object> missing(Store.Upload u) {
        List<Object> l = new ArrayList<>();
        for (int i = 1; i <= expectedChips(u); i++) if (!u.chips.contains(i)) l.add(i);
        return l;
    }

    private int expectedChips(Store.Upload u) {
        long chip = u.chipSize > 0 ? u.chipSize : Math.max(u.data.length, 1);
        return (int) Math.max(1, (u.data.length + chip - 1) / chip);
    }

    private int progress(Store.Upload u) {
        if (u.data == null || u.data.length == 0) return 0;
        return (int) Math.min(100, u.chips.size() * 100L / expectedChips(u));
    }

    /** Makes the uploaded file; backups are remembered as the account's last backup of their kind. */
    private Store.Node finish(Store.Upload u, byte[] data) {
        Store.Account a = st.accountsByUid.get(u.uid);
        Store.Node dir = st.nodes.get(u.pid);
        if (dir == null) dir = st.nodes.get(a.rootFid);
        String key = fileId(data);
        st.blobs.put(key, data);
        Store.Node n = st.addNode(a, dir, u.name, false, key, data.length);
        st.nodes.remove(n.fid);
        n.fid = u.fid;                                 // the fid promised by uploadmulti
        st.nodes.put(n.fid, n);
        u.done = true;
        u.data = null;
        if ("photo".equals(u.kind)) a.backedUpPhotos.add(u.fileid);
        if ("contacts".equals(u.kind) || "calendar".equals(u.kind)) {
            Store.Backup b = new Store.Backup();
            b.fid = n.fid;
            b.dname = u.dname;
            b.uniqid = u.uniqid;
            b.num = u.num;
            b.ctime = Store.now();
            ("contacts".equals(u.kind) ? a.contactBackups : a.calendarBackups).add(b);
        }
        return n;
    }

    /** The app's FileID: SHA-1 of small files; of 8 sampled 64K blocks plus the length for big ones. */
    static String fileId(byte[] d) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            if (d.length <= 512 * 1024) md.update(d);
            else {
                long avg = d.length % 8 == 0 ? d.length / 8 : d.length / 8 + 1;
                for (int i = 0; i < 8; i++) {
                    int from = (int) Math.min(d.length, i * avg);
                    md.update(d, from, Math.min(64 * 1024, d.length - from));
                }
                md.update(String.valueOf(d.length).getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Main.Res up(int code, String msg, Object result) {
        return Main.Res.json(Json.obj("code", code, "msg", msg, "result", result));
    }

    // ---------- shares ----------

    private Main.Res shareAdd(Main.Req r, Store.Account a) {
        List<Store.Node> l = owned(r, a, r.params.containsKey("fids") ? "fids" : "fid");
        if (l.isEmpty()) return err(300204, "文件不存在");
        Set<String> fids = new LinkedHashSet<>();
        for (Store.Node n : l) fids.add(n.fid);
        for (Store.Share had : st.shares.values())   // files the owner shared already: that share's link
            if (had.uid.equals(a.uid) && new HashSet<>(had.fids).equals(fids)) return ok(shareJson(had));
        Store.Share s = new Store.Share();
        s.code = Long.toString(Math.abs(new Random().nextLong()) % 2176782336L, 36);
        s.uid = a.uid;
        s.fids.addAll(fids);
        s.ctime = Store.now();
        st.shares.put(s.code, s);
        return ok(shareJson(s));
    }

    private Map<String, Object> shareJson(Store.Share s) {
        List<Object> files = new ArrayList<>();
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n != null) files.add(json(n));
        }
        Store.Node first = s.fids.isEmpty() ? null : st.nodes.get(s.fids.get(0));
        return Json.obj("id", s.code, "code", s.code, "share_url", shareUrl(s), "uid", s.uid,
                "ctime", s.ctime, "utime", s.ctime, "sname", first == null ? "" : first.name, "fname", first == null ? "" : first.name,
                "type", files.size() > 1 ? "multi" : "single", "fids", String.join(",", s.fids), "seckey", "",
                "category", first == null ? "" : Store.category(first), "num", files.size(),
                "viewnum", s.views, "savenum", s.saves, "downnum", 0, "is_play", 0, "longitude", "", "latitude", "",
                "list", files);
    }

    /** The link of a share, with what ShowShareActivity reads from it: the code and the owner's name. */
    private String shareUrl(Store.Share s) {
        return DISK + "/s/" + s.code + "?code=" + s.code + "&name=" + enc(st.accountsByUid.get(s.uid).nickname);
    }

    private Main.Res shareList(Store.Account a) {
        List<Object> l = new ArrayList<>();
        for (Store.Share s : st.shares.values()) if (s.uid.equals(a.uid)) l.add(shareJson(s));
        Collections.reverse(l);
        return ok(Json.obj("total", l.size(), "list", l));
    }

    private Main.Res shareDel(Main.Req r, Store.Account a) {
        int n = 0;
        for (String code : r.p("code").split(",")) {
            Store.Share s = st.shares.get(code.trim());
            if (s != null && s.uid.equals(a.uid)) {
                st.shares.remove(s.code);
                n++;
            }
        }
        return n == 0 ? err(300301, "分享不存在") : ok(Json.obj("num", n));
    }

    private Main.Res shareIndex(Main.Req r) {
        Store.Share s = st.shares.get(r.p("code"));
        if (s == null) return err(300301, "分享不存在或已取消");
        s.views++;
        Map<String, Object> m = shareJson(s);
        Store.Account owner = st.accountsByUid.get(s.uid);
        m.put("nickname", owner.nickname);
        m.put("picture", IMG + "/avatar/" + owner.uid + ".png");
        return ok(m);
    }

    /** Saves shared files into the saver's disk (folder pid, root by default). */
    private Main.Res shareSave(Main.Req r, Store.Account a) {
        Store.Share s = st.shares.get(r.p("code"));
        if (s == null) return err(300301, "分享不存在或已取消");
        Store.Node dir = st.folder(a, r.p("pid"));
        if (dir == null) return err(300201, "文件夹不存在");
        List<String> want = r.p("fid").isEmpty() ? s.fids : Arrays.asList(r.p("fid").split(","));
        long free = a.quota - st.used(a), need = 0;
        List<Store.Node> l = new ArrayList<>();
        for (String fid : want) {
            Store.Node n = st.nodes.get(fid.trim());
            if (n != null && inShare(s, n)) {
                l.add(n);
                need += n.dir ? st.descendants(n).stream().mapToLong(x -> x.size).sum() : n.size;
            }
        }
        if (l.isEmpty()) return err(300204, "文件不存在");
        if (need > free) return err(2110, "剩余空间不足");
        for (Store.Node n : l) st.copy(n, a, dir);
        s.saves++;
        return ok(Json.obj("num", l.size()));
    }

    private boolean inShare(Store.Share s, Store.Node n) {
        for (String fid : s.fids) {
            Store.Node top = st.nodes.get(fid);
            if (top != null && st.isInside(n, top)) return true;
        }
        return false;
    }

    private Main.Res sharePage(Main.Req r) {
        Store.Share s = st.shares.get(r.path.substring(3));
        if (s == null) return notFound();
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>乐视云盘分享</title></head><body><ul>");
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n != null) sb.append("<li>").append(n.dir ? esc(n.name) : "<a href=\"" + url(n) + "\">" + esc(n.name) + "</a>").append("</li>");
        }
        return text(sb.append("</ul></body></html>").toString(), "text/html; charset=utf-8");
    }

    // ---------- p2p: contacts and received files ----------

    /** An avatar in the four sizes the app's lists pick from (index 2 is shown). */
    static List<Object> avatar(String uid) {
        List<Object> l = new ArrayList<>();
        for (int size : new int[] {50, 70, 200, 300}) l.add(IMG + "/avatar/" + uid + ".png?s=" + size);
        return l;
    }

    /** How an account stands to the asking one: -1 itself, 1 a Letv contact, 0 not yet. */
    private int status(Store.Account a, Store.Account c) {
        return c == a ? -1 : a.letvContacts.contains(c.uid) ? 1 : 0;
    }

    private Main.Res contacts(Main.Req r, Store.Account a) {
        List<String> uids = new ArrayList<>(a.letvContacts);
        Collections.reverse(uids);                                      // by=ctime order=desc: newest first
        List<Object> l = new ArrayList<>();
        for (String uid : slice(uids, r, 20)) {
            Store.Account c = st.accountsByUid.get(uid);
            l.add(Json.obj("l_uid", Long.parseLong(c.uid), "nickname", c.nickname, "email", c.email, "mobile", c.mobile,
                    "status", "1", "avatar", avatar(c.uid)));
        }
        return ok6(Json.obj("total", uids.size(), "list", l));
    }

    /** The account a mobile number, e-mail or uid names, or null. */
    private Store.Account find(String key, String id) {
        for (Store.Account c : st.accountsByUid.values())
            if (!id.isEmpty() && id.equals("mobile".equals(key) ? c.mobile : "email".equals(key) ? c.email : c.uid)) return c;
        return null;
    }

    private static String idKey(Main.Req r) {
        return r.params.containsKey("mobile") ? "mobile" : r.params.containsKey("email") ? "email" : "uid";
    }

    /** One entry per number / e-mail / uid asked (mobile may be a comma list); status -2: no LeTV account. */
    private Main.Res searchContacts(Main.Req r, Store.Account a) {
        String key = idKey(r);
        List<Object> l = new ArrayList<>();
        for (String id : r.p(key).split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            Store.Account c = find(key, id);
            if (c == null) l.add(Json.obj("uid", "", "nickname", "", "email", "email".equals(key) ? id : "",
                    "mobile", "mobile".equals(key) ? id : "", "status", -2, "avatar", List.of()));
            else l.add(Json.obj("uid", c.uid, "nickname", c.nickname, "email", c.email, "mobile", c.mobile,
                    "status", status(a, c), "avatar", avatar(c.uid)));
        }
        return ok6(l);
    }

    /** data.type: 1 added, 2 was a contact already (both count as done). */
    private Main.Res addContact(Main.Req r, Store.Account a) {
        Store.Account c = find(idKey(r), r.p(idKey(r)).split(",")[0].trim());
        if (c == null) return Main.Res.json(Json.obj("errorCode", "300401", "message", "该用户还没有乐视账号", "data", null));
        if (c == a) return Main.Res.json(Json.obj("errorCode", "300402", "message", "不能添加自己为联系人", "data", null));
        boolean had = a.letvContacts.contains(c.uid);
        if (!had) a.letvContacts.add(c.uid);
        return ok6(Json.obj("l_uid", c.uid, "type", had ? 2 : 1));
    }

    /** Deleting answers no data: ContactDetailsActivity reads data only as the answer to adding. */
    private Main.Res delContact(Main.Req r, Store.Account a) {
        if (!a.letvContacts.remove(r.p("l_uid")))
            return Main.Res.json(Json.obj("errorCode", "300403", "message", "联系人不存在", "data", null));
        return ok6(null);
    }

    // ---------- p2p: files sent to a contact, the chat of sends, "收到的文件" ----------

    /** One send as ShareFileItem / ShareFileUser read it; type 1: sent by the viewer, 2: sent to the viewer. */
    private Map<String, Object> sendJson(Store.Send s, Store.Account viewer, int unread) {
        List<Object> summary = new ArrayList<>();
        long files = 0;
        boolean alive = !s.fids.isEmpty();
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n == null) {
                alive = false;
                continue;
            }
            summary.add(Json.obj("fid", n.fid, "name", n.name));
            files += n.dir ? st.descendants(n).stream().filter(x -> !x.dir).count() : 1;
        }
        return Json.obj("f_uid", s.from, "t_uid", s.to, "s_code", s.id, "last_s_code", s.id,
                "base_file_num", String.valueOf(s.fids.size()), "file_num", String.valueOf(files), "i_status", alive ? "1" : "0",
                "r_status", s.saved ? 1 : 0, "type", s.from.equals(viewer.uid) ? 1 : 2, "ctime", s.ctime, "r_ctime", s.ctime,
                "new_num", String.valueOf(unread), "summary", summary);
    }

    /** data.user: nickname and avatar of everyone the listed sends name. */
    private Map<String, Object> users(Collection<Store.Send> sends) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Store.Send s : sends)
            for (String uid : new String[] {s.from, s.to}) {
                Store.Account c = st.accountsByUid.get(uid);
                m.put(uid, Json.obj("uid", uid, "nickname", c.nickname, "avatar", avatar(uid)));
            }
        return m;
    }

    private boolean between(Store.Send s, String x, String y) {
        return (s.from.equals(x) && s.to.equals(y)) || (s.from.equals(y) && s.to.equals(x));
    }

    /** Sends the files fids (of folder pid) to the contact l_uid. */
    private Main.Res sendCreate(Main.Req r, Store.Account a) {
        Store.Account to = st.accountsByUid.get(r.p("l_uid"));
        if (to == null || to == a) return err(300401, "联系人不存在");
        List<Store.Node> l = owned(r, a, "fids");
        if (l.isEmpty()) return err(300204, "文件不存在");
        Store.Send s = new Store.Send();
        s.id = st.newId();
        s.from = a.uid;
        s.to = to.uid;
        for (Store.Node n : l) s.fids.add(n.fid);
        s.ctime = Store.now();
        st.sends.put(s.id, s);
        return ok(Json.obj("total", 1, "list", List.of(sendJson(s, a, 0)), "user", users(List.of(s))));
    }

    /** The sends between the viewer and l_uid, oldest first. */
    private Main.Res sendChat(Main.Req r, Store.Account a) {
        List<Store.Send> l = new ArrayList<>();
        for (Store.Send s : st.sends.values()) if (between(s, a.uid, r.p("l_uid"))) l.add(s);
        List<Object> out = new ArrayList<>();
        List<Store.Send> page = slice(l, r, 100);
        for (Store.Send s : page) out.add(sendJson(s, a, 0));
        return ok(Json.obj("total", l.size(), "list", out, "user", users(page)));
    }

    /** One line per person the viewer exchanged files with: the last send and how many sent to the viewer are unseen.
     *  l_uid narrows it to one person; clear_new=1 marks that person's sends seen. */
    private Main.Res sendRecords(Main.Req r, Store.Account a) {
        Map<String, Store.Send> last = new HashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Store.Send s : st.sends.values()) {
            if (!s.from.equals(a.uid) && !s.to.equals(a.uid)) continue;
            String other = s.from.equals(a.uid) ? s.to : s.from;
            if (!r.p("l_uid").isEmpty() && !r.p("l_uid").equals(other)) continue;
            if ("1".equals(r.p("clear_new")) && s.to.equals(a.uid)) s.seen = true;
            last.put(other, s);
            if (s.to.equals(a.uid) && !s.seen) unread.merge(other, 1, Integer::sum);
        }
        List<Store.Send> l = new ArrayList<>(last.values());
        l.sort(Comparator.comparingLong((Store.Send s) -> Long.parseLong(s.id)).reversed());
        List<Object> out = new ArrayList<>();
        List<Store.Send> page = slice(l, r, 100);
        for (Store.Send s : page) out.add(sendJson(s, a, unread.getOrDefault(s.from.equals(a.uid) ? s.to : s.from, 0)));
        return ok(Json.obj("total", l.size(), "list", out, "user", users(page)));
    }

    private Store.Send send(Main.Req r, Store.Account a) {
        Store.Send s = st.sends.get(r.p("s_code"));
        return s != null && (s.from.equals(a.uid) || s.to.equals(a.uid)) ? s : null;
    }

    /** i_status of one send: 1 its files can be saved, 0 they are gone. */
    private Main.Res sendCheck(Main.Req r, Store.Account a) {
        Store.Send s = send(r, a);
        if (s == null) return err(300301, "分享不存在");
        return ok(Json.obj("total", 1, "list", List.of(sendJson(s, a, 0))));
    }

    /** Saves the files of one send into the viewer's folder pid. */
    private Main.Res sendSave(Main.Req r, Store.Account a) {
        Store.Send s = send(r, a);
        Store.Node dir = st.folder(a, r.p("pid"));
        if (s == null) return err(300301, "分享不存在");
        if (dir == null) return err(300201, "文件夹不存在");
        List<Store.Node> l = new ArrayList<>();
        long need = 0;
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n == null) return err(300204, "分享的文件已被删除");
            l.add(n);
            need += size(n);
        }
        if (need > a.quota - st.used(a)) return err(2110, "剩余空间不足");
        for (Store.Node n : l) st.copy(n, a, dir);
        if (s.to.equals(a.uid)) s.saved = true;
        return ok(Json.obj("num", l.size()));
    }

    private long size(Store.Node n) {
        return n.dir ? st.descendants(n).stream().mapToLong(x -> x.size).sum() : n.size;
    }

    /** "收到的文件": at the top the files sent to the viewer; below, the folders among them, opened. */
    private Main.Res receiveList(Main.Req r, Store.Account a) {
        List<Store.Node> top = new ArrayList<>();
        for (Store.Send s : st.sends.values())
            if (s.to.equals(a.uid)) for (String fid : s.fids) {
                Store.Node n = st.nodes.get(fid);
                if (n != null && !s.dropped.contains(fid)) top.add(n);
            }
        Store.Node root = st.nodes.get(a.rootFid), dir = st.nodes.get(r.p("pid"));
        List<Object> path = new ArrayList<>(List.of(Json.obj("fid", root.fid, "fname", root.name)));
        List<Store.Node> l = top;
        if (dir != null && dir != root) {
            Store.Node from = null;
            for (Store.Node t : top) if (t.dir && st.isInside(dir, t)) from = t;
            if (from == null) return err(300201, "文件夹不存在");
            List<Store.Node> below = new ArrayList<>();
            for (Store.Node n : st.path(dir)) if (below.size() > 0 || n == from) below.add(n);
            for (Store.Node n : below) path.add(Json.obj("fid", n.fid, "fname", n.name));
            l = st.children(dir);
        }
        Map<String, Object> data = page(l, r);
        data.put("path", path);
        return ok(data);
    }

    /** Takes files off the viewer's "收到的文件"; the sends stay in the chat. */
    private Main.Res receiveDel(Main.Req r, Store.Account a) {
        int n = 0;
        for (String fid : r.p("fid").split(","))
            for (Store.Send s : st.sends.values())
                if (s.to.equals(a.uid) && s.fids.contains(fid.trim()) && s.dropped.add(fid.trim())) n++;
        return n == 0 ? err(300102, "文件不存在") : ok(Json.obj("num", n));
    }

    // ---------- backup ----------

    /** The last backup as VcardRecoverLast / VCalendarLast read it; no backup yet: no data. */
    private Main.Res lastBackup(List<Store.Backup> l, String numKey) {
        Store.Node n = null;
        Store.Backup b = null;
        for (int i = l.size() - 1; i >= 0 && n == null; i--) n = st.nodes.get((b = l.get(i)).fid);
        if (n == null) return ok6(null);
        return ok6(Json.obj("fid", n.fid, "name", n.name, "size", String.valueOf(n.size), "extname", Store.ext(n.name),
                "source_url", url(n), "in_time", String.valueOf(b.ctime), "dname", b.dname, numKey, String.valueOf(b.num)));
    }

    /** The folder of that name in the root, made at first use. */
    private Store.Node rootFolder(Store.Account a, String name) {
        Store.Node root = st.nodes.get(a.rootFid);
        for (Store.Node c : st.children(root)) if (c.dir && c.name.equals(name)) return c;
        return st.addNode(a, root, name, true, "", 0);
    }

    /** Backup of contacts / calendar: an upload into the folder "备份", remembered as the last backup when done. */
    private Main.Res backupUpload(Main.Req r, Store.Account a, String kind) {
        String name = dec(r.p("fname"));
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = kind + ("contacts".equals(kind) ? ".vcf" : ".ics");
        Map<String, Object> res = reserve(a, rootFolder(a, "备份"), name, -1, a.quota - st.used(a));
        Store.Upload u = st.uploads.get((String) res.get("uploadToken"));
        u.kind = kind;
        u.dname = r.p("dname");
        u.uniqid = r.p("uniqid");
        u.num = parseInt(r.p("contacts".equals(kind) ? "link_num" : "schedule_num"), 0);
        return ok(Json.obj("fid", u.fid, "uploadToken", u.token, "uploadUrl", DISK + "/api/upload/", "appkey", "letvdisk"));
    }

    /** Photo backup (BackUpTask): 300001 when that photo is backed up already, 300003 when pid is no folder of the
     *  account any more; else an upload into pid (first time: the folder "来自-相册备份"), whose id the app keeps. */
    private Main.Res backupPhoto(Main.Req r, Store.Account a) {
        if (a.backedUpPhotos.contains(r.p("fsha1"))) return err(300001, "该照片已备份");
        Store.Node dir = r.p("pid").isEmpty() ? rootFolder(a, "来自-相册备份") : st.folder(a, r.p("pid"));
        if (dir == null) return err(300003, "备份文件夹不存在");
        String name = dec(r.p("fname"));
        Map<String, Object> res = reserve(a, dir, name.substring(name.lastIndexOf('/') + 1), -1, a.quota - st.used(a));
        if (res.get("uploadToken") == null) return err(2110, (String) res.get("message"));
        Store.Upload u = st.uploads.get((String) res.get("uploadToken"));
        u.kind = "photo";
        return ok(Json.obj("fid", u.fid, "pid", dir.fid, "appkey", "letvdisk", "uploadToken", u.token, "uploadurl", DISK + "/api/upload/"));
    }

    // ---------- discover ----------

    /** The shares placed where their owner's app last asked from (the asker's place is kept), newest first;
     *  with a place given, those within 50 km of it. is_play=1: the viewer has saved it already. */
    private Main.Res discover(Main.Req r, Store.Account a) {
        if (place(r.p("longitude"), r.p("latitude"), "0", "0") != null) {
            a.longitude = r.p("longitude");
            a.latitude = r.p("latitude");
        }
        List<Object> l = new ArrayList<>();
        for (Store.Share s : st.shares.values()) {
            Map<String, Object> m = shareJson(s);
            Store.Node first = s.fids.isEmpty() ? null : st.nodes.get(s.fids.get(0));
            Store.Account owner = st.accountsByUid.get(s.uid);
            if (first == null || owner.longitude.isEmpty()) continue;
            m.put("longitude", owner.longitude);
            m.put("latitude", owner.latitude);
            Double d = place(r.p("longitude"), r.p("latitude"), owner.longitude, owner.latitude);
            if (d != null && d > 50) continue;
            m.put("is_play", holds(a, first) != null ? 1 : 0);
            l.add(m);
        }
        Collections.reverse(l);
        return ok(Json.obj("total", l.size(), "list", l));
    }

    /** The distance in km between two places, or null when one isn't a place. */
    private static Double place(String lng, String lat, String lng2, String lat2) {
        try {
            double x1 = Math.toRadians(Double.parseDouble(lng)), y1 = Math.toRadians(Double.parseDouble(lat));
            double x2 = Math.toRadians(Double.parseDouble(lng2)), y2 = Math.toRadians(Double.parseDouble(lat2));
            if (Double.isNaN(x1 + y1 + x2 + y2)) return null;
            return Math.acos(Math.min(1, Math.sin(y1) * Math.sin(y2) + Math.cos(y1) * Math.cos(y2) * Math.cos(x1 - x2))) * 6371;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The viewer's own copy of n (same content and name), or null. */
    private Store.Node holds(Store.Account a, Store.Node n) {
        for (Store.Node c : st.allFiles(a)) if (c.dir == n.dir && c.name.equals(n.name) && c.sha1.equals(n.sha1)) return c;
        return null;
    }

    /** Saves a discovered share into the root; data: the new fids (the app plays the first). */
    private Main.Res discoverSave(Main.Req r, Store.Account a) {
        Store.Share s = st.shares.get(r.p("code"));
        if (s == null) return err(300301, "分享不存在或已取消");
        List<Object> fids = new ArrayList<>();
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n == null) continue;
            if (size(n) > a.quota - st.used(a)) return err(2110, "剩余空间不足");
            Store.Node had = holds(a, n);
            fids.add((had != null ? had : st.copy(n, a, st.nodes.get(a.rootFid))).fid);
        }
        if (fids.isEmpty()) return err(300204, "文件不存在");
        s.saves++;
        return ok(fids);
    }

    // ---------- hot resources: the shares that hold videos, as resource groups ----------

    /** The videos of a share: video files, and folders holding videos (a series). */
    private List<Store.Node> videos(Store.Share s) {
        List<Store.Node> l = new ArrayList<>();
        for (String fid : s.fids) {
            Store.Node n = st.nodes.get(fid);
            if (n != null && (n.dir ? !episodes(n).isEmpty() : "MOV".equals(Store.category(n)))) l.add(n);
        }
        return l;
    }

    private List<Store.Node> episodes(Store.Node dir) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : st.descendants(dir)) if ("MOV".equals(Store.category(n))) l.add(n);
        l.sort(Comparator.comparing(n -> n.name));
        return l;
    }

    static String poster(Store.Node n) {
        return IMG + "/poster/" + n.fid + ".png";
    }

    private Map<String, Object> group(Store.Share s, Store.Account a) {
        List<Store.Node> v = videos(s);
        Store.Account owner = st.accountsByUid.get(s.uid);
        return Json.obj("group_id", s.code, "group_number", s.code, "group_name", v.get(0).name, "group_hoster", owner.nickname,
                "file_count", v.size(), "mem_count", s.members.size(), "introduc", owner.nickname + "分享的" + v.size() + "部视频",
                "coverUrl", poster(v.get(0)), "isMem", a != null && s.members.contains(a.uid) ? "1" : "0", "total", v.size());
    }

    private List<Store.Share> videoShares() {
        List<Store.Share> l = new ArrayList<>();
        for (Store.Share s : st.shares.values()) if (!videos(s).isEmpty()) l.add(s);
        l.sort(Comparator.comparingInt((Store.Share s) -> s.members.size()).thenComparingLong(s -> s.ctime).reversed());
        return l;
    }

    private Main.Res groups(Main.Req r, Store.Account a) {
        List<Store.Share> l = videoShares();
        List<Object> out = new ArrayList<>();
        for (Store.Share s : slice(l, r, 20)) out.add(group(s, a));
        return ok(Json.obj("total", l.size(), "list", out));
    }

    /** The focus pictures: the five groups most joined. */
    private Main.Res focus(Store.Account a) {
        List<Object> l = new ArrayList<>();
        for (Store.Share s : videoShares().subList(0, Math.min(5, videoShares().size()))) {
            Map<String, Object> g = group(s, a);
            l.add(Json.obj("title", g.get("group_name"), "resume", g.get("introduc"), "imgUrl", g.get("coverUrl"), "gid", s.code));
        }
        return ok(Json.obj("dataList", l));
    }

    private Store.Share videoShare(String code) {
        Store.Share s = st.shares.get(code);
        return s != null && !videos(s).isEmpty() ? s : null;
    }

    private Main.Res groupDetail(Main.Req r, Store.Account a) {
        Store.Share s = videoShare(r.p("group_id"));
        if (s == null) return err(NO_GROUP, "该资源群已被删除");
        Map<String, Object> data = group(s, a);
        List<Object> files = new ArrayList<>();
        for (Store.Node n : slice(videos(s), r, 20))
            files.add(Json.obj("fid", n.fid, "fname", n.name, "postersUrl", poster(n), "isfilm", n.dir ? "0" : "1", "file_id", n.fid));
        data.put("filedata", files);
        return ok(data);
    }

    /** status 1 joins the group, -1 leaves it. */
    private Main.Res joinGroup(Main.Req r, Store.Account a) {
        Store.Share s = videoShare(r.p("group_id"));
        if (s == null) return err(NO_GROUP, "该资源群已被删除");
        if ("-1".equals(r.p("status"))) s.members.remove(a.uid);
        else s.members.add(a.uid);
        return ok(Json.obj("mem_count", s.members.size()));
    }

    private Main.Res groupLink(Main.Req r) {
        Store.Share s = videoShare(r.p("gid"));
        return s == null ? err(NO_GROUP, "该资源群已被删除") : ok(shareUrl(s));
    }

    /** The share a video (or series) of a group is in, or null. */
    private Store.Share groupOf(Store.Node n, String code) {
        for (Store.Share s : st.shares.values())
            if ((code.isEmpty() || s.code.equals(code)) && !videos(s).isEmpty() && inShare(s, n)) return s;
        return null;
    }

    /** A film (file_id a video) or a series (file_id a folder: its videos are the episodes). */
    private Main.Res movieDetail(Main.Req r, Store.Account a) {
        Store.Node n = st.nodes.get(r.p("file_id"));
        Store.Share s = n == null ? null : groupOf(n, r.p("group_id"));
        if (s == null) return err(NO_GROUP, "该资源已被删除");
        List<Store.Node> eps = n.dir ? episodes(n) : List.of(n);
        List<Object> files = new ArrayList<>();
        for (int i = 0; i < eps.size(); i++)
            files.add(Json.obj("fid", eps.get(i).fid, "fname", eps.get(i).name, "fsize", String.valueOf(eps.get(i).size),
                    "series", i + 1, "image", poster(eps.get(i)), "duration", 0));
        Set<String> likers = st.likes.getOrDefault(n.fid, Set.of());
        return ok(Json.obj("file_id", n.fid, "fname", n.name, "toStar", "", "director", "", "type", n.dir ? "剧集" : "电影",
                "area", "", "age", "", "plot", "", "releaseTime", "", "postersUrl", poster(n), "total", String.valueOf(eps.size()),
                "publisher", st.accountsByUid.get(s.uid).nickname,
                "publishDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(s.ctime * 1000)),
                "ishelp", a != null && likers.contains(a.uid) ? "1" : "0", "helpCount", String.valueOf(likers.size()),
                "isMem", a != null && s.members.contains(a.uid) ? "1" : "0", "fileList", files));
    }

    /** Saves videos of a group (flag=1: into the folder dir_name); data: what was new, empty when all were held. */
    private Main.Res movieSave(Main.Req r, Store.Account a) {
        Store.Node dir = st.nodes.get(a.rootFid);
        List<Object> saved = new ArrayList<>();
        for (String fid : r.p("fids").split(",")) {
            Store.Node n = st.nodes.get(fid.trim());
            if (n == null || groupOf(n, "") == null) return err(NO_GROUP, "该资源已被删除");
            if (holds(a, n) != null) continue;
            if (n.size > a.quota - st.used(a)) return err(2110, "剩余空间不足");
            if ("1".equals(r.p("flag")) && dir.fid.equals(a.rootFid)) dir = rootFolder(a, dec(r.p("dir_name")));
            saved.add(json(st.copy(n, a, dir)));
        }
        return ok(saved);
    }

    /** val=1 likes the video, else takes the like back; data: the count. */
    private Main.Res like(Main.Req r, Store.Account a) {
        Store.Node n = st.nodes.get(r.p("file_id"));
        if (n == null || groupOf(n, "") == null) return err(NO_GROUP, "该资源已被删除");
        Set<String> likers = st.likes.computeIfAbsent(n.fid, k -> new LinkedHashSet<>());
        if ("1".equals(r.p("val"))) likers.add(a.uid);
        else likers.remove(a.uid);
        return ok(String.valueOf(likers.size()));
    }

    // ---------- small pieces ----------

    /** Generated pictures: an avatar per user, the splash image. */
    private Main.Res image(String path) throws Exception {
        int w = path.startsWith("/splash/") ? 720 : 120, h = path.startsWith("/splash/") ? 1280 : 120;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0, 0x3C, 0x2F));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(path.hashCode() | 0xFF000000));
        g.fillOval(w / 4, h / 4, w / 2, w / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Main.Res res = new Main.Res();
        res.type = "image/png";
        res.body = out.toByteArray();
        return res;
    }

    private static Main.Res text(String s, String type) {
        Main.Res res = new Main.Res();
        res.type = type;
        res.body = s.getBytes(StandardCharsets.UTF_8);
        return res;
    }

    private static Main.Res notFound() {
        Main.Res res = text("not found", "text/plain");
        res.status = 404;
        return res;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
