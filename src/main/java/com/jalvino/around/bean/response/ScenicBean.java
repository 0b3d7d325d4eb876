package com.jalvino.around.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A guided scenic area, as listed by the scenic list, search, favourites and the around-me map.
 * lat/lng arrive encoded (real + city_id * (1 + id), see AMapUtil.decodeCoordinate).
 */
public class ScenicBean extends BaseScenicBean {

    private int id;
    private int city_id;
    private int map_type;
    private double lat;
    private double lng;
    private String intro;
    private String short_intro;
    /**
     * An image URL despite the name.
     */
    private String intro_pic_id;
    private int spots_count;
    private int audios_count;
    private List<CateBean> cate;
    private List<AudioBean> audios;
    private List<AreaBean> areas;

    public ScenicBean(String name, int id, String intro_pic_id, int map_type, double lat, double lng,
                      int index, boolean is_Checked, String short_intro) {
        super(name, index, is_Checked);
        this.id = id;
        this.intro_pic_id = intro_pic_id;
        this.map_type = map_type;
        this.lat = lat;
        this.lng = lng;
        this.short_intro = short_intro;
    }

    public int getId() {
        return id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getMap_type() {
        return map_type;
    }

    @Override
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntro_pic_id() {
        return intro_pic_id;
    }

    public int getSpots_count() {
        return spots_count;
    }

    public int getAudios_count() {
        return audios_count;
    }

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<CateBean> getCate() {
        if (cate == null) {
            cate = new ArrayList<>();
        }
        return cate;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public List<AreaBean> getAreas() {
        return areas;
    }

    /**
     * The map list shows the short introduction on the address line.
     */
    @Override
    public String getAdress() {
        return short_intro;
    }

    @Override
    public String getPicUrl() {
        return intro_pic_id;
    }
}
