/*
 * Lays out and paints ruby text by hand. layoutLines turns the text into rows of positioned
 * segments for a given width. onMeasure takes the row count times a fixed line height as its
 * height. onDraw runs the same layout against the final width and paints each reading above its
 * word, both centred in the segment's slot. Setting the text or the furigana size asks for a new
 * layout and redraw, since either one changes widths and heights.
 */
package com.dalrarix.n2tango.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

// Draws text written with ruby markup {word;reading}: each reading small above its word.
// Lines break at '\n' and where the width runs out.
class FuriganaView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val furiganaPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var text: String? = ""
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    init {
        textPaint.color = Color.BLACK
        textPaint.textSize = resources.displayMetrics.density * 16
        furiganaPaint.color = Color.DKGRAY
        // Readings start at half the word size, 8 dp against 16 dp, until setFuriganaSize replaces
        // that size.
        furiganaPaint.textSize = textPaint.textSize / 2
    }

    fun setFuriganaSize(size: Float) {
        furiganaPaint.textSize = size
        requestLayout()
        invalidate()
    }

    /**
     * x is the left offset from the padding edge; width is the wider of word and reading, so
     * neither one spills out of its slot.
     */
    private class Segment(val word: String, val reading: String, val x: Float, val width: Float)

    // Splits the text into lines of segments: a {word;reading} or one plain character each
    private fun layoutLines(maxWidth: Float): List<List<Segment>> {
        val lines = ArrayList<List<Segment>>()
        for (paragraph in (text ?: "").split("\n")) {
            var line = ArrayList<Segment>()
            var x = 0f
            var i = 0
            while (i < paragraph.length) {
                // A '}' found after a '{' at i always lies beyond i, so end > 0 means a closed
                // brace. An unclosed '{' gets -1 and is drawn as a plain character. For "{彼;かれ}は",
                // i=0 gives end=5, parts ["彼","かれ"], and i then moves to 6.
                val end = if (paragraph[i] == '{') paragraph.indexOf('}', i) else -1
                val parts = if (end > 0) paragraph.substring(i + 1, end).split(";", limit = 2) else listOf(paragraph[i].toString())
                val word = parts[0]
                // Plain characters, and braces without ';', get an empty reading, which draws
                // nothing above them.
                val reading = parts.getOrElse(1) { "" }
                val width = maxOf(textPaint.measureText(word), furiganaPaint.measureText(reading))
                // The x > 0 guard keeps at least one segment on every line, so a segment wider
                // than maxWidth sits alone on its line instead of pushing out empty lines.
                if (x > 0 && x + width > maxWidth) {
                    lines.add(line)
                    line = ArrayList()
                    x = 0f
                }
                line.add(Segment(word, reading, x, width))
                x += width
                i = if (end > 0) end + 1 else i + 1
            }
            // The line is added even when the paragraph is empty, so a blank line, or empty text,
            // still takes one row of height.
            lines.add(line)
        }
        return lines
    }

    /**
     * Every row is this tall whether or not it has readings, which keeps a furigana band above the
     * words on each row.
     */
    private fun lineHeight(): Float = furiganaPaint.fontSpacing + textPaint.fontSpacing

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // An UNSPECIFIED width turns wrapping off, so each paragraph becomes one line.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Float.MAX_VALUE
        else (width - paddingLeft - paddingRight).toFloat()
        val height = layoutLines(maxWidth).size * lineHeight() + paddingTop + paddingBottom
        // resolveSize lets an EXACTLY parent height override the computed height, and an AT_MOST
        // height cap it.
        setMeasuredDimension(width, resolveSize(Math.ceil(height.toDouble()).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var top = paddingTop.toFloat()
        // The layout is redone here with the laid-out width; rows match the measured height only
        // when this width equals onMeasure's maxWidth.
        for (line in layoutLines((width - paddingLeft - paddingRight).toFloat())) {
            for (segment in line) {
                val left = paddingLeft + segment.x
                canvas.drawText(segment.reading,
                    left + (segment.width - furiganaPaint.measureText(segment.reading)) / 2,
                    top - furiganaPaint.ascent(), furiganaPaint)
                canvas.drawText(segment.word,
                    left + (segment.width - textPaint.measureText(segment.word)) / 2,
                    top + furiganaPaint.fontSpacing - textPaint.ascent(), textPaint)
            }
            top += lineHeight()
        }
    }
}
