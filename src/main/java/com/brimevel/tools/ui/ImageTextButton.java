/*
 * A compound button that stacks a background image, a foreground image and an auto-resizing text
 * view inside a RelativeLayout, all sized from one set of styled attributes. The three-argument
 * constructor creates the children, reads layout, margin, padding, scale and color attributes into
 * them and into the public color fields, then adds the views with the text drawn on top. Touches
 * on either image tint the image drawables with the pressed colors on ACTION_DOWN and restore the
 * normal colors on ACTION_UP or ACTION_CANCEL. setEnabled, invalidate and colorize reapply the
 * normal or disabled tints, and onSizeChanged resizes every child to the button's new size.
 */
package com.brimevel.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.example.brimevel.R;
import com.teltano.stimart.utils.AutoResizeTextView;

public class ImageTextButton extends RelativeLayout implements Colorization {

    /**
     * Tint colors for the foreground (src) and background drawables; pressed colors are derived
     * from the normal ones when no pressed color attribute is given.
     */
    public int foregroundNormalColor, foregroundPressedColor;
    public int backgroundNormalColor, backgroundPressedColor, textColor;
    public int foregroundDisabledColor, backgroundDisabledColor;
    private static final String TAG = "ImageTextButton";
    /**
     * Fraction of the button size given to the foreground image; applied in configureForeground
     * and again in onSizeChanged.
     */
    protected float mSrcScale = 1f;
    /**
     * Text size in pixels, read in configureTv.
     */
    protected float mTextSize = 12f;

    protected ImageView background, foreground;
    protected AutoResizeTextView tv;
    protected int foregroundId, backgroundId;
    /**
     * Set by configureForeground when layout_width or layout_height resolves to WRAP_CONTENT.
     */
    protected boolean mWidthWrap =false, mHeightWrap = false;
    private Context context;

    public ImageTextButton(Context context) { this(context, null); }


    public ImageTextButton(Context context, AttributeSet attrs) {
        // Reads the ImageTextButton styleable from the theme; the three-argument constructor
        // recycles the array, so it must not be reused.
        this(context, attrs, context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageTextButton, 0, 0));
    }

    /** Layouts to be used with ImageTextButton:
     <ul>
     <li>images are matching the parent dimensions</li>
     <li>text is keeping the same relative position as the background image</li>
     <li>autoresizing the text</li>
     </ul>
     <b>Hierarchy:</b>
     <ul>
     <li>RelativeLayout</li>
     <ul>
     <li>ImageView background</li>
     <li>ImageView foreground (src)</li>
     <li>AutoResizeTextView: text</li>
     </ul>
     </ul>*/
    public ImageTextButton(Context context, AttributeSet attrs, TypedArray typedArray) {
        super(context, attrs);
        if(getId()==NO_ID){
            setId(ViewCompat.generateViewId());
        }
        requestDisallowInterceptTouchEvent(true);
        this.setBackground(null);
        this.context = context;

        if (typedArray == null) {
            throw new NullPointerException("typedArray should not be NULL");
        } else {
            // Order matters: each child must exist before its configure step, and the normal
            // colors must be read before any pressed color is derived from them.
            initTv();
            configureTv(typedArray);
            initIv();
            configureForeground(typedArray);
            configureBackground(typedArray);
            // In case the pressed colors have not been set externally, we compute them here:
            if(!typedArray.hasValue(R.styleable.ImageTextButton_backgroundPressedColor))refreshBackgroundPressedColor();

            // mutate gives each image its own drawable state, so tinting this button does not
            // recolor other views that loaded the same resource.
            if (foreground.getDrawable() != null) foreground.getDrawable().mutate();
            if (background.getDrawable() != null) background.getDrawable().mutate();

            // Recycled only after every attribute has been read; reading it afterwards would fail.
            typedArray.recycle();
        }
        // Touch handlers and views are attached after the images exist, since both dereference
        // foreground and background.
        setOnTouchListener();

        addViews();
        requestLayout();
    }


    /**
     * Creates both image views; each anonymous subclass returns the button's id from getId, so a
     * click listener receiving a child view sees the button's id.
     */
    protected void initIv() {
        final int id = getId();
        foreground = new AppCompatImageView(context){public int getId(){return id;}};
        foregroundId = ViewCompat.generateViewId();
        foreground.setId(ViewCompat.generateViewId());
        foreground.setClickable(true);
        foreground.setTag(getTag());

        background = new AppCompatImageView(context){public int getId(){return id;}};
        backgroundId = ViewCompat.generateViewId();
        background.setId(ViewCompat.generateViewId());
        background.setClickable(true);
        background.setTag(getTag());
        // Reattaches a listener stored by setOnClickListener before the image views were created.
        if(onClickListener != null) {
            foreground.setOnClickListener(onClickListener);
            background.setOnClickListener(onClickListener);
        }
    }

    /**
     * Sizes and tints the foreground from attributes. A margin dimension wins over its percent
     * form; without one, for example srcMarginLeftPercent 0.1 and a 200px width give a 20px left
     * margin. With srcScale 0.5 a 200px width becomes 100px; MATCH_PARENT and WRAP_CONTENT
     * (negative) are left unscaled.
     */
    private void configureForeground(TypedArray ta) {
        final int width = getTypedWidth(ta);
        final int height = getTypedHeight(ta);
        if(width == ViewGroup.LayoutParams.WRAP_CONTENT)mWidthWrap = true;
        if(height == ViewGroup.LayoutParams.WRAP_CONTENT)mHeightWrap = true;

        LinearLayout.LayoutParams srcLayoutParams = new LinearLayout.LayoutParams(width, height);
        srcLayoutParams.leftMargin = (int) ta.getDimension(R.styleable.ImageTextButton_srcMarginLeft,ta.getFloat(R.styleable.ImageTextButton_srcMarginLeftPercent,0)*(width));
        srcLayoutParams.topMargin = (int) ta.getDimension(R.styleable.ImageTextButton_srcMarginTop,ta.getFloat(R.styleable.ImageTextButton_srcMarginTopPercent,0)*(height));
        srcLayoutParams.rightMargin = (int) ta.getDimension(R.styleable.ImageTextButton_srcMarginRight,ta.getFloat(R.styleable.ImageTextButton_srcMarginRightPercent,0)*(width));
        srcLayoutParams.bottomMargin = (int) ta.getDimension(R.styleable.ImageTextButton_srcMarginBottom,ta.getFloat(R.styleable.ImageTextButton_srcMarginBottomPercent,0)*(height));
        mSrcScale = ta.getFloat(R.styleable.ImageTextButton_srcScale, 1f);
        if(width > 0)srcLayoutParams.width *= mSrcScale;
        if(height > 0)srcLayoutParams.height *= mSrcScale;
        srcLayoutParams.gravity = ta.getInt(R.styleable.ImageTextButton_srcGravity, Gravity.LEFT | Gravity.START);
        foreground.setLayoutParams(srcLayoutParams);

        // The attribute's integer is used as an index into ImageView.ScaleType.values(); -1 means
        // absent and keeps the view's default.
        int scaleType = ta.getInt(R.styleable.ImageTextButton_android_scaleType, -1);
        if (scaleType != -1) foreground.setScaleType(ImageView.ScaleType.values()[scaleType]);

        foregroundNormalColor = ta.getColor(R.styleable.ImageTextButton_srcNormalColor, Color.WHITE);
        foregroundPressedColor = ta.getColor(R.styleable.ImageTextButton_srcPressedColor, Color.WHITE);
        foregroundDisabledColor = ta.getColor(R.styleable.ImageTextButton_srcDisabledColor, Colorize.colorDisabled);
        // Only when no pressed color was supplied is it derived from the normal color.
        if(!ta.hasValue(R.styleable.ImageTextButton_srcPressedColor)) refreshForegroundPressedColor();
        // A missing src attribute passes resource id 0, leaving the view with no image.
        foreground.setImageResource(ta.getResourceId(R.styleable.ImageTextButton_src, 0));
    }

    private void configureBackground(TypedArray ta) {
        final int width = getTypedWidth(ta);
        final int height = getTypedHeight(ta);
        // The background takes the full typed size, unscaled, centered unless android:gravity says
        // otherwise.
        LinearLayout.LayoutParams bgLayoutParams = new LinearLayout.LayoutParams(width, height);
        bgLayoutParams.gravity = ta.getInt(R.styleable.ImageTextButton_android_gravity, Gravity.CENTER);
        background.setLayoutParams(bgLayoutParams);

        int paddingLeft = (int) ta.getDimension(R.styleable.ImageTextButton_backgroundPaddingLeft, 0);
        int paddingTop = (int) ta.getDimension(R.styleable.ImageTextButton_backgroundPaddingTop, 0);
        int paddingRight = (int) ta.getDimension(R.styleable.ImageTextButton_backgroundPaddingRight, 0);
        int paddingBottom = (int) ta.getDimension(R.styleable.ImageTextButton_backgroundPaddingBottom, 0);
        background.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        int scaleType = ta.getInt(R.styleable.ImageTextButton_android_scaleType, -1);
        if (scaleType != -1) background.setScaleType(ImageView.ScaleType.values()[scaleType]);

        backgroundNormalColor = ta.getColor(R.styleable.ImageTextButton_backgroundNormalColor, Color.WHITE);
        backgroundPressedColor = ta.getColor(R.styleable.ImageTextButton_backgroundPressedColor, Color.WHITE);
        backgroundDisabledColor = ta.getColor(R.styleable.ImageTextButton_backgroundDisabledColor, Colorize.colorDisabled);
        if(!ta.hasValue(R.styleable.ImageTextButton_backgroundPressedColor)) refreshBackgroundPressedColor();

        // android:background is loaded as the image of the background view, not as this layout's
        // own background.
        background.setImageResource(ta.getResourceId(R.styleable.ImageTextButton_android_background, 0));
    }

    /**
     * The text view is not clickable, so touches reach the image views beneath it.
     */
    protected void initTv() {
        tv = new AutoResizeTextView(context);
        tv.setId(ViewCompat.generateViewId());
        tv.setClickable(false);
    }

    /**
     * The text view gets the typed size with its own margins, and reuses the background padding so
     * the text stays inside the same inset as the background image.
     */
    private void configureTv(TypedArray typedArray) {
        final int width = getTypedWidth(typedArray);
        final int height = getTypedHeight(typedArray);
        // set params and margins
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(width, height);
        int leftMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_textMarginLeft, 0);
        int topMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_textMarginTop, 0);
        int rightMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_textMarginRight, 0);
        int bottomMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_textMarginBottom, 0);
        textLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // set padding
        leftMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_backgroundPaddingLeft, 0);
        topMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_backgroundPaddingTop, 0);
        rightMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_backgroundPaddingRight, 0);
        bottomMargin = (int) typedArray.getDimension(R.styleable.ImageTextButton_backgroundPaddingBottom, 0);
        tv.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
        // set everything else
        tv.setLayoutParams(textLayoutParams);
        textColor = typedArray.getColor(R.styleable.ImageTextButton_textColor, Color.BLACK);
        tv.setTextColor(textColor);
        tv.setText(typedArray.getText(R.styleable.ImageTextButton_android_text));
        // The dimension comes back in pixels and is handed to setTextSize with the pixel unit.
        mTextSize = typedArray.getDimension(R.styleable.ImageTextButton_android_textSize, context.getResources().getDimension(R.dimen.sp12));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Lower bound for auto-resizing, taken from the sp1 dimension resource.
        tv.setMinTextSize(context.getResources().getDimension(R.dimen.sp1));
        tv.setGravity(typedArray.getInt(R.styleable.ImageTextButton_textGravity, Gravity.LEFT | Gravity.START));
        tv.setBackgroundDrawable(null);
    }


    /**
     * A missing layout_width, or a 0 width such as a 0dp constraint width, becomes MATCH_PARENT.
     */
    private int getTypedWidth(TypedArray typedArray) {
        int width = typedArray.getLayoutDimension(R.styleable.ImageTextButton_android_layout_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (width == 0)width = RelativeLayout.LayoutParams.MATCH_PARENT;
        return width;
    }
    private int getTypedHeight(TypedArray typedArray) {
        int height = typedArray.getLayoutDimension(R.styleable.ImageTextButton_android_layout_height, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (height == 0)height = RelativeLayout.LayoutParams.MATCH_PARENT;
        return height;
    }

    /**
     * Both images share one behaviour: update tints, run the subclass hook, then return false so
     * the event continues to click handling. getParent is this button once addViews has run.
     */
    public void setOnTouchListener(){
        foreground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()!=MotionEvent.ACTION_MOVE)Log.d(TAG, "onTouch: IV motionEvent : "+event);
                backgroundUpdater((ImageTextButton)v.getParent(), event);
                foregroundUpdater((ImageTextButton)v.getParent(), event);
                executeOnMotionEvent((ImageTextButton)v.getParent(),event);
                return false;
            }
        });
        background.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()!=MotionEvent.ACTION_MOVE)Log.d(TAG, "onTouch: IV motionEvent : "+event);
                backgroundUpdater((ImageTextButton)v.getParent(), event);
                foregroundUpdater((ImageTextButton)v.getParent(), event);
                executeOnMotionEvent((ImageTextButton)v.getParent(),event);
                return false;
            }
        });
    }
    /**
     * Tints the background image drawable: pressed color on ACTION_DOWN, normal color on ACTION_UP
     * or ACTION_CANCEL; other actions such as ACTION_MOVE leave it unchanged.
     */
    protected static void backgroundUpdater(ImageTextButton button, MotionEvent event){
        Drawable d = button.getBackground();
        if(d != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Colorize.colorizeDrawable(d, button.backgroundPressedColor);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Colorize.colorizeDrawable(d, button.backgroundNormalColor);
                    break;
            }
        }
    }
    /**
     * Same state switch as backgroundUpdater, applied to the foreground image drawable with the
     * foreground colors.
     */
    protected static void foregroundUpdater(ImageTextButton button, MotionEvent event){
        Drawable d = button.getForeground();
        if(d != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Colorize.colorizeDrawable(d, button.foregroundPressedColor);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Colorize.colorizeDrawable(d, button.foregroundNormalColor);
                    break;
            }
        }
    }
    /**
     * Empty hook for subclasses, called on every motion event after both tints are updated.
     */
    protected void executeOnMotionEvent(ImageTextButton button, MotionEvent motionEvent){
    }
    /** Will automatically override any listener */
    private View.OnClickListener onClickListener;
    /**
     * The listener goes on this layout and on both clickable images, because the images receive
     * the touches; it is also stored for initIv.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        Log.d(TAG, "setOnClickListener");
        onClickListener = listener;
        if(foreground != null){ foreground.setOnClickListener(listener);}
        if(background != null){ background.setOnClickListener(listener);}
    }

    /**
     * Recomputes child sizes from the new size. The text fills the button minus its margins, so
     * w=300 with margins 10 and 20 gives a 270px width. The foreground is w*mSrcScale, so 200 at
     * scale 0.5 gives 100; the background takes w and h unchanged.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Resizing the textView to match the layout
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        textLayoutParams.width = w - textLayoutParams.leftMargin - textLayoutParams.rightMargin;
        textLayoutParams.height = h- textLayoutParams.bottomMargin - textLayoutParams.topMargin;
        tv.setLayoutParams(textLayoutParams);
        // Resizing the foreground to match the layout
        RelativeLayout.LayoutParams fgLayoutParams = (RelativeLayout.LayoutParams) foreground.getLayoutParams();
        fgLayoutParams.width = (int) (w*mSrcScale);
        fgLayoutParams.height = (int) (h*mSrcScale);
        foreground.setLayoutParams(fgLayoutParams);
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
        bgLayoutParams.width = w;
        bgLayoutParams.height = h;
        background.setLayoutParams(bgLayoutParams);
        background.requestLayout();
        foreground.requestLayout();
    }
    /**
     * Add order sets drawing order: background, then foreground, then text.
     */
    private void addViews(){
        this.addView(background);
        this.addView(foreground);
        this.addView(tv);
        // assure text is above background
        tv.bringToFront();
    }

    /**
     * Also invalidates each child and calls setEnabled so the current enabled or disabled tints
     * are reapplied.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        tv.invalidate();
        this.foreground.invalidate();
        this.background.invalidate();
        setEnabled(isEnabled());
    }

    /**
     * Propagates the state to all children, then tints the image drawables with the normal colors
     * when enabled or the disabled colors when not; absent drawables are skipped.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.foreground.setEnabled(enabled);
        this.background.setEnabled(enabled);
        tv.setEnabled(enabled);
        final Drawable foreground = this.getForeground(), background = this.getBackground();
        if(enabled){
            if(foreground!=null) Colorize.colorizeDrawable(foreground,foregroundNormalColor);
            if(background!=null) Colorize.colorizeDrawable(background,backgroundNormalColor);
        } else {
            if(foreground!=null) Colorize.colorizeDrawable(foreground,foregroundDisabledColor);
            if(background!=null) Colorize.colorizeDrawable(background,backgroundDisabledColor);
        }
    }

    /**Derives the pressed foreground color by lowering the luminosity of foregroundNormalColor.*/
    public void refreshForegroundPressedColor(){
        foregroundPressedColor = Colorize.alterColorLuminosity(foregroundNormalColor, .7f);
    }
    /**
     * Derives the pressed background color from backgroundNormalColor with the same 0.7 luminosity
     * factor.
     */
    public void refreshBackgroundPressedColor(){
        backgroundPressedColor = Colorize.alterColorLuminosity(backgroundNormalColor, .7f);
    }
    /**
     * Unlike the plain setters below, this reapplies the tints immediately through setEnabled.
     */
    public void setBackgroundDisabledColor(int backgroundDisabledColor){
        this.backgroundDisabledColor = backgroundDisabledColor;
        // refresh the design
        setEnabled(isEnabled());
    }

    public void setText(String s){
        tv.setText(s);
    }

    public void setText(Spanned s){
        tv.setText(s);
    }

    /**
     * Resolves the string resource and delegates to setText(String).
     */
    public void setText(int resId){
        setText(getResources().getString(resId));
    }

    public void setTextSize(int unit, float textSize) {
        tv.setTextSize(unit, textSize);
    }

    /**
     * Overridden so the resource becomes the background image view's image, leaving this layout
     * without a drawable background.
     */
    @Override
    public void setBackgroundResource(int resId) {
        if(background != null) background.setImageResource(resId);
    }

    /**
     * Sets the background image view's own background drawable, not its image, which getBackground
     * returns.
     */
    @Override
    public void setBackground(Drawable d) {
        if(background != null) background.setBackgroundDrawable(d);
    }

    public void setForegroundResource(int resId) {
        if(foreground != null) foreground.setImageResource(resId);
    }

    /**
     * Alias for setForegroundResource.
     */
    public void setSrcResource(int resId) {
        if(foreground != null) setForegroundResource(resId);
    }

    @Override
    public void setForeground(Drawable d) {
        if(foreground != null) foreground.setImageDrawable(d);
    }
    /**
     * Alias for setForeground.
     */
    public void setSrc(Drawable d) {
        if(foreground != null) setForeground(d);
    }

    public void setTextColor(int color) {
        tv.setTextColor(color);
    }

    /**
     * Returns the background image view's image, the drawable the touch and enabled tints act on.
     */
    @Override
    public Drawable getBackground() {
        return background.getDrawable();
    }
    public Drawable getBackgroundDrawable() {
        return background.getDrawable();
    }

    @Override
    public Drawable getForeground() {
        return foreground.getDrawable();
    }
    public Drawable getForegroundDrawable() {
        return foreground.getDrawable();
    }


    public CharSequence getText() {
        return tv.getText();
    }
    /**
     * Squares the layout: foreground and background take the smaller of their layout width and
     * height, and the text view takes the background's side. For a 200x160 background the side is
     * 160, padding is 16px on each edge, and a 160 foreground shrinks to 56 at scale 0.35. Pressed
     * colors are then swapped with the other layer's normal color.
     */
    public void convertToEhpad() {
        final Drawable newDrawable = getResources().getDrawable(R.drawable.downward_arrow);
        int fgWidth = this.foreground.getLayoutParams().width;
        int fgHeight = this.foreground.getLayoutParams().height;
        int resizeValue = Math.min(fgWidth,fgHeight);
        this.foreground.getLayoutParams().width = resizeValue;
        this.foreground.getLayoutParams().height = resizeValue;

        int bgWidth = this.background.getLayoutParams().width;
        int bgHeight = this.background.getLayoutParams().height;
        resizeValue = Math.min(bgWidth,bgHeight);
        this.background.getLayoutParams().width = resizeValue;
        this.background.getLayoutParams().height = resizeValue;

        this.tv.getLayoutParams().width = resizeValue;
        this.tv.getLayoutParams().height = resizeValue;

        this.foreground.setScaleType(ImageView.ScaleType.FIT_START);
        this.foreground.setImageDrawable(newDrawable.mutate());
        this.foreground.setPadding(0,(int)(resizeValue*.1f),0,0);

        mSrcScale = 0.35f;
        this.foreground.getLayoutParams().height *= mSrcScale;
        this.foreground.getLayoutParams().width *= mSrcScale;

        // ALIGN_PARENT_START exists from API 17; older versions pin the foreground to the top-left
        // corner instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            ((RelativeLayout.LayoutParams) this.foreground.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            ((RelativeLayout.LayoutParams) this.foreground.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams) this.foreground.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        this.background.setImageResource(R.drawable.background_button_raw);
        final int uniqueMarginX = (int)(this.background.getLayoutParams().width*.1f);
        final int uniqueMarginY = (int)(this.background.getLayoutParams().height*.1f);
        this.background.setPadding(uniqueMarginX,uniqueMarginY, uniqueMarginX,uniqueMarginY);
        this.tv.setPadding(this.tv.getPaddingLeft()+uniqueMarginX, this.tv.getPaddingTop()+uniqueMarginY, this.tv.getPaddingRight()+uniqueMarginX, this.tv.getPaddingBottom()+uniqueMarginY);
        this.tv.setGravity(Gravity.CENTER);
        // We enforce the change of color later too, by swapping the colors
        if(foregroundNormalColor==Color.WHITE && foregroundPressedColor==Color.WHITE) refreshBackgroundPressedColor();
        // Pressing shows each layer in the other layer's normal color.
        foregroundPressedColor = backgroundNormalColor;
        backgroundPressedColor = foregroundNormalColor;
        tv.bringToFront();
        // The 1:1 ratio applies only when the parent is a ConstraintLayout; otherwise the cast
        // throws and the exception is printed and ignored.
        try {
            ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) this.getLayoutParams());
            params.dimensionRatio = "1:1";
            this.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestLayout();
    }
    /**
     * A disabled color of 0 keeps the current value. With no foreground image the background's
     * pressed color becomes the foreground normal color; otherwise both pressed colors are
     * derived. invalidate then reapplies the tints.
     */
    @Override
    public void colorize(int foregroundNormalColor, int backgroundNormalColor, int foregroundDisabledColor,int backgroundDisabledColor){
        this.foregroundNormalColor = foregroundNormalColor;
        this.backgroundNormalColor = backgroundNormalColor;
        if(foregroundDisabledColor != 0)this.foregroundDisabledColor = foregroundDisabledColor;
        if(backgroundDisabledColor != 0)this.backgroundDisabledColor = backgroundDisabledColor;
        if(this.foreground.getDrawable() == null){
            this.backgroundPressedColor = foregroundNormalColor;
        } else{
            refreshForegroundPressedColor();
            refreshBackgroundPressedColor();
        }
        this.invalidate();
    }
    @Override
    public void colorize(int foregroundNormalColor, int backgroundNormalColor){
        colorize(foregroundNormalColor, backgroundNormalColor, Colorize.colorDisabled, Colorize.colorDisabled);
    }
    /**
     * These setters only store the color; it shows on the next touch or after setEnabled,
     * invalidate or colorize.
     */
    public void setBackgroundNormalColor(int backgroundNormalColor) {
        this.backgroundNormalColor = backgroundNormalColor;
    }
    public void setBackgroundPressedColor(int backgroundPressedColor) {
        this.backgroundPressedColor = backgroundPressedColor;
    }
    public void setForegroundDisabledColor(int foregroundDisabledColor) {
        this.foregroundDisabledColor = foregroundDisabledColor;
    }

    public void setForegroundNormalColor(int foregroundNormalColor) {
        this.foregroundNormalColor = foregroundNormalColor;
    }

    public void setForegroundPressedColor(int foregroundPressedColor) {
        this.foregroundPressedColor = foregroundPressedColor;
    }
}
