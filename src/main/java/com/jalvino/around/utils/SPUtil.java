/*
 * Stores small app settings and flags in Android SharedPreferences, spread over five named stores:
 * the last feedback form, the last activity title, user preferences, user information, and
 * one-time app information such as which guide screens have been shown. Each value has a static
 * save method that opens its store, puts one key and commits. A matching get method opens the same
 * store by name and falls back to a fixed default when the key was never written. Writers pass
 * MODE_APPEND and readers pass MODE_PRIVATE, but the store is picked by its name, so a get sees
 * what the matching save committed.
 */
package com.jalvino.around.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvino.around.bean.SuggestAppBean;

public class SPUtil {
    /**
     * Values stored under USER_PREFERENCE_AUTO_NAVIGATE; the getter returns -1 when neither has
     * been saved, so callers can tell an unset choice from either value.
     */
    public static final int AUTO_NAVIGATE_CLOSE = 1;

    public static final int AUTO_NAVIGATE_OPEN = 0;

    /**
     * APP_SUGGEST and APP_ACTIVITY_TITLE name whole preference files; APP_ACTIVITY_TITLE is also
     * reused as the single key inside its own file.
     */
    public static final String APP_SUGGEST = "appSuggest";
    public static final String APP_ACTIVITY_TITLE = "lastActivityTitle";

    /**
     * These three are file names; the constants after them are keys inside those files, with the
     * APP_INFOR_ keys and APP_LAST_PLAYED_AUDIO all kept in APP_INFORMATION.
     */
    public static final String USER_PREFERENCE = "userPreference";
    public static final String USER_INFORMATION = "userInformation";
    public static final String APP_INFORMATION = "appInformation";
    public static final String USER_PREFERENCE_AUTO_NAVIGATE = "autoNavigate";
    /**
     * Only a suffix: the stored key is the scenic id followed by this text.
     */
    public static final String USER_PREFERENCE_AUDIO_VOICE = "voice";
    public static final String USER_INFORMATION_START_COUNT = "startCount";
    public static final String USER_INFORMATION_USER_ID = "uid";
    public static final String APP_INFOR_MAIN_GUIDE = "mainGuide";
    public static final String APP_INFOR_SCENIC_DETEAL_GUIDE = "scenicDetailGuide";
    public static final String APP_INFOR_VERSION_CODE = "versionCode";
    public static final String APP_INFOR_PLAY_NAV_GUIDE = "playNaviGuide";
    public static final String APP_INFOR_FLOAT_BUTTON_GUIDE = "floatBtnGuide";

    public static final String APP_LAST_PLAYED_AUDIO = "lastPlayedAudio";


    private String source;

    private String tip;

    private String place;

    private String spot;

    private String app_advise;

    private String add_evaluate;

    private int is_good;


    /**
     * Writes each bean field under its own key in the appSuggest store and commits after every
     * put, so one call makes seven synchronous writes whose results are ignored; the keys match
     * those getAppSuggest reads.
     */
    public static void saveAppSuggest( Context context, SuggestAppBean suggestAppBean ){
        SharedPreferences appSuggestSP = context.getSharedPreferences( APP_SUGGEST, Context.MODE_APPEND );
        SharedPreferences.Editor editor = appSuggestSP.edit();
        editor.putString( "source", suggestAppBean.getSource() ).commit();
        editor.putString( "place", suggestAppBean.getPlace() ).commit();
        editor.putString( "spot", suggestAppBean.getSpot() ).commit();
        editor.putString( "tip", suggestAppBean.getTip() ).commit();
        editor.putString( "app_advise", suggestAppBean.getApp_advise() ).commit();
        editor.putString( "add_evaluate", suggestAppBean.getAdd_evaluate() ).commit();
        editor.putInt( "is_good", suggestAppBean.getIs_good() ).commit();
    }
    
    /**
     * Rebuilds a bean from the appSuggest store; keys never saved come back as empty strings and
     * is_good as 0, so before any save the bean has empty text rather than null fields.
     */
    public static SuggestAppBean getAppSuggest( Context context ) {
        SuggestAppBean suggestAppBean = new SuggestAppBean();
        SharedPreferences appSuggestSP = context.getSharedPreferences( APP_SUGGEST, Context.MODE_APPEND );
        suggestAppBean.setSource( appSuggestSP.getString( "source", "" ) );
        suggestAppBean.setTip( appSuggestSP.getString( "tip", "" ) );
        suggestAppBean.setPlace( appSuggestSP.getString( "place", "" ) );
        suggestAppBean.setSpot( appSuggestSP.getString( "spot", "" ) );
        suggestAppBean.setAdd_evaluate( appSuggestSP.getString( "add_evaluate", "" ) );
        suggestAppBean.setApp_advise( appSuggestSP.getString( "app_advise", "" ) );
        suggestAppBean.setIs_good( appSuggestSP.getInt( "is_good", 0 ) );
        return suggestAppBean;
    }

    /**
     * Saves the int under the key APP_ACTIVITY_TITLE in the file of the same name and returns
     * commit's result, true when the write reached storage.
     */
    public static boolean saveLastActivityId(Context context, int title){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_ACTIVITY_TITLE, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putInt(APP_ACTIVITY_TITLE, title);
        return editor.commit();
    }

    public static int getLastActivityId(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_ACTIVITY_TITLE, Context.MODE_PRIVATE);
        // 0 until saveLastActivityId has run.
        return userPreferenceSP.getInt(APP_ACTIVITY_TITLE, 0);
    }


    /**
     * Keeps one voice per scenic spot: for scenicId 12 the key is "12voice", so saving for 12
     * never overwrites the choice stored for 13.
     */
    public static boolean saveUserPreferenceVoice(Context context, int scenicId, String voice){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_PREFERENCE, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putString(scenicId + USER_PREFERENCE_AUDIO_VOICE, voice);
        return editor.commit();
    }

    public static String getUserPreferenceVoice(Context context, int scenicId){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        // An empty string means no voice was saved for this scenicId.
        return userPreferenceSP.getString(scenicId + USER_PREFERENCE_AUDIO_VOICE, "");
    }

	/**
	 * Meant for AUTO_NAVIGATE_OPEN (0) or AUTO_NAVIGATE_CLOSE (1), but any int is stored as given.
	 */
	public static boolean saveUserPreferenceAutoNavigate(Context context, int auto){
		SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_PREFERENCE, Context.MODE_APPEND);
		SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putInt(USER_PREFERENCE_AUTO_NAVIGATE, auto);
		return editor.commit();
	}

	public static int getUserPreferenceAutoNavigate(Context context){
		SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
		// -1 is the unset marker, outside both constants.
		return userPreferenceSP.getInt(USER_PREFERENCE_AUTO_NAVIGATE, -1);
	}

    /**
     * 0 before any count is saved; this pair only reads and writes the number, so the caller must
     * read, change and save it back.
     */
    public static int getUserInformationStartCount(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getInt(USER_INFORMATION_START_COUNT, 0);
    }

    public static boolean saveUserInformationStartCount(Context context, int startCount){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putInt(USER_INFORMATION_START_COUNT, startCount);
        return editor.commit();
    }

    public static int getUserInformationUserId(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_INFORMATION, Context.MODE_PRIVATE);
        // -1 means no user id has been stored.
        return userPreferenceSP.getInt(USER_INFORMATION_USER_ID, -1);
    }

    /**
     * Despite its name, writes to the userInformation store under the same key that
     * getUserInformationUserId reads.
     */
    public static boolean saveAppInformationUserId(Context context, int userId){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(USER_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putInt(USER_INFORMATION_USER_ID, userId);
        return editor.commit();
    }

    /**
     * Each guide flag reads false until its save method stores true, so on a fresh install every
     * guide counts as not yet shown.
     */
    public static boolean getAppInformationMain(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getBoolean(APP_INFOR_MAIN_GUIDE, false);
    }

    public static boolean saveAppInformationMain(Context context, boolean isShowed){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putBoolean(APP_INFOR_MAIN_GUIDE, isShowed);
        return editor.commit();
    }

    public static boolean getAppInformationScenicDeteal(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getBoolean(APP_INFOR_SCENIC_DETEAL_GUIDE, false);
    }

    public static boolean saveAppInformationScenicDeteal(Context context, boolean isShowed){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putBoolean(APP_INFOR_SCENIC_DETEAL_GUIDE, isShowed);
        return editor.commit();
    }

    /**
     * Its writer is saveAppInformationPlayNav; both use the playNaviGuide key.
     */
    public static boolean getAppInformationPlayNavGuide(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getBoolean(APP_INFOR_PLAY_NAV_GUIDE, false);
    }

    public static boolean saveAppInformationPlayNav(Context context, boolean isShowed){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putBoolean(APP_INFOR_PLAY_NAV_GUIDE, isShowed);
        return editor.commit();
    }

    public static boolean getAppInformationFloatBtn(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getBoolean(APP_INFOR_FLOAT_BUTTON_GUIDE, false);
    }

    public static boolean saveAppInformationFloatBtn(Context context, boolean isShowed){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putBoolean(APP_INFOR_FLOAT_BUTTON_GUIDE, isShowed);
        return editor.commit();
    }

    public static int getAppInformationVersionCode(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        // 0 before saveAppInformationVersionCode has ever run; after that, the version code
        // current at the last save.
        return userPreferenceSP.getInt(APP_INFOR_VERSION_CODE, 0);
    }

    /**
     * Takes no value: it records whatever AppInforUtil reports as the running app's version code
     * at the moment of the call.
     */
    public static boolean saveAppInformationVersionCode(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putInt(APP_INFOR_VERSION_CODE, AppInforUtil.getVersionCode(context));
        return editor.commit();
    }

    public static String getAppInformationLastPlayed(Context context){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_PRIVATE);
        return userPreferenceSP.getString(APP_LAST_PLAYED_AUDIO, "");
    }

    /**
     * Stores the audio data as one opaque string; getAppInformationLastPlayed returns "" until
     * this runs.
     */
    public static boolean saveAppInformationLastPlayed(Context context, String audioData){
        SharedPreferences userPreferenceSP= context.getSharedPreferences(APP_INFORMATION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = userPreferenceSP.edit();
        editor.putString(APP_LAST_PLAYED_AUDIO, audioData);
        return editor.commit();
    }

}
