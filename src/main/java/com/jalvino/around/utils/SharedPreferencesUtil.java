/*
 * Saves and loads search histories, the logged-in account and the login type in SharedPreferences
 * reached through the application context, so callers pass no Context. Each store is opened lazily
 * into a static field by its init method, which every public method calls first. After the first
 * call the same SharedPreferences object is reused. The map search history and the user data both
 * open the file "userGuide", so they share one store and differ only by key.
 */
package com.jalvino.around.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvino.around.SMaoApplication;
import com.jalvino.around.bean.response.LoginAccountInfo;

public class SharedPreferencesUtil {

	private static SharedPreferences haveCountryShare;

	private static SharedPreferences searchHistoryShare;

	private static SharedPreferences userGuideShare;
	
	private static SharedPreferences mapSearchHistory;

	private static void initHaveCountryShare() {
		// The null check makes this a one-time open; later calls reuse the cached object.
		if (haveCountryShare == null) {
			haveCountryShare = SMaoApplication.getContext()
					.getSharedPreferences("haveCountryShare", Context.MODE_PRIVATE);
		}
	}

	private static void initSearchHistoryShare() {
		if (searchHistoryShare == null) {
			// The plain search history lives in the file named scenicDetail.
			searchHistoryShare = SMaoApplication.getContext()
					.getSharedPreferences("scenicDetail", Context.MODE_PRIVATE);
		}
	}

	private static void initUserGuideShare() {
		if (userGuideShare == null) {
			userGuideShare = SMaoApplication.getContext()
					.getSharedPreferences("userGuide", Context.MODE_PRIVATE);
		}
	}
	
	private static void initMapSearchHistory() {
		if (mapSearchHistory == null) {
			mapSearchHistory = SMaoApplication.getContext()
					.getSharedPreferences("userGuide", Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 设置是否有本地国家包
	 * 
	 * @param cache
	 */
	public static void saveHaveCountry(String cache) {
		initHaveCountryShare();
		// commit writes synchronously; its result is ignored.
		haveCountryShare.edit().putString("have_country", cache).commit();
	}

	/**
	 * 保存搜索历史
	 */
	public static void saveSearchHistory(String cache) {
		initSearchHistoryShare();
		searchHistoryShare.edit().putString("search_history", cache).commit();
	}

	/**
	 * 获取搜索历史
	 */
	public static String getSearchHistory() {
		initSearchHistoryShare();
		// An empty string when no history has been saved.
		return searchHistoryShare.getString("search_history", "");
	}
	
	/**
	 * 保存地图搜索历史
	 * 
	 * @param cache
	 */
	public static void saveMapSearchHistory(String cache) {
		initMapSearchHistory();
		mapSearchHistory.edit().putString("map_search_history", cache).commit();
	}
	
	/**
	 * 获取地图搜索历史
	 */
	public static String getMapSearchHistory() {
		initMapSearchHistory();
		return mapSearchHistory.getString("map_search_history", "");
	}


	/**
	 * 保存导览帮助页第三屏图
	 * 
	 * @param imageUrl
	 */
	public static void saveThirdImage(String imageUrl) {
		initUserGuideShare();
		// Shares the thirdImg key with setUserInfo, so whichever runs last wins, and that is the
		// value getUserInfo returns.
		userGuideShare.edit().putString("thirdImg", imageUrl).commit();
	}

	/**
	 * 保存用户信息
	 * 
	 */
	public static void setUserInfo(LoginAccountInfo user) {
		initUserGuideShare();
		// Each field gets its own edit and commit, so this makes seven synchronous writes whose
		// results are ignored.
		userGuideShare.edit().putString("uid", user.uid).commit();
		userGuideShare.edit().putString("overageMoney", user.overageMoney).commit();
		userGuideShare.edit().putString("account", user.account).commit();
		userGuideShare.edit().putString("mark", user.mark).commit();
		userGuideShare.edit().putString("registerTime", user.registerTime).commit();
		userGuideShare.edit().putString("nickName", user.nickName).commit();
		userGuideShare.edit().putString("thirdImg", user.thirdImg).commit();
	}
	
	/**
	 * 获取用户信息
	 * 
	 */
	public static LoginAccountInfo getUserInfo() {
		initUserGuideShare();
		// Missing keys read as "", so before any login every field is empty rather than null.
		LoginAccountInfo user = new LoginAccountInfo();
		user.uid = userGuideShare.getString("uid", "");
		user.overageMoney = userGuideShare.getString("overageMoney", "");
		user.account = userGuideShare.getString("account", "");
		user.mark = userGuideShare.getString("mark", "");
		user.registerTime = userGuideShare.getString("registerTime", "");
		user.nickName = userGuideShare.getString("nickName", "");
		user.thirdImg = userGuideShare.getString("thirdImg", "");
		return user;
	}
	
	/**
	 * 保存用户昵称
	 * 
	 * @param nick
	 */
	public static void saveNick(String nick) {
		initUserGuideShare();
		// Overwrites the nickName that getUserInfo returns.
		userGuideShare.edit().putString("nickName", nick).commit();
	}
	
	/**
	 * 保存第三方登陆类型
	 * 
	 * @param type
	 */
	public static void saveType(int type) {
		initUserGuideShare();
		userGuideShare.edit().putInt("type", type).commit();
	}
	
	/**
	 * 获取第三方登陆类型
	 */
	public static int getType() {
		initUserGuideShare();
		// 0 when no login type has been saved.
		return userGuideShare.getInt("type", 0);
	}

}
