/*
 * Shows two saved lists in one RecyclerView, chosen by tab: tab 0 shows scanned items as a list,
 * and tab 1 shows created items as a list or a three-column grid. Tab clicks write selectedTab and
 * type into the view model. Observers of type and isHorizontal then rebuild the adapter and layout
 * manager, and move the data observer to the matching LiveData. Only one data observer is attached
 * at a time, because each one casts the adapter to its own class.
 */
package com.syvivex.scanner.ui.history

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.syvivex.scanner.R
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem

class HistoryFragment : Fragment(R.layout.history_fragment) {
	
	/**
	 * Scoped to the mobile_navigation graph, so the tab, type and orientation outlive this
	 * fragment's view and are restored from here when the view is rebuilt.
	 */
	val viewModel: HistoryViewModel by navGraphViewModels(R.id.mobile_navigation)
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		val adRequest = AdRequest.Builder().build()
		this.requireView().findViewById<AdView>(R.id.adView).loadAd(adRequest)
		this.requireView().findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
			override fun onAdLoaded() {
				super.onAdLoaded()
				// Uses the nullable view because the ad may finish loading after the view is gone.
				view
					?.findViewById<AdView>(R.id.adView)?.visibility = View.VISIBLE
			}
		}
		this.requireView().findViewById<TabLayout>(R.id.tab_layout)
			.addOnTabSelectedListener(object : OnTabSelectedListener {
				override fun onTabReselected(tab: Tab?) {
					//ignore this event
				}
				
				override fun onTabUnselected(tab: Tab?) {
					//ignore this event
				}
				
				override fun onTabSelected(tab: Tab?) {
					tab?.let {
						// The selectedTab observer below selects this same tab again, which
						// TabLayout reports as a reselection, ignored above, so no loop forms.
						// Positions other than 0 and 1 leave type unchanged.
						viewModel.selectedTab.value = tab.position
						when (tab.position) {
							0 -> {
								viewModel.type.value = "scanned"
							}
							1 -> {
								viewModel.type.value = "created"
							}
						}
					}
					
					
				}
			})
		(activity as AppCompatActivity?)?.setTheme(R.style.AppTheme)
		
		// When the view is recreated on tab 1, selecting it here fires onTabSelected, which sets
		// type to created.
		viewModel.selectedTab.observe(viewLifecycleOwner) {
			requireView().findViewById<TabLayout>(R.id.tab_layout)
				.selectTab(requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(it))
		}
		
		// The cast holds only while the created tab's HistoryAdapter is installed, so this
		// observer is removed whenever the scanned branch runs.
		val historyItemsObserver = Observer<List<HistoryItem>?> {
			if (it != null) {
				(requireView().findViewById<RecyclerView>(R.id.recycler).adapter as HistoryAdapter)
					.setHistoryItems(
						it
					)
			}
		}
		val scannedObserver = Observer<List<ScannedItem>?> {
			if (it != null) {
				(requireView().findViewById<RecyclerView>(R.id.recycler).adapter as ScannedAdapter)
					.setHistoryItems(
						it
					)
			}
		}
		
		/*Handle selection of the tabs*/
		viewModel.type.observe(viewLifecycleOwner) {
			// Each branch first detaches the other tab's observer, so a late emission cannot reach
			// an adapter of the wrong class. The newly attached observer gets the current list at
			// once, because LiveData delivers its latest value to a new active observer.
			when (viewModel.type.value) {
				"scanned" -> {
					// The orientation menu applies only to created items, so it is shown just in
					// the other branch.
					setHasOptionsMenu(false)
					viewModel.allHistoryItems.removeObserver(historyItemsObserver)
					this.requireView().findViewById<RecyclerView>(R.id.recycler).adapter =
						ScannedAdapter(viewModel)
					this.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
						LinearLayoutManager(this.requireContext())
					viewModel.allScanned.observe(viewLifecycleOwner, scannedObserver)
				}
				"created" -> {
					setHasOptionsMenu(true)
					viewModel.allScanned.removeObserver(scannedObserver)
					this.requireView().findViewById<RecyclerView>(R.id.recycler).adapter =
						HistoryAdapter(viewModel, viewModel.isHorizontal.value!!)
					if (viewModel.isHorizontal.value!!) {
						this.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
							LinearLayoutManager(this.requireContext())
					} else {
						this.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
							GridLayoutManager(this.requireContext(), 3)
					}
					viewModel.allHistoryItems.observe(viewLifecycleOwner, historyItemsObserver)
				}
			}
		}
		
		// Also fires once when first observed. On the scanned tab it does nothing, because the
		// type branch reads the current orientation when created is selected.
		viewModel.isHorizontal.observe(viewLifecycleOwner) {
			if (viewModel.type.value == "created") {
				this.requireView().findViewById<RecyclerView>(R.id.recycler).adapter =
					HistoryAdapter(viewModel, viewModel.isHorizontal.value!!)
				if (it) { //horizontal
					this.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
						LinearLayoutManager(this.requireContext())
				} else { //vertical
					this.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
						GridLayoutManager(this.requireContext(), 3)
				}
				// The same observer as above, so switching to the scanned tab removes it; added
				// anew, it fills the new adapter with the current list.
				viewModel.allHistoryItems.removeObserver(historyItemsObserver)
				viewModel.allHistoryItems.observe(viewLifecycleOwner, historyItemsObserver)
			}
		}
	}
	
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.history_orientation_menu, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.change_orientation -> {
				// true gives the linear list and false the three-column grid; the isHorizontal
				// observer does the relayout.
				viewModel.isHorizontal.value = !viewModel.isHorizontal.value!!
				return true
			}
			
			else -> {
				return super.onOptionsItemSelected(item)
			}
		}
	}
	
}
