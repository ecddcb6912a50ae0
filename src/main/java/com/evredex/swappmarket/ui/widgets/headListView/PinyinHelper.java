package com.evredex.swappmarket.ui.widgets.headListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a Chinese name into the lower-case pinyin initials of its characters, e.g. 北京 -> "bj".
 * That is all the city list needs: the first letter for the index and a prefix for the filter.
 * <p>
 * The level-1 characters of GB2312 (0xB0A1..0xD7F9) are ordered by pinyin, so the letter follows
 * from the code range. Level-2 characters seen in place names and a few place-name readings of
 * polyphones come from a small table. Other characters are kept as they are (letters lower-cased).
 */
public class PinyinHelper {

    private static final String CHARSET = "GB2312";

    /** First GB2312 code of each initial letter; i, u and v start no syllable. */
    private static final int[] LETTER_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1
    };
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();
    private static final int LEVEL1_END = 0xD7F9;

    /** Letter, then the characters that take it. */
    private static final String[] EXTRA = {
            "a瑷",
            "b亳璧泌",
            "c岑禅茌瀍重",
            "d儋岱砀磴宕",
            "f邡沣",
            "g莞珙藁仡涡",
            "h桦濠珲邗湟",
            "j旌暨泾缙莒蛟郏鄄稷伽",
            "k岢崆",
            "l崃泸浏涞溧漯耒蠡醴阆岚崂栾",
            "m汨渑岷沔勐",
            "n讷",
            "o瓯",
            "p濮邳鄱郫番",
            "q淇綦衢邛犍岐耆蕲",
            "r芮",
            "s嵊歙沭泗濉睢浉莘鄯嵩单",
            "t洮滕潼郯峒",
            "w婺涠汶",
            "x淅盱荥隰溆陉岫浠浚",
            "y偃弋沅眙禺蓥郾鄞颍黟筠郓猗邺兖琊邕鄢攸铅蔚",
            "z圳柘涿陟枞秭芷"
    };

    private static PinyinHelper instance;

    private final Map<Character, Character> extra = new HashMap<>();

    private PinyinHelper() {
        for (String row : EXTRA) {
            char letter = row.charAt(0);
            for (int i = 1; i < row.length(); i++) {
                extra.put(row.charAt(i), letter);
            }
        }
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * @return one letter per Chinese character; "" for null
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(Character.toLowerCase(c));
                continue;
            }
            char letter = initialOf(c);
            sb.append(letter != 0 ? letter : c);
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    private char initialOf(char c) {
        Character mapped = extra.get(c);
        if (mapped != null) {
            return mapped;
        }
        int code = gbCode(c);
        if (code < LETTER_STARTS[0] || code > LEVEL1_END) {
            return 0;
        }
        for (int i = LETTER_STARTS.length - 1; i >= 0; i--) {
            if (code >= LETTER_STARTS[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }

    private static int gbCode(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes(CHARSET);
            if (bytes.length != 2) {
                return -1;
            }
            return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
