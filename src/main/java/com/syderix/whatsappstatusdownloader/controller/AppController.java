/*
 * Application subclass that publishes itself through getInstance and starts the OneSignal push SDK
 * and the Google Mobile Ads SDK.
 */
package com.syderix.whatsappstatusdownloader.controller;

import android.app.Application;

import com.syderix.whatsappstatusdownloader.R;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

public class AppController extends Application
{
	static AppController instance;
	
	public static AppController getInstance()
	{
		return instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// getInstance returns null until this assignment runs, so static helpers that need a
		// Context depend on it.
		instance = this;

		//initialize onesignal
		OneSignal.startInit(this)
				  .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
				  .unsubscribeWhenNotificationsAreDisabled(true)
				  .init();

		//initialize google ads
		MobileAds.initialize(AppController.this,getResources().getString(R.string.app_id));
	}
}
