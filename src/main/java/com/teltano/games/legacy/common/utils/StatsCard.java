/*
 * Base card view for the statistics screen. The constructor runs init(), which inflates a shared
 * frame holding a title, a no-data message, an explanation button and a content area. It then asks
 * the subclass for its body through getContentView() and places that body in the content area.
 * Each StatsDataType string is the prefix from which resource names are built, such as
 * "<value>_title" and "<value>_explanation_text". Subclasses fill the card in loadData(), using
 * the shared extractor, and then show the card, hide it or mark it as lacking data.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.brimevel.utils.StimartTextView;

public abstract class StatsCard extends ConstraintLayout {

    StimartTextView titleTV;
    StimartTextView noEnoughDataTV;
    ImageView explanationButton;
    RelativeLayout contentView;
    protected int personId;
    protected StatsDataType statsDataType;
    protected View view;

    DialogManager dialogManager;
    protected ExtractorGames extractor;

    /**
     * Each value is joined with a suffix to look up resources by name, so NUMBER_GAMES reads the
     * string "number_games_title"; renaming a value means renaming its resources too.
     */
    public enum StatsDataType {
        NUMBER_GAMES("number_games"),
        TIME_GAMES("time_games"),
        TIME_GAMES_ALL("time_games_all"),
        DAILY_AVG_TIME_MOVE("daily_avg_time_move"),
        NUMBER_BREAK_TIME_FORCED("number_break_time_forced"),
        AVG_BREAK_TIME_PER_SESSION("avg_break_time_per_session"),
        TIME_BREAK_TIME_CONTEXT("time_break_time_context"),
        TIME_BREAK_TIME_TOTAL("time_break_time_total"),
        FAVORITE_GAMES("favorite_games"),
        NUMBER_GAMES_WITH_LEVEL("number_games_with_level"),
        AVG_BY_LEVEL("avg_by_level"),
        PROGRESS("progress");

        private final String value;

        StatsDataType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    public StatsCard(Context context, StatsDataType _statsType) {
        super(context);
        this.statsDataType = _statsType;
        // init() runs inside this constructor, before any subclass field initializers run. Fields
        // that a subclass sets in its own init() override must have no initializer, or they are
        // reset after construction. getContentView() must not depend on subclass fields.
        init();
    }

    protected void init() {
        this.view = LayoutInflater.from(getContext()).inflate(R.layout.stats_card_view, this,true);
        titleTV = (StimartTextView) view.findViewById(R.id.title);
        noEnoughDataTV = (StimartTextView) view.findViewById(R.id.not_enough_data_tv);
        explanationButton = (ImageView) findViewById(R.id.explanation_button);
        contentView = (RelativeLayout) view.findViewById(R.id.content_layout);

        extractor = new ExtractorGames(getContext());
        dialogManager = new DialogManager(getContext(), getResources().getColor(R.color.menu_background_light));

        // The sides get the full corner radius and the top and bottom get half, using integer
        // division, so a 15 px radius gives 15, 7, 15, 7.
        int cornerRadius = (int) getResources().getDimension(R.dimen.card_corner_radius);
        setPadding(cornerRadius,
                cornerRadius/2,
                cornerRadius, cornerRadius/2);
        setBackgroundResource(R.drawable.background_card);

        // getIdentifier returns 0 when no string has that name, so every type needs a
        // "<value>_title" string.
        titleTV.setText(getResources().getIdentifier(
                statsDataType.getValue() + "_title", "string", getContext().getPackageName()));

        configureExplanationDialog();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        View viewToAdd = getContentView();
        ConstraintLayout.LayoutParams layoutParamsInflated = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewToAdd.setLayoutParams(layoutParamsInflated);
        contentView.addView(viewToAdd);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast needs the current layout params to be MarginLayoutParams; the dp10 margin is
        // set on all four sides once the card is attached.
        int margin = (int) getResources().getDimension(R.dimen.dp10);
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
    }

    protected void setNoEnoughDataVisibility(boolean visible) {
        noEnoughDataTV.setVisibility(visible ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the content's space, so the card keeps its size while
        // the message shows.
        contentView.setVisibility(visible ? INVISIBLE : VISIBLE);
    }

    protected abstract View getContentView();

    public abstract void loadData(int personId, String date, ScoreFragmentTabs.FilterGames filterGames);

    protected void configureExplanationDialog() {
        int titleResId = getResources().getIdentifier(statsDataType.getValue() + "_explanation_title", "string", getContext().getPackageName());
        int messageResId = getResources().getIdentifier(statsDataType.getValue() + "_explanation_text", "string", getContext().getPackageName());
        // Both lookups return 0 for a missing string, so the button is made visible and clickable
        // only when both the title and the text exist.
        if(titleResId > 0 && messageResId > 0) {
            explanationButton.setVisibility(VISIBLE);
            explanationButton.setOnClickListener(view -> {
                dialogManager.buildDialog(getResources().getString(titleResId),
                        getResources().getString(messageResId),
                        getResources().getString(R.string.retour), v -> dialogManager.endDialog());
                dialogManager.setButtonTextColor(getResources().getColor(R.color.black));
                dialogManager.showDialog();
            });
        }
    }

}
