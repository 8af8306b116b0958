/*
 * Shows a bound model's title in the item's title TextView, which the layout must contain or
 * construction throws.
 */
package de.welsabex.onair.phonegap.viewholders

import android.view.View
import android.widget.TextView
import de.welsabex.onair.phonegap.R
import de.welsabex.tollo.ui.recyclerView.ClickableViewHolder

class TitleViewHolder<T : DefaultBindableModel> : ClickableViewHolder<T> {
    private val title: TextView

    constructor(itemView: View) : super(itemView) {
        title = itemView.findViewById<TextView>(R.id.title)!!
    }

    override fun onBindView(bindableModel: T?) {
        // A null model passes null to setText, which clears the text.
        title.setText(bindableModel?.getTitle())
    }
}
