// Stand-in for the real market server: reads the tab-separated data files that ship beside it.
package stubserver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** UTF-8, tab-separated; lines starting with '#' and blank lines are skipped; the first other line names the columns. */
final class Tsv {

    private Tsv() {
    }

    /** Reads name from dataDir, or from the classpath root when dataDir is null. */
    static List<Map<String, String>> read(Path dataDir, String name) throws IOException {
        if (dataDir != null) {
            try (InputStream in = Files.newInputStream(dataDir.resolve(name))) {
                return parse(in, name);
            }
        }
        try (InputStream in = Tsv.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new FileNotFoundException("classpath resource /" + name);
            }
            return parse(in, name);
        }
    }

    private static List<Map<String, String>> parse(InputStream in, String name) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        String line;
        int lineNo = 0;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            if (cells.length != header.length) {
                throw new IOException(name + ":" + lineNo + ": " + cells.length + " cells, header has " + header.length);
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), cells[i].trim());
            }
            rows.add(row);
        }
        return rows;
    }

    static String get(Map<String, String> row, String column) {
        String v = row.get(column);
        if (v == null) {
            throw new IllegalArgumentException("missing column " + column);
        }
        return v;
    }

    static int getInt(Map<String, String> row, String column) {
        return Integer.parseInt(get(row, column));
    }
}
