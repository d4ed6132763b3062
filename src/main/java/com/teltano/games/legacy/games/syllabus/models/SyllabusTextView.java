/*
 * A text view for one syllable tile with three display states, plus colour state shared by every
 * tile. configureSyllabus must run before a tile is selected. It fills parallel tables of
 * selection backgrounds and line colours, ten entries for multi-colour and one otherwise, and
 * resets the colour index. A selected tile takes the background at the current index, getLineColor
 * gives the matching colour for a connecting line, and changeColorIndex moves to the next pair,
 * wrapping round.
 */
package com.teltano.games.legacy.games.syllabus.models;

import android.content.Context;
import android.graphics.Typeface;

import com.teltano.games.R;
import com.teltano.stimart.utils.AutoResizeTextView;

public class SyllabusTextView extends AutoResizeTextView {

    /**
     * Other values passed to setStatus change nothing on screen but are still stored as the
     * status.
     */
    public static final int STATUS_NOT_SELECTED = 0;
	public static final int STATUS_SELECTED = 1;
	public static final int STATUS_OK = 2;

	/**
	 * These fields are static, so all tiles share one palette and one current index, and
	 * reconfiguring resets them for every tile.
	 */
	protected static int[] listTextColor;
	protected static int[] listTextColorLine;
	private static int currentBackgroundTextColorIndex;
	private static int okTextColorIid;
	private static int unselectedColorId;
	
	private int status;

    public SyllabusTextView(Context context) {
        super(context);
        status = STATUS_NOT_SELECTED;
    }
    
    public static void configureSyllabus(Context context, boolean activeMultiColor) {
    	if (activeMultiColor) {
    		// These are drawable resource ids, not colours; entry i pairs with entry i of
    		// listTextColorLine.
    		listTextColor = new int[] {
    				R.drawable.background_textview_syllabus_blue,
    				R.drawable.background_textview_syllabus_red,
    				R.drawable.background_textview_syllabus_green,
    				R.drawable.background_textview_syllabus_yellow,
    				R.drawable.background_textview_syllabus_orange,
    				R.drawable.background_textview_syllabus_pink,
    				R.drawable.background_textview_syllabus_purple,
    				R.drawable.background_textview_syllabus_brown,
    				R.drawable.background_textview_syllabus_dark_blue,
    				R.drawable.background_textview_syllabus_dark_red
    		};

            // Resolved colour values in the same order as the drawables, so a selected tile and
            // its line share a hue.
            listTextColorLine = new int[] {
                    context.getResources().getColor(R.color.syllabus_text_background_blue),
                    context.getResources().getColor(R.color.syllabus_text_background_red),
                    context.getResources().getColor(R.color.syllabus_text_background_green),
                    context.getResources().getColor(R.color.syllabus_text_background_yellow),
                    context.getResources().getColor(R.color.syllabus_text_background_orange),
                    context.getResources().getColor(R.color.syllabus_text_background_pink),
                    context.getResources().getColor(R.color.syllabus_text_background_purple),
                    context.getResources().getColor(R.color.syllabus_text_background_brown),
                    context.getResources().getColor(R.color.syllabus_text_background_dark_blue),
                    context.getResources().getColor(R.color.syllabus_text_background_dark_red)
    		};
    	} else {
    		listTextColor = new int[] {
    				R.drawable.background_textview_syllabus
    		};

            listTextColorLine = new int[] {
                    context.getResources().getColor(R.color.syllabus_color_draw_correct_line)
            };

    	}

		// A fully transparent colour used as the unselected background.
		unselectedColorId = 0x00000000;
		okTextColorIid = context.getResources().getColor(R.color.syllabus_word_found);
		// Every configuration starts again from the first colour pair.
		currentBackgroundTextColorIndex = 0;
    }

	
	/**
	 * With ten colours the index runs 0 to 9 and then returns to 0; with one colour it stays 0.
	 */
	public static void changeColorIndex() {
		currentBackgroundTextColorIndex++;
		
		if (currentBackgroundTextColorIndex == listTextColor.length)
			currentBackgroundTextColorIndex = 0;
	}

	public static int getTextColor() {
		return listTextColor[currentBackgroundTextColorIndex];
	}

    public static int getLineColor() {
        return listTextColorLine[currentBackgroundTextColorIndex];
    }

	/**
	 * NOT_SELECTED clears the background, SELECTED installs the drawable for the current index,
	 * and OK only turns the text bold and the found colour, leaving the background as it was.
	 */
	public void setStatus(int status) {
		switch(status) {
		case STATUS_NOT_SELECTED:
			setBackgroundColor(unselectedColorId);
			break;
		case STATUS_SELECTED:
			// The index is read at this moment, so a later changeColorIndex does not recolour
			// tiles already selected.
			setBackgroundDrawable(getResources().getDrawable(listTextColor[currentBackgroundTextColorIndex]));
			getBackground().setFilterBitmap(true);
			break;
		case STATUS_OK:
			setTypeface(null, Typeface.BOLD);
			setTextColor(okTextColorIid);
			break;
		}

		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}

}
