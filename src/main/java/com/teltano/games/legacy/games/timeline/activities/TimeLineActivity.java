/*
 * Runs a card-ordering game: the player drags the current card from a deck onto a horizontal
 * timeline, and the drop is kept only if the card's date fits between its new neighbours. init
 * fills unusedCards from CardDatabase and seeds timelineCards with a dateless placeholder card
 * that always stays last. The indices in timelineCards, the child indices in timeLineLL and the
 * Integer tags on those child layouts are kept equal, so MyDragListener can turn a drop target
 * into a list position. dropCard calls addCardToTimeLine, which inserts the card and checks it
 * with itIsGoodPlace, then updates the counters that calculScore reports; dragging near a screen
 * edge starts a timed auto-scroll through doScroll.
 */
package com.teltano.games.legacy.games.timeline.activities;

import android.content.ClipData;
import android.content.ComponentCallbacks;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

import java.util.ArrayList;

public class TimeLineActivity extends GameActivity implements ComponentCallbacks {

    /*
    ** CONSTANTS
     */
    private static final String TAG = "TimeLineActivity";

    /*
    ** DATA
     */
    private CardView currentCardView;
    /**
     * Thin 10dp marker put into timeLineLL at the hovered position during a drag; it must be
     * removed before any index-based work on timeLineLL's children.
     */
    private View cardShadow;
    /**
     * Card shown in the draggable view; while shown it is no longer in unusedCards.
     */
    private Card currentCard;
    /**
     * unusedCards works as a queue, taken from index 0 and refilled at the tail; timelineCards is
     * in timeline order and ends with the placeholder card.
     */
    private ArrayList<Card> unusedCards, timelineCards;
    /**
     * Makes the first placement accepted whatever its date; itIsGoodPlace clears it on its first
     * call.
     */
    private boolean isFirstCard = true;

    // layouts
    private LinearLayout[] layouts;

    private LinearLayout cardLinearLayout;
    private ImageView getNewCardButton;
    private LinearLayout timeLineLL;
    /**
     * Counts presses of the new-card button, reported by calculScore.
     */
    private int nbNewCardPressed = 0;
    private String category;

    private Toast toast;

    private int durationAddCardToTimeline;

    private HorizontalScrollView scrollView;
    /**
     * Scroll offset target that the auto-scroll timer advances by 10 px per tick.
     */
    private int scrollDestination;
    private CountDownTimer scrollTimer;
    /**
     * Guards doScroll so only one timer runs at a time; reset on finish, on drop and when the
     * pointer leaves the edge zones.
     */
    private Boolean isScrolling = false;

    /**
     * Number of real cards that ends the game once placed; the placeholder is not counted.
     */
    private int nbMaxCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_timeline_activity);

        nbMaxCard = getResources().getInteger(R.integer.timeline_nb_challenges_chrono );

        cardShadow = new View( this );
        cardShadow.setBackgroundResource(R.drawable.timeline_shadow);
        cardShadow.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp10), LinearLayout.LayoutParams.MATCH_PARENT));

        // Stops here when the inherited doFinish flag is set, so no loader, game mode or board is
        // set up.
        if (doFinish) return;

        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathCards());
        imageLoader.loadImageBackground(R.drawable.timeline_background, findViewById(R.id.root));

        gameMode = Game.currentGame.mode;

        // initialize needs imageLoader already set, since CardView build and fill use it.
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Cancelling the toast keeps a card title or error message from staying on screen after
        // the activity is gone.
        if (toast != null) toast.cancel();
        // Pairs with the registerComponentCallbacks call at the end of initialize.
        unregisterComponentCallbacks(this);
    }

    @Override
    public void initialize() {

        durationAddCardToTimeline = getResources().getInteger(R.integer.duration_timeline_add_card_to_timeline_anim);
        Game.currentGame.level = 0;
        // The category extra must be present, because init calls equals on it.
        category = getIntent().getStringExtra("category");

        getNewCardButton = ((ImageView) findViewById(R.id.getNewCardeButton));

        timeLineLL = (LinearLayout) findViewById(R.id.timeLineLL);

        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

        currentCardView = new CardView();
        currentCardView.build(this, imageLoader);

        ((LinearLayout) findViewById(R.id.cardeLinearLayout)).addView(currentCardView.getView());

        // Only the current card view starts drags; the timeline layouts only receive them.
        currentCardView.getView().setOnTouchListener(new TimeLineTouchListener());

        //bouton afin de changer la carte
        getNewCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns the current card to the tail of the deck before drawing from the head,
                // so the deck cycles; with an otherwise empty deck the same card comes straight
                // back.
                TimeLineActivity.this.unusedCards.add(TimeLineActivity.this.unusedCards.size(),TimeLineActivity.this.currentCard);
                getNewCurrentCard();
                nbNewCardPressed++;

            }
        });

        ColorizableButton rightScrollButton = (ColorizableButton) findViewById(R.id.right_scroll_btn);
        rightScrollButton.configureNextButton();

        ColorizableButton leftScrollButton = (ColorizableButton) findViewById(R.id.left_scroll_btn);
        leftScrollButton.configurePreviousButton();

        Tools.scrollToOnButtonClick(scrollView, rightScrollButton, true);
        Tools.scrollToOnButtonClick(scrollView, leftScrollButton, false);

        // init draws the first card and builds the placeholder, so the views found above must
        // already exist.
        init(category);

        continueButton = (Button) findViewById(R.id.buttonContinue);
        continueButton.setVisibility(View.GONE);
        this.registerComponentCallbacks(this);
    }

    /**
     * Move scrollView to left/right
     * @param s scroll direction, 1 for right and -1 for left
     */
    private void doScroll(final int s){
        // Reading the real offset on every call, even while a timer runs, keeps the running
        // timer's target in step with the view's actual, clamped scroll position.
        scrollDestination = scrollView.getScrollX();

        if (!isScrolling){
            isScrolling = true;
            // A 3000 ms timer ticking every 20 ms gives about 150 steps of 10 px, so one run moves
            // up to about 1500 px; later calls while it runs only resync the target.
            scrollTimer= new CountDownTimer(3000, 20)
            {
                public void onTick(long millisUntilFinished) {
                    scrollDestination += (s) * 10;
                    // The target is applied only while positive, so a left scroll stops moving
                    // once the target reaches zero.
                    if (scrollDestination > 0)
                        scrollView.scrollTo(scrollDestination, 0);
                }
                public void onFinish() { isScrolling = false; }
            }.start();
        }
    }

    private void showTag (String tag){
        // Cancelling the previous toast keeps only one message on screen.
        if (toast != null)
            toast.cancel();
        toast = Tools.showToastBackgroundWhite(this, tag);
    }

    private void getNewCurrentCard() {
        // With an empty deck nothing changes and currentCard keeps its previous card.
        if (unusedCards.size() > 0){
            Log.d("init", "unusedCardes size = " + unusedCards.size());
            currentCard = unusedCards.get(0);
            unusedCards.remove(0);
            Log.d("init", "unusedCardes size = " + unusedCards.size());
            currentCardView.fill(this, currentCard, imageLoader);
            Log.d("Current Card", currentCard.toString());
            imageLoader.loadImageSource(R.drawable.timeline_newcard, getNewCardButton, false);
        }
    }

    /**
     * Expects currentCard to be already inserted at position in timelineCards. Accepts when its
     * date is strictly after the previous card's date and not after the next one's; with
     * neighbours 1500 and 1800 it accepts 1700 and 1800 but rejects 1500.
     */
    private boolean itIsGoodPlace(int position) {

        int nextDate = getNextDate(position);
        int previousDate = getPreviousDate(position);
        int currentDate = getCurrentDate(position);
        Log.e("TimeLineActivity", "nextDate " + nextDate);
        Log.e("TimeLineActivity", "previousDate " + previousDate);
        Log.e("TimeLineActivity", "currentDate " + currentDate);
        Log.e("TimeLineActivity", "position " + position);

        // Checked after the dates are read, and consumed on the first call whatever the dates are.
        if (isFirstCard) {
            isFirstCard = false;
            return true;
        }

        return (currentDate > previousDate ) && (currentDate <= nextDate ) ? true : false;

    }

    private int getCurrentDate(int position) {
        int currentDate = 0;
        currentDate = timelineCards.get(position).getDate();
        return currentDate;
    }

    private int getNextDate(int position) {
        int nextDate = 0;
        // size - 2 is the slot just before the trailing placeholder, so the last real card is
        // bounded by 5000 instead of by the placeholder's date.
        if (position == timelineCards.size() - 2){
            nextDate = 5000;
        } else {
            nextDate = timelineCards.get(position + 1).getDate();
        }
        return nextDate;
    }

    private int getPreviousDate(int position) {
        int previousDate = 0;
        // Index 0 has no left neighbour, so a very low bound lets almost any date through.
        if (position == 0)
            previousDate = -99999999;
        else
            previousDate = timelineCards.get(position - 1).getDate();
        return previousDate;
    }

    private void init(String category) {
        CardDatabase db = new CardDatabase(this);
        timelineCards = new ArrayList<Card>(); // la liste qui va contenir les cartes dans la timeline

        // Cards of every category are loaded when the chosen category equals the no-category
        // string resource.
        if (category.equals(this.getResources().getString(R.string.timeline_no_category_category))) {
            unusedCards = db.getCards(); // la liste de carte disponbles
        } else {
            unusedCards = db.getCards(category); // la liste de carte disponbles de la catégorie donnée
        }

        // The first card is drawn here, so currentCard is set before the first drag can start.
        getNewCurrentCard();

        // on crée la carte qui sert de départ à la timeLine
        initCardToTimeLine();
    }

    private void initCardToTimeLine() {

        Log.d("TimeLineActivity", "begin initCardToTimeLine");

        // The placeholder card with an empty name is the only drop target at the start, and it
        // stays last because drops never insert after it.
        Card cardZero = new Card("");
        Log.d("TimeLineActivity", "image" + cardZero.getImage());


        // ajouter la carte de départ à la liste des cartes dans timeline
        timelineCards.add(0, cardZero);

        Log.d("CARD ADDED TO LIST", "card name = " + cardZero.getFileName());

        layouts = new LinearLayout[timelineCards.size()];


        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(2, 2, 2, 2);
        params.gravity = Gravity.BOTTOM;

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params2.gravity = Gravity.BOTTOM;

        CardView cardView = new CardView();
        cardView.build(this, imageLoader);
        cardView.fill(this, timelineCards.get(0), imageLoader);
        // The placeholder never shows a date.
        cardView.showDate(false, imageLoader);
        cardView.getView().setLayoutParams(params2);
        layout.setLayoutParams(params);
        // Tag 0 lets MyDragListener read this layout as list index 0.
        layout.setTag(0);
        layout.setOnDragListener(new MyDragListener());
        layout.addView(cardView.getView());
        layouts[0] = layout;
        this.timeLineLL.addView(layout);

        Log.d("TimeLineActivity", "end initCardToTimeLine");

    }

    private boolean addCardToTimeLine(int position){

        // Removing the shadow first makes view indices match timelineCards indices and makes the
        // last child the placeholder's layout.
        this.timeLineLL.removeView(cardShadow);

        // on crée l'animation
        TranslateAnimation animation = new TranslateAnimation(-getResources().getDimension(R.dimen.card_width),0, 0, 0);
        // The animation starts each view one card width to the left of its final place, so shifted
        // cards appear to slide right into position.
        animation.setDuration(durationAddCardToTimeline);

        // on lui dit comment on commence l'animation
        LinearLayout lastCard  = (LinearLayout) this.timeLineLL.getChildAt(this.timeLineLL.getChildCount() - 1);
        // Fades out the placeholder's card view; this runs on every drop, right or wrong.
        lastCard.getChildAt(0).setAlpha(0);

        Log.e("TimeLineActivity", "position: " + position);
        // ajouter la carte à la liste des cartes de la timeline
        timelineCards.add(position, currentCard);

        Log.d("TimeLineActivity", "la date est" + currentCard.getFileName());

        // currentCard was inserted just above, before this check, because itIsGoodPlace reads the
        // dates at position and at its neighbours from the list.
        if (itIsGoodPlace(position) == true) {

            // Children from position onward are the ones the new layout pushes right, so only they
            // animate; the new layout is not added yet.
            for (int i = 0; i < this.timeLineLL.getChildCount(); i++) {
                View child = this.timeLineLL.getChildAt(i);
                if (i >= position)
                    child.startAnimation(animation);
            }

            Log.e("TimeLineActivity", "position : " + position);
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            params.setMargins(2, 2, 2, 2);
            params.gravity = Gravity.BOTTOM;
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            params2.gravity = Gravity.BOTTOM;

            CardView cardView = new CardView();
            cardView.build(this, imageLoader);
            cardView.fill(this, timelineCards.get(position), imageLoader);
            cardView.showDate(true, imageLoader);
            cardView.getView().setLayoutParams(params2);
            layout.setLayoutParams(params);
            layout.addView(cardView.getView());
            this.timeLineLL.addView(layout, position);

            layout.setOnDragListener(new MyDragListener());

            // Re-tagging every child with its index after the insert keeps the tags equal to
            // timelineCards indices, which onDrag uses as positions.
            for (int i = 0; i < this.timeLineLL.getChildCount(); i++) {
                Log.e("TimeLineActivity", "child " + i);
                this.timeLineLL.getChildAt(i).setTag(i);
            }

            //ICI ON VERIFIERA SI LA PARTIE EST FINI
            if (timelineCards.size() >= nbMaxCard + 1 || unusedCards.size() <= 0) {
                // on annule le toast en cours
                if (toast != null)
                    toast.cancel();
                // The game ends when the list holds nbMaxCard real cards plus the placeholder, for
                // example 11 entries for a maximum of 10, or when the deck is empty; currentCard
                // has already left the deck, so an empty deck means no card remains to play.
                // Hiding the deck stops further drags.
                hideUnusedCards();
                // on attend un moment avant d'afficher la popup de fin
                final Handler handler = new Handler();
                // The wait runs on a new thread so the UI thread is not blocked; the result is
                // posted back through a Handler created on the UI thread, where
                // showDialogsAndSendResult runs.
                Runnable runnable = new Runnable(){
                    public void run() {
                        try {
                            Thread.sleep(getResources().getInteger(R.integer.duration_timeline_show_dialog));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             showDialogsAndSendResult(2);
                                         }
                                     }
                        );
                    }
                };
                new Thread(runnable).start();
            }
            // Returned before dropCard draws the next card and counts the answer.
            return true;
        } else {
            // la carte est mal placée : on la retire de la liste de la timeline
            timelineCards.remove(position);
            // Only the list entry is undone; no view was added, so the board and currentCard stay
            // as they were before the drop.
            return false;
        }
    }

    /**
     * Hides the new-card button and the current card so no more cards can be drawn or dragged.
     */
    private void hideUnusedCards() {

        getNewCardButton.setVisibility(View.GONE);
        currentCardView.getView().setVisibility(View.GONE);
    }

    @Override
    public void calculScore(){
        super.calculScore();
        // Reports right drops, wrong drops and new-card presses along with the category; the four
        // -1 arguments fill the remaining score slots.
        gameScore.setScores (nbRightAnswers, nbWrongAnswers, nbNewCardPressed, -1, -1, -1, -1, category);
        gameScore.setGameMode(gameMode);
        Log.d(TAG, "calculScore: " + gameScore.toString());
    }

    /**
     * On touch down, starts a drag of the current card view with empty clip data and the view as
     * local state, then shows the card's title in a toast.
     */
    private final class TimeLineTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                showTag(currentCard.getTitle());
                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * Attached to every timeline layout; it reads the layout's Integer tag as its index in
     * timelineCards, so every target layout needs such a tag.
     */
    class MyDragListener implements View.OnDragListener {

        // This is the method that the system calls when it dispatches a drag event to the
        // listener.
        public boolean onDrag(View v, DragEvent event) {

            Log.d("TimeLineActivity", "tag : " + v.getTag().toString());
            int tagPosition = (int) (v.getTag());


            // Removing the shadow at the start of each event lets the entered, exited and location
            // cases add it again without it already having a parent, which addView rejects. With
            // only the placeholder in the list, the shadow is never shown.
            if (timelineCards.size() > 1)
                timeLineLL.removeView(cardShadow);

            // Handles each of the expected events
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                //drop
                case DragEvent.ACTION_DROP:
                    if (timelineCards.size() > 1)
                        timeLineLL.removeView(cardShadow);
                    // Dropping ends any edge auto-scroll.
                    if (scrollTimer != null){
                        scrollTimer.cancel();
                    }

                    isScrolling = false;
                    int center = v.getWidth()/2;
                    // Dropping on the right half of a card inserts after it, except on the last
                    // layout, the placeholder, where the card always goes before it; for example,
                    // width 200 and x 150 on tag 2 of 5 entries gives position 3.
                    if (event.getX() > center && tagPosition < timelineCards.size() - 1 ){
                        dropCard (tagPosition + 1);
                    } else {
                        dropCard (tagPosition);
                    }

                    break;

                // drag ended
                case DragEvent.ACTION_DRAG_ENDED:

                    if (timelineCards.size() > 1)
                        timeLineLL.removeView(cardShadow);

                    // Clears the drop-target highlight set on entering.
                    imageLoader.loadImageBackground(null, v);

                    break;

                // drag entered
                case DragEvent.ACTION_DRAG_ENTERED:

                    if (timelineCards.size() > 1)
                        timeLineLL.addView(cardShadow, tagPosition);

                    imageLoader.loadImageBackground(R.drawable.timeline_shape_droptarget, v);
                    break;

                // drag exited
                case DragEvent.ACTION_DRAG_EXITED:

                    if (timelineCards.size() > 1)
                        timeLineLL.addView(cardShadow, tagPosition);

                    imageLoader.loadImageBackground(null, v);

                    break;

                case DragEvent.ACTION_DRAG_LOCATION:

                    if (timelineCards.size() > 1)
                        timeLineLL.addView(cardShadow, tagPosition);

                    Log.e("TimeLineActivity", v.getX() + event.getX() - scrollView.getScrollX() + " / " + scrollView.getWidth());

                    int screenWidth = 0;
                    DisplayMetrics metrics = new DisplayMetrics();
                    TimeLineActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    screenWidth = metrics.widthPixels;

                    // The pointer's x on screen is the layout's x in the timeline plus the event x
                    // minus the scroll offset, and within 70 px of either screen edge it scrolls.
                    // For example, screen 1080, layout x 1200, event x 50 and scroll 200 give
                    // 1050, which is past 1010, so it scrolls right.
                    if (v.getX() + event.getX() - scrollView.getScrollX() > screenWidth - 70){
                        // scroll right
                        doScroll (+1);
                        break;
                    } else if (v.getX() + event.getX() - scrollView.getScrollX() < 70){
                        // scroll left
                        doScroll (-1);
                        break;
                    } else {
                        // Outside both edge zones, any running auto-scroll stops.
                        if (scrollTimer != null){
                            scrollTimer.cancel();
                        }
                        isScrolling = false;

                        break;
                    }

                // Any other event type is ignored
                default:
                    if (timelineCards.size() > 1)
                        timeLineLL.removeView(cardShadow);
                    break;
            }

            // Returns true to indicate that the event was handled for all cases.
            return true;
        }
    }

    /**
     * Cancels any shown title toast, then tries the insert; on a wrong drop currentCard is kept,
     * so the same card must be placed again.
     */
    private void dropCard (int position){
        if (toast != null)
            toast.cancel();

        boolean add = addCardToTimeLine(position);
        if (add == true) {

            SoundsManager.getInstance().playSoundForCorrectAnswer();

            // A new card is drawn only after a correct drop, even when that drop has just ended
            // the game.
            getNewCurrentCard();
            nbRightAnswers++;
        } else {
            SoundsManager.getInstance().playSoundForWrongAnswer();
            showTag(getString(R.string.not_good_position));
            nbWrongAnswers++;
        }
    }

    /**
     * Only logs memory pressure; nothing is released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("memory", "low memory");
    }

    @Override
    public  void onTrimMemory(int level){
        super.onTrimMemory(level);
        Log.d("memory", "onTrimMemory : " + level);
    }

}
