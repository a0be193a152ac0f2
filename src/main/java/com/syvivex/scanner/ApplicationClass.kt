/*
 * Sets up process-wide services once at startup: Firebase, the Mobile Ads SDK and an
 * AppOpenManager, then activates AppMetrica and turns on automatic activity tracking.
 */
package com.syvivex.scanner

import android.app.Application
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.syvivex.scanner.utils.AppOpenManager
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class ApplicationClass: Application() {
    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appOpenManager: AppOpenManager
    private val API_key = "YOUR_APPMETRICA_API_KEY"


    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        MobileAds.initialize(this)
        appOpenManager = AppOpenManager(this)

        val config = YandexMetricaConfig.newConfigBuilder(API_key).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
