/*
 * Shows saved history entries in a RecyclerView, each row with an image, title, date and delete
 * and share buttons. The adapter keeps its own mutable copy of the items, filled by
 * setHistoryItems; a delete click changes that copy and the view model together. A share click
 * sends the item's image file through a chooser.
 */
package com.syvivex.scanner.ui.history

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvivex.scanner.R
import com.syvivex.scanner.data.models.HistoryItem
import com.squareup.picasso.Picasso
import java.io.File

/**
 * isHorizontal picks the row layout for every holder this adapter creates.
 */
class HistoryAdapter(val historyViewModel: HistoryViewModel, val isHorizontal: Boolean):RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    var list: MutableList<HistoryItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return HistoryViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    internal fun setHistoryItems(items: List<HistoryItem>) {
        // The input order is reversed, so the last item given shows first, and the result is
        // copied into a mutable list so deletes can remove rows locally.
        list = items.reversed().toMutableList()
        notifyDataSetChanged()
    }

    inner class HistoryViewHolder(inflater: LayoutInflater, parent: ViewGroup):
        RecyclerView.ViewHolder(
            inflater.inflate(if(isHorizontal) R.layout.created_item_horizontal_layout else R.layout.created_item_vertical_layout,
                parent,
                false)) {

        var image: ImageView = itemView.findViewById(R.id.image)
        var title: TextView = itemView.findViewById(R.id.header)
        var date: TextView = itemView.findViewById(R.id.subheader)
        var delete: ImageView = itemView.findViewById(R.id.delete_btn)
        var share: ImageView = itemView.findViewById(R.id.share_btn)

        fun bind(historyItem: HistoryItem) {
            // qrUri is treated as a file path, not a URI string.
            Picasso.get()
                .load(File(historyItem.qrUri))
                .into(image)
            title.text = historyItem.title
            date.text = historyItem.date

            delete.setOnClickListener {
                // The position is read at click time rather than at bind time because earlier
                // removals shift the rows. A row already removed has no position.
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                // The local list shrinks before notifyItemRemoved so the item count already
                // matches when the RecyclerView animates the removal.
                list.removeAt(pos)
                notifyItemRemoved(pos)
                historyViewModel.remove(historyItem)
            }

            share.setOnClickListener {
                val share = Intent(Intent.ACTION_SEND)
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                val file = File(historyItem.qrUri)
                // Above Marshmallow a content URI from FileProvider is used, whose authority must
                // match a provider the app declares; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    val photoURI: Uri? = FileProvider.getUriForFile(it.context, "com.syvivex.scanner.provider", file)
                    share.putExtra(Intent.EXTRA_STREAM, photoURI)
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                }
                share.type = "image/*"
                // A failed start, for example with no app to receive the share, is only logged.
                try {
                    it.context.startActivity(Intent.createChooser(share, it.context.resources.getString(R.string.history_share)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }
}
