package com.jalvino.around.view.scenicdetails;

import android.content.Context;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tile overlay source for the AMap views. Subclasses name each tile's address in getTileUrl (null:
 * no tile there). file:// tiles are read from disk; http(s) tiles are fetched once and kept under
 * cacheDir, named after the URL, so a changed URL (a new timestamp) fetches again.
 */
public abstract class LocalTileProvider implements TileProvider {
    private final File cacheDir;
    /**
     * Connections currently being read, so shutdownDownlaod can disconnect them from another
     * thread; fetch adds and removes its own.
     */
    private final Set<HttpURLConnection> running = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
    private volatile boolean shutdown;

    public LocalTileProvider(String cacheDir, Context context) {
        this.cacheDir = new File(cacheDir);
    }

    public abstract String getTileUrl(int x, int y, int zoom);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String url = shutdown ? null : getTileUrl(x, y, zoom);
        byte[] data = null;
        try {
            if (url != null && url.startsWith("file://")) {
                data = read(new FileInputStream(url.substring("file://".length())));
            } else if (url != null) {
                data = fetch(url);
            }
        } catch (IOException e) {
            data = null;
        }
        // A zero-length body is treated like a failure, so the map never receives an empty Tile.
        return data == null || data.length == 0 ? NO_TILE : new Tile(data);
    }

    /** Stops fetches under way; later requests get no tile. */
    public void shutdownDownlaod() {
        shutdown = true;
        // Iterating a synchronizedSet needs its lock held, or a concurrent add or remove from
        // fetch could break the loop.
        synchronized (running) {
            for (HttpURLConnection connection : running) {
                connection.disconnect();
            }
            running.clear();
        }
    }

    private byte[] fetch(String url) throws IOException {
        File cached = new File(cacheDir, md5(url) + ".tile");
        // A zero-length cache file is ignored and the tile is downloaded again.
        if (cached.isFile() && cached.length() > 0) {
            return read(new FileInputStream(cached));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        running.add(connection);
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // getResponseCode performs the request; shutdown is checked first so a stop issued
            // after openConnection sends nothing.
            if (shutdown || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = read(connection.getInputStream());
            if (!shutdown && data.length > 0 && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
                // Writing to a .part file and renaming it means the .tile name only appears with
                // complete content; if the rename fails the data is still returned and the next
                // request downloads again.
                File part = new File(cacheDir, cached.getName() + ".part");
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                part.renameTo(cached);
            }
            return data;
        } finally {
            running.remove(connection);
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Formatting a Byte with %02x uses its unsigned value, so each byte gives two hex
                // digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the decimal hashCode, possibly with a minus sign,
            // names the file instead.
            return String.valueOf(s.hashCode());
        }
    }
}
