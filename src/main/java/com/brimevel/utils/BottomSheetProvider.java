/*
 * Wraps BottomSheetDialog so that a subclass only supplies a layout, its root id and a display
 * type. The constructor stores them. onCreate sets the content view before anything else, so the
 * sheet container and the layout root exist when the full-screen branch looks them up and resizes
 * them through getBehavior.
 */
package com.brimevel.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet dialog built from a layout: subclasses call super.onCreate, then look up their
 * views with findViewById. The display type decides how far the sheet opens.
 */
public class BottomSheetProvider extends BottomSheetDialog {

    private final int layoutId;
    private final int rootId;
    private final BottomSheetDisplayType displayType;

    /**
     * @param layoutId    layout shown in the sheet
     * @param rootId      id of the root view of that layout
     * @param displayType how the sheet is shown
     */
    public BottomSheetProvider(Context context, int layoutId, int rootId, BottomSheetDisplayType displayType) {
        super(context);
        this.layoutId = layoutId;
        this.rootId = rootId;
        this.displayType = displayType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        // Any other value, including null, keeps the dialog's default sheet behaviour.
        if (displayType == BottomSheetDisplayType.FULL_SCREEN_DISPLAYING) {
            // The display height in pixels serves both as the root's minimum height and as the
            // peek height.
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            // The sheet container and the layout root both take the whole height, and the sheet
            // opens expanded with no half-open step.
            View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // The null checks let a layout without that container or root id still open, only
            // without the resizing.
            if (sheet != null) {
                ViewGroup.LayoutParams sheetParams = sheet.getLayoutParams();
                sheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                sheet.setLayoutParams(sheetParams);
            }
            View root = findViewById(rootId);
            if (root != null) {
                root.setMinimumHeight(screenHeight);
            }
            BottomSheetBehavior<?> behavior = getBehavior();
            // With the peek height equal to the screen height, even the collapsed state would show
            // the whole sheet.
            behavior.setPeekHeight(screenHeight);
            behavior.setSkipCollapsed(true);
            // The state is set after the peek height and the skip flag, so the dialog opens
            // straight at full height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
