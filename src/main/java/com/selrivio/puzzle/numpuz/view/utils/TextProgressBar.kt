package com.selrivio.puzzle.numpuz.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import app.util.FontLoader
import com.selrivio.puzzle.numpuz.R

/**
 * Progress bar that draws a text label centred over the bar in the button colour with a bold font.
 */
class TextProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    private var text: String = resources.getString(R.string.loader)
    private val paint = Paint()

    init {
        paint.color = context.resources.getColor(R.color.button_color)
    }


    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val textBounds = Rect()
        paint.textSize = context.resources.getDimension(R.dimen.text_18)
        paint.typeface = FontLoader.loadBoldTypeface(context)
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Subtracting the bounds' centre puts the text's visual middle on the view's middle.
        // drawText takes a baseline y, and the bounds sit mostly above it (negative top), so
        // subtracting centerY moves the baseline down.
        val posX: Int = width / 2 - textBounds.centerX()
        val posY: Int = height / 2 - textBounds.centerY()
        canvas.drawText(text, posX.toFloat(), posY.toFloat(), paint)
    }

    @Synchronized
    fun setText(text: String) {
        this.text = text
        // Triggers a state refresh and a redraw, so the new label shows at once.
        drawableStateChanged()
        invalidate()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        drawableStateChanged()
        invalidate()

    }
}
