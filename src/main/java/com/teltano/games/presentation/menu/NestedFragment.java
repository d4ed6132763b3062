/*
 * Full-screen dialog fragment that shows a section's title and its list of subsections, built by
 * SectionFactory into the generic nested section layout. setData stores the values, and
 * onCreateView applies them to the inflated views before handing the sections to the factory. A
 * back button dismisses it. In sliding mode on a tablet in landscape, the app bar is hidden and
 * the scroll view loses its coordinator behavior.
 */
package com.teltano.games.presentation.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.teltano.games.R;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.utils.OrientationUtils;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class NestedFragment extends DialogFragment {
    private static final String TAG = NestedFragment.class.getSimpleName();
    private String subTitle;
    private String title;
    private List<Section> sectionList;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    /**
     * The layout change needs three things: sliding is non-null, it is SLIDING_ACTIVE, and
     * OrientationUtils reports a tablet in landscape. requireContext needs the fragment to be
     * attached, which holds while onCreateView runs. The new coordinator params keep only the old
     * width and height, with no behavior.
     */
    public void setSliding(Sliding sliding, NestedScrollView nestedScrollView, AppBarLayout appBarLayout) {
        if ( sliding != null
                && sliding.equals(Sliding.SLIDING_ACTIVE)
                && OrientationUtils.isTabletInLandscape(requireContext())
        ) {
            appBarLayout.setVisibility(View.GONE);
            Log.e(TAG, "POINT 0");
            final ViewGroup.LayoutParams layoutParams = nestedScrollView.getLayoutParams();
            final CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(
                    layoutParams.width,
                    layoutParams.height
            );
            layoutParams1.setBehavior(null);
            nestedScrollView.setLayoutParams(layoutParams1);
        }
        // The sliding value is stored whether or not the layout was changed, and it is passed on
        // to the section factory.
        this.sliding = sliding;
    }

    /**
     * A null title leaves the title view untouched rather than hiding it; the subtitle setter
     * works the same way.
     */
    public void setTitle(StimartTextView titleAppBarNested, String title) {
        if (title != null) {
            titleAppBarNested.setText(title);
        }
        this.title = title;
    }

    public void setSubTitle(StimartTextView subtitleAppBarNested, String subTitle) {
        if (subTitle != null) {
            subtitleAppBarNested.setText(subTitle);
        }
        this.subTitle = subTitle;
    }

    public static NestedFragment newInstance() {
        return new NestedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is built, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_nested_section, container, false);
        ((ImageView) view.findViewById(R.id.go_back)).setOnClickListener(v -> dismiss());
        setTitle(view.findViewById(R.id.title_app_bar_nested),title);
        setSubTitle(view.findViewById(R.id.subtitle_app_bar_nested), subTitle);
        setSliding(
                sliding,
                view.findViewById(R.id.nested_scroll_view),
                view.findViewById(R.id.appbar)
        );

        // Uses this.sliding as just stored by setSliding, plus the sections and view model from
        // setData.
        SectionFactory.createSection(inflater, view, sectionList, menuViewModel, this.sliding);

        return view;
    }

    /**
     * Stores values only; they reach the views in onCreateView, so this must be called before the
     * fragment is shown.
     */
    public void setData(String title, String subTitle, List<Section> sectionList, MenuViewModel menuViewModel, Sliding sliding) {
        this.title = title;
        this.subTitle = subTitle;
        this.sectionList = sectionList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }
}
