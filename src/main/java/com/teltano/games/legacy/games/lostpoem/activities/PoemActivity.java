/*
 * Runs the lost-poem game on the text that was selected earlier in LostText. The poem is shown
 * with its missing words as image placeholders, and the player picks each missing word, in order,
 * from a list that mixes it with fakes. onCreate chooses which series to play and stores a
 * rotating index for each person and title. It then either previews the full poem or calls
 * onClickStart directly. Each correct pick reveals the word, advances indexToFind and refreshes
 * the list after one second. When wordToFind returns null, the finished poem replaces the game
 * after poemEndDuration and the results are sent. The level and a difficulty resource decide how
 * many reviews are allowed, whether hints appear and which fakes are offered.
 */
package com.teltano.games.legacy.games.lostpoem.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.lostpoem.adapters.WordShowListAdapter;
import com.teltano.games.legacy.games.lostpoem.models.LostText;
import com.teltano.games.legacy.games.lostpoem.models.Word;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SoundsManager;
import com.teltano.stimart.utils.TextViewEx;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;

/**
 * Use a basic interface to perform game
 */
public class PoemActivity extends GameActivity {

    /**
     * Delay in milliseconds between the last word being found and the end screen; read from
     * resources in initialize.
     */
    private long poemEndDuration;

    /**
     * Number of full-poem reviews allowed through showModel; stays 0 for levels other than 1 to 3.
     */
    int limitModelShown;
    boolean visualizeModelBefore;
    /**
     * When true, the list offers all fakes of the text instead of the current word's fakes. Only
     * the difficult level 3 sets it to true.
     */
    boolean presentAllFakes = false;
    boolean hasHint;
    /**
     * Series to play; it stays -1 only until onCreate resolves it.
     */
    int indexSerie = -1;
    /**
     * Position of the next missing word. It is passed to show and to wordToFind and goes up by one
     * on each correct pick.
     */
    int indexToFind = 0;
    int nbModelShown = 0;
    int hintCount = 0;

    LostText selectedText;
    Word currentWord;
    /**
     * Subset built by getHint. When it is non-empty, fillFakeWords shows it instead of fakes, and
     * a correct pick clears it.
     */
    ArrayList<Word> fakestemp = new ArrayList<>();
    ArrayList<Word> fakes;
    WordShowListAdapter wordShowListAdapter;
    ListView fakeWordsList;
    LinearLayout rightPanel;
    /**
     * Makes sure the end sequence in updateGoodText starts only once.
     */
    private boolean gameEnded = false;
    ImageView readPoemButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // doFinish is inherited from the base activity; when it is set, no game state is built.
        if (doFinish) {
            return;
        }

        // Must run before the branches below, which read visualizeModelBefore and presentAllFakes.
        initialize();
        selectedText = LostText.getSelectedText();
        if (selectedText.getNbSeries() > 0) {
            extractor.open();
            // The stored info1 value is the last series played for this person and title, and it
            // is parsed as an integer.
            GamePersonInfo gpi = extractor.getGamePersonInfosWithInfo1Info2(Person.currentPerson,
                    24, 0, null, selectedText.getTitle());
            int id = -1;
            if (gpi != null) {
                id = gpi.getId();
                indexSerie = Integer.parseInt(gpi.getInfo1());
            }

            // cycle through the series of the text
            if (indexSerie == -1 || indexSerie == selectedText.getNbSeries()-1)
                indexSerie = 0;
            else
                indexSerie++;
            // With 3 series, a stored 2 wraps to 0, a stored 0 becomes 1, and no stored entry
            // gives 0. The value is written back with the found id, or with -1 when no entry
            // existed.
            String data = String.valueOf(indexSerie);
            extractor.setGamePersonInfo(id, Person.currentPerson, 24, 0, data, selectedText.getTitle());
            extractor.close();
        }
        else indexSerie = 0;
        Log.d("indexSerie", "indexSerie = " + indexSerie);
        // The series must be set before getWordsToFind so that the first word comes from it.
        selectedText.setSerie(indexSerie);
        currentWord = selectedText.getWordsToFind().get(0);
        if (!presentAllFakes)
            fakes = currentWord.getFakes();
        else
            fakes = selectedText.getAllFakes();
        // In preview mode the full poem is shown and read aloud, and the next button then starts
        // the game. Otherwise the game screen opens directly.
        if (visualizeModelBefore) {
            setContentView(R.layout.game_lost_poem_preview);
            System.out.println("game_lost_poem_preview 3");
            ColorizableButton imageViewIsRight = (ColorizableButton) findViewById(R.id.is_right);
            imageViewIsRight.configureNextButton();
            imageViewIsRight.setOnClickListener(this::onClickStart);
            fillPoem(false);
            readPoem();
        }
        else {
            onClickStart(null);
        }
    }

    /**
     * When the difficult resource is set, levels 1 to 3 allow 3, 2 and 1 reviews; hints stop at
     * level 3, where all fakes are offered. Otherwise they allow 4, 3 and 2 reviews. Only level 1
     * previews the poem first.
     */
    @Override
    public void initialize() {
        poemEndDuration = getResources().getInteger(R.integer.poem_end_duration);
        // If difficuty value of lostpoem is 'difficult'
        if (Tools.isResourceTrue(this, R.string.lostpoem_difficult)) {
            switch (Game.currentGame.level) {
                case 1:
                    visualizeModelBefore = true;
                    hasHint = true;
                    limitModelShown = 3;
                    break;
                case 2:
                    visualizeModelBefore = false;
                    hasHint = true;
                    limitModelShown = 2;
                    break;
                case 3:
                    visualizeModelBefore = false;
                    hasHint = false;
                    limitModelShown = 1;
                    presentAllFakes = true;
                    break;
            }
        }
        else {
            switch (Game.currentGame.level) {
                case 1:
                    visualizeModelBefore = true;
                    hasHint = true;
                    limitModelShown = 4;
                    break;
                case 2:
                    visualizeModelBefore = false;
                    hasHint = true;
                    limitModelShown = 3;
                    break;
                case 3:
                    visualizeModelBefore = false;
                    hasHint = false;
                    limitModelShown = 2;
                    presentAllFakes = false;
                    break;
            }
        }
    }

    /**
     * Fills the preview layout, so it must be called after that layout is set. With end true it
     * also swaps the next button for the continue button, fills each non-empty header, footer,
     * summary and publish-day field, and adds the quit button.
     */
    public void fillPoem(boolean end) {
        TextView titleWeb = (TextView) findViewById(R.id.title);
        TextView authorWeb = (TextView) findViewById(R.id.author);
        TextView originContent = (TextView) findViewById(R.id.origin);
        TextView header = (TextView) findViewById(R.id.header);
        TextView footer = (TextView) findViewById(R.id.footer);
        TextView resume = (TextView) findViewById(R.id.resume);
        TextView publishDayCategory = (TextView) findViewById(R.id.publishDayCategory);
        ImageView imageViewAuthorPic = (ImageView) findViewById(R.id.author_picture);

        // The hidden fields are still filled in the end branch, but they stay hidden.
        if (Tools.isResourceTrue(this, R.string.lostpoem_funny_display)) {
            header.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            publishDayCategory.setVisibility(View.GONE);
            resume.setVisibility(View.GONE);
        }

        if (selectedText.getImage() != null){
            // The picture name is resolved to a drawable at runtime. An id of 0 means there is no
            // such resource, and the layout's own image stays.
            int drawableResourceId = this.getResources().getIdentifier(selectedText.getImage(), "drawable", this.getPackageName());
            Log.d("imageResource", "imageResource = " + drawableResourceId);
            if (drawableResourceId != 0) {
                imageLoader.loadImageSource(drawableResourceId, imageViewAuthorPic);
                // The cast relies on the loader having already put a BitmapDrawable on the view.
                // The image is then rescaled to a fixed 250 by 300 pixels.
                Bitmap bitmap = ((BitmapDrawable) imageViewAuthorPic.getDrawable()).getBitmap();
                Bitmap newbitMap = Bitmap.createScaledBitmap(bitmap, 250, 300, false);
                imageViewAuthorPic.setImageDrawable(new BitmapDrawable(this.getResources(), newbitMap));
            }
        }

        if (end) {
            ColorizableButton imageViewIsRight = (ColorizableButton) findViewById(R.id.is_right);
            imageViewIsRight.configureNextButton();
            imageViewIsRight.setVisibility(View.GONE);
            continueButton = (Button) findViewById(R.id.buttonContinue);
            continueButton.setVisibility(View.VISIBLE);
            if (selectedText.getHeader() != null && !selectedText.getHeader().isEmpty()) {
                header.setBackgroundResource(R.color.lost_poem_background);
                header.setText(selectedText.getHeader());
            }
            if (selectedText.getFooter() != null && !selectedText.getFooter().isEmpty()) {
                footer.setBackgroundResource(R.color.lost_poem_background);
                footer.setText(selectedText.getFooter());
            }
            if (selectedText.getResume() != null && !selectedText.getResume().isEmpty()) {
                resume.setBackgroundResource(R.color.lost_poem_background);
                String resumeTitle = getResources().getString(R.string.author_resume);
                resume.setText(resumeTitle + "\n" + selectedText.getResume());
            }
            if (selectedText.getPublishDay() != null && !selectedText.getPublishDay().isEmpty()) {
                publishDayCategory.setBackgroundResource(R.color.lost_poem_background);
                publishDayCategory.setText(selectedText.getPublishDay());
            }
            addQuitButton();
        }
        originContent.setVisibility(View.GONE);

        TextViewEx webContent = (TextViewEx) findViewById(R.id.webContent);

        titleWeb.setText(selectedText.getTitle());

        String authorT = selectedText.getAuthor();
        authorWeb.setText(authorT);

        String text = selectedText.getContent();

        // Newlines are turned into <br /> because Html.fromHtml collapses plain line breaks.
        webContent.setText(Html.fromHtml(text.replace("\n", "<br />")));
    }

    /**
     * Replaces the screen with the game layout and wires the review button to showModel. The hint
     * button is only hidden, with INVISIBLE, so it keeps its place in the layout.
     */
    public void fillFakeWords() {
        setContentView(R.layout.game_lost_poem_game);

        final ColorizableButton imageViewReview = (ColorizableButton) findViewById(R.id.button_review);
        imageViewReview.setOnClickListener(this::showModel);
        imageViewReview.configureReviewButton();

        final ImageTextButton imageViewHint = (ImageTextButton) findViewById(R.id.hint);
        if (hasHint)
            imageViewHint.setVisibility(View.VISIBLE);
        else
            imageViewHint.setVisibility(View.INVISIBLE);
        fakes = Word.order(fakes);

        fakeWordsList = (ListView) findViewById(R.id.fake_words_list);
        // A hint subset left pending from before a review is shown again instead of the full
        // fakes.
        wordShowListAdapter = new WordShowListAdapter(fakestemp.isEmpty() ?  fakes : fakestemp, this);
        fakeWordsList.setAdapter(wordShowListAdapter);
        rightPanel = (LinearLayout) findViewById(R.id.right_panel);
        fakeWordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Word clickedWord = (Word) fakeWordsList.getItemAtPosition(position);
                Log.e("clickedWord","clickedWordLine : "+ clickedWord.getLine());
                ImageView imageViewtemp = (ImageView) view.findViewById(R.id.image_check);
                // Words are matched by name, so any list entry with the current word's name counts
                // as correct.
                if (clickedWord.getName().equals(currentWord.getName())) {
                    // Disabling the right panel blocks further picks until the delayed refresh
                    // enables it again.
                    for (int i = 0; i < rightPanel.getChildCount(); i++) {
                        rightPanel.getChildAt(i).setEnabled(false);
                    }
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                    // The word is revealed before the increment, and updateGoodText then loads the
                    // next word into currentWord, or null after the last one.
                    selectedText.show(indexToFind);
                    indexToFind++;
                    updateGoodText();
                    clickedWord.setChecked();
                    fakestemp = new ArrayList<>();
                    // With per-word fakes, the list switches to the new word's fakes. With all
                    // fakes, the same list is kept and only its wrong marks are cleared. When
                    // currentWord is null, fakes is left unchanged.
                    if (currentWord != null)
                        if (!presentAllFakes)
                            fakes = currentWord.getFakes();
                        else {
                            for (Word w : fakes) {
                                if (w.isWrong())
                                    w.reset();
                            }
                        }
                    // The handler is created on the UI thread, so the refresh posted from the
                    // worker runs there. The worker only sleeps; resetting the word and updating
                    // the adapter touch views.
                    final Handler handler = new Handler();
                    // refresh the word list after a short delay
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    clickedWord.reset();
                                    wordShowListAdapter.setData(fakes);
                                    for (int i = 0; i < rightPanel.getChildCount(); i++) {
                                        rightPanel.getChildAt(i).setEnabled(true);
                                    }
                                }
                            });
                        }
                    };

                    Thread threadFakes = new Thread(runnable);
                    threadFakes.start();
                    nbRightAnswers++;
                } else {
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                    nbWrongAnswers++;
                    // The wrong mark stays until the next correct pick clears it or the list
                    // changes.
                    clickedWord.setWrong();
                }
                // Redraws the rows so that the check and wrong marks show at once.
                fakeWordsList.invalidateViews();
            }
        });
    }

    @Override
    protected void addQuitButton() {
        addQuitButtonOnRight();
    }

    public void getHint(View view){
        // keep the valid words and only one wrong word
        fakestemp = new ArrayList<>();
        // Only lists with more than two entries are reduced. For example, five entries with one
        // valid word give that word plus the first invalid one, kept in list order. Each use
        // counts as a clue.
        if (fakes.size()>2) {
            boolean fakeFalse = false;
            for (int i = 0; i < fakes.size(); i++) {
                if (fakes.get(i).isValid())
                    fakestemp.add(fakes.get(i));
                else if (!fakeFalse) {
                    fakeFalse = true;
                    fakestemp.add(fakes.get(i));
                }
            }
            wordShowListAdapter.setData(fakestemp);
            hintCount++;
        }

    }

    /**
     * Handler of the preview's next button, and also called directly with a null view. It rebuilds
     * the word list, the title and the poem with placeholders.
     */
    public void onClickStart(View view) {
        fillFakeWords();
        StimartTextView textTitle = (StimartTextView) findViewById(R.id.textTitle);
        textTitle.setText(selectedText.getTitle());

        updateGoodText();
        addQuitButton();

        // Stops the audio started in the preview when the game screen comes back.
        if(mp!=null){
            mp.pause();
            readPoemButton.setEnabled(true);
        }
    }

    /**
     * Loads the word at indexToFind into currentWord and redraws the poem, with img tags resolved
     * by ImageGetter.
     */
    public void updateGoodText() {
        ArrayList<String> w = new ArrayList<>();
        currentWord = selectedText.wordToFind(indexToFind);
        String bulletin = selectedText.getStringWithoutWords().replace("\n", "<br />");
        Spanned spa = Html.fromHtml(bulletin, new ImageGetter(), null);
        TextViewEx webContent = (TextViewEx) findViewById(R.id.webContent);
        webContent.setText(spa);

        // A null word means every word has been found. The panel is hidden at once and the end
        // screen follows after poemEndDuration.
        if (currentWord == null && !gameEnded) {
            gameEnded = true;
            rightPanel.setVisibility(View.GONE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(poemEndDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Because this runs in finally, the end screen still appears if the sleep
                        // is interrupted. Layout changes must happen on the UI thread.
                        PoemActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setContentView(R.layout.game_lost_poem_preview);
                                System.out.println("game_lost_poem_preview 1");
                                fillPoem(true);

                                readPoem();
                                // The end result is sent with code 2 after the finished poem is
                                // shown.
                                showDialogsAndSendResult(2);
                            }
                        });
                    }
                }
            };
            thread.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its requestCode, sends results with code 0 and pauses the audio.
        if (resultCode == RESULT_OK){
            showDialogsAndSendResult(0);
            if(mp!=null){
                mp.pause();
            }
        }
    }

    public void showModel(View view) {
        // Each review counts as a clue. With a limit of 2, the third press shows the not-allowed
        // toast instead.
        if (nbModelShown < limitModelShown) {
            nbModelShown++;
            setContentView(R.layout.game_lost_poem_preview);
            ColorizableButton imageViewIsRight = (ColorizableButton) findViewById(R.id.is_right);
            imageViewIsRight.configureNextButton();
            // The next button returns through onClickStart, which rebuilds the game screen while
            // keeping indexToFind.
            imageViewIsRight.setOnClickListener(this::onClickStart);
            System.out.println("game_lost_poem_preview 2");
            fillPoem(false);
            readPoem();
        }
        else
            Tools.showToastBackgroundWhite(this, getResources().getString(R.string.not_allowed));
    }

    /**
     * Supplies the two placeholder images for img tags; any other source gets null.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            if (source.equals("tofind.png")) {
                drawable = PoemActivity.this.getResources().getDrawable(R.drawable.tofind);
            }
            else if (source.equals("next_to_find.png")) {
                drawable = PoemActivity.this.getResources().getDrawable(R.drawable.next_to_find);
            }
            else {
                return null;
            }
            // Without bounds the drawable has no size, so the span would draw nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }

    @Override
    public void calculScore() {
        // Right and wrong picks become the two scores. Clues are reviews plus hints, so 2 reviews
        // and 1 hint give 3.
        super.calculScore();
        gameScore.setScore1(nbRightAnswers);
        gameScore.setScore2(nbWrongAnswers);
        Log.d("PoemActivity", "calculScore : "+gameScore.toString());
        gameParams.setClues(nbModelShown + hintCount);

    }

    @Override
    protected ViewGroup getGameLayout() {
        // Root view of whichever layout is current.
        return (ViewGroup)findViewById(R.id.root_poem);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on pause lets the read button start playback again.
        if(mp!=null){
            mp.pause();
            readPoemButton.setEnabled(true);
        }
    }
    /**
     * Called after the preview layout is set. It creates a player from the raw resource named by
     * the text's resource, in lower case as Android raw resource names are. Without such a
     * resource no player is made and a tap shows a no-audio toast. The button stays disabled while
     * the audio plays and is enabled again on completion or pause.
     */
    private void readPoem() {
        readPoemButton = (ImageView) findViewById(R.id.read_poem);
        readPoemButton.setVisibility(View.VISIBLE);
        Log.d("readPoem", selectedText.getContent());
        Log.d("readPoem", getResourceId(selectedText.getResource().toLowerCase(),"raw")+"");
        if(getResourceId(selectedText.getResource().toLowerCase(),"raw")!=0) {
            mp = MediaPlayer.create(getApplicationContext(), getResourceId(selectedText.getResource().toLowerCase(), "raw"));
            mp.setOnCompletionListener(player -> readPoemButton.setEnabled(true));
        }
        readPoemButton.setOnClickListener(view -> {
            if(getResourceId(selectedText.getResource().toLowerCase(),"raw")==0){
                Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getText(R.string.poem_no_audio));
            } else {
                mp.start();
                readPoemButton.setEnabled(false);
            }
        });
    }

}
