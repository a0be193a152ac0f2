/*
 * Room row for scanned_item; id stays 0 until Room generates a key on insert.
 */
package com.syvivex.scanner.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scanned_item")
data class ScannedItem(
    var title:String,
    var type:Int,
    var extra:String
){
    @PrimaryKey(autoGenerate = true)
    var id: Int=0
}
