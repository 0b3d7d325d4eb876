/* A plain stand-in for the AMap map SDK (com.amap.api.maps), whose renderer is a native library that cannot load on a JVM. */
package com.amap.api.maps.model;

/** A tile overlay on the map (what addTileOverlay returns). */
public final class TileOverlay {
}
