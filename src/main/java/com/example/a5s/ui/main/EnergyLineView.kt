/*
 * A custom view that strokes lines between anchors. updateGeometry stores a ring anchor and node
 * anchors, turns them into line specs through EnergyLineGeometry, and asks for a redraw. onDraw
 * then builds a path from each stored spec and strokes it with one shared paint. Nothing is drawn
 * until updateGeometry has produced specs.
 */
package com.example.a5s.ui.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.a5s.R

class EnergyLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorOnSurface)
        style = Paint.Style.STROKE
        // Six dp in pixels, for example 18 px at density 3.
        strokeWidth = dp(6f)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private var ringAnchor: com.example.a5s.ui.main.EnergyRingAnchor? = null
    private var nodeAnchors: Map<EnergyLineKey, EnergyLineNode> = emptyMap()
    private var specs: Map<EnergyLineKey, EnergyLineSpec> = emptyMap()

    fun updateGeometry(
        ring: com.example.a5s.ui.main.EnergyRingAnchor?,
        nodes: Map<EnergyLineKey, EnergyLineNode>,
    ) {
        ringAnchor = ring
        nodeAnchors = nodes
        // Specs are rebuilt only when geometry changes, so onDraw only converts each spec to a
        // path.
        specs = com.example.a5s.ui.main.EnergyLineGeometry.buildSpecs(ringAnchor, nodeAnchors)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        specs.values.forEach { spec ->
            val path = com.example.a5s.ui.main.EnergyLineGeometry.buildAndroidPath(spec)
            canvas.drawPath(path, paint)
        }
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
