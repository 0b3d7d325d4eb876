/*
 * Holds the full record of one scenic place: scalar fields, nested lists and objects such as pics,
 * audios, tiles and markers, plus map geometry and a zoom fixed at 18. Setters fill it and getters
 * read it, but four getters (getAudios, getMarkers, getTitles and getCenter_point) create and
 * store an empty value when the field is null. Those four therefore never return null, and calling
 * them changes the object. Three setters (setMarkers, setTitles, setCenter_point) ignore null, so
 * once those fields hold a value they keep one. ScenicDetailResponseBean.Result wraps one
 * instance.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScenicDetailBean implements Serializable {

    /**
     * id, city_id and map_type are ints, so each reads 0 until set.
     */
    private int id;
    private int city_id;
    private int map_type;
    /**
     * lat and lng are doubles, while right_bottom_lat and right_bottom_lng below are floats and
     * keep fewer digits.
     */
    private double lat;
    private double lng;
    private String name;
    private String en_name;
    private String th_name;
    private String thumbnail_id;
    private String short_intro;
    private String intro;
    private String intro_pic_id;
    /**
     * normal_price, ticket_price, sequence and level are kept as raw text; nothing here parses
     * them.
     */
    private String normal_price;
    private String ticket_price;
    private String sequence;
    private String tel;
    private String address;
    private String en_address;
    private String th_address;
    private String level;
    private String map_thumbnail;
    private String map_level;
    private String map_pic;
    /**
     * is_fav is an int with no range check; any value set is kept.
     */
    private int is_fav;
    /**
     * getMarkers creates an empty MarkersBean the first time it finds this null, so after that
     * call the field is never null again.
     */
    private MarkersBean markers;
    private List<PicBean> pics;
    private List<CateBean> cates;
    private List<AudioBean> audios;
    private ScenicInfoBean info;
    /**
     * tiles has two setters: setTitles ignores null and setTiles does not, so setTiles(null) is
     * the only way in this class to clear it. It is read through getTitles, which then makes a new
     * empty list.
     */
    private List<TileBean> tiles;
    private TilesLevel tiles_level;
    private CenterPosition center_point;
    private int map_height;
    private int map_width;
    /**
     * A float keeps about seven significant digits, so near 100 only about five decimal places
     * survive: 100.1234567 is stored as the nearest float and prints as 100.12346.
     */
    private float right_bottom_lat;
    private float right_bottom_lng;
    private SingleCountryBean country;
    /**
     * Starts at 18 and has no setter in this class, so getZoom returns 18 unless the field is
     * written without a setter.
     */
    private int zoom = 18;

    public int getId() {
        return id;
    }

    public List<PicBean> getPics() {
        return pics;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getMap_type() {
        return map_type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getTh_name() {
        return th_name;
    }

    public String getThumbnail_id() {
        return thumbnail_id;
    }

    public String getShort_intro() {
        return short_intro;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntro_pic_id() {
        return intro_pic_id;
    }

    public String getNormal_price() {
        return normal_price;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public String getMap_pic() {
        return map_pic;
    }

    public void setMap_pic(String map_pic) {
        this.map_pic = map_pic;
    }

    public String getSequence() {
        return sequence;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getEn_address() {
        return en_address;
    }

    public String getTh_address() {
        return th_address;
    }

    public String getLevel() {
        return level;
    }

    public String getMap_thumbnail() {
        return map_thumbnail;
    }

    public String getMap_level() {
        return map_level;
    }

    public List<CateBean> getCates() {
        return cates;
    }

    /**
     * Builds and stores an empty list when audios is null, so the returned list is the bean's own
     * and anything added to it stays in the bean.
     */
    public List<AudioBean> getAudios() {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        return audios;
    }

    public ScenicInfoBean getInfo() {
        return info;
    }

    public MarkersBean getMarkers() {
        // Same lazy pattern: a null field is replaced by a new MarkersBean, and later calls return
        // that same object.
        if (markers == null) {
            markers = new MarkersBean();
        }

        return markers;
    }

    /**
     * Returns the tiles field, creating and keeping an empty list when it is null; no getTiles
     * exists, so this is how tiles are read.
     */
    public List<TileBean> getTitles() {
        if (tiles == null) {
            tiles = new ArrayList<>();
        }
        return tiles;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPics(List<PicBean> pics) {
        this.pics = pics;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setMap_type(int map_type) {
        this.map_type = map_type;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public void setTh_name(String th_name) {
        this.th_name = th_name;
    }

    public void setThumbnail_id(String thumbnail_id) {
        this.thumbnail_id = thumbnail_id;
    }

    public void setShort_intro(String short_intro) {
        this.short_intro = short_intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntro_pic_id(String intro_pic_id) {
        this.intro_pic_id = intro_pic_id;
    }

    public void setNormal_price(String normal_price) {
        this.normal_price = normal_price;
    }

    public void setTicket_price(String ticket_price) {
        this.ticket_price = ticket_price;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEn_address(String en_address) {
        this.en_address = en_address;
    }

    public void setTh_address(String th_address) {
        this.th_address = th_address;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMap_thumbnail(String map_thumbnail) {
        this.map_thumbnail = map_thumbnail;
    }

    public void setMap_level(String map_level) {
        this.map_level = map_level;
    }

    public void setCates(List<CateBean> cates) {
        this.cates = cates;
    }

    /**
     * Accepts null, unlike setMarkers; a null set here becomes an empty list on the next getAudios
     * call.
     */
    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public void setInfo(ScenicInfoBean info) {
        this.info = info;
    }

    public void setMarkers(MarkersBean markers) {
        // Null is ignored, so the current markers stays in place, including the empty one that
        // getMarkers may have made.
        if (markers != null) {
            this.markers = markers;
        }
    }

    public void setTitles(List<TileBean> tiles) {
        if (tiles != null) {
            this.tiles = tiles;
        }
    }

    public int getMap_height() {
        return map_height;
    }

    public int getMap_width() {
        return map_width;
    }

    /**
     * Returned as a float; widening it to double keeps the float's value, not any extra digits the
     * source number had.
     */
    public float getRight_bottom_lat() {
        return right_bottom_lat;
    }

    public float getRight_bottom_lng() {
        return right_bottom_lng;
    }

    public void setMap_height(int map_height) {
        this.map_height = map_height;
    }

    public void setMap_width(int map_width) {
        this.map_width = map_width;
    }

    public void setRight_bottom_lat(float right_bottom_lat) {
        this.right_bottom_lat = right_bottom_lat;
    }

    public void setRight_bottom_lng(float right_bottom_lng) {
        this.right_bottom_lng = right_bottom_lng;

    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public CenterPosition getCenter_point() {
        // Creates a CenterPosition whose coordinates and radius are all 0 when none was set, so
        // callers get zeros rather than null.
        if (center_point == null) {
            center_point = new CenterPosition();
        }
        return center_point;
    }

    public void setCenter_point(CenterPosition center_point) {
        // Null is ignored, keeping the current center, whether created empty or set earlier.
        if (center_point != null) {
            this.center_point = center_point;
        }
    }

    public TilesLevel getTiles_level() {
        return tiles_level;
    }

    public void setTiles_level(TilesLevel tiles_level) {
        this.tiles_level = tiles_level;
    }

    public SingleCountryBean getCountry() {
        return country;
    }

    public void setTiles(List<TileBean> tiles) {
        this.tiles = tiles;
    }

    public void setCountry(SingleCountryBean country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so it never triggers the lazy getters and shows null for
        // lists never touched. It prints markers under the label makers and tiles under titles. It
        // leaves out map_pic, tiles_level, center_point, map_height, map_width, the right_bottom
        // coordinates, country and zoom.
        return "ScenicDetailBean{"
                + "id=" + id
                + ", pics='" + pics + '\''
                + ", city_id='" + city_id + '\''
                + ", map_type='" + map_type + '\''
                + ", lat=" + lat
                + ", lng=" + lng
                + ", name='" + name + '\''
                + ", en_name='" + en_name + '\''
                + ", th_name='" + th_name + '\''
                + ", thumbnail_id='" + thumbnail_id + '\''
                + ", short_intro='" + short_intro + '\''
                + ", intro='" + intro + '\''
                + ", intro_pic_id='" + intro_pic_id + '\''
                + ", normal_price='" + normal_price + '\''
                + ", ticket_price='" + ticket_price + '\''
                + ", sequence='" + sequence + '\''
                + ", tel='" + tel + '\''
                + ", address='" + address + '\''
                + ", en_address='" + en_address + '\''
                + ", th_address='" + th_address + '\''
                + ", level='" + level + '\''
                + ", map_thumbnail='" + map_thumbnail + '\''
                + ", map_level='" + map_level + '\''
                + ", is_fav='" + is_fav + '\''
                + ", cates=" + cates
                + ", audios='" + audios + '\''
                + ", info=" + info
                + ", makers=" + markers
                + ", titles=" + tiles
                + '}';
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Serializable like the outer class; its two ints default to 0, and nothing relates min_level
     * to max_level, so any pair that is set is kept as given.
     */
    public static class TilesLevel implements Serializable {

        private int min_level;
        private int max_level;
        private String host;

        public int getMin_level() {
            return min_level;
        }

        public void setMin_level(int min_level) {
            this.min_level = min_level;
        }

        public int getMax_level() {
            return max_level;
        }

        public void setMax_level(int max_level) {
            this.max_level = max_level;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }

    /**
     * Serializable holder whose center coordinates are doubles and radius a float, all 0 until
     * set; getCenter_point hands one out in that zero state when none was set.
     */
    public static class CenterPosition implements Serializable {
        private double center_lat;
        private double center_lng;
        private float location_radius;

        public double getCenter_lat() {
            return center_lat;
        }

        public double getCenter_lng() {
            return center_lng;
        }

        public float getLocation_radius() {
            return location_radius;
        }

        public void setCenter_lat(double center_lat) {
            this.center_lat = center_lat;
        }

        public void setCenter_lng(double center_lng) {
            this.center_lng = center_lng;
        }

        public void setLocation_radius(float location_radius) {
            this.location_radius = location_radius;
        }
    }

}
