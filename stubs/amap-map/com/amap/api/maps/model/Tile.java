/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps.model;

/** One map tile: its encoded image (PNG/JPEG), or no data. */
public final class Tile {
    public final byte[] data;

    public Tile(byte[] data) {
        this.data = data;
    }
}
