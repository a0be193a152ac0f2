/*
 * Lists scanned items in a RecyclerView in the reverse of the order handed to setHistoryItems, and
 * keeps its own mutable copy of that list. Each row shows the item's title, plus an icon and type
 * text worked out by CodeType. Tapping a row runs CodeType's intent. The delete icon drops the row
 * from the local copy before asking HistoryViewModel to remove the stored item. A later
 * setHistoryItems call replaces the copy and redraws every row.
 */
package com.syvivex.scanner.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syvivex.scanner.CodeType
import com.syvivex.scanner.R
import com.syvivex.scanner.data.models.ScannedItem

class ScannedAdapter(val historyViewModel: HistoryViewModel) :
    RecyclerView.Adapter<ScannedAdapter.ScannedViewHolder>() {

    /**
     * Row positions index straight into this list, so it must change only together with a notify
     * call, as setHistoryItems and the delete handler do.
     */
    private var list = mutableListOf<ScannedItem>()

    inner class ScannedViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.scanned_item_layout,
                parent,
                false
            )
        ) {
        var title: TextView = itemView.findViewById(R.id.header)
        var type: TextView = itemView.findViewById(R.id.subheader)
        var delete: ImageView = itemView.findViewById(R.id.delete_btn)
        var layout: ConstraintLayout = itemView.findViewById(R.id.scanned_item_layout)
        var image: ImageView = itemView.findViewById(R.id.image)

        fun bind(scannedItem: ScannedItem) {

            title.text = scannedItem.title
            // One CodeType object supplies the icon, the type text and the intent that the row
            // click starts.
            val codeType = CodeType(scannedItem, layout.context)
            image.setImageResource(codeType.drawable)
            type.setText(codeType.typeString)

            delete.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current place
                // rather than the one it was bound at. The local list is trimmed before storage is
                // asked to remove the item; a row already removed has no position.
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                list.removeAt(pos)
                notifyItemRemoved(pos)
                historyViewModel.removeScannedItem(scannedItem)
            }
            layout.setOnClickListener { codeType.startIntent() }


        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScannedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ScannedViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ScannedViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    internal fun setHistoryItems(items: List<ScannedItem>) {
        // Reversing turns a given [a, b, c] into rows c, b, a; the copy is mutable so the delete
        // handler can removeAt without changing the caller's list.
        list = items.reversed().toMutableList()
        notifyDataSetChanged()
    }
}
