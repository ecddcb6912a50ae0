// Stand-in for the real market server: the check-in for free data (bind a phone by SMS code, check in, exchange, history).
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.User;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET_FLOW_SMSCode, CONFIRM_FLOW_BINDPHONE, NEW_VERSION_FLOW_1_3, CONFIRM_CHAEGR_FLOW and
 * CONFIRM_FLOW_CHAEGR_HISTORY_INFO over the per-user state in Users.Flow (CONFIRM_FLOW_INFO is in
 * HomeCommands). Flows are in tenths of a MB. A code is "sent" by keeping it per phone number: the
 * phone's SMS is the device's side, so smsCode gives it to whoever plays the phone.
 */
public final class FlowCommands {

    /** One exchange takes 100.0 MB of the balance (the app enables its button from there). */
    public static final int EXCHANGE_FLOW = 1000;
    /** Bonus for binding a phone: 5.0 MB (the app shows it in BindFlowDialog). */
    public static final int BIND_BONUS = 50;
    /** Exchanges the operator can still fill, unless setStock changes it. */
    public static final int DEFAULT_STOCK = 100;
    static final long RESEND_SECONDS = 60;

    /** A code sent for one user and phone. */
    private static final class Sent {
        final Users.User user;
        final String phone;
        final String code;
        final long time;

        Sent(Users.User user, String phone, String code, long time) {
            this.user = user;
            this.phone = phone;
            this.code = code;
            this.time = time;
        }
    }

    private final MarketServer server;
    private final SecureRandom random = new SecureRandom();
    /** By account: the last code sent for the user. */
    private final Map<String, Sent> sent = new ConcurrentHashMap<>();
    private int stock = DEFAULT_STOCK;

    FlowCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.GET_FLOW_SMSCode, this::smsCode);
        server.register(Cmd.CONFIRM_FLOW_BINDPHONE, this::bindPhone);
        server.register(Cmd.NEW_VERSION_FLOW_1_3, this::checkIn);
        server.register(Cmd.CONFIRM_CHAEGR_FLOW, this::exchange);
        server.register(Cmd.CONFIRM_FLOW_CHAEGR_HISTORY_INFO, this::history);
    }

    /** The last code sent to phone, null when none was sent. */
    public String smsCode(String phone) {
        for (Sent s : sent.values()) {
            if (s.phone.equals(phone)) {
                return s.code;
            }
        }
        return null;
    }

    public synchronized void setStock(int stock) {
        this.stock = stock;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** True when another user than u has phone bound. */
    private boolean boundElsewhere(Users.User u, String phone) {
        for (Users.Flow f : server.users().flows()) {
            synchronized (f) {
                if (f.user != u && f.phone.equals(phone)) {
                    return true;
                }
            }
        }
        return false;
    }

    User.UserMobileFlowSmsRes smsCode(byte[] body, String token) throws Exception {
        User.UserMobileFlowSmsReq req = User.UserMobileFlowSmsReq.parseFrom(body);
        User.UserMobileFlowSmsRes.Builder res = User.UserMobileFlowSmsRes.newBuilder();
        Users.User u = server.users().byToken(token);
        String phone = req.getPhoneNum().trim();
        if (u == null) {
            return res.setCode(User.UserMobileFlowSmsRes.Code.TIMEOUT).setMsg(HomeCommands.LOGIN_EXPIRED).build();
        }
        if (!validPhone(phone)) {
            return res.setCode(User.UserMobileFlowSmsRes.Code.NUM_ERROR).setMsg("手机号码错误").build();
        }
        Users.Flow flow = server.users().flow(u);
        synchronized (flow) {
            if (!flow.phone.isEmpty()) {
                return res.setCode(User.UserMobileFlowSmsRes.Code.PHONE_BINDED).setMsg("该账号已绑定手机").build();
            }
        }
        if (boundElsewhere(u, phone)) {
            return res.setCode(User.UserMobileFlowSmsRes.Code.PHONENUM_BINDED).setMsg("该手机号已绑定其他账号").build();
        }
        Sent last = sent.get(u.account);
        long now = now();
        if (last != null && now - last.time < RESEND_SECONDS) {
            return res.setCode(User.UserMobileFlowSmsRes.Code.RECENT_SEND).setMsg("一分钟内已发送过短信").build();
        }
        String code = String.format("%04d", random.nextInt(10000));
        sent.put(u.account, new Sent(u, phone, code, now));
        return res.setCode(User.UserMobileFlowSmsRes.Code.OK).setMsg("").build();
    }

    /** Binds the phone when the code is the one last sent for the user and that phone; the code is then used up. */
    User.UserMobileFlowPhoneBindRes bindPhone(byte[] body, String token) throws Exception {
        User.UserMobileFlowPhoneBindReq req = User.UserMobileFlowPhoneBindReq.parseFrom(body);
        User.UserMobileFlowPhoneBindRes.Builder res = User.UserMobileFlowPhoneBindRes.newBuilder();
        Users.User u = server.users().byToken(token);
        String phone = req.getPhoneNum().trim();
        if (u == null) {
            return res.setCode(User.UserMobileFlowPhoneBindRes.Code.TIMEOUT).setMsg(HomeCommands.LOGIN_EXPIRED).build();
        }
        if (!validPhone(phone)) {
            return res.setCode(User.UserMobileFlowPhoneBindRes.Code.FAIL).setMsg("手机号码错误").build();
        }
        if (boundElsewhere(u, phone)) {
            return res.setCode(User.UserMobileFlowPhoneBindRes.Code.PHONENUM_BINDED).setMsg("该手机号已绑定其他账号").build();
        }
        Sent s = sent.get(u.account);
        if (s == null || !s.phone.equals(phone) || !s.code.equals(req.getCode().trim())) {
            return res.setCode(User.UserMobileFlowPhoneBindRes.Code.CODE_ERROR).setMsg("验证码错误").build();
        }
        Users.Flow flow = server.users().flow(u);
        synchronized (flow) {
            if (!flow.phone.isEmpty()) {
                return res.setCode(User.UserMobileFlowPhoneBindRes.Code.PHONE_BINDED).setMsg("该账号已绑定手机").build();
            }
            flow.phone = phone;
            flow.balance += BIND_BONUS;
        }
        sent.remove(u.account);
        return res.setCode(User.UserMobileFlowPhoneBindRes.Code.OK).setMsg("")
                .setIsActivityOn(true).setActivityFlow(BIND_BONUS).build();
    }

    /** One check-in a day (the server's local day) adds CHECK_IN_FLOW; a second one that day is refused. */
    User.UserMobileFlowNewCheckRes checkIn(byte[] body, String token) {
        User.UserMobileFlowNewCheckRes.Builder res = User.UserMobileFlowNewCheckRes.newBuilder();
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return res.setCode(User.UserMobileFlowNewCheckRes.Code.TIMEOUT).setMsg(HomeCommands.LOGIN_EXPIRED).build();
        }
        Users.Flow flow = server.users().flow(u);
        ZoneId zone = ZoneId.systemDefault();
        long now = now();
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        synchronized (flow) {
            if (flow.phone.isEmpty()) {
                return res.setCode(User.UserMobileFlowNewCheckRes.Code.PHONE_UN_BIND).setMsg(HomeCommands.PHONE_UNBOUND).build();
            }
            for (Users.CheckIn c : flow.checkIns) {
                if (Instant.ofEpochSecond(c.time).atZone(zone).toLocalDate().equals(today)) {
                    return res.setCode(User.UserMobileFlowNewCheckRes.Code.FAIL).setMsg("今日已签到").build();
                }
            }
            flow.checkIns.add(new Users.CheckIn(now, Users.Flow.CHECK_IN_FLOW));
            flow.balance += Users.Flow.CHECK_IN_FLOW;
        }
        return res.setCode(User.UserMobileFlowNewCheckRes.Code.OK).setMsg("")
                .setFlow(Users.Flow.CHECK_IN_FLOW).setTime(now).build();
    }

    /** Exchanges EXCHANGE_FLOW of the balance for data on the bound phone, while the stock lasts. */
    User.UserMobileFlowNewExchangeRes exchange(byte[] body, String token) throws Exception {
        User.UserMobileFlowExchangeReq.parseFrom(body); // flag: the app always sends ""
        User.UserMobileFlowNewExchangeRes.Builder res = User.UserMobileFlowNewExchangeRes.newBuilder();
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return res.setCode(User.UserMobileFlowNewExchangeRes.Code.TIMEOUT).setMsg(HomeCommands.LOGIN_EXPIRED).build();
        }
        Users.Flow flow = server.users().flow(u);
        synchronized (this) {
            synchronized (flow) {
                if (flow.phone.isEmpty()) {
                    return res.setCode(User.UserMobileFlowNewExchangeRes.Code.PHONE_UN_BIND).setMsg(HomeCommands.PHONE_UNBOUND).build();
                }
                if (flow.balance < EXCHANGE_FLOW) {
                    return res.setCode(User.UserMobileFlowNewExchangeRes.Code.FLOW_NOT_ENOUGH)
                            .setMsg("流量不足" + EXCHANGE_FLOW / 10 + "M，无法兑换").build();
                }
                if (stock <= 0) {
                    return res.setCode(User.UserMobileFlowNewExchangeRes.Code.OUT_OF_STORE).setMsg("流量已兑完").build();
                }
                stock--;
                flow.balance -= EXCHANGE_FLOW;
                flow.exchanges.add(new Users.Exchange(now(), flow.phone, EXCHANGE_FLOW));
            }
        }
        return res.setCode(User.UserMobileFlowNewExchangeRes.Code.OK).setMsg("").build();
    }

    /** The user's exchanges, newest first; page is 1-based. */
    User.UserMobileFlowExchangeInfoRes history(byte[] body, String token) throws Exception {
        User.UserMobileFlowExchangeInfoReq req = User.UserMobileFlowExchangeInfoReq.parseFrom(body);
        User.UserMobileFlowExchangeInfoRes.Builder res = User.UserMobileFlowExchangeInfoRes.newBuilder();
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return res.setCode(User.UserMobileFlowExchangeInfoRes.Code.TIMEOUT).build();
        }
        List<Users.Exchange> list;
        Users.Flow flow = server.users().flow(u);
        synchronized (flow) {
            list = new ArrayList<>(flow.exchanges);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        for (Users.Exchange e : HomeCommands.page(list, req.getPage(), req.getSize(), 10)) {
            res.addExcList(User.UserMobileFlowExchangeInfoRes.ExchangeRec.newBuilder()
                    .setTime(e.time).setPhoneNum(HomeCommands.maskPhone(e.phone)).setFlow(e.flow));
        }
        return res.setCode(User.UserMobileFlowExchangeInfoRes.Code.OK).setTotal(list.size()).build();
    }
}
