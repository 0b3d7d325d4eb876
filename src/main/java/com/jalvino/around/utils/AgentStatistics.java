/*
 * Thin wrappers around the Umeng MobclickAgent analytics. init turns off automatic activity timing
 * and turns on crash capture, so page durations come only from the manual onPageStart and
 * onPageEnd calls.
 */
package com.jalvino.around.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;

public class AgentStatistics {
	public static void init(Context mContext)
	{
//		关闭activity自动计时统计
		MobclickAgent.openActivityDurationTrack(false);
		
		MobclickAgent.setCatchUncaughtExceptions(true);//开启友盟报错日志
		
		 try {
	            // Reads the app id and channel from the manifest meta-data; a missing package only
	            // prints a stack trace.
	            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
	            String app_id = appInfo.metaData.getString("TD_APP_ID");
	            //                这是渠道参数
	            String channel = appInfo.metaData.getString("TD_CHANNEL_ID");
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	}
	
	/**
	 * The context is not used here; only pageName reaches the agent, and onPageEnd must be given
	 * the same name.
	 */
	public static void onPageStart(Context mContext,String pageName)
	{
		MobclickAgent.onPageStart(pageName);  //手动统计页面

	}

	public static void onPause(Context mContext)
	{
		MobclickAgent.onPause(mContext);
	}

	public static void onResume(Context mContext)
	{
		MobclickAgent.onResume(mContext);
	}

	public static void onPageEnd(Context mContext,String pageName)
	{
		MobclickAgent.onPageEnd(pageName);
	}

}
