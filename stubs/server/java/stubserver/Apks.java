// Stand-in for the real market server: APK files generated from each catalogue row, with their md5.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each APK is a zip with a text entry describing the app and a stored entry of seeded random
 * padding, sized to exactly the catalogue size. Same id and row give the same bytes on every run.
 */
public final class Apks {

    private static final LocalDateTime ENTRY_TIME = LocalDateTime.of(2020, 1, 1, 0, 0);

    private final Map<Integer, byte[]> bytes = new HashMap<>();
    private final Map<Integer, String> md5 = new HashMap<>();

    public Apks(Catalogue catalogue) {
        for (Catalogue.App app : catalogue.apps()) {
            byte[] apk = build(app);
            bytes.put(app.id, apk);
            md5.put(app.id, md5Hex(apk));
        }
    }

    /** The APK bytes (shared array, do not modify); null for an unknown id. */
    public byte[] bytes(int id) {
        return bytes.get(id);
    }

    /** Lower-case hex md5 of the APK bytes; null for an unknown id. */
    public String md5(int id) {
        return md5.get(id);
    }

    static byte[] build(Catalogue.App app) {
        byte[] text = ("id=" + app.id + "\npackage=" + app.packageName + "\nversion_code=" + app.versionCode
                + "\nversion_name=" + app.versionName + "\nname=" + app.name + "\n").getBytes(StandardCharsets.UTF_8);
        int overhead = zip(text, 0, app.id).length;
        int padding = app.size - overhead;
        if (padding < 0) {
            throw new IllegalArgumentException("size of app " + app.id + " below the minimum " + overhead);
        }
        byte[] out = zip(text, padding, app.id);
        if (out.length != app.size) {
            throw new IllegalStateException("APK of app " + app.id + " is " + out.length + " bytes, wanted " + app.size);
        }
        return out;
    }

    private static byte[] zip(byte[] text, int padding, int id) {
        byte[] pad = new byte[padding];
        new Random(0x5eed0000L + id).nextBytes(pad);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(padding + 1024);
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            // both entries stored (not deflated) so the bytes do not depend on the zlib build
            stored(zos, "assets/app.txt", text);
            stored(zos, "assets/padding.bin", pad);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    private static void stored(ZipOutputStream zos, String name, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(ENTRY_TIME);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCompressedSize(data.length);
        entry.setCrc(crc.getValue());
        zos.putNextEntry(entry);
        zos.write(data);
        zos.closeEntry();
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
