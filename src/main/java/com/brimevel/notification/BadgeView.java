/*
 * Draws a notification count over a view by adding an ImageView background and a centred,
 * auto-sized TextView to a RelativeLayout supplied by the caller, placed with absolute left and
 * top margins. The constructor builds the text view once. createOrUpdateNumberBadgeOnView creates
 * the background on first use and lays both views out; after that, while both exist, it only
 * changes the text, and a zero count removes them from the layout. animateBadge attaches a shaking
 * animation to both views. createBadge adds a separate fixed-size image badge to the same layout.
 */
package com.brimevel.notification;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.example.brimevel.R;

public class BadgeView {

    private Activity activity;
    private Resources resources;
    private TextView textViewNotification;
    private ImageView badgeBackground;
    private RelativeLayout parentRelativeLayout;


    public BadgeView(Context context, RelativeLayout relativeLayout) {
        // The context must be an Activity or this cast throws; the activity is needed later for
        // the window manager, drawables and animations.
        activity = (Activity) context;
        resources = context.getResources();
        textViewNotification = new TextView(context);
        textViewNotification.setGravity(Gravity.CENTER);
        textViewNotification.setTextColor(ContextCompat.getColor(context,R.color.white));
        parentRelativeLayout = relativeLayout;

        // Text size scales uniformly between the sp5 and sp20 dimensions in sp1 steps, so counts
        // with more digits still fit inside the square.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textViewNotification ,context.getResources().getDimensionPixelSize(R.dimen.sp5)
                ,context.getResources().getDimensionPixelSize(R.dimen.sp20),context.getResources().getDimensionPixelSize(R.dimen.sp1), 1);


    }



    /**
     * @param nbNotification notification number to display over views badge, = 0 if no notification to display
     * @param viewToBadge the view on which to add the "badge" background
     * @param small if true, will display a smaller badge : @dimen/notification_square_size_small instead of
     *     @dimen/notification_square_size
     * @param horizontalMarginEffectInPixels extra horizontal offset in pixels added to the badge left margin
     *                                       (ignored on "S" device format)
     * @param verticalMarginEffectInPixels extra vertical offset in pixels added to the badge top margin
     * @param useLocationOnWindow if true, the badge is offset by the location of viewToBadge in its window
     */
    public void createOrUpdateNumberBadgeOnView(int nbNotification, View viewToBadge,final boolean small,
                                                int horizontalMarginEffectInPixels,int verticalMarginEffectInPixels,boolean useLocationOnWindow) {
        if(parentRelativeLayout != null && viewToBadge != null) {
            if (nbNotification == 0) {
                parentRelativeLayout.removeView(badgeBackground);
                parentRelativeLayout.removeView(textViewNotification);
            }else {
                // Once both views exist, later non-zero calls only replace the number, and
                // position, size and animation stay as first set. Passing a different viewToBadge,
                // small flag or offsets therefore changes nothing here.
                if(textViewNotification != null && badgeBackground != null){
                    textViewNotification.setText(String.format("%s",nbNotification));

                }else {

                    if(badgeBackground == null){
                        badgeBackground = new ImageView(activity);
                    }
                    badgeBackground.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.notification_background));

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Measured here so that getMeasuredWidth below has a value, with the screen
                    // size in pixels as the measure arguments.
                    viewToBadge.measure(metrics.widthPixels, metrics.heightPixels);


                    float squareSize = resources.getDimension(small ? R.dimen.notification_square_size_small : R.dimen.notification_square_size);

                    float margin = resources.getDimension(small ? R.dimen.notification_margin_small : R.dimen.notification_margin );


                    // The device_format string resource selects the horizontal formula; only the
                    // exact value "S" takes the compact branch.
                    final boolean isDeviceFormatS = resources.getString(R.string.device_format).equals("S");


                    textViewNotification.setText(String.format("%s",nbNotification));

                    int squareSizeInPixel = Math.round(squareSize);
                    RelativeLayout.LayoutParams squareLayoutParams = new RelativeLayout.LayoutParams(squareSizeInPixel,squareSizeInPixel);

                    // Stays {0, 0} unless useLocationOnWindow is true, in which case the view's
                    // window position is added to both margins.
                    int[] locations = new int[2];
                    if(useLocationOnWindow){
                        viewToBadge.getLocationInWindow(locations);
                    }

                    float measuredWidth = viewToBadge.getMeasuredWidth();


                    Log.d("BadgeView", "measured width : " + measuredWidth +" ,locations "+locations[0] + ","+locations[1] );

                    int width;
                    if(!isDeviceFormatS) {
                        // Example: measured width 100, margin 8, horizontal effect 4 and window x
                        // 20 give a left margin of round(50 + 8 + 4 + 20) = 82.
                        width = Math.round((measuredWidth / 2) + margin + horizontalMarginEffectInPixels + (0 + locations[0]) );
                    }else{
                        // small devices: badge closer to the start of the view, no extra horizontal offset
                        width = Math.round( (measuredWidth / 4) + margin +(locations[0]) );

                    }

                    // The top margin ignores the view's height. For example, margin 8, vertical
                    // effect 4 and window y 30 give 42.
                    int height = Math.round( margin + verticalMarginEffectInPixels + locations[1]);

                    squareLayoutParams.setMargins(width, height, 0, 0);

                    Log.d("BadgeView", "layoutMargin : " + width+"," + height);


                    // Each view is detached from any earlier parent first, because addView throws
                    // IllegalStateException for a child that already has a parent.
                    if (badgeBackground.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) badgeBackground.getParent();
                        viewGroup.removeView(badgeBackground);
                    }
                    if (textViewNotification.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) textViewNotification.getParent();
                        viewGroup.removeView(textViewNotification);
                    }

                    parentRelativeLayout.addView(badgeBackground );
                    parentRelativeLayout.addView(textViewNotification );

                    // Both views share one LayoutParams object, so they fill the same square at
                    // the same margins and the centred number sits on the background.
                    badgeBackground.setLayoutParams(squareLayoutParams);
                    textViewNotification.setLayoutParams(squareLayoutParams);

                    // Added after the background, and raised again here, so the number is drawn
                    // above the image.
                    textViewNotification.bringToFront();


                    animateBadge();

                }
            }
        }else {
            Log.d("BadgeView", "parentRelativeLayout or viewToBadge null");
        }
    }



    /**
     * Creates a new ImageView on each call and keeps no reference to it, so neither animateBadge
     * nor the zero-count removal affects it. The local variable shadows the textViewNotification
     * field. Unlike the number badge, it does not check parentRelativeLayout for null.
     */
    public void createBadge(int imageResource,boolean alignRight) {


        ImageView textViewNotification = new ImageView(activity);
        textViewNotification.setImageDrawable(ContextCompat.getDrawable(activity, imageResource));

        final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(Math.round(resources.getDimension(R.dimen.notification_square_size)),Math.round(resources.getDimension(R.dimen.notification_square_size)));
        // Fixed 5-pixel margins on every side. With alignRight the image sits against the parent's
        // right edge; otherwise RelativeLayout places it at the top left.
        imageViewLayoutParams.setMargins(5, 5,5,5);
        if(alignRight){
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        textViewNotification.setLayoutParams(imageViewLayoutParams);

        if (textViewNotification.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) textViewNotification.getParent();
            viewGroup.removeView(textViewNotification);
        }

        parentRelativeLayout.addView(textViewNotification );
    }

    public void animateBadge() {
        Log.d("BadgeView", "animateBadge");
        // Does nothing until a number badge has been built, since badgeBackground is only created
        // in createOrUpdateNumberBadgeOnView.
        if (badgeBackground != null && textViewNotification != null) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shaking);

            // Both views get the same Animation instance so they shake in step; setAnimation only
            // attaches it, and it runs when the views are next drawn.
            badgeBackground.setAnimation(animation);
            textViewNotification.setAnimation(animation);
        }
    }
}
