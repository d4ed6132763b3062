/*
 * Full-screen dialog fragment that shows a titled page of sections built by SectionFactory from
 * the generic nested section layout. Values are stored by setData and applied in onCreateView,
 * where the title, subtitle and sliding mode are set on the inflated views before the section list
 * is handed to the factory. A back button dismisses the dialog.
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

public class MultiplayerNestedFragment extends DialogFragment {
    private final static String TAG = MultiplayerNestedFragment.class.getSimpleName();

    private String subTitle;
    private String title;
    private List<Section> sectionList;
    private MenuViewModel menuViewModel;
    private Sliding sliding;

    /**
     * Runs from onCreateView. With SLIDING_ACTIVE the app bar is hidden and the scroll view is
     * given new coordinator params with the same width and height and no behavior. Other settings
     * of the old params, such as margins, are not copied.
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
     * A null title leaves the title view as the layout defines it; the view is not hidden. The
     * subtitle setter works the same way.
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

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> MultiplayerNestedFragment newInstance() {
        return new MultiplayerNestedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so the full-screen no-title theme is set
        // in onCreate.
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

        // Sections, view model and sliding mode come from setData; sliding was stored again by
        // setSliding just above.
        SectionFactory.createSection(inflater, view, sectionList, menuViewModel, this.sliding);

        return view;
    }

    /**
     * Only stores values for onCreateView, so it has to be called before the view is created for
     * them to show. They are kept in fields, not in fragment arguments.
     */
    public void setData(String title, String subTitle, List<Section> sectionList, MenuViewModel menuViewModel, Sliding sliding) {
        this.title = title;
        this.subTitle = subTitle;
        this.sectionList = sectionList;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }
}
