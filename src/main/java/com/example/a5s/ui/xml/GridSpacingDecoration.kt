/*
 * Spreads a fixed horizontal gap across grid columns and adds half the gap above and below each
 * item.
 */
package com.example.a5s.ui.xml

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spanCount: Int,
    private val spacingPx: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        val layoutManager = parent.layoutManager as? GridLayoutManager
        val effectiveSpanCount = layoutManager?.spanCount ?: spanCount
        val params = view.layoutParams as? GridLayoutManager.LayoutParams
        val spanSize = params?.spanSize ?: 1
        // Without grid layout params, the column is taken from the adapter position, which assumes
        // every item spans one column.
        val spanIndex = params?.spanIndex ?: (position % effectiveSpanCount)

        if (spanSize >= effectiveSpanCount) {
            outRect.left = 0
            outRect.right = 0
        } else {
            // With spacingPx 30 and 3 columns, column 0 gets 0 left and 20 right, column 1 gets 10
            // and 10, and column 2 gets 20 and 0. Every inner gap totals 30, and the outer edges
            // get none.
            outRect.left = spacingPx * spanIndex / effectiveSpanCount
            outRect.right = spacingPx - (spanIndex + spanSize) * spacingPx / effectiveSpanCount
        }

        outRect.top = spacingPx / 2
        outRect.bottom = spacingPx / 2
    }
}
