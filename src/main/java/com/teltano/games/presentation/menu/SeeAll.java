/*
 * Builds the clickable "see all" link that Section places in its frame. getView inflates
 * see_all_view and writes the text into its StimartTextView. It wires a click listener that runs
 * the stored action as a SOFT touch, then applies the hide flag to the text view.
 */
package com.teltano.games.presentation.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.utils.StimartTextView;

public class SeeAll implements IComponent {
    private final static String TAG = "SeeAll";

    private String text;
    private TextSizeComposer textSizeComposer;
    private boolean hideCondition;
    private IAction action;

    public SeeAll(String text, TextSizeComposer textSizeComposer, IAction action, boolean hide)
    {
        this.text = text;
        this.textSizeComposer = textSizeComposer;
        this.action = action;
        this.hideCondition = hide;
    }

    public String getText() {
        return text;
    }

    public IAction getAction() {
        return action;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, final Fragment fragment) {
        View layoutView = inflater.inflate(R.layout.see_all_view, container, false);
        StimartTextView tv = layoutView.findViewById(R.id.see_all_text);

        setText(container.getContext(), tv, text);
        // The lambda reads the action field at click time, so an action set after the view is
        // built is still used; with no action a click does nothing.
        layoutView.setOnClickListener(view -> {
            if (action != null)
                action.action(IAction.TouchType.SOFT,null);
        });

        // Only the text view is hidden, so the surrounding layout and its click listener stay in
        // place.
        setHideCondition(tv, hideCondition);

        return layoutView;
    }

    /**
     * A null tv only updates the stored text; the context parameter is not used.
     */
    public void setText(Context context,StimartTextView tv, String text) {
        if (tv != null)
        tv.setText(text);
        this.text = text;
    }

    /**
     * Writes to both the view and the field; view must not be null.
     */
    public void setHideCondition(View view, boolean hideCondition) {
        view.setVisibility(hideCondition ? View.GONE : View.VISIBLE);
        this.hideCondition = hideCondition;
    }
    public void setAction(IAction action) {
        this.action = action;
    }
}
