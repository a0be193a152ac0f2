/*
 * Holds two LiveData flags, camera and light, both starting false, and a HistoryItemRepository
 * built once in init over the Room database's DAO. insert writes a ScannedItem through that
 * repository in a coroutine on Dispatchers.IO. That coroutine is launched in viewModelScope, which
 * ties it to this view model's lifetime, and insert returns its Job.
 */
package com.syvivex.scanner.ui.scan

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syvivex.scanner.data.database.HistoryItemDao
import com.syvivex.scanner.data.database.HistoryItemRepository
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.data.models.ScannedItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScanViewModel(application: Application) : AndroidViewModel(application) {

    val camera: MutableLiveData<Boolean?> = MutableLiveData(false)
    val light: MutableLiveData<Boolean?> = MutableLiveData(false)
    private val repository: HistoryItemRepository

    init {
        val historyItemDao: HistoryItemDao =
            HistoryItemRoomDatabase.getDatabase(application).historyItemDao()
        repository = HistoryItemRepository(historyItemDao)
    }

    fun insert(scannedItem: ScannedItem) = viewModelScope.launch(Dispatchers.IO) {
        repository.insertScannedItem(scannedItem)
    }

}
