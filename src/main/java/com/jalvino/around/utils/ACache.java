/*
 * Each entry is one file named by the MD5 hex of its key, holding a serialized expiry in
 * milliseconds followed by the value. put writes and then trims. getAsObject checks the expiry and
 * touches the file's modification time, which trim uses to evict oldest first, so reads count as
 * use. Public methods are synchronized per instance, and a static map shares one instance per
 * absolute directory path.
 */
package com.jalvino.around.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A file cache of Serializable values with an expiry, one file per key, bounded in total size and
 * file count (least recently used files go first). get(Context) and SMaoApplication's
 * get(File, long, int) on getCacheDir()/cache/json are the same store.
 */
public class ACache {

    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes, which fits in int before widening to long.
     */
    private static final long DEFAULT_MAX_SIZE = 1024 * 1024 * 50;
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private ACache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public static ACache get(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The count limit is effectively off here; only total size evicts.
        return get(new File(app.getCacheDir(), "cache/json"), DEFAULT_MAX_SIZE, Integer.MAX_VALUE);
    }

    /**
     * The first call for a directory fixes its limits; later calls return the same instance.
     */
    public static synchronized ACache get(File cacheDir, long maxSize, int maxCount) {
        String key = cacheDir.getAbsolutePath();
        ACache cache = INSTANCES.get(key);
        if (cache == null) {
            cache = new ACache(cacheDir, maxSize, maxCount);
            INSTANCES.put(key, cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads the 128-bit digest to 32 hex digits, so leading zero bytes keep the name
            // length fixed.
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            // When MD5 or UTF-8 is unavailable, the key's hashCode names the file.
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    /**
     * Stores value under key for saveSeconds seconds.
     */
    public synchronized void put(String key, Serializable value, int saveSeconds) {
        // If the directory cannot be created, the value is not stored and nothing is reported.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = fileOf(key);
        ObjectOutputStream out = null;
        boolean ok = false;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // Expiry is absolute: 60 seconds saved at time t gives t + 60000; 1000L keeps the
            // product in long, so a large saveSeconds cannot overflow int.
            out.writeLong(System.currentTimeMillis() + saveSeconds * 1000L);
            out.writeObject(value);
            ok = true;
        } catch (Exception e) {
            LogUtil.e("ACache", "put " + key + ": " + e);
        } finally {
            closeQuietly(out);
        }
        if (!ok) {
            // A file left by a failed write is removed so a later read cannot meet a truncated
            // entry.
            file.delete();
            return;
        }
        trim();
    }

    /**
     * The value stored under key, or null when absent, expired (the file is then removed) or unreadable.
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        boolean remove = false;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (in.readLong() < System.currentTimeMillis()) {
                remove = true;
                return null;
            }
            Object value = in.readObject();
            // Marks the entry as recently used for the eviction order of trim.
            file.setLastModified(System.currentTimeMillis());
            return value;
        } catch (Exception e) {
            // Any read failure, such as a value that no longer deserializes, also deletes the
            // entry.
            remove = true;
            return null;
        } finally {
            closeQuietly(in);
            if (remove) {
                file.delete();
            }
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Runs under the lock of put and sums the length of every file in the directory.
     */
    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        // Deletes oldest first until both limits hold. The loop stops before the last file, so the
        // newest, usually the one just written, always survives even when it alone exceeds
        // maxSize; e.g. files of 30, 20 and 10 MB against 50 MB drop only the 30.
        for (int i = 0; i < files.length - 1 && (total > maxSize || count > maxCount); i++) {
            total -= files[i].length();
            count--;
            files[i].delete();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
