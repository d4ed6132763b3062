/*
 * Lets the player build a choreography from the current game mode's exercises in two vertical
 * lists: the first holds every exercise and the second starts empty and hidden, each managed by a
 * ChooseExercisesAdapter. The next button starts hidden; when clicked it reads whatever list the
 * second adapter holds and opens the next activity with it as the "choregraphy" extra, which
 * CocoSaysActivity reads back. onCreate sets up text, button, lists and icons in that order, and
 * all boxes share the same rounded dark background.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.breaktime.adapters.ChooseExercisesAdapter;
import com.teltano.games.legacy.games.breaktime.models.BreakModel;
import com.teltano.games.legacy.games.breaktime.models.BreakTimeManager;
import com.brimevel.tools.ui.ColorizableButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateChoregraphyActivity extends AppCompatActivity {

    RecyclerView recyclerView1;
    RecyclerView recyclerView2;
    TextView textView1;
    TextView textView2;
    ColorizableButton buttonNext;
    ImageView arrowNext;
    ImageView iconCocoSaid;
    ChooseExercisesAdapter adapter1;
    ChooseExercisesAdapter adapter2;
    protected List<BreakModel> allExercises = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_choregraphy);

        // The button is wired before the lists exist; this works because its click handler only
        // looks up recyclerView2's adapter when it is clicked.
        initTextViews();
        initButtonNext();
        initRecyclerViews();
        initDrawables();
    }

    private void initTextViews() {
        textView1 = findViewById(R.id.tv_compose_choregraphy);
        textView2 = findViewById(R.id.tv_your_choregraphy);

        textView1.setText(getResources().getString(R.string.coco_said_compose_choregraphy));
        textView2.setText(getResources().getString(R.string.coco_said_your_choregraphy));

        textView1.setBackground(getBoxBackground());
        textView2.setBackground(getBoxBackground());

        textView1.setVisibility(View.VISIBLE);
        textView2.setVisibility(View.VISIBLE);
    }

    private void initButtonNext() {
        buttonNext = findViewById(R.id.choregraphy_button_next);

        buttonNext.configureNextButton();
        buttonNext.setNormalColor(getResources().getColor(R.color.coco_said_background_dark));
        buttonNext.refreshPressedColor();

        buttonNext.getDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);

        // Starts hidden; nothing in this class shows it again.
        buttonNext.setVisibility(View.GONE);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the second list in its current order; that order becomes the order of
                // moves in CocoSaysActivity.
                ChooseExercisesAdapter adapter = (ChooseExercisesAdapter) recyclerView2.getAdapter();
                List<BreakModel> tabBreakmodel = adapter.getTabBreakmodel();
                Game.goToNextActivityWithZoomAnimationAndData(CreateChoregraphyActivity.this, false, "choregraphy", (Serializable) tabBreakmodel);
            }
        });

        buttonNext.invalidate();
    }

    private void initRecyclerViews() {
        recyclerView1 = findViewById(R.id.rv1);
        recyclerView2 = findViewById(R.id.rv2);

        recyclerView1.setVisibility(View.VISIBLE);
        // The second list starts hidden and empty; only the first is shown at first.
        recyclerView2.setVisibility(View.GONE);

        recyclerView1.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView2.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Both lists get the same 5 dp gap below each item.
        recyclerView1.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp5)));
        recyclerView2.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp5)));

        recyclerView1.setBackground(getBoxBackground());
        recyclerView2.setBackground(getBoxBackground());

        BreakTimeManager gameManager = new BreakTimeManager(this);
        // Loads the exercises for the current game's mode, which fill the first list.
        allExercises = gameManager.getExercisesFromCategory(Game.currentGame.mode);

        // Each adapter gets its own new list, so changes an adapter makes do not alter
        // allExercises or the other adapter's list.
        ArrayList<BreakModel> listForAdapter1 = new ArrayList<>(allExercises);

        // The boolean sets the adapter's role: true for the source list, false for the chosen
        // list.
        adapter1 = new ChooseExercisesAdapter(this, listForAdapter1, true);

        ArrayList<BreakModel> listForAdapter2 = new ArrayList<>();

        adapter2 = new ChooseExercisesAdapter(this, listForAdapter2, false);


        recyclerView1.setAdapter(adapter1);
        recyclerView2.setAdapter(adapter2);
    }

    private void initDrawables() {
        iconCocoSaid = findViewById(R.id.coco_said_image);
        iconCocoSaid.setImageResource(R.drawable.coco_said_icon_select_choregraphy);
        iconCocoSaid.setBackground(getBoxBackground());

        arrowNext = findViewById(R.id.arrow_next);
        arrowNext.setImageResource(R.drawable.arrow_right_round_white);
    }

    /**
     * Fetched again on every call, so each view gets a drawable of its own.
     */
    private Drawable getBoxBackground() {
        return getResources().getDrawable(R.drawable.background_round_coco_said_dark);
    }

    /**
     * Adds a fixed pixel gap below every item; other sides are left at zero.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
