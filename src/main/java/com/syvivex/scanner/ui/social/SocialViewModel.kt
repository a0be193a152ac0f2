/*
 * Holds the social screen's selected tab index, starting at 0.
 */
package com.syvivex.scanner.ui.social

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SocialViewModel : ViewModel() {
    val selectedTab = MutableLiveData<Int>(0)
}
