/*
 * Compound view that morphs a wide button into a round FAB and back. After inflation it records
 * the wide button's laid-out width, height and x once; expandAnimation and reset restore those
 * values. setQuantity drives the state: a nonzero count shows the badge and shrinks the wide
 * button onto the FAB's size and position, and zero hides the badge and grows it back. reset jumps
 * straight to the expanded state without animating.
 */
package no.welralor.fixit.activity.bookingnew.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.google.android.material.floatingactionbutton.FloatingActionButton
import no.welralor.fixit.R

class ExtendedFabLayout : RelativeLayout {

    /**
     * Kept in a field so the listener can unregister itself from inside its own body after the
     * first layout pass.
     */
    lateinit var listenerTree: ViewTreeObserver.OnGlobalLayoutListener

    var wideBtn: RelativeLayout? = null
    var fabBtn: FloatingActionButton? = null
    var titleTv: TextView? = null
    var descTv: TextView? = null
    /**
     * Filled by the one-shot layout listener; until that pass runs they stay 0, so reset or
     * expandAnimation called earlier targets a zero size.
     */
    var startWidth = 0
    var startHeight = 0
    var startDrawable: Drawable? = null
    var startX = 0f
    /**
     * Set at the start of each animation method, before its early-return guard, so it tracks the
     * last requested state even when no animation starts.
     */
    var isCollapsed = false

    var badge: TextView? = null
    /**
     * collapsAnimation builds its animators into expandAnimationSet and expandAnimation into
     * collapsAnimationSet; each method cancels the other's set.
     */
    lateinit var expandAnimationSet: AnimatorSet
    lateinit var collapsAnimationSet: AnimatorSet

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(this.context).inflate(R.layout.extended_fab_view, this, true)

        expandAnimationSet = AnimatorSet()
        collapsAnimationSet = AnimatorSet()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        LayoutInflater.from(this.context).inflate(R.layout.extended_fab_view, this, true)

        expandAnimationSet = AnimatorSet()
        collapsAnimationSet = AnimatorSet()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        wideBtn = findViewById(R.id.wideBtn)
        fabBtn = findViewById(R.id.fabBtn)
        titleTv = findViewById(R.id.titleTv)
        descTv = findViewById(R.id.descTv)
        badge = findViewById(R.id.badge)

        // The round button starts hidden; only the end of a collapse reveals it.
        fabBtn?.visibility = View.INVISIBLE

        // Measure the wide button's initial size and position once it has been laid out
        listenerTree = ViewTreeObserver.OnGlobalLayoutListener {
            startWidth = wideBtn?.getMeasuredWidth() ?: 0
            startHeight = wideBtn?.getMeasuredHeight() ?: 0
            startX = wideBtn?.getX() ?: 0f
            wideBtn?.viewTreeObserver?.removeOnGlobalLayoutListener(listenerTree)
        }
        wideBtn?.viewTreeObserver?.addOnGlobalLayoutListener(listenerTree)
        startDrawable = wideBtn?.getBackground()
    }

    fun reset(){
        fabBtn?.visibility = View.INVISIBLE
        wideBtn?.visibility = View.VISIBLE

        // Ends each child of the set filled by collapsAnimation, so a running collapse stops
        // before the size and x are restored below.
        if (this::expandAnimationSet.isInitialized){
            for (item in expandAnimationSet.childAnimations) {
                try {
                    item?.end()
                    item?.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val layoutParams: ViewGroup.LayoutParams? = wideBtn?.getLayoutParams()

        layoutParams?.width = startWidth
        layoutParams?.height = startHeight

        wideBtn?.setLayoutParams(layoutParams)

        wideBtn?.setX(startX)

        titleTv?.visibility = View.VISIBLE
        descTv?.visibility = View.VISIBLE

        isCollapsed = false
    }

    /**
     * Example: setQuantity(3) while expanded shows the badge and collapses; setQuantity(0) while
     * collapsed hides it and expands; repeated nonzero values only update the text.
     */
    fun setQuantity(value:Int){

        if (value == 0) {
            badge?.visibility = View.GONE

            if (isCollapsed)
                expandAnimation()
        }
        else {
            badge?.visibility = View.VISIBLE

            if (!isCollapsed)
                collapsAnimation()
        }

        badge?.text = value.toString()

    }


    fun collapsAnimation() {
        isCollapsed = true

        // Returns while a previous collapse is still running, so a second nonzero quantity does
        // not restart it.
        if (expandAnimationSet.isRunning()) return
        collapsAnimationSet.cancel()

        // A fresh set per run keeps end listeners from piling up.
        expandAnimationSet = AnimatorSet()
        titleTv?.visibility = View.INVISIBLE
        descTv?.visibility = View.INVISIBLE

        val wideBtnDrawable = wideBtn?.getBackground()
        
        // The FAB's height is the target for both width and height, so the wide button shrinks to
        // a square of the FAB's size; 56 is used only when fabBtn is null.
        val fabHeigth = fabBtn?.height ?: 56

        // animate the rounded corners of the button
        val cornerAnimator = ObjectAnimator.ofFloat(wideBtnDrawable, "cornerRadius",  63f, 80f)

        // Set main btn pivot
        wideBtn?.setPivotX(wideBtn?.getMeasuredWidth()?.toFloat() ?: -0f)

        // Animate the width of the button
        val animator = ValueAnimator.ofInt(wideBtn?.getMeasuredWidth() ?: 0, fabHeigth)

        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val width = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams? = wideBtn?.getLayoutParams()

            layoutParams?.width = width

            wideBtn?.setLayoutParams(layoutParams)
        }

        // Slides from the recorded start x to the FAB's x, so the shrinking button ends where the
        // FAB sits.
        val xAnim = ValueAnimator.ofFloat(startX, fabBtn?.getX() ?: 0f)
        xAnim.addUpdateListener { valueAnimator: ValueAnimator ->
            val x = valueAnimator.animatedValue as Float
            wideBtn?.x = x
        }


        // Animate the height of the button
        val heightAnimator = ValueAnimator.ofInt(wideBtn?.getMeasuredHeight() ?: 0, fabHeigth)
        heightAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val height = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams? = wideBtn?.getLayoutParams()

            layoutParams?.height = height

            wideBtn?.setLayoutParams(layoutParams)
        }


        expandAnimationSet.setDuration(100)
        // The corner animator calls setCornerRadius(float) on the background by property name; all
        // four animators share the 100 ms duration.
        expandAnimationSet.playTogether(xAnim, cornerAnimator, animator, heightAnimator)
        // At the end the real FAB replaces the shrunken wide button, which keeps the FAB's size
        // and x until expanded.
        expandAnimationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                fabBtn?.visibility = View.VISIBLE
                wideBtn?.visibility = View.INVISIBLE
            }
        })
        expandAnimationSet.start()

    }

    fun expandAnimation(){
        isCollapsed = false

        if (collapsAnimationSet.isRunning()) return
        expandAnimationSet.cancel()
        collapsAnimationSet = AnimatorSet()

        fabBtn?.visibility = View.INVISIBLE
        // The wide button reappears at the FAB's size and position before it grows back.
        wideBtn?.visibility = View.VISIBLE

        // animate the rounded corners of the button
        val cornerAnimator = ObjectAnimator.ofFloat(wideBtn?.getBackground(), "cornerRadius", 80f, 63f)

        // Animate the width of the button
        val animator = ValueAnimator.ofInt(wideBtn?.getWidth() ?: 0, startWidth)

        // Width, x and height start from the button's current values, so expanding after an
        // interrupted collapse grows from its partial size.
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val width = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams? = wideBtn?.getLayoutParams()

            layoutParams?.width = width

            wideBtn?.setLayoutParams(layoutParams)
        }
        
        val xAnim = ValueAnimator.ofFloat(wideBtn?.getX() ?: 0f, startX)
        xAnim.addUpdateListener { valueAnimator: ValueAnimator ->
            val x = valueAnimator.animatedValue as Float
            wideBtn?.x = x
        }
        

        // Animate the height of the button
        val heightAnimator = ValueAnimator.ofInt(wideBtn?.height ?: 0, startHeight)
        heightAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val height = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams? = wideBtn?.getLayoutParams()

            layoutParams?.height = height

            wideBtn?.setLayoutParams(layoutParams)
        }


        collapsAnimationSet.setDuration(300)
        collapsAnimationSet.playTogether(xAnim, cornerAnimator, animator, heightAnimator)
        // Title and description stay hidden while the button grows and reappear only once it has
        // its full size.
        collapsAnimationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                titleTv?.visibility = View.VISIBLE
                descTv?.visibility = View.VISIBLE
                Handler().postDelayed({ }, 1000)

            }
        })
        collapsAnimationSet.start()
    }

}
