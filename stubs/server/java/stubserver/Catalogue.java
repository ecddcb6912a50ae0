// Stand-in for the real market server: the app catalogue loaded from catalogue.tsv.
package stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Catalogue rows in file order; URLs in the file may start with {http}, the server's plain HTTP base. */
public final class Catalogue {

    public static final String FILE = "catalogue.tsv";

    /** One app or game. */
    public static final class App {
        public final int id;
        public final String packageName;
        public final String name;
        public final int versionCode;
        public final String versionName;
        public final int size;
        public final int categoryId;
        public final String category;
        public final boolean game;
        public final int downloads;
        public final double rating;
        public final String city;
        public final String intro;
        /** Icon URL template ({http} not yet replaced). */
        public final String icon;
        /** Screenshot URL templates. */
        public final List<String> images;
        private final Map<String, String> row;

        App(Map<String, String> row) {
            this.row = Collections.unmodifiableMap(new LinkedHashMap<>(row));
            id = Tsv.getInt(row, "id");
            packageName = Tsv.get(row, "package");
            name = Tsv.get(row, "name");
            versionCode = Tsv.getInt(row, "version_code");
            versionName = Tsv.get(row, "version_name");
            size = Tsv.getInt(row, "size");
            categoryId = Tsv.getInt(row, "category_id");
            category = Tsv.get(row, "category");
            String kind = Tsv.get(row, "kind");
            if (!kind.equals("app") && !kind.equals("game")) {
                throw new IllegalArgumentException("kind must be app or game: " + kind);
            }
            game = kind.equals("game");
            downloads = Tsv.getInt(row, "downloads");
            rating = Double.parseDouble(Tsv.get(row, "rating"));
            city = Tsv.get(row, "city");
            intro = Tsv.get(row, "intro");
            icon = Tsv.get(row, "icon");
            List<String> list = new ArrayList<>();
            for (String s : Tsv.get(row, "images").split(",")) {
                if (!s.isBlank()) {
                    list.add(s.trim());
                }
            }
            images = Collections.unmodifiableList(list);
        }

        /** Any column by its header name, including ones added later; null when absent. */
        public String column(String name) {
            return row.get(name);
        }

        @Override
        public String toString() {
            return id + " " + packageName + " " + versionCode;
        }
    }

    /** One category_id of the file with its name, kind and apps (file order). */
    public static final class Category {
        public final int id;
        public final String name;
        public final boolean game;
        public final List<App> apps;

        Category(int id, String name, boolean game, List<App> apps) {
            this.id = id;
            this.name = name;
            this.game = game;
            this.apps = Collections.unmodifiableList(apps);
        }

        /** The sub categories that hold at least one of this category's apps, in SubCategory order. */
        public List<SubCategory> subCategories() {
            List<SubCategory> list = new ArrayList<>();
            for (SubCategory sub : SubCategory.values()) {
                for (App app : apps) {
                    if (sub.matches(app)) {
                        list.add(sub);
                        break;
                    }
                }
            }
            return list;
        }

        @Override
        public String toString() {
            return id + " " + name;
        }
    }

    /**
     * Sub categories are not in the file: each is a filter over the apps of any category, with the
     * same id in every category (0 stays free for the app's "all" page).
     */
    public enum SubCategory {
        HOT(1, "热门", app -> app.downloads >= 50000),
        TOP_RATED(2, "高分", app -> app.rating >= 4.5),
        SMALL(3, "小巧", app -> app.size <= 150 * 1024);

        public final int id;
        public final String label;
        private final Predicate<App> filter;

        SubCategory(int id, String label, Predicate<App> filter) {
            this.id = id;
            this.label = label;
            this.filter = filter;
        }

        public boolean matches(App app) {
            return filter.test(app);
        }

        /** null when unknown. */
        public static SubCategory byId(int id) {
            for (SubCategory sub : values()) {
                if (sub.id == id) {
                    return sub;
                }
            }
            return null;
        }
    }

    private final List<App> apps;
    private final Map<Integer, App> byId = new LinkedHashMap<>();
    private final Map<String, App> byPackage = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();

    private Catalogue(List<App> apps) {
        this.apps = Collections.unmodifiableList(apps);
        for (App app : apps) {
            if (byId.put(app.id, app) != null) {
                throw new IllegalArgumentException("duplicate id " + app.id);
            }
            if (byPackage.put(app.packageName, app) != null) {
                throw new IllegalArgumentException("duplicate package " + app.packageName);
            }
        }
        Map<Integer, List<App>> grouped = new LinkedHashMap<>();
        for (App app : apps) {
            List<App> members = grouped.computeIfAbsent(app.categoryId, k -> new ArrayList<>());
            if (!members.isEmpty() && (members.get(0).game != app.game || !members.get(0).category.equals(app.category))) {
                throw new IllegalArgumentException("category " + app.categoryId + " differs in name or kind at app " + app.id);
            }
            members.add(app);
        }
        for (List<App> members : grouped.values()) {
            App first = members.get(0);
            categories.put(first.categoryId, new Category(first.categoryId, first.category, first.game, members));
        }
    }

    /** Loads catalogue.tsv from dataDir, or from the classpath root when dataDir is null. */
    public static Catalogue load(Path dataDir) throws IOException {
        List<App> apps = new ArrayList<>();
        for (Map<String, String> row : Tsv.read(dataDir, FILE)) {
            apps.add(new App(row));
        }
        return new Catalogue(apps);
    }

    public List<App> apps() {
        return apps;
    }

    /** null when unknown. */
    public App byId(int id) {
        return byId.get(id);
    }

    /** null when unknown. */
    public App byPackage(String packageName) {
        return byPackage.get(packageName);
    }

    /** The categories of apps (game false) or games, in order of first appearance. */
    public List<Category> categories(boolean game) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.game == game) {
                list.add(c);
            }
        }
        return list;
    }

    /** null when unknown. */
    public Category category(int id) {
        return categories.get(id);
    }
}
