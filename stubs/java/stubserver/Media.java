// Stand-in for the app's own server (not reachable here): this part makes the files that server's
// answers point at (post audio and pictures, music and its PCM twin, the update APK), and the
// Qiniu-style signing and file hash used by the upload stand-in.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Media {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final int PCM_RATE = 16000;

    private Media() {
    }

    /**
     * MPEG-1 Layer III, 32 kbit/s, 48000 Hz, mono: every frame is 96 bytes and 1152 samples (24 ms).
     * The side info is all zero, so each granule carries no spectral data and decodes to silence.
     */
    static byte[] silentMp3(int seconds) {
        int frames = (seconds * 48000 + 1151) / 1152;
        byte[] out = new byte[frames * 96];
        for (int i = 0; i < frames; i++) {
            int offset = i * 96;
            out[offset] = (byte) 0xFF;
            out[offset + 1] = (byte) 0xFB;   // sync, MPEG-1, Layer III, no CRC
            out[offset + 2] = (byte) 0x14;   // bitrate index 1 (32k), 48000 Hz, no padding
            out[offset + 3] = (byte) 0xC4;   // mono, original
        }
        return out;
    }

    /** 16-bit big-endian mono PCM at 16000 Hz (as the app reads it, with DataInputStream): a sine that fades in and out. */
    static byte[] sinePcm(double freq, int seconds) {
        int n = PCM_RATE * seconds;
        int fade = PCM_RATE / 10;
        byte[] out = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            int v = (int) Math.round(Math.sin(2 * Math.PI * freq * i / PCM_RATE) * 0.3 * Short.MAX_VALUE * env);
            out[2 * i] = (byte) (v >> 8);
            out[2 * i + 1] = (byte) v;
        }
        return out;
    }

    /** An RGB PNG with a vertical gradient from top to bottom colour. */
    static byte[] png(int w, int h, int top, int bottom) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                deflater.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    for (int shift = 16; shift >= 0; shift -= 8) {
                        int a = (top >> shift) & 0xFF;
                        int b = (bottom >> shift) & 0xFF;
                        deflater.write(a + (b - a) * y / Math.max(1, h - 1));
                    }
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(UTF8);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** The update's package: a zip with a note and some filler, big enough to show download progress. */
    static byte[] apk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Update package " + version + " made by the server stand-in.\n").getBytes(UTF8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[256 * 1024];
            new Random(version.hashCode()).nextBytes(filler);
            zip.write(filler);
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: 0x16 + SHA-1 for up to 4 MB, else 0x96 + SHA-1 of the 4 MB blocks' SHA-1s. */
    static String qiniuHash(byte[] data) {
        final int block = 4 * 1024 * 1024;
        byte[] out;
        if (data.length <= block) {
            out = concat((byte) 0x16, sha1(data, 0, data.length));
        } else {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                byte[] d = sha1(data, off, Math.min(block, data.length - off));
                all.write(d, 0, d.length);
            }
            byte[] joined = all.toByteArray();
            out = concat((byte) 0x96, sha1(joined, 0, joined.length));
        }
        return urlsafe(out);
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static byte[] sha1(byte[] data, int off, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data, off, len);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlsafe(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    static byte[] fromUrlsafe(String s) {
        return Base64.getUrlDecoder().decode(s);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
