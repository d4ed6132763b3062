/*
 * Full-screen dialog fragment that shows a titled page with a brain image and a list of sections
 * built by SectionFactory. Callers fill it through setData before it is shown. onCreateView then
 * inflates the layout, applies the title, subtitle, sliding mode and image to the new views, and
 * hands the stored sections to the factory. A back button dismisses it.
 */
package com.teltano.games.presentation.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class DetailCognitiveFunctionFragment<T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> extends DialogFragment {
    private int brain;
    private String subTitle;
    private String title;
    private List<Section> sectionList;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    /**
     * Runs from onCreateView with freshly inflated views. With SLIDING_ACTIVE the app bar is
     * hidden and the scroll view gets new coordinator params that carry only its width and height
     * and have no behavior. Margins or gravity from the old params are not carried over.
     */
    public void setSliding(Sliding sliding, NestedScrollView nestedScrollView, AppBarLayout appBarLayout) {
        if ( sliding != null
                && sliding.equals(Sliding.SLIDING_ACTIVE)
        ) {
            appBarLayout.setVisibility(View.GONE);
            final ViewGroup.LayoutParams layoutParams = nestedScrollView.getLayoutParams();
            final CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(
                    layoutParams.width,
                    layoutParams.height
            );
            layoutParams1.setBehavior(null);
            nestedScrollView.setLayoutParams(layoutParams1);
        }
        this.sliding = sliding;
    }

    /**
     * A null title hides the title view rather than leaving the layout's text. The subtitle setter
     * below follows the same rule.
     */
    public void setTitle(StimartTextView titleAppBarNested, String title) {
        if (title != null) {
            titleAppBarNested.setText(title);
        } else {
            titleAppBarNested.setVisibility(View.GONE);
        }
        this.title = title;
    }

    public void setSubTitle(StimartTextView subtitleAppBarNested, String subTitle) {
        if (subTitle != null) {
            subtitleAppBarNested.setText(subTitle);
        } else {
            subtitleAppBarNested.setVisibility(View.GONE);
        }
        this.subTitle = subTitle;
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> DetailCognitiveFunctionFragment<T, A> newInstance() {
        return new DetailCognitiveFunctionFragment<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is called here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cognitive_function_section, container, false);
        ((ImageView) view.findViewById(R.id.go_back)).setOnClickListener(v -> dismiss());
        ImageView brainImage = view.findViewById(R.id.brain_img);
        // These reads depend on setData having stored title, subtitle and sliding before the view
        // is created.
        setTitle(view.findViewById(R.id.title_app_bar_nested),title);
        setSubTitle(view.findViewById(R.id.subtitle_app_bar_nested), subTitle);
        setSliding(
                sliding,
                view.findViewById(R.id.nested_scroll_view),
                view.findViewById(R.id.appbar)
        );
        // brain is a drawable resource id supplied through setData.
        brainImage.setImageResource(brain);

        // Passes this.sliding, which setSliding has just stored, together with the sections and
        // view model from setData.
        SectionFactory.createSection(inflater, view, sectionList, menuViewModel, this.sliding);

        return view;
    }

    /**
     * Only stores values; no view is touched until onCreateView. The values live in fields, not in
     * the fragment arguments.
     */
    public void setData(String title, int brain, String subTitle, List<Section> sectionList, MenuViewModel menuViewModel, Sliding sliding) {
        this.brain = brain;
        this.title = title;
        this.subTitle = subTitle;
        this.sectionList = sectionList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }
}
