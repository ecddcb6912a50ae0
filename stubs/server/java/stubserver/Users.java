// Stand-in for the real market server: the accounts loaded from users.tsv.
package stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accounts in file order; gender uses the protocol's numbers (1 male, 2 female, 3 unknown). */
public final class Users {

    public static final String FILE = "users.tsv";

    /** One account. */
    public static final class User {
        public final String account;
        public final String password;
        public final String nickname;
        public final int gender;
        /** Avatar URL template ({http} not yet replaced). */
        public final String head;

        User(Map<String, String> row) {
            account = Tsv.get(row, "account");
            password = Tsv.get(row, "password");
            nickname = Tsv.get(row, "nickname");
            gender = Tsv.getInt(row, "gender");
            head = Tsv.get(row, "head");
        }

        @Override
        public String toString() {
            return account;
        }
    }

    private final List<User> users;
    private final Map<String, User> byAccount = new LinkedHashMap<>();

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

    public List<User> all() {
        return users;
    }

    /** null when unknown. */
    public User byAccount(String account) {
        return byAccount.get(account);
    }
}
