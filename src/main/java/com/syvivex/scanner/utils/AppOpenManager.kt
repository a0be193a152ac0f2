/*
 * Shows a full-screen ad through the application's activity lifecycle callbacks. The init block
 * registers the callbacks, sets the ad unit id from resources and starts one load.
 * onActivityStarted then shows the ad whenever it reports loaded. The single ad instance is the
 * only state the two share.
 */
package com.syvivex.scanner.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.syvivex.scanner.R

/**
 * Loads one full-screen ad when the app starts and shows it when an activity starts once it has
 * loaded.
 */
class AppOpenManager(application: Application) : Application.ActivityLifecycleCallbacks {

    private val appOpenAd = InterstitialAd(application)

    init {
        application.registerActivityLifecycleCallbacks(this)
        appOpenAd.adUnitId = application.getString(R.string.admob_inter_id)
        appOpenAd.loadAd(AdRequest.Builder().build())
    }

    override fun onActivityStarted(activity: Activity) {
        // Starts that happen before the load finishes pass without an ad, and nothing here loads
        // again.
        if (appOpenAd.isLoaded) {
            appOpenAd.show()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
