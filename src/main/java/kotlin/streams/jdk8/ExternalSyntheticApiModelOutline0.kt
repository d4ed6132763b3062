/*
 * Forwards layout-direction and relative compound-drawable calls to a GifTextView, one call per
 * function, with no own state.
 */
package kotlin.streams.jdk8

import android.graphics.drawable.Drawable
import pl.droidsonroids.gif.GifTextView

fun getLayoutDirection(textView: GifTextView): Int {
  return textView.layoutDirection
}

fun setCompoundDrawablesRelativeWithIntrinsicBounds(
  textView: GifTextView,
  start: Drawable?,
  top: Drawable?,
  end: Drawable?,
  bottom: Drawable?
) {
  textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}

/**
 * The array holds four entries in start, top, end, bottom order; any may be null.
 */
fun getCompoundDrawablesRelative(textView: GifTextView): Array<Drawable?> {
  return textView.compoundDrawablesRelative
}
