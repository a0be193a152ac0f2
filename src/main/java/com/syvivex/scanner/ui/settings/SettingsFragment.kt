/*
 * Stores three on/off scanner preferences in the private "settings" SharedPreferences file and
 * loads a banner ad. The stored values are pushed into the switches first, and only then are
 * change listeners attached, each writing its own key back. The ad view is revealed only once the
 * ad has loaded.
 */
package com.syvivex.scanner.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.syvivex.scanner.R

class SettingsFragment : Fragment(R.layout.settings_fragment) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every key is read with a default of true, so on first launch, before anything is
        // written, all three switches show as on.
        val sharedPref = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The switch is only ever set to checked here, so a stored false leaves it in whatever
        // state the layout gives it.
        if(sharedPref.getBoolean("isBeep",true))
            requireView().findViewById<SwitchMaterial>(R.id.switch_beep).isChecked = true
        if(sharedPref.getBoolean("isAutofocus",true))
            requireView().findViewById<SwitchMaterial>(R.id.switch_autofocus).isChecked = true
        if(sharedPref.getBoolean("isAutoURLOpen",true))
            requireView().findViewById<SwitchMaterial>(R.id.switch_auto_url_open).isChecked = true

        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adView).loadAd(adRequest)

        // The callback reads the view through view?, so an ad that finishes loading after the
        // fragment's view is destroyed does nothing instead of throwing.
        requireView().findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                view?.findViewById<AdView>(R.id.adView)?.visibility = View.VISIBLE
            }
        }



        // These listeners are attached after the initial isChecked calls, so restoring the saved
        // state does not trigger writes back to preferences.
        requireView().findViewById<SwitchMaterial>(R.id.switch_beep)
            .setOnCheckedChangeListener { _, isChecked ->
                val editor = sharedPref.edit()
                editor.putBoolean("isBeep", isChecked)
                // apply() writes asynchronously and does not report failure.
                editor.apply()
            }

        requireView().findViewById<SwitchMaterial>(R.id.switch_autofocus)
            .setOnCheckedChangeListener { _, isChecked ->
                val editor = sharedPref.edit()
                editor.putBoolean("isAutofocus", isChecked)
                editor.apply()
            }

        requireView().findViewById<SwitchMaterial>(R.id.switch_auto_url_open)
            .setOnCheckedChangeListener { _, isChecked ->
                val editor = sharedPref.edit()
                editor.putBoolean("isAutoURLOpen", isChecked)
                editor.apply()
            }
    }
}
