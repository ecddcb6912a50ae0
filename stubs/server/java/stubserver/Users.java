// Stand-in for the real market server: the accounts loaded from users.tsv.
package stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts in file order; gender uses the protocol's numbers (1 male, 2 female, 3 unknown).
 * Login tokens and the per-user flow state live in memory only.
 */
public final class Users {

    public static final String FILE = "users.tsv";

    /** One account. */
    public static final class User {
        public final String account;
        public final String password;
        /** Profile fields change on UPDATE_USER_INFO; lock the object while changing them. */
        public volatile String nickname;
        public volatile int gender;
        /** Avatar URL template ({http} not yet replaced). */
        public volatile String head;

        User(Map<String, String> row) {
            account = Tsv.get(row, "account");
            password = Tsv.get(row, "password");
            nickname = Tsv.get(row, "nickname");
            gender = Tsv.getInt(row, "gender");
            head = Tsv.get(row, "head");
        }

        /** A newly registered account: no nickname yet, gender unknown, no avatar. */
        User(String account, String password) {
            this.account = account;
            this.password = password;
            nickname = "";
            gender = 3;
            head = "";
        }

        @Override
        public String toString() {
            return account;
        }
    }

    /** One daily check-in; time in seconds, flow in tenths of a MB. */
    public static final class CheckIn {
        public final long time;
        public final int flow;

        public CheckIn(long time, int flow) {
            this.time = time;
            this.flow = flow;
        }
    }

    /** One exchange of flow for phone data; time in seconds, flow in tenths of a MB. */
    public static final class Exchange {
        public final long time;
        public final String phone;
        public final int flow;

        public Exchange(long time, String phone, int flow) {
            this.time = time;
            this.phone = phone;
            this.flow = flow;
        }
    }

    /** Data-traffic reward state of one user (flows in tenths of a MB); lock the object while using it. */
    public static final class Flow {
        /** Flow earned per check-in: 1.0 MB. */
        public static final int CHECK_IN_FLOW = 10;

        public final User user;
        /** Balance not yet exchanged. */
        public int balance;
        /** Bound phone number, "" while none is bound. */
        public String phone = "";
        public final List<CheckIn> checkIns = new ArrayList<>();
        public final List<Exchange> exchanges = new ArrayList<>();

        Flow(User user) {
            this.user = user;
        }
    }

    private final List<User> users;
    private final List<User> registered = new ArrayList<>();
    private final Map<String, User> byAccount = new LinkedHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final Map<String, Flow> flows = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Users(List<User> users) {
        this.users = Collections.unmodifiableList(users);
        for (User u : users) {
            if (byAccount.put(u.account, u) != null) {
                throw new IllegalArgumentException("duplicate account " + u.account);
            }
        }
    }

    /** Loads users.tsv from dataDir, or from the classpath root when dataDir is null. */
    public static Users load(Path dataDir) throws IOException {
        List<User> list = new ArrayList<>();
        for (Map<String, String> row : Tsv.read(dataDir, FILE)) {
            list.add(new User(row));
        }
        return new Users(list);
    }

    /** The users.tsv accounts, then the registered ones. */
    public synchronized List<User> all() {
        List<User> list = new ArrayList<>(users);
        list.addAll(registered);
        return Collections.unmodifiableList(list);
    }

    /** null when unknown. */
    public synchronized User byAccount(String account) {
        return byAccount.get(account);
    }

    /** Adds an account; null when the account is taken. */
    public synchronized User register(String account, String password) {
        if (byAccount.containsKey(account)) {
            return null;
        }
        User u = new User(account, password);
        byAccount.put(account, u);
        registered.add(u);
        return u;
    }

    /** A new random token (32 hex digits) for user; older tokens of the user stay valid. */
    public String issueToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String token = sb.toString();
        byToken.put(token, user);
        return token;
    }

    /** The user of a token issued by issueToken; null when empty or unknown. */
    public User byToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    /** The user's flow state, created on first use (balance 0, no phone bound, no check-ins). */
    public Flow flow(User user) {
        return flows.computeIfAbsent(user.account, k -> new Flow(user));
    }

    /** Flow states created so far, in no particular order. */
    public List<Flow> flows() {
        return new ArrayList<>(flows.values());
    }
}
