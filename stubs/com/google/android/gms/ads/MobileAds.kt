// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): it keeps the
// calls the app makes and never fills an ad, so banners stay hidden and interstitials never load.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

/** A banner's place in a layout; no ad ever loads into it. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {
    }

    fun show() {
    }
}
