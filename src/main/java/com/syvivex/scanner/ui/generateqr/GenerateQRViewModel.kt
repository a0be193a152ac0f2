/*
 * Keeps the generate screen's state across view recreation: input text, displayed bitmap, saved
 * result string and the isSaved flag, plus a repository over the Room DAO.
 */
package com.syvivex.scanner.ui.generateqr

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvivex.scanner.data.database.HistoryItemRepository
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.data.models.HistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GenerateQRViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts true so nothing is recorded before the first click.
     */
    var isSaved: Boolean = true
    val output = MutableLiveData<Bitmap>()
    val string = MutableLiveData<String>()
    val savedImage = MutableLiveData<String>()
    private val repository: HistoryItemRepository

    init {
        val historyItemDao = HistoryItemRoomDatabase.getDatabase(application).historyItemDao()
        repository = HistoryItemRepository(historyItemDao)

    }

    /**
     * Runs on the IO dispatcher within viewModelScope, which cancels it when the view model is
     * cleared.
     */
    fun insert(historyItem: HistoryItem): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(historyItem)
    }
}
