/*
 * Shows a fixed list of drawable resource ids as a RecyclerView, one social_item per id, with each
 * item's logo ImageView set to that drawable. The list is given at construction, so new contents
 * require a new adapter.
 */
package com.syvivex.scanner.ui.social

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvivex.scanner.R

class SocialAdapter(
    private var list: List<Int>
) : RecyclerView.Adapter<SocialAdapter.SocialViewHolder>() {

    /**
     * Inflates social_item without attaching it to the parent, since RecyclerView attaches it
     * later.
     */
    inner class SocialViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.social_item, parent, false)) {
        val logo: ImageView = itemView.findViewById(R.id.logo)

        fun bind(
            drawableId: Int
        ) {
            logo.setImageResource(drawableId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return SocialViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: SocialViewHolder, position: Int) {
        // Here, position always lies within 0 until list.size, as reported by getItemCount.
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
