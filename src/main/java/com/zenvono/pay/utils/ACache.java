/*
 * Stores string values as UTF-8 files in an ACache folder under the app's internal cache
 * directory, one file per key, named by the key's hashCode. put replaces the whole file.
 * getAsString reads the whole file back and gives null when the file is absent or a read fails.
 */
package com.zenvono.pay.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 简单的文件缓存: 每个 key 一个文件, 放在应用的缓存目录下
 */
public class ACache {

    static String TAG = ACache.class.getSimpleName();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs returns false when the folder already exists, which is harmless here since only
        // its existence matters.
        dir.mkdirs();
        return new ACache(dir);
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SmallLog.e(TAG, "put " + key + ": " + e);
        }
    }

    /**
     * @return 缓存的字符串, 没有时为 null
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Sizes the buffer from the file length, so readFully fills it exactly and stops at
            // the end of the file.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            SmallLog.e(TAG, "getAsString " + key + ": " + e);
            return null;
        }
    }
}
