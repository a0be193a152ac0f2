/*
 * Shows social logos in a three-column grid, with a TabLayout whose tabs 0 to 3 swap in a new
 * SocialAdapter for a different list. The selected tab index lives in a SocialViewModel, which the
 * tab listener writes and an observer reads to reselect that tab when the view is rebuilt. This
 * lets the chosen tab outlast the fragment's view.
 */
package com.syvivex.scanner.ui.social

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.syvivex.scanner.R

class SocialFragment : Fragment(R.layout.social_fragment) {
    /**
     * Scoped to the mobile_navigation graph, so the stored tab persists while that graph stays on
     * the back stack, even if this fragment's view is destroyed.
     */
    val viewModel: SocialViewModel by navGraphViewModels(R.id.mobile_navigation)
    val list = mutableListOf(
        R.drawable.social_google,
        R.drawable.social_facebook,
        R.drawable.social_youtube,
        R.drawable.social_whatsapp,
        R.drawable.social_wechat,
        R.drawable.social_instagram,
        R.drawable.social_twitter
    )
    /**
     * These lists start empty and are never filled here, so tabs 1 to 3 show an empty grid.
     */
    val list2 = mutableListOf<Int>()
    val list3 = mutableListOf<Int>()
    val list4 = mutableListOf<Int>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Always starts with the first list; the selectedTab observer below then switches the grid
        // to the stored tab.
        requireView().findViewById<RecyclerView>(R.id.social_recycler).adapter = SocialAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.social_recycler).layoutManager =
            GridLayoutManager(requireContext(), 3)

        (requireView().findViewById<TabLayout>(R.id.tab_layout).layoutParams as ViewGroup.MarginLayoutParams)
                .setMargins(20, 0, 10, 0)

        // A TabLayout's child 0 is its strip of tab views, so child i is the view for tab i; each
        // gets a 10-pixel right margin.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount) {
            val tab = (requireView().findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(i)
            (tab.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 10, 0)
            tab.requestLayout()
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        // The observer then calls selectTab on this already-selected tab, which
                        // reaches the empty onTabReselected, so there is no loop.
                        viewModel.selectedTab.value = tab.position
                        // A position above 3 matches no branch and leaves the current adapter in
                        // place.
                        when (tab.position) {
                            0 -> requireView().findViewById<RecyclerView>(R.id.social_recycler).adapter =
                                SocialAdapter(list)
                            1 -> requireView().findViewById<RecyclerView>(R.id.social_recycler).adapter =
                                SocialAdapter(list2)
                            2 -> requireView().findViewById<RecyclerView>(R.id.social_recycler).adapter =
                                SocialAdapter(list3)
                            3 -> requireView().findViewById<RecyclerView>(R.id.social_recycler).adapter =
                                SocialAdapter(list4)
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        // When the view starts, the observer receives the current value; for example, a stored 2
        // selects tab 2, whose listener installs SocialAdapter(list3).
        viewModel.selectedTab.observe(viewLifecycleOwner, object : Observer<Int> {
            // position!! relies on selectedTab never being set to null.
            override fun onChanged(position: Int?) {
                requireView().findViewById<TabLayout>(R.id.tab_layout)
                    .selectTab(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(position!!))
            }
        })
    }
}
