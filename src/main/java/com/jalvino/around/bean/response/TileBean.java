package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * One map tile. row and col arrive encoded and are decoded in place (ScenicDetailsManager).
 */
public class TileBean implements Serializable {

    private int level;
    private int row;
    private int col;
    private String timestamp;

    public int getLevel() {
        return level;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
