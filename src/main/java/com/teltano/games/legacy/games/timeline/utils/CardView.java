/*
 * Wraps one inflated card layout and the Card it currently shows. build must run first, because
 * the view stays null until then and every other method reads it. fill then swaps in a card's
 * image, date and title and can be called again to reuse the same view. The date starts hidden,
 * and showDate reveals or hides it later.
 */
package com.teltano.games.legacy.games.timeline.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.brimevel.tools.ImageLoader;

public class CardView {
    private static final String TAG = "CardView";
    private Card card;
    private View view;

    public interface OnTouchListener {
        boolean onTouch(CardView card, MotionEvent event);
    }

    /**
     * Inflates the card layout without a parent, sets both text fonts and the description colour,
     * and shows the empty placeholder image until fill provides a real one.
     */
    public void build(Context context, ImageLoader imageLoader) {
        this.view
                = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_timeline_card_layout, null);

        // Both typefaces are loaded from the assets on every build call.
        Typeface descriptionFont = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic_regular.ttf");
        Typeface dateFont = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic_bold.ttf");

        TextView dateTextView = (TextView) this.view.findViewById(R.id.textViewDate);
        TextView descriptionTextView = (TextView) this.view.findViewById(R.id.textViewDescription);

        descriptionTextView.setTypeface(descriptionFont, Typeface.BOLD);

        descriptionTextView.setTextColor(context.getResources().getColor(R.color.timeline_description_color));
        dateTextView.setTypeface(dateFont, Typeface.BOLD);

        ImageView image = (ImageView) this.view.findViewById(R.id.imageViewImage);
        imageLoader.loadImageSource(R.drawable.timeline_empty, image, false);
    }

    public void fill(Context context, Card card, ImageLoader imageLoader) {
        System.out.println(" CARD fill : " + card.getFileName());

        // A card without a file name falls back to the same placeholder that build shows.
        if (card.getFileName() == null) {
            ImageView image = (ImageView) this.view.findViewById(R.id.imageViewImage);

            imageLoader.loadImageSource(R.drawable.timeline_empty, image, false);
        } else {
            ImageView image = (ImageView) this.view.findViewById(R.id.imageViewImage);
            imageLoader.loadImageSource(card.getFileName(), image, false);
        }
        // The date is shown as its plain integer, so a date of 1969 becomes "1969" and 0 becomes
        // "0".
        String date = Integer.toString(card.getDate());

        TextView dateTextView = (TextView) this.view.findViewById(R.id.textViewDate);
        dateTextView.setText(date);
        // Each fill hides the date again, even if showDate had revealed it for the previous card.
        dateTextView.setVisibility(View.INVISIBLE);

        TextView description = (TextView) this.view.findViewById(R.id.textViewDescription);
        description.setText(card.getTitle());

        this.card = card;
        // Tagging the view with the card lets code that only holds the View get the Card back.
        this.view.setTag(card);
    }

    public Card getCard() {
        return this.card;
    }

    public View getView() {
        return this.view;
    }

    public void OnTouchEvent() {
    }

    /**
     * The date text and its background are switched together, so they are either both shown or
     * both hidden.
     */
    public void showDate(boolean show, ImageLoader imageLoader) {
        this.view.findViewById(R.id.textViewDate).setVisibility((!show) ? View.INVISIBLE : View.VISIBLE);
        this.view.findViewById(R.id.date_background).setVisibility((!show) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setOnTouchListener(OnTouchListener listener) {
    }
}
