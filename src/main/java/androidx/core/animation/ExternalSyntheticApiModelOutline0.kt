/*
 * Exposes single-call forwarders to view and layout-params accessors on ConstraintLayout,
 * MotionLayout, CoordinatorLayout and related widgets, so callers can read or set elevation,
 * layout direction, display, outline, relative margins and padding, or record styleable attribute
 * data. Each function reads or writes exactly one property or makes one call on its argument, with
 * no state of its own and no required call order.
 */
package androidx.core.animation

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Display
import android.view.ViewOutlineProvider
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.utils.widget.MotionButton
import androidx.constraintlayout.utils.widget.MotionLabel
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.VirtualLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

fun getElevation(helper: Layer): Float {
  return helper.elevation
}

fun getElevation(helper: ConstraintHelper): Float {
  return helper.elevation
}

fun getElevation(virtualLayout: VirtualLayout): Float {
  return virtualLayout.elevation
}

/**
 * The value is the view's resolved direction, LTR or RTL, not an inherit or locale setting.
 */
fun getLayoutDirection(layout: MotionLayout): Int {
  return layout.layoutDirection
}

fun getLayoutDirection(params: ConstraintLayout.LayoutParams): Int {
  return params.layoutDirection
}

fun getLayoutDirection(layout: ConstraintLayout): Int {
  return layout.layoutDirection
}

/**
 * Android returns null here while the layout is not attached to a window, so callers must handle a
 * missing display.
 */
fun getDisplay(layout: MotionLayout): Display? {
  return layout.display
}

/**
 * Makes the view rebuild its outline from the current provider, so call it after any change that
 * alters the outline's shape.
 */
fun invalidateOutline(button: ImageFilterButton) {
  button.invalidateOutline()
}

/**
 * Passing null leaves the view with no outline, so clipping to the outline and outline-based
 * shadows have nothing to act on.
 */
fun setOutlineProvider(button: ImageFilterButton, provider: ViewOutlineProvider?) {
  button.outlineProvider = provider
}

fun setClipToOutline(button: ImageFilterButton, clipToOutline: Boolean) {
  button.clipToOutline = clipToOutline
}

fun invalidateOutline(button: ImageFilterView) {
  button.invalidateOutline()
}

fun setOutlineProvider(button: ImageFilterView, provider: ViewOutlineProvider?) {
  button.outlineProvider = provider
}

fun setClipToOutline(button: ImageFilterView, clipToOutline: Boolean) {
  button.clipToOutline = clipToOutline
}

fun invalidateOutline(button: MotionButton) {
  button.invalidateOutline()
}

fun setOutlineProvider(button: MotionButton, provider: ViewOutlineProvider?) {
  button.outlineProvider = provider
}

fun setClipToOutline(button: MotionButton, clipToOutline: Boolean) {
  button.clipToOutline = clipToOutline
}

fun invalidateOutline(button: MotionLabel) {
  button.invalidateOutline()
}

fun setOutlineProvider(button: MotionLabel, provider: ViewOutlineProvider?) {
  button.outlineProvider = provider
}

fun setClipToOutline(button: MotionLabel, clipToOutline: Boolean) {
  button.clipToOutline = clipToOutline
}

/**
 * Start and end resolve against the layout direction: in RTL the end margin falls on the left
 * side.
 */
fun getMarginEnd(params: ConstraintLayout.LayoutParams): Int {
  return params.marginEnd
}

fun getPaddingStart(layout: ConstraintLayout): Int {
  return layout.paddingStart
}

/**
 * Changing the params alone does not move the view; the change shows only after the view is laid
 * out again.
 */
fun setMarginEnd(params: ConstraintLayout.LayoutParams, marginEnd: Int) {
  params.marginEnd = marginEnd
}

fun getMarginStart(params: ConstraintLayout.LayoutParams): Int {
  return params.marginStart
}

fun getPaddingEnd(layout: ConstraintLayout): Int {
  return layout.paddingEnd
}

fun setMarginStart(params: ConstraintLayout.LayoutParams, marginStart: Int) {
  params.marginStart = marginStart
}

fun saveAttributeData(
  layout: CoordinatorLayout,
  context: Context,
  attrs: IntArray,
  attributeSet: AttributeSet?,
  typedArray: TypedArray?,
  defStyleAttr: Int,
  defStyleRes: Int
) {
  // Records which attributes were read from the styleable so layout inspection tools can show
  // them.
  layout.saveAttributeDataForStyleable(
      context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes)
}
