/*
 * Room row for history_item; id is left 0 so Room assigns it on insert.
 */
package com.syvivex.scanner.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history_item")
data class HistoryItem(
    var qrUri:String ,
    var title:String,
    var date:String
){
    @PrimaryKey(autoGenerate = true)
    var id: Int=0
}
