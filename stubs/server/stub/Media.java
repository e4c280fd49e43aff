/*
 * Part of the stand-in for the app's video server (see StubServer): the bytes it serves besides
 * JSON — solid-colour placeholder PNGs, QR images, HLS playlists with MPEG-TS segments (features and
 * the pre-roll ad clip), and the update APK.
 */
package stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    static final String API = "http://tvapi.example/tv";
    static final String IMG = "http://img.example/img/";
    static final String QR = "http://img.example/qr/";
    static final String VOD = "http://vod.example/hls/";
    static final String AD = "http://ad.example/ad/";
    static final String DL = "http://dl.example/android/tv/";

    /** Segment length of every playlist, in seconds. */
    static final int SEGMENT_SECONDS = 10;
    /** Qualities a video is served in, lowest first; movies also get hd3 (1080P). */
    static final String[] QUALITIES = {"sd", "hd", "hd2", "hd3"};

    private static final int[] COLOURS = {0x3366cc, 0xdc3912, 0xff9900, 0x109618, 0x990099, 0x0099c6, 0xdd4477, 0x66aa00};
    private static final ConcurrentHashMap<String, byte[]> PNGS = new ConcurrentHashMap<String, byte[]>();

    private Media() {
    }

    /** Vertical poster of a show (shape v), landscape still (h), avatar (a), tag icon (t); "_s" marks a selected icon. */
    static String image(char shape, int id) {
        return IMG + shape + Math.floorMod(id, COLOURS.length) + ".png";
    }

    /**
     * The PNG for a name made by {@link #image}, e.g. "v3.png" or "t2_s.png"; null for any other
     * name.
     */
    static byte[] png(String name) {
        if (!name.matches("[vhat][0-7](_s)?\\.png")) {
            return null;
        }
        return PNGS.computeIfAbsent(name, n -> {
            int w = n.charAt(0) == 'v' ? 120 : n.charAt(0) == 'h' ? 192 : n.charAt(0) == 'a' ? 110 : 64;
            int h = n.charAt(0) == 'v' ? 180 : n.charAt(0) == 'h' ? 108 : w;
            int rgb = COLOURS[n.charAt(1) - '0'];
            if (n.contains("_s")) {
                rgb = rgb | 0x404040;
            }
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            return encode(img);
        });
    }

    /** A QR image holding the text (the phone's confirmation URL). */
    static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            return encode(img);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Playlist URL of a video in one quality; with an ad id, the ad clip comes first (the merged stream). */
    static String playlist(String code, String quality, String adId) {
        return VOD + code + "/" + quality + ".m3u8" + (adId == null ? "" : "?ad=" + adId);
    }

    static String adPlaylist(String adId) {
        return AD + adId + ".m3u8";
    }

    /**
     * An HLS VOD playlist: segments of {@link #SEGMENT_SECONDS} (the last one shorter) with
     * absolute URLs under base, preceded by the ad's segments and a discontinuity when adSeconds
     * is positive.
     */
    static String m3u8(String base, int seconds, String adBase, int adSeconds) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        if (adSeconds > 0) {
            segments(sb, adBase, adSeconds);
            sb.append("#EXT-X-DISCONTINUITY\n");
        }
        segments(sb, base, seconds);
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    private static void segments(StringBuilder sb, String base, int seconds) {
        for (int i = 0; i * SEGMENT_SECONDS < seconds; i++) {
            int len = Math.min(SEGMENT_SECONDS, seconds - i * SEGMENT_SECONDS);
            sb.append(String.format(Locale.ROOT, "#EXTINF:%d.000,\n", len)).append(base).append(i).append(".ts\n");
        }
    }

    /**
     * One MPEG-TS segment: a PAT, a PMT naming one private stream on PID 0x100, and a packet of
     * that stream whose payload names the segment ("v100101 hd 3"), padded with 0xFF. Players get
     * the stream's structure, not pictures: the decoder is a device the tests stand in for.
     */
    static byte[] ts(String label) {
        byte[] out = new byte[188 * 3];
        // PAT: program 1 → PMT on PID 0x1000
        section(out, 0, 0x0000, new byte[]{0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00});
        // PMT: no PCR, one stream of type 0x06 (private data) on PID 0x100
        section(out, 188, 0x1000, new byte[]{0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xF0, 0x00, 0x06, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00});
        int p = 376;
        out[p] = 0x47;
        out[p + 1] = 0x01;
        out[p + 2] = 0x00;
        out[p + 3] = 0x10;
        byte[] text = label.getBytes(StandardCharsets.US_ASCII);
        for (int i = 4; i < 188; i++) {
            out[p + i] = i - 4 < text.length ? text[i - 4] : (byte) 0xFF;
        }
        return out;
    }

    /** Writes a PSI section (without its CRC, which is added) into a packet at offset. */
    private static void section(byte[] out, int offset, int pid, byte[] section) {
        out[offset] = 0x47;
        out[offset + 1] = (byte) (0x40 | (pid >> 8));
        out[offset + 2] = (byte) pid;
        out[offset + 3] = 0x10;
        out[offset + 4] = 0x00; // pointer field
        System.arraycopy(section, 0, out, offset + 5, section.length);
        int crc = crc32Mpeg(section);
        int end = offset + 5 + section.length;
        out[end] = (byte) (crc >>> 24);
        out[end + 1] = (byte) (crc >>> 16);
        out[end + 2] = (byte) (crc >>> 8);
        out[end + 3] = (byte) crc;
        for (int i = end + 4; i < offset + 188; i++) {
            out[i] = (byte) 0xFF;
        }
    }

    private static int crc32Mpeg(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    /** The update package: a zip holding the release's version, so each release has its own file. */
    static byte[] apk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                byte[] text = ("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8);
                ZipEntry e = new ZipEntry("assets/version.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(text);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
