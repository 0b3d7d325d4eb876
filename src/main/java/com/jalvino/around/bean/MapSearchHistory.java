package com.jalvino.around.bean;

/**
 * One map-search history row, stored as Gson JSON: the shown text, its kind
 * (MapSearchActivity.SANMAODATA / GOOGLEDATA) and the scenic id or place id.
 */
public class MapSearchHistory {

    private String history;
    private int type;
    private String id;

    public MapSearchHistory(String history, int type, String id) {
        this.history = history;
        this.type = type;
        this.id = id;
    }

    public String getHistory() {
        return history;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
