/*
 * Shows a shimmering placeholder where a banner ad will go, loads the banner through
 * com.zipoapps.ads.g on the main thread, then swaps the placeholder for the returned view or hides
 * itself when none comes back. XML attributes set the shimmer colors, the ad unit id and whether
 * an adaptive banner or a medium rectangle is requested. observePurchaseAndLoadBanner feeds
 * purchase states to PurchaseVisibilityCollector, which calls loadAd or destroyAd. Loading runs in
 * one scope that is canceled on detach, and a wrap_content height is sized to the adaptive banner
 * height so the slot keeps its space.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.ads

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.dalneren.photo.sticker.creator.wastickerapps.R
import com.zipoapps.ads.config.PHAdSize
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.util.o
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShimmerBannerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShimmerFrameLayout(context, attrs, defStyleAttr) {

    private val baseColor: ColorStateList
    private val highlightColor: ColorStateList
    private val sizeType: PHAdSize.SizeType
    private val adUnitId: String
    /**
     * SupervisorJob keeps one failed coroutine from canceling the others, and Dispatchers.Main
     * keeps view changes on the UI thread. The scope is canceled in onDetachedFromWindow and never
     * recreated, so coroutines launched after that are canceled at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        // Animates the adding and removing of the placeholder and the ad view over 300 ms.
        val animator = LayoutTransition()
        animator.setDuration(300)
        layoutTransition = animator
        val a = context.obtainStyledAttributes(attrs, R.styleable.PremiumHelperShimmerAdView)

        // Attribute indices within R.styleable.PremiumHelperShimmerAdView
        baseColor = a.getColorStateList(2) ?: ColorStateList.valueOf(Color.WHITE)
        highlightColor = a.getColorStateList(3) ?: ColorStateList.valueOf(Color.LTGRAY)
        // The stored integer is used as an ordinal, so it must be a valid index into
        // SizeType.values(); with no attribute set, 0 picks the first constant.
        sizeType = PHAdSize.SizeType.values()[a.getInt(1, 0)]
        adUnitId = a.getString(0).orEmpty()
        a.recycle()

        setShimmer(
            Shimmer.ColorHighlightBuilder()
                .setBaseColor(baseColor.defaultColor)
                .setHighlightColor(highlightColor.defaultColor)
                .build()
        )
    }

    /**
     * Needs layoutParams to be set, so it only works once the view has a parent. With a
     * wrap_content height the placeholder gets the adaptive banner height instead of collapsing to
     * zero; otherwise it fills this view.
     */
    private fun addPlaceholderView(): View {
        val child = View(context)
        child.background = ColorDrawable(baseColor.defaultColor)
        addView(
            child,
            if (this.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) LayoutParams(
                LayoutParams.MATCH_PARENT, calculateAdaptiveBannerHeight()
            ) else LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        )
        return child
    }

    /**
     * Returns the width in dp. Example: a 1080 px wide view or screen at density 2.75 gives 1080 /
     * 2.75 = 392.7, truncated to 392.
     */
    private fun getAdWidth() =
        context.displayMetrics().let {
            val pixelAdWidth = if (width.toFloat() == 0f) it.widthPixels.toFloat() else width.toFloat()
            (pixelAdWidth / it.density).toInt()
        }

    @Suppress("DEPRECATION")
    private fun Context.displayMetrics() = DisplayMetrics().let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.display?.getRealMetrics(it)
        } else {
            (this as Activity).windowManager.defaultDisplay.getMetrics(it)
        }
        it
    }

    /**
     * Converts the anchored adaptive banner height from dp to pixels and never returns less than
     * minimumHeight. Example: a 50 dp banner at density 3 gives 150 px, but with minimumHeight 200
     * the result is 200.
     */
    private fun calculateAdaptiveBannerHeight() =
        max(
            minimumHeight, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context, getAdWidth()
                ).height.toFloat(),
                resources.displayMetrics
            ).toInt()
        )


    internal fun destroyAd() {
        a()
        // Only the first child is destroyed as an ad view, then every child, including any
        // placeholder, is removed.
        if (childCount > 0) {
            when (val child = getChildAt(0)) {
                is AdView -> child.destroy()
                is AdManagerAdView -> child.destroy()
            }
            removeAllViews()
        }
    }

    internal fun loadAd() {
        scope.launch {
            val child = addPlaceholderView()
            startShimmer()

            when (val childView = loadBannerForSize()) {
                null -> visibility = GONE
                else -> {
                    val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    addView(childView, params)
                    removeView(child)
                    a()
                }
            }
            // On the null path this is where the placeholder is cleared; on success it was already
            // removed above.
            removeView(child)
            a()
        }
    }

    /**
     * Requests an adaptive banner of the current width with EmptyAdListener, so none of its events
     * reach BannerEventListener. Any exception is wrapped as o.b_2 and, like a failed result, ends
     * in a log line and null.
     */
    private suspend fun loadAdaptiveBanner(): View? {
        // Before the first layout the width is 0, so getAdWidth falls back to the screen width.
        val widthDp = getAdWidth()
        return when (
            val res = try {
                withContext(Dispatchers.Main) {
                    com.zipoapps.ads.g.a(adUnitId).b(
                        context.applicationContext,
                        PHAdSize.adaptiveBanner(widthDp, 0),
                        EmptyAdListener()
                    )
                }
            } catch (e: Exception) {
                o.b_2(e)
            }
        ) {
            is com.zipoapps.premiumhelper.util.o.c_2 -> res.a()
            is com.zipoapps.premiumhelper.util.o.b_2 -> {
                l.a.a.d(res.a(), "AdManager: Failed to load banner ad")
                null
            }
        }
    }

    private suspend fun loadBanner(size: PHAdSize, eventListener: AdListener): View? {
        return when (
            val res = try {
                withContext(Dispatchers.Main) {
                    l.a.a.a("AdManager: Loading banner ad: ($adUnitId)")
                    com.zipoapps.ads.g.a(adUnitId).b(
                        context.applicationContext,
                        size,
                        eventListener
                    )
                }
            } catch (e: Exception) {
                o.b_2(e)
            }
        ) {
            is com.zipoapps.premiumhelper.util.o.c_2 -> res.a()
            is com.zipoapps.premiumhelper.util.o.b_2 -> {
                l.a.a.d(res.a(), "AdManager: Failed to load banner ad")
                null
            }
        }
    }

    private suspend fun loadBannerWithDefaultListener(size: PHAdSize): View? =
        loadBanner(size, BannerEventListener())

    /**
     * Any size type other than ADAPTIVE requests a medium rectangle with BannerEventListener
     * attached.
     */
    private suspend fun loadBannerForSize(): View? = when (sizeType) {
        PHAdSize.SizeType.ADAPTIVE -> loadAdaptiveBanner()
        else -> loadBannerWithDefaultListener(PHAdSize.MEDIUM_RECTANGLE)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Before the first layout the width is still 0, so a one-shot listener waits for the next
        // layout change and removes itself before sizing; once laid out, the height is applied
        // right away.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    if (!PremiumHelper.a().J() && layoutParams.height == LayoutParams.WRAP_CONTENT) {
                        val params = layoutParams
                        // Reassigning the same layoutParams makes the view request a new layout,
                        // so the new minimum height takes effect.
                        minimumHeight = calculateAdaptiveBannerHeight()
                        layoutParams = params
                    }
                }
            })
        } else {
            if (!PremiumHelper.a().J() && layoutParams.height == LayoutParams.WRAP_CONTENT) {
                val params = layoutParams
                minimumHeight = calculateAdaptiveBannerHeight()
                layoutParams = params
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Canceling first stops a pending load from adding an ad after the children are destroyed.
        scope.cancel()
        destroyAd()
        super.onDetachedFromWindow()
    }

    /**
     * Each call launches another collector in the scope, and every emitted purchase state either
     * shows and loads the banner or hides and destroys it.
     */
    fun observePurchaseAndLoadBanner() {
        scope.launch {
            PremiumHelper.a().V().collect(
                PurchaseVisibilityCollector(this@ShimmerBannerAdView)
            )
        }
    }
}
