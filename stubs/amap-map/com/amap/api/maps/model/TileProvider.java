/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps.model;

/** Gives the tiles of a tile overlay; the map calls getTile on worker threads (x, y: Web-Mercator tile indices). */
public interface TileProvider {
    Tile NO_TILE = new Tile(null);

    Tile getTile(int x, int y, int zoom);
}
