package com.brimevel.tools;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.brimevel.R;

/**
 * Drives an on-screen KeyboardView inside the host activity rather than acting as a system input
 * method; the service base class is only extended, none of its lifecycle is used here.
 */
public class CustomKeyboard extends InputMethodService {
	private KeyboardView mKeyboardView;
	private Activity mHostActivity;
	private int layoutId;
	private Keyboard keyboard;
	private boolean caps = false;
	private boolean isNumeric = false;
	/**
	 * Position in keyboard.getKeys() whose label is swapped on shift; it must match the caps key
	 * in the default layout, and after switching to the numeric layout the same index points at a
	 * key of that layout instead.
	 */
	private int capsKeyIndex = 24;

	public CustomKeyboard(Activity mHostActivity, KeyboardView mKeyboardView,
			int layoutId) {
		this.mHostActivity = mHostActivity;
		this.mKeyboardView = mKeyboardView;
		this.layoutId = layoutId;
		keyboard = new Keyboard(mHostActivity, this.layoutId);
		mKeyboardView.setKeyboard(keyboard);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView
				.setOnKeyboardActionListener(mOnKeyboardActionListener);
		// Keeps the system keyboard from opening on its own when the window gets focus, so only
		// the custom view shows.
		mHostActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** Returns whether the CustomKeyboard is visible. */
	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/** Make the CustomKeyboard visible, and hide the system keyboard for view v. */
	public void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		// A null view skips hiding the system keyboard; the custom one is still shown.
		if (v != null)
			((InputMethodManager) mHostActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Make the CustomKeyboard invisible. */
	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/** Switches between the default layout (true) and the numeric layout (false). */
	public void setInputType(boolean useDefaultLayout) {
		if (useDefaultLayout) {
			// A new Keyboard is built on each switch, so the shift state and the swapped caps
			// label are lost while the caps flag keeps its value.
			keyboard = new Keyboard(mHostActivity, layoutId);
		} else
			keyboard = new Keyboard(mHostActivity, R.xml.numeric);
		mKeyboardView.setKeyboard(keyboard);
	}

	/**
	 * Make sure the CustomKeyboard is visible when edittext gets focus, and
	 * hidden when loses focus.
	 */
	public void registerEditText(EditText edittext) {

		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			// NOTE By setting the on click listener we can show the custom
			// keyboard again, by tapping on an edittext.
			@Override
			public void onClick(View v) {
				
				showCustomKeyboard(v);
			}
		});
		edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// NOTE Do the default stuff when touched, so that the
				// edittext's swipe menu will pop up on long press.
				EditText editText = (EditText) v;
				// Input type is cleared around the native touch handling so the system keyboard
				// does not open, then restored so the field keeps its flags.
				int inType = editText.getInputType(); // Backup the input type
				editText.setInputType(InputType.TYPE_NULL); // Disable standard
															// keyboard
				editText.onTouchEvent(event); // Call native handler
				editText.setInputType(inType); // Restore input type
				// Every touch moves the cursor to the end of the text, overriding the position the
				// native handler chose.
				editText.setSelection(editText.getText().length());
				return true; // Consume touch event
			}
		});

		// Suggestions are turned off, leaving the field's text to change only through the custom
		// keys.
		edittext.setInputType(edittext.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		public final static int CodeCancel = -3; // Keyboard.KEYCODE_CANCEL
		public final static int CodeCaps = -1; // Keyboard.KEYCODE_SHIFT
		public final static int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
		// Custom codes sit far above the character range so they cannot clash with codes typed as
		// characters.
		public final static int CodePrev = 55000;
		public final static int CodeAllLeft = 55001;
		public final static int CodeLeft = 55002;
		public final static int CodeRight = 55003;
		public final static int CodeAllRight = 55004;
		public final static int CodeNext = 55005;
		public final static int CodeClear = 55006;
		public final static int CodeInputType = 55007;
		
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// NOTE We can say '<Key android:codes="49,50" ... >' in the xml
			// file, all codes come in keyCodes, the first in this list in
			// primaryCode
			// Get the EditText and its Editable
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			// Exact class match: subclasses of EditText are ignored and their keys do nothing.
			if (focusCurrent == null || focusCurrent.getClass() != EditText.class)
				return;
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			// Deletion, cursor moves and insertion all work from the selection start, so a
			// selected range is not replaced, only the position before it is used.
			int start = edittext.getSelectionStart();
			// Apply the key to the edittext
			if (primaryCode == CodeCancel) {
				hideCustomKeyboard();
			} else if (primaryCode == CodeCaps) {
				caps = !caps;
				keyboard.setShifted(caps);
				if (caps) {
					keyboard.getKeys().get(capsKeyIndex).label = mHostActivity
							.getResources().getString(R.string.min);
				} else {
					keyboard.getKeys().get(capsKeyIndex).label = mHostActivity
							.getResources().getString(R.string.maj);
				}
				mKeyboardView.invalidateAllKeys();
				Log.d("maj", "maj");
			} else if (primaryCode == CodeDelete) {
				// Deletes the one character before the cursor; at position 0 nothing happens.
				if (editable != null && start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == CodeClear) {
				if (editable != null)
					editable.clear();
			} else if (primaryCode == CodeLeft) {
				if (start > 0)
					edittext.setSelection(start - 1);
			} else if (primaryCode == CodeRight) {
				// Stops at the end of the text so setSelection is never given a position past
				// length.
				if (start < edittext.length())
					edittext.setSelection(start + 1);
			} else if (primaryCode == CodeAllLeft) {
				edittext.setSelection(0);
			} else if (primaryCode == CodeAllRight) {
				edittext.setSelection(edittext.length());
			} else if (primaryCode == CodeInputType) {
				// isNumeric is passed before flipping, so the first press switches to the numeric
				// layout and the next back to the default one.
				setInputType(isNumeric);
				isNumeric = !isNumeric;
			} else if(primaryCode == CodePrev){
				View v = null;
				// Previous and next fields are found by spatial search left and right, not by tab
				// order; with no neighbour the key does nothing.
				if( (v= edittext.focusSearch(View.FOCUS_LEFT))!=null){
					v.requestFocus();
				}
			}else if (primaryCode == CodeNext) {
				View v = null;
				if((v=edittext.focusSearch(View.FOCUS_RIGHT))!=null){
					v.requestFocus();
				}
				
			} else { // Insert character
				// Any code not matched above is inserted as one char, so a code outside the char
				// range wraps around.
				if (caps) {
					editable.insert(start,
							Character.toString((char) primaryCode).toUpperCase());
				} else {
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
		}
		@Override
		public void onPress(int arg0) {
		}
		@Override
		public void onRelease(int primaryCode) {
		}
		@Override
		public void onText(CharSequence text) {
		}
		@Override
		public void swipeDown() {
		}
		@Override
		public void swipeLeft() {
		}
		@Override
		public void swipeRight() {
		}
		@Override
		public void swipeUp() {
		}
	}; 
}
