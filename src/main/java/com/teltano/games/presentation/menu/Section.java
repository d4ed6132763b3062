/*
 * Holds the settings for one menu section and builds its header view. The settings are tag, texts,
 * optional views, sub-sections, data, action, inner adapter, "see all" link, background, margins
 * and hide flag. getView inflates the generic section layout and fills the title and subtitle. It
 * puts the SeeAll view into its frame and shows the divider when a top divider was given.
 * SectionFactory reads the adapter, tag and hide flag to decide whether and how to add a
 * RecyclerView for the section.
 */
package com.teltano.games.presentation.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;

import java.util.List;

public class Section<T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> implements IComponent {
    private SectionTag sectionTag;
    private String title, subTitle, bottomText;
    private TextSizeComposer textSizeComposer;
    private View leftView, rightView, topDivider;
    private List<Section> subSections;
    private List<T> customData;
    private IAction action;
    private DataAdapter adapter;
    private SeeAll seeAll;
    /**
     * Margins stay at -1 unless the full constructor sets them, so -1 marks a margin that was
     * never supplied.
     */
    private int background,marginLeft=-1,marginRight=-1,marginTop=-1,marginBottom=-1;
    private boolean hideCondition;

    public Section() {
    }

    public Section(List<T> customData) {
        this.customData = customData;
    }

    /**
     * The margin arguments come in the order left, top, right, bottom, which differs from the
     * field order; hide is stored as hideCondition.
     */
    public Section(SectionTag tag, String title, TextSizeComposer textSizeComposer, String subTitle, View leftView, View rightView, String bottomText, List<Section> subSections, IAction action, View topDivider, DataAdapter adapter, List<T> customData, SeeAll seeAll, int background,int marginLeft, int marginTop, int marginRight, int marginBottom,boolean hide) {
        this.sectionTag = tag;
        this.title = title;
        this.textSizeComposer = textSizeComposer;
        this.subTitle = subTitle;
        this.leftView = leftView;
        this.rightView = rightView;
        this.bottomText = bottomText;
        this.subSections = subSections;
        this.customData = customData;
        this.action = action;
        this.topDivider = topDivider;
        this.adapter = adapter;
        this.seeAll = seeAll;
        this.background = background;
        this.hideCondition = hide;
        this.marginLeft=marginLeft;
        this.marginTop=marginTop;
        this.marginRight=marginRight;
        this.marginBottom=marginBottom;
    }

    @Override
    public View getView(final LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, final Fragment fragment) {
        // The layout is inflated with attachToRoot false, so the caller must add the returned view
        // to a parent itself.
        View layoutView = inflater.inflate(R.layout.generic_section_layout, container, false);

        // The title and subtitle views are looked up by tag string rather than by id, so
        // generic_section_layout must carry these exact tags.
        setTitle(title, (TextView)layoutView.findViewWithTag("title_section"));
        setSubTitle(subTitle, (TextView)layoutView.findViewWithTag("subtitle_section"));

        setSeeAll(inflater, (ViewGroup)layoutView.findViewWithTag("frame_see_all"), menuViewModel, fragment, seeAll);

        View dividerTop = layoutView.findViewById(R.id.divider);
        // The divider found here belongs to the inflated layout; setTopDivider only decides
        // whether it is shown.
        setTopDivider(dividerTop);

        return layoutView;
    }

    /**
     * Writes to both the view and the field; a null title hides the TextView with GONE and still
     * stores null; tv must not be null.
     */
    public void setTitle(String title, TextView tv) {
        if (title != null)
            tv.setText(title);
        else
            tv.setVisibility(View.GONE);
        this.title = title;
    }

    public void setSubTitle(String subTitle, TextView tv) {
        if (subTitle != null) {
            tv.setText(subTitle);
        } else
            tv.setVisibility(View.GONE);

        this.subTitle = subTitle;
    }

    /**
     * A background of 0 means no resource, so the view keeps its current background, but 0 is
     * still stored.
     */
    public void setBackground(View view, int background) {
        if (background != 0)
            view.setBackgroundResource(background);

        this.background = background;
    }

    /**
     * A non-null SeeAll replaces every child of the container with its view; with null the
     * container is left as is and the field is cleared.
     */
    public void setSeeAll(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, final Fragment fragment, SeeAll seeAll) {
        if (seeAll != null)
        {
            View seeAllView = seeAll.getView(inflater, container, menuViewModel, fragment);
            container.removeAllViews();
            container.addView(seeAllView);
        }

        this.seeAll = seeAll;
    }

    /**
     * Only the presence of the topDivider field matters: when it is set the layout's own divider
     * becomes VISIBLE, otherwise the divider keeps the visibility the layout gave it.
     */
    public void setTopDivider(View dividerView) {
        if (topDivider != null)
            dividerView.setVisibility(View.VISIBLE);
    }

    public SectionTag getTag() {
        return sectionTag;
    }

    public String getTitle() {
        return title;
    }

    public TextSizeComposer getTextSizeComposer() {
        return textSizeComposer;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<Section> getSubSections() {
        return subSections;
    }

    public String getBottomText() {
        return bottomText;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public List<T> getCustomData() {
        return customData;
    }

    public IAction getAction() {
        return action;
    }

    public View getTopDivider() {
        return topDivider;
    }

    public DataAdapter getAdapter() {
        return adapter;
    }

    public SeeAll getSeeAll() {
        return seeAll;
    }

    public int getBackground() {
        return background;
    }

    /**
     * SectionFactory reads this flag to add the section's RecyclerView as GONE instead of VISIBLE.
     */
    public boolean isHideCondition() {
        return hideCondition;
    }

    public void setTag(SectionTag tag) {
        this.sectionTag = tag;
    }

    /**
     * Unlike the two-argument overload, this only stores the value and leaves any view already
     * built untouched.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextSizeComposer(TextSizeComposer textSizeComposer) {
        this.textSizeComposer = textSizeComposer;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public void setSubSections(List<Section> subSections) {
        this.subSections = subSections;
    }

    public void setCustomData(List<T> customData) {
        this.customData = customData;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    /**
     * A non-null adapter is the only condition SectionFactory checks before building a
     * RecyclerView for this section.
     */
    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
    }
}
