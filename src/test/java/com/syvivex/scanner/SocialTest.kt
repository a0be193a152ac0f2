/*
 * Checks the social screen's list, a three-column grid. Its first tab shows seven logos in a fixed
 * order and its third tab is empty. The screen keeps the third tab and its empty list after a trip
 * to the history screen and back.
 */
package com.syvivex.scanner

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialTest {

    @Test
    fun firstTabShowsTheSevenLogosOthersAreEmptyAndTheTabIsKept() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var view = show(main, R.id.navigation_social).requireView()
        var recycler = view.findViewById<RecyclerView>(R.id.social_recycler)
        assertEquals(3, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertEquals(
            listOf(R.drawable.social_google, R.drawable.social_facebook, R.drawable.social_youtube, R.drawable.social_whatsapp,
                R.drawable.social_wechat, R.drawable.social_instagram, R.drawable.social_twitter),
            (0 until recycler.childCount).map {
                // createdFromResId names the drawable resource each logo came from, so the order
                // is checked as well as the count.
                shadowOf(recycler.getChildAt(it).findViewById<ImageView>(R.id.logo).drawable).createdFromResId
            })

        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        assertEquals(0, recycler.adapter!!.itemCount)

        view = show(main, R.id.navigation_history).requireView()
        view = show(main, R.id.navigation_social).requireView()
        // Coming back gives a new view, so the recycler is looked up again.
        recycler = view.findViewById(R.id.social_recycler)
        assertEquals(2, view.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
        assertEquals(0, recycler.adapter!!.itemCount)
    }
}
