/*
 * Decides whether a font under assets/fonts can be used. loadVerified maps the family to an asset
 * path and counts the file's bytes by reading it through. It then parses the sfnt header and table
 * directory to find the furthest byte any table claims, and rejects the font if that lies past the
 * end of the file. Only then does it call Typeface.createFromAsset and require a glyph for every
 * sample character. Each step opens its own stream, and nothing is cached in this class.
 */
package com.rallavia.diary;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 字体资产加载前校验
 *
 * 读取文件长度与 sfnt 表目录，若末位表的 offset+length 超过文件长度则判定为截断，不加载；
 * ttc/otc 字体集合不支持；加载后再确认字体包含常见 CJK 字形。
 *
 * 字体路径为 fonts/{familyName}(.ttf/.otf)
 */
public final class FontValidator {

    private static final String TAG = "FontValidator";
    private static final String FONT_DIR = "fonts/";
    private static final String[] FILE_EXTS = {".ttf", ".otf"};

    /** 用于检查字体 CJK 字形覆盖的示例汉字 */

    private static final String[] SAMPLE_CJK = {"测", "试", "日", "记"};

    /** 在 fonts/ 下依次查找 familyName + .ttf/.otf，返回第一个存在的 assets 相对路径，找不到返回 null */
    public static String resolveAssetPath(AssetManager am, String familyName) {
        if (am == null || familyName == null || familyName.isEmpty()) return null;
        // .ttf is tried before .otf, so when both files exist the .ttf always wins.
        for (String ext : FILE_EXTS) {
            String p = FONT_DIR + familyName + ext;
            try {
                InputStream is = am.open(p);
                if (is != null) {
                    is.close();
                    return p;
                }
            } catch (IOException ignored) {}
        }
        return null;
    }

    /** 字体能否通过 loadVerified 校验 */
    public static boolean isUsable(AssetManager am, String path) {
        return loadVerified(am, path) != null;
    }

    /** 按族名查找字体并校验完整性与 CJK 字形，通过返回 Typeface，否则返回 null */
    public static Typeface loadVerified(AssetManager am, String familyName) {
        final String path = resolveAssetPath(am, familyName);
        if (path == null) {
            Log.e(TAG, "asset not found: fonts/" + familyName + "(.ttf|.otf)");
            return null;
        }

        // An empty file gives fileLen 0 and fails the first check below, just as a read failure
        // (-1) does.
        final long fileLen = lengthOf(am, path);
        final long declaredEnd = declaredTableEnd(am, path);

        // 完整性校验：
        // - declaredEnd == -2 : ttc/otc 字体集合，不支持
        // - declaredEnd == -1 : 头非法或读取失败
        // - fileLen < declaredEnd : 截断
        if (fileLen <= 0) {
            Log.e(TAG, "unreadable font asset: " + path);
            return null;
        }
        if (declaredEnd == -2L) {
            Log.e(TAG, "ttc/otc collection not supported: " + path);
            return null;
        }
        if (declaredEnd <= 0) {
            Log.e(TAG, "invalid sfnt header/table directory: " + path);
            return null;
        }
        // Example: if the directory says a table starts at 40000 with length 12000, declaredEnd is
        // 52000, and a 50000-byte file is rejected as missing 2000 bytes.
        if (declaredEnd > fileLen) {
            Log.e(TAG, "TRUNCATED font: " + path + " -> file=" + fileLen
                    + " bytes, but tables declare up to " + declaredEnd + " bytes (missing ~"
                    + (declaredEnd - fileLen) + " bytes)");
            return null;
        }

        // 文件结构 ok，再用 Android 自己校验
        final Typeface tf;
        try {
            tf = Typeface.createFromAsset(am, path);
        } catch (Throwable thr) {
            Log.e(TAG, "createFromAsset threw: " + path, thr);
            return null;
        }
        if (tf == null) {
            Log.e(TAG, "createFromAsset returned null: " + path);
            return null;
        }

        // 检查 glyph 覆盖：缺少任一示例 CJK 字符即判定不可用
        final Paint paint = new Paint();
        paint.setTypeface(tf);
        for (String s : SAMPLE_CJK) {
            if (!paint.hasGlyph(s)) {
                Log.e(TAG, "missing glyph '" + s + "' in " + path);
                return null;
            }
        }
        Log.d(TAG, "font OK: " + path + " (" + fileLen + " bytes)");
        return tf;
    }

    /** 连续读 12 bytes sfnt header + table directory，算出表区间最大结束偏移；ttc/otc 返回 -2，非法返回 -1。*/
    private static long declaredTableEnd(AssetManager am, String path) {
        try (InputStream is = am.open(path)) {
            byte[] head = new byte[12];
            // With fewer than 12 bytes this returns -1, which loadVerified reports as an invalid
            // header.
            if (!readFully(is, head)) return -1; // 文件短得离谱

            long scalerType = readU32(head, 0);
            // 0x00010000 / "true"(0x74727565) / "OTTO"(0x4F54544F) 支持；"ttcf"(0x74746366) 是 collection 拒绝
            if (scalerType == 0x74746366L) return -2;
            if (scalerType != 0x0001_0000L) {
                // 既非 0x00010000 也非 "true"/"OTTO"：非法头
                if ((head[0] != 't' || head[1] != 'r' || head[2] != 'u' || head[3] != 'e')
                        && (head[0] != 'O' || head[1] != 'T' || head[2] != 'T' || head[3] != 'O')) {
                    return -1;
                }
            }

            int numTables = (int) readU16(head, 4);
            // Capping numTables at 1024 limits the directory buffer to 16 KiB; zero tables counts
            // as invalid.
            if (numTables <= 0 || numTables > 1024) return -1; // 防爆

            // Each directory record is 16 bytes: tag, checksum, offset and length. Offset and
            // length are the big-endian u32 values at +8 and +12.
            int directorySize = 16 * numTables;
            byte[] dir = new byte[directorySize];
            // dir 紧跟在 12 字节 header 之后，偏移量=12
            if (!readFully(is, dir)) return -1;

            long maxEnd = 0;
            for (int i = 0; i < numTables; i++) {
                int off = i * 16;
                long tableOffset = readU32(dir, off + 8);
                long length = readU32(dir, off + 12);
                // Both values are unsigned 32-bit numbers held in longs, so their sum cannot
                // overflow. The maximum end is tracked regardless of record order.
                long end = tableOffset + length;
                if (end > maxEnd) maxEnd = end;
            }
            // If every table has offset and length zero, this returns 0, which loadVerified treats
            // as invalid.
            return maxEnd;
        } catch (IOException e) {
            return -1;
        }
    }

    private static long lengthOf(AssetManager am, String path) {
        try (InputStream is = am.open(path)) {
            long n = 0;
            byte[] buf = new byte[65536];
            int r;
            while ((r = is.read(buf)) > 0) n += r;
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean readFully(InputStream is, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int r = is.read(buf, off, buf.length - off);
            // End of stream before buf is full returns false; read only returns 0 for a zero
            // request length, which the loop guard rules out.
            if (r <= 0) return false;
            off += r;
        }
        return true;
    }

    private static long readU16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private static long readU32(byte[] b, int off) {
        // The first byte is cast to long before shifting, so values of 0x80000000 and above stay
        // positive instead of sign-extending.
        return ((long) (b[off] & 0xff) << 24)
                | ((long) (b[off + 1] & 0xff) << 16)
                | ((long) (b[off + 2] & 0xff) << 8)
                | (b[off + 3] & 0xff);
    }

    private FontValidator() {}
}
