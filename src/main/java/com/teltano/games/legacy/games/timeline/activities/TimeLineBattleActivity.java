/*
 * Runs a timeline quiz in which the player sees two cards per challenge and says whether the first
 * card's date comes before or after the second's. onCreate loads the layout and background, then
 * initialize wires the buttons, loads the pairs through init and shows the first pair with its
 * dates hidden. Each answer goes through testIfBefore, which scores it, reveals both dates and,
 * after a delay, calls nextOrEnd to advance or finish. indexCurrentChallenge points at the next
 * unanswered pair, while indexCurrentPosition is the pair on screen. The previous and next buttons
 * move the position back over answered pairs, replaying them with showNavigation, and return to
 * the live challenge when the two indexes meet.
 */
package com.teltano.games.legacy.games.timeline.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.timeline.utils.Card;
import com.teltano.games.legacy.games.timeline.utils.CardDatabase;
import com.teltano.games.legacy.games.timeline.utils.CardView;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

public class TimeLineBattleActivity extends GameActivity {

    private static final String TAG = "TimeLineBattleActivity";
    /**
     * One row per challenge, each holding the two compared cards at index 0 and 1.
     */
    private Card[][] pairsOfCards;
    private Card currentCard1, currentCard2;
    private CardView cardView1, cardView2;
    private Button beforeBtn, afterBtn;
    private ColorizableButton nextBtn, returnBtn;
    /**
     * Index of the next pair to answer; it only grows, and equals nbChallenges once every pair has
     * been answered.
     */
    private int indexCurrentChallenge;
    /**
     * Per challenge, whether the player answered right; showNavigation reads it back to color a
     * revisited pair.
     */
    private boolean[] answers;
    private String category;
    private Toast toast;
    /**
     * Index of the pair on screen; it stays at or below indexCurrentChallenge and is below it only
     * while browsing answered pairs.
     */
    private int indexCurrentPosition;
    protected int delayNewQuestion;
    protected final Handler uiThreadHander = new Handler();
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "superoncreate");
        setContentView(R.layout.game_timeline_battle_layout);
        // When doFinish is set, the whole game setup is skipped.
        if (doFinish){
            return;
        }

        LinearLayout root = findViewById(R.id.root);
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathCards());
        imageLoader.loadImageBackground(R.drawable.timeline_background, root);

        // Milliseconds waited after an answer before nextOrEnd runs, so the revealed dates stay
        // visible.
        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question);

        gameMode = Game.currentGame.mode;
        initialize();
    }

    @Override
    public void initialize() {
        Game.currentGame.level = 0;
        category = getIntent().getStringExtra("category");
        // Requested count; init may lower it when fewer pairs are found.
        nbChallenges = getResources().getInteger(R.integer.timeline_nb_challenges_battle);

        beforeBtn = findViewById(R.id.before);
        afterBtn = findViewById(R.id.after);

        nextBtn = findViewById(R.id.nextButton);
        nextBtn.configureNextButton();
        nextBtn.setVisibility(View.GONE);

        returnBtn = findViewById(R.id.returnButton);
        returnBtn.configurePreviousButton();
        returnBtn.setVisibility(View.GONE);


        cardView1 = new CardView();
        cardView1.build(this, imageLoader);
        LinearLayout image1 = findViewById(R.id.imageCard1);
        image1.addView(cardView1.getView());

        cardView2 = new CardView();
        cardView2.build(this, imageLoader);
        LinearLayout image2 = findViewById(R.id.imageCard2);
        image2.addView(cardView2.getView());

        // Pressing either card shows its title in a toast. The card is read from the view's tag,
        // so the tag must hold a Card before the first touch. Returning true on ACTION_DOWN
        // consumes the gesture.
        View.OnTouchListener tagListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Card card = (Card) v.getTag();
                    showTag(card.getTitle());
                    return true;
                }
                return false;
            }
        };
        cardView1.getView().setOnTouchListener(tagListener);
        cardView2.getView().setOnTouchListener(tagListener);

        // The before button tests whether card 1 is not later than card 2; the after button swaps
        // the cards, so the same test checks whether card 2 is not later than card 1.
        beforeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 testIfBefore(beforeBtn, afterBtn, currentCard1, currentCard2);
            }
        });
        afterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testIfBefore(afterBtn, beforeBtn, currentCard2, currentCard1);
            }
        });
        // Moves the viewed pair forward. Reaching indexCurrentChallenge returns to the live,
        // unanswered pair with neutral, enabled answer buttons; otherwise the answered pair is
        // replayed with its dates and coloring.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setEnabled(true);
                indexCurrentPosition++;
                // Once every challenge is answered, browsing forward stops at the last pair.
                if (indexCurrentPosition >= nbChallenges) {
                    indexCurrentPosition = nbChallenges - 1;
                    nextBtn.setVisibility(View.GONE);
                }
                if (indexCurrentPosition == indexCurrentChallenge){
                    showCurrentChallenge();
                    nextBtn.setVisibility(View.GONE);
                    afterBtn.setTextColor(getResources().getColor(R.color.black));
                    afterBtn.getBackground().clearColorFilter();
                    beforeBtn.setTextColor(getResources().getColor(R.color.black));
                    beforeBtn.getBackground().clearColorFilter();
                    beforeBtn.setEnabled(true);
                    afterBtn.setEnabled(true);
                }
                else showNavigation();

            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexCurrentPosition--;
                // At the first pair there is nothing earlier, so the return button is hidden.
                if (indexCurrentPosition == 0){
                    returnBtn.setEnabled(false);
                    returnBtn.setVisibility(View.GONE);
                }
                nextBtn.setVisibility(View.VISIBLE);
                if (!nextBtn.isEnabled()) nextBtn.setEnabled(true);
                // An answered pair is only looked at: the next button enables the answers again.
                beforeBtn.setEnabled(false);
                afterBtn.setEnabled(false);
                showNavigation();
            }
        });

        init();

        showCurrentChallenge();
    }

    /**
     * Called after the answer delay. The position advances together with the challenge index, so
     * both point at the new pair. Once the last pair is answered, a worker thread waits
     * duration_timeline_show_dialog, then posts showDialogsAndSendResult through handler so it
     * runs on the thread the activity was built on rather than on the worker.
     */
    private void nextOrEnd() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setEnabled(true);
        indexCurrentPosition++;
        if (indexCurrentChallenge < nbChallenges) {
            showCurrentChallenge();
            nextBtn.setVisibility(View.GONE);
            afterBtn.setTextColor(getResources().getColor(R.color.black));
            afterBtn.getBackground().clearColorFilter();
            beforeBtn.setTextColor(getResources().getColor(R.color.black));
            beforeBtn.getBackground().clearColorFilter();
            beforeBtn.setEnabled(true);
            afterBtn.setEnabled(true);
        } else {
            // affichage avant la fin du jeu.
            if (toast != null) toast.cancel();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(getResources().getInteger(R.integer.duration_timeline_show_dialog));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            showDialogsAndSendResult(0);
                        }
                    });
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Teste si la carte avant dans la timeline est plus ancienne que la carte principale.
     *
     * @param buttonPushed la récponse donnée par l'utilisateur.
     * @param right        le bouton qui aurait dû être appuyé
     * @param mainCard     la carte comportant des informations sur les dates.
     * @param secondCard   la carte avant dans la timeline.
     */
    private void testIfBefore(Button buttonPushed, Button right, Card mainCard, Card secondCard) {
        Log.d(TAG, "Dates : " + mainCard.getDate() + "," + secondCard.getDate());
        // Wrong when the card named by the pushed button is strictly later; equal dates count as
        // right. Example: card 1 at 10 and card 2 at 20. Before tests 10 > 20, which is false, so
        // the answer is right. After tests 20 > 10, so the answer is wrong and before is tinted as
        // the right one.
        if (mainCard.getDate() > secondCard.getDate()) {
            SoundsManager.getInstance().playSoundForWrongAnswer();
            buttonPushed.getBackground().setColorFilter(getResources().getColor(R.color.buttons_wrong), PorterDuff.Mode.SRC_ATOP);
            buttonPushed.setTextColor(getResources().getColor(R.color.white));
            right.getBackground().setColorFilter(getResources().getColor(R.color.buttons_right), PorterDuff.Mode.SRC_ATOP);
            right.setTextColor(getResources().getColor(R.color.white));
            nbWrongAnswers++;
            // Recorded at the current index before it is incremented below.
            answers[indexCurrentChallenge] = false;
        } else {
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            buttonPushed.getBackground().setColorFilter(getResources().getColor(R.color.buttons_right), PorterDuff.Mode.SRC_ATOP);
            buttonPushed.setTextColor(getResources().getColor(R.color.white));
            nbRightAnswers++;
            answers[indexCurrentChallenge] = true;
        }
        // Both buttons stay locked, with dates revealed, until nextOrEnd runs, so a second press
        // cannot score the same pair twice.
        beforeBtn.setEnabled(false);
        afterBtn.setEnabled(false);
        cardView1.showDate(true, imageLoader);
        cardView2.showDate(true, imageLoader);
        // Incremented before the delayed call, so nextOrEnd sees how many pairs are answered.
        indexCurrentChallenge++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: call gameNextStep");
                nextOrEnd();
            }
        }, delayNewQuestion);
    }

    /**
     * Affiche un tag sur le message à ffficher dans un toast.
     *
     * @param tag le message à afficher.
     */
    private void showTag(String tag) {
        if (toast != null) toast.cancel();
        toast = Tools.showToastBackgroundWhite(this, tag);
    }

    /**
     * Initialisation des données.
     */
    private void init() {
        CardDatabase database = new CardDatabase(this);
        // The no-category string selects the category-free query; otherwise pairs come from the
        // chosen category. The timeline_battle_difficult resource flag is passed in both cases.
        if (category.equals(getResources().getString(R.string.timeline_no_category_category))) {
            pairsOfCards = database.getPairsOfCards(nbChallenges, Tools.isResourceTrue(this, "timeline_battle_difficult"));
        } else {
            pairsOfCards = database.getPairsOfCards(nbChallenges, category, Tools.isResourceTrue(this, "timeline_battle_difficult"));
        }
        // Sized to nbChallenges. This assumes the database returns at least nbChallenges pairs,
        // otherwise showChallengeAtIndex would index past pairsOfCards.
        // Fewer pairs found than asked for leave empty rows at the end: the game has as many challenges as pairs.
        while (nbChallenges > 0 && pairsOfCards[nbChallenges - 1][0] == null) nbChallenges--;
        // Sized after trimming, so there is one entry per playable challenge.
        answers = new boolean[nbChallenges];
    }

    /**
     * Loads the pair at index into both card views and shows or hides their dates. currentCard1
     * and currentCard2 follow it, so the answer buttons always test the pair on screen.
     */
    private void showChallengeAtIndex(int index, boolean showDate) {
        Card[] cards = pairsOfCards[index];
        currentCard1 = cards[0];
        currentCard2 = cards[1];
        cardView1.fill(this, currentCard1, imageLoader);
        cardView2.fill(this, currentCard2, imageLoader);
        cardView1.showDate(showDate, imageLoader);
        cardView2.showDate(showDate, imageLoader);
    }
    /**
     * Affiche une des question non encore posée.
     */
    private void showCurrentChallenge() {
        showChallengeAtIndex(indexCurrentChallenge, false);
    }

    private void showNavigation() {
        showChallengeAtIndex(indexCurrentPosition, true);
        // Recomputes the right button from the dates: before when card 1 is strictly earlier, else
        // after. The right button is always tinted; the other is tinted wrong only if the recorded
        // answer was wrong.
        boolean firstBefore = pairsOfCards[indexCurrentPosition][0].getDate() < pairsOfCards[indexCurrentPosition][1].getDate();
        Button buttonTrue = (firstBefore ? beforeBtn : afterBtn);
        Button buttonFalse = (firstBefore ? afterBtn : beforeBtn);
        buttonTrue.getBackground().setColorFilter(getResources().getColor(R.color.buttons_right), PorterDuff.Mode.SRC_IN);
        buttonTrue.setTextColor(getResources().getColor(R.color.white));
        if (answers[indexCurrentPosition]) {
            buttonFalse.setTextColor(getResources().getColor(R.color.black));
            buttonFalse.getBackground().clearColorFilter();
        } else {
            buttonFalse.getBackground().setColorFilter(getResources().getColor(R.color.buttons_wrong), PorterDuff.Mode.SRC_IN);
            buttonFalse.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Mise à jour des scores.
        gameScore.setScores(
                nbRightAnswers, nbWrongAnswers, -1, -1,
                -1, -1, -1, category
        );
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    public void gameOver() {
        super.gameOver();
        // Tints left from the last answer are cleared when the game ends.
        afterBtn.getBackground().clearColorFilter();
        beforeBtn.getBackground().clearColorFilter();
    }
}
