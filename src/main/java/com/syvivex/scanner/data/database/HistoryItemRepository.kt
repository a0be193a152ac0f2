package com.syvivex.scanner.data.database

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem

/**
 * Both LiveData fields are obtained once here, so every observer shares the same query.
 */
class HistoryItemRepository (private val historyItemDao: HistoryItemDao) {
    // Room executes all queries on a separate thread.
    // Observed LiveData will notify the observer when the data has changed.
    val allHistoryItems: LiveData<List<HistoryItem>> = historyItemDao.getAll()

    val allScanned: LiveData<List<ScannedItem>> = historyItemDao.getAllScannedItems()

    // By default Room runs suspend queries off the main thread, therefore, we don't need to
    // implement anything else to ensure we're not doing long running database work
    // off the main thread.
    @WorkerThread
    suspend fun insert(historyItem: HistoryItem) {
        // Room assigns the id when it is 0; a duplicate id aborts the insert with an exception.
        historyItemDao.insert(historyItem)
    }

    @WorkerThread
    suspend fun delete(historyItem: HistoryItem){
        historyItemDao.delete(historyItem)
    }


    @WorkerThread
    suspend fun insertScannedItem(scannedItem: ScannedItem) {
        historyItemDao.insertScannedItem(scannedItem)
    }

    @WorkerThread
    suspend fun deleteScannedItem(scannedItem: ScannedItem){
        historyItemDao.deleteScannedItem(scannedItem)
    }

}
