/*
 * Static map helpers that build tile server URLs and relative tile paths, subtract integer offsets
 * from coordinates and tile indices, convert GPS points into AMap coordinates, and build a bounds
 * box from two path endpoints. The methods are independent of each other. The only shared state is
 * the three constant query fragments that getGoogleMapTileUrl joins into its URLs.
 */
package com.jalvino.around.utils;

import android.content.Context;

import com.amap.api.location.DPoint;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.bean.response.TileBean;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {
	/**
	 * Query fragments appended to every tile host URL: language, region and layer.
	 */
	private static final String hl = "zh-CN";
	private static final String gl = "cn";
	private static final String lyrs = "m";

	/**
	 * 根据url参数，返回指定地址
	 * @param random
	 * @return
     */
	public static String getGoogleMapTileUrl(int random) {
		String url = "";
		// Only 0, 1 and 2 pick a host, so a caller can spread load by passing a random value from
		// 0 to 2; any other value returns an empty string.
		switch (random) {
		case 0:
			url = "http://mt1.google.cn/vt/lyrs=" + lyrs + "&hl=" + hl + "&gl=" + gl;
			break;
		case 1:
			url = "http://mt2.google.cn/vt/lyrs=" + lyrs + "&hl=" + hl + "&gl=" + gl;
			break;
		case 2:
			url = "http://mt3.google.cn/vt/lyrs=" + lyrs + "&hl=" + hl + "&gl=" + gl;
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * 根据瓦片列表生成地图Tile的相对地址
	 * @param tileList
	 * @param scenicId
	 * @return
	 */
	public static List<String> getMyTileList(List<TileBean> tileList, int scenicId) {
		// A null list is treated as empty, so the result is an empty list rather than an
		// exception.
		List<TileBean> list = tileList == null ? new ArrayList<TileBean>() : tileList;
		List<String> myTileUrls = new ArrayList<String>();
		for (TileBean tb : list) {
			// Example: scenicId 7 and a tile with level 15, row 100, col 200 gives
			// "/scenic/7/map/15/compose_gmap_m_zh-CN_cn_100_200.png?".
			String urlNet = "/scenic/" + scenicId + "/map/" + tb.getLevel() + "/compose_gmap_m_zh-CN_cn_"
					+ tb.getRow() + "_" + tb.getCol() + ".png?";
			LogUtil.i("henry", "瓦片地址" + urlNet);
			myTileUrls.add(urlNet);
		}
		return myTileUrls;
	}
	
	
	/**
	 * @param scenic_id 景区id
	 * @return
	 */ 
	public static double decodeCoordinate(double analogCoordinate, int salt, int scenic_id) {  
		// The offset is salt times (1 + scenic_id); for example, salt 3 and scenic 7 give 24, so
		// 140.0 decodes to 116.0.
		int offset = salt + salt * scenic_id;  
		return analogCoordinate - offset;
	}
	
	public static int decodeTileOrder(int coordinateX, int scenic_id, int scale) { 		
		// Example: coordinateX 50, scenic_id 7 and scale 3 give 50 - 14 - 3 = 33.
		return coordinateX - scenic_id * 2 - scale;
	}

	public static LatLng convertGPSToAMAP(Context context, LatLng sourceLatLngGPS){
		// A new converter is made on each call; the source type must be set before coord and
		// convert.
		CoordinateConverter converter  = new CoordinateConverter(context);
// CoordType.GPS 待转换坐标类型 
		converter.from(CoordinateConverter.CoordType.GPS); // sourceLatLng待转换坐标点 
		converter.coord(sourceLatLngGPS);
// 执行转换操作 
		return converter.convert();
	}

	/**
	 * 根据当前是否是高德数据
	 * @param context
	 * @return
     * @param lat
     * @param lng
     */
	public static DPoint getDPoint(Context context,double lat,double lng) {
		// This is the location package's converter, which works on DPoint, not the maps package
		// one used above.
		com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(context);
		// CoordType.GPS 待转换坐标类型
		converter.from(com.amap.api.location.CoordinateConverter.CoordType.GPS);
		
		// sourceLatLng待转换坐标点 DPoint类型
		DPoint sourceLatLng = new DPoint();
		sourceLatLng.setLatitude(lat);
		sourceLatLng.setLongitude(lng);
		try {			
			converter.coord(sourceLatLng);
			// 执行转换操作
			DPoint desLatLng = converter.convert();
			// Availability is tested on the converted point; when it fails, the original GPS point
			// is returned unchanged.
			boolean isAMapDataAvailable = converter.isAMapDataAvailable(desLatLng.getLatitude(), desLatLng.getLongitude());
			if (isAMapDataAvailable) {
				LogUtil.i("map", "是在境内（包括港澳）");
				LogUtil.i("map", "是在境内（包括港澳）" + "src+" + lat + "===to+" + desLatLng.getLatitude());
				sourceLatLng = desLatLng;
			} else {
				LogUtil.i("map", "是在境外（包括台湾地区）");
			}
		} catch (Exception e) {
			// If conversion throws, the caller still gets the unconverted GPS point.
			e.printStackTrace();
		}
		return sourceLatLng;
	}

	public static LatLngBounds getLatLngBounds(PathResponseBean.Coordinate startLocation, PathResponseBean.Coordinate endLocation) {

		LatLng northLatLng,southLatLng;

		// The branches put the smaller latitude and smaller longitude in the south-west corner and
		// the larger ones in the north-east corner. For example, start (30,120) and end (31,119)
		// give south (30,119) and north (31,120). Equal values fall into the else branches and
		// still give a valid box.
		if (startLocation.getLat() < endLocation.getLat()) {
			if (startLocation.getLng() < endLocation.getLng()) {
				southLatLng = new LatLng(startLocation.getLat(), startLocation.getLng());
				northLatLng = new LatLng(endLocation.getLat(), endLocation.getLng());
			} else {
				southLatLng = new LatLng(startLocation.getLat(), endLocation.getLng());
				northLatLng = new LatLng(endLocation.getLat(), startLocation.getLng());
			}
		} else {
			if (startLocation.getLng() < endLocation.getLng()) {
				southLatLng = new LatLng(endLocation.getLat(), startLocation.getLng());
				northLatLng = new LatLng(startLocation.getLat(), endLocation.getLng());
			} else {
				southLatLng = new LatLng(endLocation.getLat(), endLocation.getLng());
				northLatLng = new LatLng(startLocation.getLat(), startLocation.getLng());
			}
		}
		return new LatLngBounds(southLatLng, northLatLng);
	}
}
