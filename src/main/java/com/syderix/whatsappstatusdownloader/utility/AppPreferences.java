package com.syderix.whatsappstatusdownloader.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton; the first context passed fixes the preferences file, and later contexts are ignored.
 */
public class AppPreferences
{
	// implementing singleton
	private static AppPreferences instance;
	private static SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static String INSTALL_SEND_KEY = "is_install_send";
	
	public AppPreferences(Context context)
	{
		// preferences is static, so even direct construction reuses the file opened first.
		if (preferences == null) preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
	}
	
	/* creates instance */
	public static AppPreferences getInstance(Context context)
	{
		if (instance == null) instance = new AppPreferences(context);
		return instance;
	}
	
	/**
	 * saves boolean value in shared preference
	 *
	 * @param key   it is string reference which is used to get particular value from shared preferences
	 * @param value it is boolean value we want to save in preferences.
	 */
	public void putBoolean(String key, boolean value)
	{
		editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * returns boolean value
	 *
	 * @param key takes key (String)
	 * @return returns value correspond to given key
	 */
	public boolean getBoolean(String key)
	{
		// Unknown keys read as false.
		return preferences.getBoolean(key, false);
	}
}
