package de.evlator.widget.util

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 * 
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Collection<T>,
    new: Collection<T>,
    crossinline areItemsTheSame: (T, T) -> Boolean = { _, _ -> false },
    crossinline areContentsTheSame: (T, T) -> Boolean = { a, b -> a == b }
) {
    // The diff is computed on the calling thread and dispatched at once. The adapter's data should
    // already hold `new` before this call, because the dispatched notify calls make RecyclerView
    // rebind from the adapter. With the default areItemsTheSame no pair ever matches, so every old
    // item is reported as removed and every new item as inserted, with no moves or changes.
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        // A List is used as it is, without copying. Other collections are copied once, so the
        // callback gets indexed access in their iteration order. Sizes 0 and 1 avoid a mutable
        // copy.
        private val mOld: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (old is List<T>) old
                    else when (old.size) { 0 -> emptyList(); 1 -> listOf(old.first()); else -> old.toMutableList() }
                    )
        private val mNew: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (new is List<T>) new
                    else when (new.size) { 0 -> emptyList(); 1 -> listOf(new.first()); else -> new.toMutableList() }
                    )

        override fun getOldListSize(): Int = mOld.size
        override fun getNewListSize(): Int = mNew.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areItemsTheSame.invoke(mOld[oldItemPosition], mNew[newItemPosition])

        // DiffUtil calls this only for pairs that areItemsTheSame accepted. A false result reports
        // a change at that position.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areContentsTheSame.invoke(mOld[oldItemPosition], mNew[newItemPosition])

    }).dispatchUpdatesTo(this)
}

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 *
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Collection<T>,
    new: Collection<T>,
    crossinline areItemsTheSame: (T, T) -> Boolean
) {
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        private val mOld: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (old is List<T>) old
                    else when (old.size) { 0 -> emptyList(); 1 -> listOf(old.first()); else -> old.toMutableList() }
                    )
        private val mNew: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (new is List<T>) new
                    else when (new.size) { 0 -> emptyList(); 1 -> listOf(new.first()); else -> new.toMutableList() }
                    )

        override fun getOldListSize(): Int = mOld.size
        override fun getNewListSize(): Int = mNew.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areItemsTheSame.invoke(mOld[oldItemPosition], mNew[newItemPosition])

        // Contents are compared with equals, so a matched item that is not equal is reported as
        // changed.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            mOld[oldItemPosition] == mNew[newItemPosition]

    }).dispatchUpdatesTo(this)
}

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 *
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Collection<T>,
    new: Collection<T>
) {
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        private val mOld: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (old is List<T>) old
                    else when (old.size) { 0 -> emptyList(); 1 -> listOf(old.first()); else -> old.toMutableList() }
                    )
        private val mNew: List<T> =
            @Suppress("UNCHECKED_CAST") (
                    if (new is List<T>) new
                    else when (new.size) { 0 -> emptyList(); 1 -> listOf(new.first()); else -> new.toMutableList() }
                    )

        override fun getOldListSize(): Int = mOld.size
        override fun getNewListSize(): Int = mNew.size

        // Identity and content both use equals here, so matched pairs always have the same
        // contents. Only insertions, removals and moves are dispatched, never changes.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            mOld[oldItemPosition] == mNew[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            mOld[oldItemPosition] == mNew[newItemPosition]

    }).dispatchUpdatesTo(this)
}

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 *
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any?> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Array<T>,
    new: Array<T>,
    crossinline areItemsTheSame: (T, T) -> Boolean = { _, _ -> false },
    crossinline areContentsTheSame: (T, T) -> Boolean = { a, b -> a == b }
) {
    // Arrays are indexed directly without copying. T may be nullable, and the default comparison
    // with == handles null elements.
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = old.size
        override fun getNewListSize(): Int = new.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areItemsTheSame.invoke(old[oldItemPosition], new[newItemPosition])
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areContentsTheSame.invoke(old[oldItemPosition], new[newItemPosition])
    }).dispatchUpdatesTo(this)
}

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 *
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any?> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Array<T>,
    new: Array<T>
) {
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = old.size
        override fun getNewListSize(): Int = new.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition] == new[newItemPosition]
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition] == new[newItemPosition]
    }).dispatchUpdatesTo(this)
}

/**
 * Utility unterstützt den [DiffUtil] beim Prüfen welche Elemente hinzugefügt,
 * entfernt, verschoben bzw. gewechselt wurden.
 *
 * @send nach Prüfen der Änderungen direkt auf die Elemente
 */
inline fun <T : Any?> RecyclerView.Adapter<*>.notifyItemsChanged(
    old: Array<T>,
    new: Array<T>,
    crossinline areItemsTheSame: (T, T) -> Boolean
) {
    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = old.size
        override fun getNewListSize(): Int = new.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            areItemsTheSame.invoke(old[oldItemPosition], new[newItemPosition])
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition] == new[newItemPosition]
    }).dispatchUpdatesTo(this)
}

/**
 * Walks up from the focused view to the direct child of this RecyclerView and returns that child's
 * view holder. Returns null when nothing inside is focused or when the RecyclerView itself holds
 * focus.
 */
fun RecyclerView.findChildViewHolderFocus(): RecyclerView.ViewHolder? {
    var view: View? = findFocus()
    while (view != null) {
        if (view == this) {
            return null
        } else if (view.parent == this) {
            return getChildViewHolder(view)
        } else {
            // The walk stops when a parent is not a View, such as the root of the window.
            view = view.parent as? View
        }
    }
    return null
}
