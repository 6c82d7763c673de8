/*
 * Shows a card photo and overlays a highlighted box on each line of text recognized in it, so the
 * user can tap a box to pick that line's text. Setting a bitmap cancels any running recognition
 * and starts a new one on a main-thread scope. That job records the bitmap size, turns each
 * recognized line into a TextBlockGraphic kept in a shared set, and reports all line texts to the
 * listener. onDraw recomputes the view-to-image scale factors, which the graphics read through
 * OverlayGraphic to map their boxes into view pixels for both drawing and hit testing.
 */
package com.gardevia.zipcardscan.presentation.editcard.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.gardevia.common.log
import com.gardevia.coroutines.result.Result
import com.gardevia.vision.TextRecognizer
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.util.loadInto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FieldsDisplayView : ImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    /**
     * Pixel size of the last loaded bitmap. While either value is zero, onDraw leaves the scales
     * unchanged, which avoids dividing by zero.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var listener: OcrListener? = null
    /**
     * Coroutines run on the main dispatcher, so graphics and listener calls happen on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var recognition: Job? = null
    /**
     * Factors from image pixels to view pixels, set only in onDraw. A hit test before the first
     * draw uses 1.
     */
    private var horizontalScale = 1.0f
    private var verticalScale = 1.0f

    /**
     * Shared by drawing and hit testing. Because this is a hash set, the order in which
     * overlapping boxes are checked is not defined.
     */
    private val graphics = HashSet<TextBlockGraphic>()

    /**
     * Base for overlay items; it reads the owning view's current scale factors, so boxes follow
     * the view's size.
     */
    abstract class OverlayGraphic(private val mOverlay: FieldsDisplayView) {
        fun scaleX(horizontal: Float): Float {
            return horizontal * mOverlay.horizontalScale
        }

        fun scaleY(vertical: Float): Float {
            return vertical * mOverlay.verticalScale
        }

        fun mapX(horizontal: Float): Float {
            return scaleX(horizontal)
        }

        fun mapY(vertical: Float): Float {
            return scaleY(vertical)
        }

        // Scales each edge separately, with no offset added, so image pixel 0 maps to view pixel
        // 0. For example, with horizontalScale 0.5, an edge at 400 maps to 200.
        fun mapRect(inputRect: RectF): RectF {
            val returnRect = RectF()
            returnRect.left = mapX(inputRect.left)
            returnRect.top = mapY(inputRect.top)
            returnRect.right = mapX(inputRect.right)
            returnRect.bottom = mapY(inputRect.bottom)
            return returnRect
        }

        fun invalidateOverlay() {
            mOverlay.postInvalidate()
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            // Scales are refreshed before the graphics draw, so they match the current view size.
            // For example, a 1080×680 view showing a 2160×1360 bitmap gives 0.5 and 0.5.
            if (imageWidth != 0 && imageHeight != 0) {
                horizontalScale = width.toFloat() / imageWidth
                verticalScale = height.toFloat() / imageHeight
            }
            for (graphic in graphics) {
                graphic.draw(it)
            }
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Only the shown bitmap's text counts; an earlier recognition is dropped.
        recognition?.cancel()
        recognition = onBitmapLoaded(bm)

    }

    /**
     * Returns true for every event, so the view receives the whole gesture, and only ACTION_UP
     * selects text. A null event falls back to 0,0 but never matches ACTION_UP.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        val tapX = event?.rawX ?: 0f
        val tapY = event?.rawY ?: 0f
        if (event?.action == MotionEvent.ACTION_UP) {
            val tappedText = findTextAt(tapX, tapY)
            if (tappedText != null) {
                listener?.onTextSelected(tappedText)
            }
        }

        return true
    }

    /**
     * With a null bitmap the job does nothing and the listener is not called. Graphics already in
     * the set are not cleared here.
     */
    private fun onBitmapLoaded(bitmap: Bitmap?): Job {
        return scope.launch {
            bitmap?.let {
                imageWidth = bitmap.width
                imageHeight = bitmap.height

                val texts = ArrayList<String>()

                val result = TextRecognizer.getInstance().recognize(bitmap)
                // A job cancelled while recognition ran stops here, so stale boxes are never
                // added.
                if (!isActive) return@launch
                if (result is Result.Success) {
                    // Each line, not each block, becomes one graphic and one text, in the
                    // recognizer's order.
                    val blocks = result.data as List<com.google.firebase.ml.vision.text.FirebaseVisionText.TextBlock>
                    for (block in blocks) {
                        for (line in block.lines) {
                            val textGraphic =
                                TextBlockGraphic(this@FieldsDisplayView, line)
                            texts.add(line.text)
                            addGraphic(textGraphic)
                        }
                    }
                }

                if (result is Result.Failure && result.exception != null) {
                    val e = result.exception
                    log(e.message)
                }

                // Called after both success and failure; on failure the list is empty.
                listener?.onTextsDetected(texts)


            }
        }
    }

    /**
     * Touch coordinates are screen-based, and subtracting the view's on-screen position gives view
     * coordinates. For example, rawX 500 with the view's left edge at 100 tests x 400.
     */
    private fun findTextAt(x: Float, y: Float): String? {

        // get location on screen of this imageview
        val location = IntArray(2)
        getLocationOnScreen(location)

        for (graphic in graphics) {
            if (graphic.containsPoint(x - location[0], y - location[1])) {
                return graphic.line?.text ?: ""
            }
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recognition?.cancel()
    }

    fun setListener(listener: OcrListener) {
        this.listener = listener
    }

    fun clearGraphics() {
        graphics.clear()
        // Requests a redraw so the removed boxes disappear.
        postInvalidate()
    }

    fun addGraphic(graphic: TextBlockGraphic) {
        graphics.add(graphic)
        this.postInvalidate()
    }

    interface OcrListener {
        fun onTextSelected(text: String)
        fun onTextsDetected(texts: ArrayList<String>)
    }

    fun showCardPhoto(cardPhoto: CardPhoto) {
        // Old boxes are removed before the new photo is loaded.
        clearGraphics()
        this.loadInto(cardPhoto)
    }
}
