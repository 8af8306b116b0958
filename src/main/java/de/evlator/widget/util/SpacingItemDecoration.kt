/*
 * Adds spacing between RecyclerView items by filling in the offset rectangle that RecyclerView
 * requests for each child. Spacing comes either from dimension resource ids, resolved against the
 * item view's resources on every call, or from raw pixel values; a nonzero resource id wins over
 * the pixel value. getItemOffsets finds the item's position and picks a strategy from the layout
 * manager type and orientation, and the companion helpers then write only the sides they need.
 * Lists put the gap before every item except the first, and grids also divide the cross-axis gap
 * among the spans.
 */
package de.evlator.widget.util

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.evlator.widgets.R
import java.util.Locale

open class SpacingItemDecoration protected constructor() : RecyclerView.ItemDecoration() {
    /**
     * Dimension resource ids; 0 means no resource, so the matching pixel field below is used
     * instead.
     */
    private var mHorizontalRes: Int = 0
    private var mVerticalRes: Int = 0

    /**
     * Pixel values, used only when the matching resource id is 0.
     */
    private var mHorizontal: Int = 0
    private var mVertical: Int = 0

    /**
     * All arguments default to 0, which yields zero offsets; if both an id and a pixel value are
     * given for an axis, the id takes precedence.
     */
    constructor(horizontalRes: Int = 0, verticalRes: Int = 0, horizontal: Int = 0, vertical: Int = 0) : this() {
        mHorizontalRes = horizontalRes
        mVerticalRes = verticalRes

        mHorizontal = horizontal
        mVertical = vertical
    }

    private constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : this() {
        // Reads horizontalSpacing and verticalSpacing from the PitSpacing styleable as pixel
        // offsets; attributes that are not set keep their 0 default.
        val spacing = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PitSpacing,
            defStyleAttr, defStyleRes
        )
        for (i in 0 until spacing.indexCount) {
            when (val index = spacing.getIndex(i)) {
                R.styleable.PitSpacing_android_horizontalSpacing -> mHorizontal = spacing.getDimensionPixelOffset(index, 0)
                R.styleable.PitSpacing_android_verticalSpacing -> mVertical = spacing.getDimensionPixelOffset(index, 0)
            }
        }
        // The TypedArray is returned to the pool here and must not be read after this call.
        spacing.recycle()
    }

    /**
     * Resolved on every getItemOffsets call, so a resource id costs a lookup per item but follows
     * the view's current configuration.
     */
    private fun resolveHorizontal(view: View): Int {
        return if (mHorizontalRes != 0) view.resources.getDimensionPixelOffset(mHorizontalRes) else mHorizontal
    }

    private fun resolveVertical(view: View): Int {
        return if (mVerticalRes != 0) view.resources.getDimensionPixelOffset(mVerticalRes) else mVertical
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // GONE items get no offsets, so hidden items leave no gap behind.
        if (view.visibility != View.GONE) {
            val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager

            // Wenn kein Layout-Manager gesetzt wurde – raus
            if (layoutManager != null) {
                // When the adapter position is NO_POSITION, the layout manager's position is tried
                // instead; if both fail, no offsets are set.
                val position = parent.getChildAdapterPosition(view).let {
                    if (it != RecyclerView.NO_POSITION) it else layoutManager.getPosition(view)
                }

                if (position != RecyclerView.NO_POSITION) {
                    // GridLayoutManager must be tested before LinearLayoutManager because it
                    // extends it; any other layout manager gets no offsets.
                    when (layoutManager) {
                        is GridLayoutManager -> {
                            when (layoutManager.orientation) {
                                // The RecyclerView itself is passed as the view here, so the grid
                                // helpers read the parent's layout direction rather than the
                                // item's.
                                GridLayoutManager.HORIZONTAL -> setHorizontalGridOffsets(layoutManager, outRect, parent, position, resolveHorizontal(view), resolveVertical(view))
                                GridLayoutManager.VERTICAL ->   setVerticalGridOffsets(layoutManager, outRect, parent, position, resolveHorizontal(view), resolveVertical(view))
                            }
                        }

                        is LinearLayoutManager -> {
                            when (layoutManager.orientation) {
                                LinearLayoutManager.HORIZONTAL -> setHorizontalOffsets(outRect, view, position, resolveHorizontal(view))
                                LinearLayoutManager.VERTICAL -> setVerticalOffsets(outRect, position, resolveVertical(view))
                            }
                        }
                    }
                }
            }
        }
    }

    private companion object {
        private fun setHorizontalGridOffsets(layoutManager: GridLayoutManager, outRect: Rect, view: View, position: Int, horizontal: Int, vertical: Int) {
            val spanCount = layoutManager.spanCount

            // Dies ist eigentlich die Liste
            if (spanCount == 1) {
                setHorizontalOffsets(outRect, view, position, horizontal)

            }

            // Dies ist das eigentliche Grid
            else if (spanCount > 1) {
                // Assumes every item covers one span: spanIndex is the row within its column, and
                // spanLast is one past the last row the item covers.
                var spanIndex = position % spanCount
                var spanLast  = spanIndex + 1

                // Spalten-Rand
                when (val lookup = layoutManager.spanSizeLookup) {
                    is GridLayoutManager.DefaultSpanSizeLookup -> {
                        if (position >= spanCount) {
                            when (view.layoutDirection) {
                                View.LAYOUT_DIRECTION_LTR -> outRect.left = horizontal
                                View.LAYOUT_DIRECTION_RTL -> outRect.right = horizontal
                            }
                        }
                    }
                    else -> {
                        // With a custom lookup, items may cover several spans, so index and size
                        // come from the lookup instead of the modulo.
                        spanIndex = lookup.getSpanIndex(position, spanCount)
                        spanLast = spanIndex + lookup.getSpanSize(position)

                        // A group index above 0 means the item is not in the first column, so it
                        // gets a leading gap.
                        if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
                            when (view.layoutDirection) {
                                View.LAYOUT_DIRECTION_LTR -> outRect.left = horizontal
                                View.LAYOUT_DIRECTION_RTL -> outRect.right = horizontal
                            }
                        }
                    }
                }

                // Reihen-Rand
                val size = vertical * (spanCount - 1)
                // Example: vertical 10 and spanCount 3 give size 20, last 6 and fill 2. Spans
                // 0 and 1 get 7, and later spans get 6.
                val last = size / spanCount
                val fill = size - last * spanCount
                // The first fill spans get one extra pixel, so the remainder of the division is
                // not lost.
                val bottom = last + if (fill > spanIndex) 1 else 0

                // With vertical 10 and spanCount 3: span 0 gets bottom 7, span 1 gets top 3 and
                // bottom 4, and span 2 gets top 6, so each gap between rows sums to 10.
                if (spanIndex != 0) {
                    if (spanLast == spanCount) {
                        outRect.top = bottom

                    } else {
                        // Middle spans split their share, putting the smaller half on top.
                        val top = bottom / 2

                        outRect.top = top
                        outRect.bottom = bottom - top
                    }

                } else if (spanLast < spanCount) {
                    outRect.bottom = bottom
                }

            // Unbekannte Spaltenanzahl
            } else if (position > 0) {
                // Falls back to list-style spacing along the scroll axis.
                when (view.layoutDirection) {
                    View.LAYOUT_DIRECTION_LTR -> outRect.left = horizontal
                    View.LAYOUT_DIRECTION_RTL -> outRect.right = horizontal
                }
            }
        }

        private fun setVerticalGridOffsets(layoutManager: GridLayoutManager, outRect: Rect, view: View, position: Int, horizontal: Int, vertical: Int) {
            val spanCount: Int = layoutManager.spanCount

            // Einzelne Spalte, also eigentlich eine Liste
            if (spanCount == 1) {
                setVerticalOffsets(outRect, position, vertical)

            // Mehrere Spalten, also ein Grid
            } else if (spanCount > 1) {
                var spanIndex = position % spanCount
                var spanLast  = spanIndex + 1

                // Row-Rand
                when (val lookup = layoutManager.spanSizeLookup) {
                    is GridLayoutManager.DefaultSpanSizeLookup -> {
                        if (position >= spanCount) {
                            // Rows after the first get the vertical gap on top.
                            outRect.top = vertical
                        }
                    }
                    else -> {
                        spanIndex = lookup.getSpanIndex(position, spanCount)
                        spanLast = spanIndex + lookup.getSpanSize(position)

                        if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
                            outRect.top = vertical
                        }
                    }
                }

                // Column-Rand
                // Example: horizontal 12 and spanCount 3 give left/right of 0/8, 4/4 and 8/0. Each
                // gap sums to 12, and each item gives up 8.
                val left  = spanIndex * horizontal / spanCount
                // Using spanLast rather than spanIndex + 1 gives a multi-span item the right inset
                // of its last column, for example horizontal 12, spanCount 3, spanIndex 0 and span
                // size 2 give left 0 and right 4.
                val right = horizontal - spanLast * horizontal / spanCount

                // Before the view's layout direction is resolved, the default locale's direction
                // is used instead.
                val direction = when {
                    view.isLayoutDirectionResolved -> view.layoutDirection
                    else -> TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                }

                when (direction) {
                    View.LAYOUT_DIRECTION_LTR -> {
                        outRect.left  = left
                        outRect.right = right
                    }
                    View.LAYOUT_DIRECTION_RTL -> {
                        // In RTL the two insets swap, so the first span sits at the right edge
                        // with no outer gap.
                        outRect.left  = right
                        outRect.right = left
                    }
                }

            // Unbekannte Spaltenanzahl
            } else if (position > 0) {
                outRect.top = vertical
            }
        }

        /**
         * The gap goes on the leading side of every item except position 0, so nothing is added
         * before the first item.
         */
        private fun setHorizontalOffsets(outRect: Rect, view: View, position: Int, horizontal: Int) {
            if (position > 0) {
                when (view.layoutDirection) {
                    View.LAYOUT_DIRECTION_LTR -> outRect.left = horizontal
                    View.LAYOUT_DIRECTION_RTL -> outRect.right = horizontal
                }
            }
        }

        private fun setVerticalOffsets(outRect: Rect, position: Int, vertical: Int) {
            // Only the top is set, so the first item sits flush and each later item is pushed down
            // by the gap.
            if (position > 0) {
                outRect.top = vertical
            }
        }
    }
}
