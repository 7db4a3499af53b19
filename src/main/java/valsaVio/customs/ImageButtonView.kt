/*
 * Draws a vector icon centred in the view at a set fraction of its height, draws a ripple over it,
 * and reports taps and ripple ends through AnimationListener. Work that depends on size happens in
 * onDraw: whenever the width differs from the cached one, it rebuilds the drawable bounds, the
 * click area and the ripple. Icon and tint setters only raise pending flags and invalidate, and
 * the next draw applies them. ripple and clickArea exist only after the first draw, so
 * playAnimation and isAnimating need that draw to have happened.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.RippleEffect

class ImageButtonView @JvmOverloads constructor(c: Context, attrs : AttributeSet? = null, defStyle: Int = 0): View(c, attrs, defStyle){

    /**
     * Raised by the setters and cleared by updateBounds and applyTint, so the work waits until
     * onDraw knows the view size.
     */
    private var boundsPending = false
    private var tintPending = false

    /**
     * Width seen at the last rebuild; 0 means nothing has been drawn yet, and onDraw then skips
     * drawing.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Armed by a down inside clickArea and cleared by an up inside it; an up outside leaves it set
     * until the next down.
     */
    private var pressed = false
    /**
     * Keeps touches ignored until onDraw has created clickArea and ripple.
     */
    private var ready = false

    private var drawable : VectorDrawableCompat? = null

    private lateinit var clickArea : RectF
    private lateinit var ripple : RippleEffect

    interface AnimationListener{
        fun onEnd()
        fun onStart()
    }
    private var listener : AnimationListener? = null

    @DrawableRes
    var imageRes = 0
        set(value) {
            field = value
            // The drawable is rebuilt on the next draw, once the view has its size; 0 keeps the
            // drawable there is.
            boundsPending = value != 0
            invalidate()
        }
    /**
     * Fraction of the view height given to the icon; at the default 0 the icon has zero size.
     */
    var sizeInside = 0f
    /**
     * A resolved colour value, not a resource id; 0 means updateBounds applies no tint.
     */
    var tintColor = 0

    init{
        attrs?.let {
            // Attributes are read by index: 0 is the image, 1 the size fraction.
            val a = context.obtainStyledAttributes(it, R.styleable.ImageButtonView)
            imageRes = a.getResourceId(0, 0)
            sizeInside = a.getFloat(1, 0f)
            a.recycle()
        }
    }

    private fun updateBounds(){
        boundsPending = false
        val drawable = VectorDrawableCompat.create(context.resources, imageRes, null)!!
        this.drawable = drawable
        // A new drawable takes the tint set before.
        if (tintColor != 0) drawable.setTint(tintColor)
        // Drawable height is sizeInside of the view height; with height 200, sizeInside 0.5 and a
        // 24x48 image, iconHeight is 100 and iconWidth 50, so the image spans width/2-25 to
        // width/2+25.
        val iconHeight = sizeInside * viewHeight
        // keeps the drawable's aspect ratio, centered in the view
        val iconWidth = drawable.intrinsicWidth * iconHeight / drawable.intrinsicHeight
        drawable.setBounds(
                (viewWidth * 0.5f - iconWidth * 0.5f).toInt(),
                (viewHeight * 0.5f - iconHeight * 0.5f).toInt(),
                (viewWidth * 0.5f + iconWidth * 0.5f).toInt(),
                (viewHeight * 0.5f + iconHeight * 0.5f).toInt()
        )
    }

    private fun applyTint(){
        tintPending = false
        // With no drawable yet, only tintColor keeps the tint, and updateBounds applies it when it
        // builds the drawable.
        drawable?.setTint(tintColor)
        invalidate()
    }

    fun setAnimationListener(listener : AnimationListener?){
        this.listener = listener
    }

    fun setIcon(@DrawableRes res : Int) { imageRes = res }

    fun setIconColor(@ColorRes tint : Int){
        tintColor = ResourcesCompat.getColor(context.resources, tint, null)
        tintPending = true
        invalidate()
    }

    fun setColorRes(@ColorRes tint : Int) = setIconColor(tint)

    fun playAnimation(){
        // clickArea covers the whole view, so the ripple always starts from the view centre.
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setRunning(true)
        invalidate()
    }

    fun playClickAnimation() = playAnimation()

    fun startClickAnimation() = playAnimation()

    fun animatePress() = playAnimation()

    fun start() = playAnimation()

    fun isAnimating() = ripple.isRunning()

    fun isRunning() = isAnimating()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only a width change triggers a rebuild; a change in height alone keeps the old bounds,
        // click area and ripple.
        if(viewWidth != width){
            viewWidth = width
            viewHeight = height
            if(imageRes != 0)
                updateBounds()
            clickArea = RectF(
                    0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()
            )
            ripple = RippleEffect(context, clickArea,
                    R.color.rippleNeutral, 0f, 0f)
            ready = true
        }
        if(viewWidth != 0) {
            // Bounds come first so a pending tint reaches the newly created drawable as well.
            if (boundsPending) updateBounds()
            if(tintPending) applyTint()
            drawable?.draw(canvas)
            // The lambda handed to ripple.draw is where listener.onEnd gets called.
            ripple.draw(canvas, this) {
                listener?.onEnd()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(ready) {
            event?.let {
                // Masking drops the pointer index bits, so only the action kind is compared.
                when (it.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP ->{
                        if(pressed) {
                            if(clickArea.contains(event.x, event.y)){
                                listener?.onStart()
                                pressed = false
                            }
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        // A new gesture forgets a press released outside or cancelled.
                        pressed = false
                        // A down while the ripple runs does not arm a press, so that tap reports
                        // nothing.
                        if (!ripple.isRunning()) {
                            if (clickArea.contains(event.x, event.y))
                                pressed = true
                        }
                    }
                }
            }
        }
        // Returning true for every event, the down included, keeps the rest of the gesture coming
        // to this view.
        return true
    }
}
