// Stand-in for the real market server: the account commands and the account web pages (register, security centre).
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LOGIN of unregistered phone numbers; UPDATE_USER_INFO on the token's user; the register page (GET shows the form, POST registers and
 * hands the result to the app's JavaScript bridges); the security centre page (POST token=...);
 * uploaded avatars under /head/.
 */
final class AccountCommands {

    static final String REGISTER_PATH = "/front/swpaysdk/register/indexForHtml5.jsp";
    static final String SECURE_PATH = "/front/swpaysdk/myAccount.htm";
    static final String HEAD_PREFIX = "/head/";
    /** The first paragraph that the app's local_obj.showSource bridge answers with its "already registered" dialog. */
    static final String ALREADY_REGISTERED = "该手机号码已注册，请直接登录";
    static final String BAD_PHONE = "请输入11位手机号码";
    static final String BAD_PASSWORD = "密码长度为6-20位";
    static final String NO_NICKNAME = "请输入昵称";
    static final String BAD_HEAD = "头像不是有效的图片";
    /** The FAIL message on which the app's login screen offers registration (RegisterPromptDialog). */
    static final String PHONE_LOGIN_OFF = "手机登录功能未开启";
    static final int MAX_NICKNAME = 31;

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern HEAD_PATH = Pattern.compile("/head/([^/]+)/(\\d+)\\.png");

    private final MarketServer server;
    private final HomeCommands home;
    /** Uploaded avatars by "account/version". */
    private final Map<String, byte[]> heads = new ConcurrentHashMap<>();
    private int headVersion;

    AccountCommands(MarketServer server) {
        this.server = server;
        home = new HomeCommands(server);
    }

    void register() {
        // replaces HomeCommands' LOGIN with one that first answers unregistered phone numbers
        server.register(Cmd.LOGIN, this::login);
        server.register(Cmd.UPDATE_USER_INFO, this::updateUserInfo);
        server.addRoute(REGISTER_PATH, this::registerPage);
        server.addRoute(SECURE_PATH, this::securePage);
        server.addRoute(HEAD_PREFIX, this::head);
    }

    /** A phone number without an account: FAIL PHONE_LOGIN_OFF (the app offers registration); else HomeCommands' LOGIN. */
    User.LogonRes login(byte[] body, String token) throws Exception {
        String account = User.LoginReq.parseFrom(body).getUsername().trim();
        if (PHONE.matcher(account).matches() && server.users().byAccount(account) == null) {
            return User.LogonRes.newBuilder().setCode(User.LogonRes.Code.FAIL).setMsg(PHONE_LOGIN_OFF).build();
        }
        return home.login(body, token);
    }

    /**
     * Empty or unknown token: TIMEOUT. Empty nickname or an avatar that is not an image: FAIL.
     * An empty head_base64 keeps the avatar; gender UNKNOWN or unset keeps the gender.
     */
    User.UpdateUserInfoRes updateUserInfo(byte[] body, String token) throws Exception {
        User.UpdateUserInfoReq req = User.UpdateUserInfoReq.parseFrom(body);
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return updateRes(User.UpdateUserInfoRes.Code.TIMEOUT, HomeCommands.LOGIN_EXPIRED);
        }
        String nickname = req.getNickname().trim();
        if (nickname.isEmpty()) {
            return updateRes(User.UpdateUserInfoRes.Code.FAIL, NO_NICKNAME);
        }
        if (nickname.codePointCount(0, nickname.length()) > MAX_NICKNAME) {
            nickname = nickname.substring(0, nickname.offsetByCodePoints(0, MAX_NICKNAME));
        }
        byte[] image = null;
        String base64 = req.getHeadBase64().trim();
        if (!base64.isEmpty()) {
            try {
                image = Base64.getMimeDecoder().decode(base64);
            } catch (IllegalArgumentException e) {
                image = null;
            }
            if (image == null || !isImage(image)) {
                return updateRes(User.UpdateUserInfoRes.Code.FAIL, BAD_HEAD);
            }
        }
        synchronized (u) {
            u.nickname = nickname;
            if (req.hasGender() && req.getGender() != User.Gender.UNKNOWN) {
                u.gender = req.getGender().getNumber();
            }
            if (image != null) {
                String key = u.account + "/" + nextHeadVersion();
                heads.put(key, image);
                u.head = Msgs.HTTP_PLACEHOLDER + HEAD_PREFIX.substring(1) + key + ".png";
            }
        }
        return User.UpdateUserInfoRes.newBuilder()
                .setCode(User.UpdateUserInfoRes.Code.OK)
                .setHeadUrl(server.msgs().url(u.head))
                .build();
    }

    private synchronized int nextHeadVersion() {
        return ++headVersion;
    }

    private static User.UpdateUserInfoRes updateRes(User.UpdateUserInfoRes.Code code, String msg) {
        return User.UpdateUserInfoRes.newBuilder().setCode(code).setMsg(msg).build();
    }

    /** PNG, JPEG, GIF or WebP by its first bytes. */
    private static boolean isImage(byte[] b) {
        return startsWith(b, 0x89, 'P', 'N', 'G') || startsWith(b, 0xFF, 0xD8, 0xFF) || startsWith(b, 'G', 'I', 'F', '8')
                || (startsWith(b, 'R', 'I', 'F', 'F') && b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P');
    }

    private static boolean startsWith(byte[] b, int... prefix) {
        if (b.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((b[i] & 0xff) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * GET: the form. POST mobile & password: a new account gets a token and the page calls
     * nextActivity(token, account) (the app goes on to complete the profile); a registered account
     * with its password logs in and the page calls lastActivity(token); a registered account with
     * another password gets the "already registered" first paragraph.
     */
    void registerPage(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals(REGISTER_PATH)) {
                Http.empty(ex, 404);
                return;
            }
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                sendPage(ex, "快速注册", "<p>手机号快速注册</p>\n" + form(""));
                return;
            }
            if (!"POST".equals(method)) {
                ex.getResponseHeaders().set("Allow", "GET, HEAD, POST");
                Http.empty(ex, 405);
                return;
            }
            Map<String, String> form = Http.form(ex);
            String phone = form.getOrDefault("mobile", "").trim();
            String password = form.getOrDefault("password", "");
            if (!PHONE.matcher(phone).matches()) {
                sendPage(ex, "快速注册", "<p>" + BAD_PHONE + "</p>\n" + form(phone));
                return;
            }
            Users.User old = server.users().byAccount(phone);
            if (old != null) {
                if (old.password.equals(password)) {
                    String token = server.users().issueToken(old);
                    sendPage(ex, "快速注册", "<p>该手机号码已注册，正在登录</p>\n"
                            + bridgeScript("lastActivity(" + js(token) + ")"));
                } else {
                    sendPage(ex, "快速注册", "<p>" + ALREADY_REGISTERED + "</p>\n" + form(phone));
                }
                return;
            }
            if (password.length() < 6 || password.length() > 20) {
                sendPage(ex, "快速注册", "<p>" + BAD_PASSWORD + "</p>\n" + form(phone));
                return;
            }
            Users.User u = server.users().register(phone, password);
            if (u == null) { // registered meanwhile
                sendPage(ex, "快速注册", "<p>" + ALREADY_REGISTERED + "</p>\n" + form(phone));
                return;
            }
            String token = server.users().issueToken(u);
            sendPage(ex, "快速注册", "<p>注册成功</p>\n"
                    + bridgeScript("nextActivity(" + js(token) + ", " + js(u.account) + ")"));
        } finally {
            ex.close();
        }
    }

    /** POST token=...: the token's account, nickname, gender and bound phone; unknown token: expired. */
    void securePage(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals(SECURE_PATH)) {
                Http.empty(ex, 404);
                return;
            }
            Map<String, String> params = "POST".equals(ex.getRequestMethod()) ? Http.form(ex) : Http.query(ex);
            Users.User u = server.users().byToken(params.get("token"));
            if (u == null) {
                sendPage(ex, "安全中心", "<p>" + HomeCommands.LOGIN_EXPIRED + "</p>\n");
                return;
            }
            String phone;
            Users.Flow flow = server.users().flow(u);
            synchronized (flow) {
                phone = flow.phone;
            }
            String gender = u.gender == 1 ? "男" : u.gender == 2 ? "女" : "未设置";
            sendPage(ex, "安全中心", "<p>账号：" + esc(u.account) + "</p>\n"
                    + "<p>昵称：" + esc(u.nickname) + "</p>\n"
                    + "<p>性别：" + gender + "</p>\n"
                    + "<p>绑定手机：" + (phone.isEmpty() ? "未绑定" : esc(mask(phone))) + "</p>\n");
        } finally {
            ex.close();
        }
    }

    /** GET /head/{account}/{version}.png: an uploaded avatar. */
    void head(HttpExchange ex) throws IOException {
        try {
            Matcher m = HEAD_PATH.matcher(ex.getRequestURI().getPath());
            byte[] image = m.matches() ? heads.get(m.group(1) + "/" + m.group(2)) : null;
            if (image == null) {
                Http.empty(ex, 404);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            Http.send(ex, 200, image);
        } finally {
            ex.close();
        }
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String form(String phone) {
        return "<form method=\"post\" action=\"" + REGISTER_PATH + "\">\n"
                + "<input type=\"tel\" name=\"mobile\" maxlength=\"11\" placeholder=\"手机号\" value=\"" + esc(phone) + "\">\n"
                + "<input type=\"password\" name=\"password\" maxlength=\"20\" placeholder=\"密码（6-20位）\">\n"
                + "<button type=\"submit\">注册</button>\n"
                + "</form>\n";
    }

    /** Calls the app's bridge: SWMobileSDK, or AndroidFunction where only that one is present. */
    private static String bridgeScript(String call) {
        return "<script>\n"
                + "var sdk = window.SWMobileSDK || window.AndroidFunction;\n"
                + "if (sdk) { sdk." + call + "; }\n"
                + "</script>\n";
    }

    private static void sendPage(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>\n" + body + "</body></html>\n";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Http.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    private static String js(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c") + "\"";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
