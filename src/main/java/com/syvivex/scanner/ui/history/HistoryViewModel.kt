/*
 * Holds the history screen's state and data: the repository supplies both lists as LiveData, and
 * three MutableLiveData fields record the fragment's tab, list type and layout. The fragment
 * matches type against the strings "scanned" and "created", so any other value leaves the list
 * unchanged.
 */
package com.syvivex.scanner.ui.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvivex.scanner.data.database.HistoryItemDao
import com.syvivex.scanner.data.database.HistoryItemRepository
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HistoryViewModel(application: Application) :
	AndroidViewModel(application) {
	private val repository: HistoryItemRepository
	val allHistoryItems: LiveData<List<HistoryItem>>
	val allScanned: LiveData<List<ScannedItem>>
	val selectedTab: MutableLiveData<Int> = MutableLiveData<Int>(0) //set start value to the first tab
	val isHorizontal: MutableLiveData<Boolean> = MutableLiveData(true) //start with the list layout
	val type: MutableLiveData<String> = MutableLiveData("scanned") //set start value the ScannedList
	
	init {
		// Both lists are taken from the repository once, so the fragment observes the same
		// LiveData instances for the whole life of the model.
		val historyItemDao: HistoryItemDao = HistoryItemRoomDatabase.getDatabase(application)
			.historyItemDao()
		repository = HistoryItemRepository(historyItemDao)
		allHistoryItems = repository.allHistoryItems
		allScanned = repository.allScanned
	}
	
	/**
	 * Runs on the IO dispatcher in viewModelScope, so the work is cancelled when the model is
	 * cleared. The returned Job lets a caller wait for the delete.
	 */
	fun remove(historyItem: HistoryItem): Job = viewModelScope.launch(Dispatchers.IO) {
		repository.delete(historyItem)
	}
	
	fun removeScannedItem(scannedItem: ScannedItem): Job = viewModelScope.launch(Dispatchers.IO) {
		repository.deleteScannedItem(scannedItem)
	}
}
