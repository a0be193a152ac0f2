// Stand-in for the AppMetrica analytics SDK: it accepts activation and activity tracking and
// sends nothing.
package com.yandex.metrica

import android.app.Application
import android.content.Context

class YandexMetricaConfig private constructor() {
    class Builder(apiKey: String) {
        fun build() = YandexMetricaConfig()
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
    }
}
