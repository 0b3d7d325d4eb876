/*
 * Adapts a Google place to BaseScenicBean so it can sit among the scenic areas on the map. Its
 * coordinates come from the nested Location, and its address comes from vicinity.
 */
package com.jalvino.around.bean.response;

/**
 * A Google place: location{lat,lng}, name, pic_url, place_id, vicinity (its address line).
 */
public class GoogleData extends BaseScenicBean {

    private Location location;
    private String pic_url;
    private String place_id;
    private String vicinity;

    public GoogleData(Location location, String name, String pic_url, String place_id, int index,
                      boolean is_Checked, String vicinity) {
        super(name, index, is_Checked);
        this.location = location;
        this.pic_url = pic_url;
        this.place_id = place_id;
        this.vicinity = vicinity;
    }

    /**
     * Lightweight form with only a name and a point: index 0, unchecked, and pic_url, place_id and
     * vicinity left null.
     */
    public GoogleData(String name, Location location) {
        super(name, 0, false);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String getPlace_id() {
        return place_id;
    }

    @Override
    public double getLat() {
        // Needs location to be non-null; otherwise this and getLng throw NullPointerException.
        return location.getLat();
    }

    @Override
    public double getLng() {
        return location.getLng();
    }

    @Override
    public String getAdress() {
        return vicinity;
    }

    @Override
    public String getPicUrl() {
        return pic_url;
    }
}
