/*
 * Runs a hangman game: onCreate picks the level's image layout and try limit, builds a
 * WordsProvider and the list of image ids, then initialize fills wordToPlay and startGame shows
 * the first word. Each round plays the head of wordToPlay, shows a few positions at start, and
 * sends key and hint presses through checkAnswer into processRightAnswer or processWrongAnswer.
 * Winning or losing a word locks input, records its wrong tries and schedules nextRound, which
 * drops the head word and either starts the next one or ends the game. Per-word counters are
 * shared fields cleared between rounds, and calculScore turns the totals into scores.
 */
package com.teltano.games.legacy.games.hangman;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.MathRandom;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Game Hangman:
 * the player guesses a word letter by letter; the higher the level, the fewer letters are revealed at start.
 */
public class HangmanActivity extends GameActivity {

    protected static String TAG = "HangmanActivity";
    // les mots
    protected ArrayList<String> wordToPlay, wordPlayed;
    protected ArrayList<Integer> nbWrongTriesPerWord; // Number of wrong tries for each word played

    /**
     * Positions revealed in the current word by presses and hints, not counting those shown at
     * start; reaching the number of hidden positions wins the word.
     */
    protected int nbLettersFoundCurrChallenge = 0;
    /**
     * Wrong presses on the current word; sets the tries left and ends the word once it reaches
     * currentMaxNbTries.
     */
    protected int nbWrongAnswersCurrChallenge = 0;
    /**
     * Sum of wrong presses over won words only.
     */
    protected int nbWrongAnswersWithoutFailedWords = 0;
    protected int nbWordsGuessed = 0, nbWordsFailed = 0;
    protected int nbWords = 0;
    /**
     * Instruction text; the words-found line is appended to it in message.
     */
    private String msg;
    /**
     * One tile per character of currWord, in the same order as the children of wordLayout; white
     * text marks a tile not yet flipped.
     */
    protected TextView[] charViews;
    /**
     * Letter keyboards; a key's letter is read from its text when pressed and from its tag when
     * chosen as a hint.
     */
    protected GridLayout vowel, consonant;
    protected char[] currChars;

    // les indices des lettres dévoilées au départ
    protected int[] randomIndex;
    protected String currWord;

    protected int width;
    /**
     * Tile side and right margin in pixels, set once in onCreate.
     */
    protected int squareSize, margin;

    protected TextView tryLeft, message;
    protected LinearLayout wordLayout;
    // Number of images that will be shown successively when user inputs wrong letters
    protected int currImg = 0, imageCount;

    // si il est vrai, on joue en mode challenge, sinon, en mode limité à nb_draw
    protected boolean isChallengeMode;
    /**
     * Positions shown at the start of the current word, from getUncoveredLettersCount.
     */
    protected int nbUncoveredLettersForCurrentWorld;

    protected int nbTryLeft;
    /**
     * nbTotalLetters adds each started word's length; nbTotalUncoveredLetters counts letters shown
     * by displayRemainingLetters plus each hint request.
     */
    protected int nbTotalLetters = 0, nbTotalUncoveredLetters = 0;
    /**
     * image holds one child per wrong try, shown or dropped in order; imageLayout receives the
     * level's inflated image layout.
     */
    protected RelativeLayout image, imageLayout;

    // hangman_image layout versions according to difficulty level
    protected int[] imageDiff;
    /**
     * Ids of image's children in child order; currImg indexes it and goes back to 0 each round.
     */
    protected int[] listImgView;

    /**
     * nextRoundAnimation is true from the end of a word until nextRound runs; during that gap
     * endGame in challenge mode sets endGameDialogToBeShown so that nextRound calls endGame
     * afterwards.
     */
    protected boolean nextRoundAnimation = false, endGameDialogToBeShown = false;
    protected WordsProvider wordProvider; // word provider
    protected int maxNbLetters, minNbLetters;

    /**
     * Wrong presses allowed per word at the current level; also how many image children
     * startNewRound resets.
     */
    protected int currentMaxNbTries;

    /**
     * Set when a word is won or lost and cleared in nextRound; only the one-argument
     * onLetterPressed checks it.
     */
    private boolean lockGame = false;
    private boolean useAppleTreeVariant = false;

    /**
     * Hints that revealed a letter; reported as score 5.
     */
    protected int nbHintsUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useAppleTreeVariant = this.getResources().getBoolean(R.bool.use_apple_tree_variant);

        setContentView(R.layout.game_hangman_layout);
        // Setup stops here when the superclass has set doFinish.
        if (doFinish)
            return;

        msg = getResources().getString(R.string.hangman_instruction);

        nextRoundAnimation = false;
        endGameDialogToBeShown = false;
        // Indexed by level - 1, so levels 1, 2 and 3 pick easy, medium and hard; any other level
        // throws ArrayIndexOutOfBoundsException at the inflate below.
        imageDiff = new int[]{R.layout.game_hangman_image_easy,
                R.layout.game_hangman_image_medium, R.layout.game_hangman_image_hard};
        imageLayout = findViewById(R.id.hangman_image_container);

        if (useAppleTreeVariant) {
            findViewById(R.id.background_tree).setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(imageDiff[Game.currentGame.level - 1], imageLayout);

        isChallengeMode = Tools.isResourceTrue(this,R.string.hangman_challenge_mode);

        int[] nb_tries = Tools.intResourceArray(this, R.string.hangman_nb_tries);
        // Tries come from a resource array indexed the same way by level; without it each word
        // allows 5 wrong presses.
        if( nb_tries != null) {
            currentMaxNbTries = nb_tries[Game.currentGame.level - 1];
        }else{
            currentMaxNbTries = 5; //default nb
        }

        wordLayout =  findViewById(R.id.word);
        vowel =  findViewById(R.id.custom_hangman_keyboard_vowel);
        consonant =  findViewById(R.id.custom_hangman_keyboard_consonant);
        tryLeft =  findViewById(R.id.hangman_nb_try);
        message = findViewById(R.id.message);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        margin = 15;
        // Fits 11 tiles and their 10 margins into two thirds of the width; for 1080 px: 1080 / 3 *
        // 2 = 720, minus 150 = 570, / 11 = 51 px.
        squareSize = (width / 3 * 2 - margin * 10) / 11;
        maxNbLetters = getResources().getInteger(R.integer.hangman_max_nb_letters);
        minNbLetters = getResources().getInteger(R.integer.hangman_min_nb_letters);
        try {
            String pathWordsDatabaseFile = this.getHangmanFileName();
            wordProvider = new WordsProvider(pathWordsDatabaseFile, maxNbLetters, minNbLetters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read leaves wordProvider null, so the activity closes with a message instead of
        // playing.
        if (wordProvider == null) {
            finish();
            Tools.showToastBackgroundWhite(this, getString(R.string.passynchro_res));
            return;
        }
        if (Tools.isResourceTrue(this, R.string.hangman_use_game_person_infos)){
            String bilingualFilePrefix = null;
            if (Game.getBilingualManager() != null)
                bilingualFilePrefix = Game.getBilingualManager().getBilingualResourceFilePrefix(this);
            wordProvider.setExtraParameters(this,  Person.currentPerson, 42, Game.currentGame.level, bilingualFilePrefix);
        }

        image = findViewById(R.id.hangman_img);
        imageCount = image.getChildCount();
        listImgView = new int[imageCount];
        // Ids are collected in child order so wrong tries use the images from first to last.
        for (int i = 0; i < imageCount; i++) {
            View v = image.getChildAt(i);
            listImgView[i] = v.getId();
        }

        // initialize must run before startGame, which plays wordToPlay's first word.
        initialize();

        gameScore.setScores(0,0);

        startGame();
    }

    @Override
    protected void initialize() {
        nbChallenges = getResources().getInteger(R.integer.hangman_nb_draw);

        try {
            wordToPlay = wordProvider.getWordList(nbChallenges);
            nbWords = nbWords + wordToPlay.size();
            // Keeps asking for fresh words, excluding ones already chosen, until the total equals
            // nbChallenges, or until it has asked nbChallenges times.
            int attempts = 0;
            // Example: with nbChallenges 10 and 7 words at first, the next call asks for 3 more,
            // excluding those 7.
            while (nbWords != nbChallenges && attempts++ < nbChallenges) {
                ArrayList<String> newlist = wordProvider.getNewWordList(nbChallenges - nbWords, wordToPlay);
                nbWords = nbWords + newlist.size();
                wordToPlay.addAll(newlist);
                if (wordToPlay == null)
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no words there is nothing to play, so the activity closes with a message.
        if (wordToPlay == null || wordToPlay.size() == 0) {
            Tools.showToastBackgroundWhite(this, getString(R.string.passynchro_res));
            finish();
            return;
        }

        Collections.shuffle(wordToPlay);
        // Words already played; nextRound adds to it and challenge mode excludes these when
        // loading more.
        wordPlayed = new ArrayList<>();

        nbWrongTriesPerWord = new ArrayList<>();
    }

    @Override
    protected void startGame() {
        super.startGame();

        // Challenge mode hides the superclass's counter view.
        if (isChallengeMode) {
            counterTV.setVisibility(View.GONE);
        }

        startNewRound();
    }

    protected void startNewRound() {
        Log.d(TAG, "startNewRound");
        // Resets the first currentMaxNbTries images: in the apple tree variant they start visible
        // and fall away on wrong tries, otherwise they start hidden and appear one by one; image
        // needs at least that many children.
        for (int i = 0; i < currentMaxNbTries; i++) {
            View v = image.getChildAt(i);
            if (useAppleTreeVariant) {
                v.setVisibility(View.VISIBLE);
            }
            else {
                v.setVisibility(View.INVISIBLE);
            }
        }
        resetKeyboard(vowel);
        resetKeyboard(consonant);
        // The round always plays index 0; nextRound removes it afterwards.
        currWord = wordToPlay.get(0);
        nbTotalLetters += currWord.length();
        Log.d(TAG, "startNewRound: " + currWord + " & nbWordsGuessed = " + nbWordsGuessed);
        currChars = currWord.toCharArray();
        nbUncoveredLettersForCurrentWorld = getUncoveredLettersCount();
        // Tries left restart at the level's maximum here, while nbWrongAnswersCurrChallenge is
        // cleared by the end-of-word methods.
        nbTryLeft = currentMaxNbTries;
        String start = nbTryLeft + " " + getResources().getQuantityString(R.plurals.hangman_remaining_tries, nbTryLeft);
        String remaining = "\n" + nbWordsGuessed + " " + getResources().getQuantityString(R.plurals.hangman_words_found, nbWordsGuessed);
        tryLeft.setText(start);
        message.setText(msg + remaining);
        // Positions shown at start; checkAnswer skips them, so pressing a letter that occurs only
        // there counts as wrong.
        randomIndex = MathRandom.chooseUniqueRandomArray(0, currChars.length-1, nbUncoveredLettersForCurrentWorld);

        displayWordToGuess();
    }

    // Display the word to guess (indicate where the already-found letters will be reveled)
    public void displayWordToGuess() {
        // Removes the previous word's tiles before building new ones.
        wordLayout.removeAllViews();
        charViews = new TextView[currChars.length];

        // One params object is shared by all tiles: square, with only a right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(squareSize, squareSize);
        params.setMargins(0, 0, margin, 0);
        for (int i = 0; i < charViews.length; i++) {
            char thisChar = currChars[i];

            charViews[i] = new TextView(this);
            // Tiles start blank with white text; displayRemainingLetters relies on white meaning
            // not yet flipped.
            charViews[i].setText(" ");
            charViews[i].setTypeface(null, Typeface.BOLD);
            charViews[i].setGravity(Gravity.CENTER);
            charViews[i].setTextColor(Color.WHITE);
            charViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            charViews[i].setBackgroundResource(R.drawable.background_letter_hangman);
            charViews[i].setLayoutParams(params);
            wordLayout.addView(charViews[i]);
        }

        // Only the first word (nothing played yet) waits 1.5 s before showing its start letters;
        // later words show them at once.
        if (wordPlayed.size() == 0) {
            new Handler().postDelayed(this::revealLetters, 1500);
        } else {
            revealLetters();
        }
    }

    public void revealLetters() {
        // Reveal the letters whose index is in randomIndex
        for (int i = 0; i < currChars.length; i++) {
            // wordLayout's child i is charViews[i], so this flips each start position to its
            // letter in black.
            if (contains(randomIndex, i)) {
                firstFlip(wordLayout.getChildAt(i), true, currChars[i]);
            }
        }
    }

    /**
     * When pressing a letter on the vowel or consonant keyboard
     * @param view The button pressed (it is disabled at the end)
     */
    public void onLetterPressed(View view) {

        // After a word ends, key presses are ignored until nextRound clears the lock.
        if (lockGame) {
            Log.d(TAG, "onLetterPressed: Game state is LOCKED");
            return;
        }
        onLetterPressed(view, false);
    }
    /**
     * When pressing a letter on the vowel or consonant keyboard
     * @param view The button pressed (it is disabled at the end)
     * @param isHint Is the letter pressed revealed as a hint ?
     */
    public void onLetterPressed(View view, Boolean isHint) {
        // The letter is the first character of the key's text; disabling the key stops it being
        // pressed twice in the same word.
        final char c = ((TextView) view).getText().toString().charAt(0);
        view.setEnabled(false);
        // Passing true makes checkAnswer count the revealed positions toward winning.
        if (checkAnswer(c, true)) {
            processRightAnswer(view, isHint);
        }
        else {
            processWrongAnswer(view);
        }
    }


    private void processRightAnswer(View view, Boolean isHint) {
        SoundsManager.getInstance().playSoundForCorrectAnswer();
        // A hinted letter gets its own background and is not added to nbRightAnswers, but its
        // positions still count toward winning.
        if (isHint) {
            view.setBackgroundResource(R.drawable.background_keyboard_hangman_hint);
        }
        else {
            view.setBackgroundResource(R.drawable.background_keyboard_hangman_true);
            nbRightAnswers++;
        }
        Log.d(TAG, "processRightAnswer: nbRightAnswers = " + nbRightAnswers + " & (currChars.length - nbUncoveredLetters) = " + (currChars.length- nbUncoveredLettersForCurrentWorld));

        // Counts positions, not distinct letters; example: a 6-letter word at level 1 shows 3
        // positions at start, so it is won once 3 more positions are found.
        if (nbLettersFoundCurrChallenge >= (currChars.length - nbUncoveredLettersForCurrentWorld)) {
            currentChallengeWon();
        }
    }

    private void processWrongAnswer(View view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
        SoundsManager.getInstance().playSoundForWrongAnswer();
        view.setBackgroundResource(R.drawable.background_keyboard_hangman_false);

        // currImg picks the next image for this word, in the order of image's children.
        final ImageView imgView = findViewById(listImgView[currImg]);
        Animation thisAnimation;
        if (useAppleTreeVariant)
            thisAnimation = getAppleTreeAnimation();
        else
            thisAnimation = getHangmanAnimation();
        imgView.startAnimation(thisAnimation);

        // In the apple tree variant the image falls and is hidden when the animation ends;
        // otherwise it bounces and is made visible at once.
        if (useAppleTreeVariant)
        thisAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        else
            imgView.setVisibility(View.VISIBLE);
        currImg++;
        nbWrongAnswersCurrChallenge++;
        // Example: with 5 tries allowed, the second wrong press leaves 5 - 2 = 3.
        nbTryLeft = currentMaxNbTries - nbWrongAnswersCurrChallenge;
        String start = nbTryLeft + " " + getResources().getQuantityString(R.plurals.hangman_remaining_tries, nbTryLeft);
        tryLeft.setText(start);

        // Reaching the limit loses the word.
        if (nbWrongAnswersCurrChallenge >= currentMaxNbTries) {
            currentChallengeLost();
        }
    }

    private Animation getHangmanAnimation() {
        Animation thisAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // Use bounce interpolator with amplitude 0.2 and frequency 5
        BounceInterpolator interpolator = new BounceInterpolator(0.2, 5);
        // With these values the curve runs from 0 at the start to about 0.998 at the end, rising
        // above 1 in between.
        thisAnimation.setInterpolator(interpolator);
        return thisAnimation;
    }
    private Animation getAppleTreeAnimation() {
        Animation thisAnimation = AnimationUtils.loadAnimation(this, R.anim.fall);

        return thisAnimation;
    }

    private void currentChallengeLost() {
        // Locks the keyboard until nextRound runs after the delay.
        lockGame = true;
        nbWordsFailed++;
        // Score 2 counts failed words.
        gameScore.incrementScore2();

        // One entry per finished word, won or lost; calculScore sums them.
        nbWrongTriesPerWord.add(nbWrongAnswersCurrChallenge);

        //End the current round
        disableButtons(vowel);
        disableButtons(consonant);
        Tools.showToastBackgroundWhite(this, getString(R.string.hangman_failed));
        // Shows the letters still hidden, in red.
        displayRemainingLetters();
        nextRoundAnimation = true;
        nbWrongAnswers = nbWrongAnswers + nbWrongAnswersCurrChallenge;
        // Counters are cleared while another word remains or in challenge mode, so otherwise after
        // the final word they keep that word's values.
        if (wordToPlay.size() > 1 || isChallengeMode) {
            nbWrongAnswersCurrChallenge = 0;
            nbLettersFoundCurrChallenge = 0;
        }
        // The next word starts after the resource delay; until then nextRoundAnimation stays true.
        new Handler().postDelayed(this::nextRound, getResources().getInteger(R.integer.hangman_wait_between_challenges));
    }

    private void currentChallengeWon(){
        lockGame = true;

        nbWordsGuessed++;
        // Score 1 counts guessed words.
        gameScore.incrementScore1();
        nbWrongTriesPerWord.add(nbWrongAnswersCurrChallenge);

        String remaining = "\n" + nbWordsGuessed + " " + getResources().getQuantityString(R.plurals.hangman_words_found, nbWordsGuessed);
        message.setText(msg + remaining);
        nbWrongAnswersWithoutFailedWords = nbWrongAnswersWithoutFailedWords + nbWrongAnswersCurrChallenge;
        nextRoundAnimation = true;
        Tools.showToastBackgroundWhite(this, getString(R.string.hangman_well_played));
        nbWrongAnswers += nbWrongAnswersCurrChallenge;
        // Same reset rule as in currentChallengeLost.
        if (wordToPlay.size() > 1 || isChallengeMode) {
            nbWrongAnswersCurrChallenge = 0;
            nbLettersFoundCurrChallenge = 0;
        }
        new Handler().postDelayed(this::nextRound, getResources().getInteger(R.integer.hangman_wait_between_challenges));
    }

    /**
     * TTS
     */
    private void textToSpeechWord() {
        // The word is spoken in lower case.
        String currWordLC = currWord.toLowerCase();
        TextToSpeechManager.speak(currWordLC);
    }

    /**
     * Check if the choosen letter is part of the word to guess, and reveal it accordingly
     * @param character The letter chosen by the user
     * @param isPlayerResponse Changes if it is a hint (no rights added) or exercise response (has to add to the player's right answers)
     */
    protected boolean checkAnswer(char character, boolean isPlayerResponse) {
        // Every matching position not shown at start is flipped to black, so a letter occurring
        // twice reveals and counts both; returns true if at least one matched, comparing
        // characters exactly, so case must match the word.
        boolean found = false;
        for (int i = 0; i < currChars.length; i++) {
            if (currChars[i]== character && !contains(randomIndex, i)) {
                firstFlip(charViews[i], true, currChars[i]);

                if (isPlayerResponse) {
                    // Only player responses are counted; showHint's first pass reveals without
                    // counting.
                    nbLettersFoundCurrChallenge++;
                    Log.d(TAG, "checkAnswer nbLettersFoundCurrChallenge: " + nbLettersFoundCurrChallenge);
                }

                found = true;
            }
        }
        Log.d(TAG, "checkAnswer is returning " + found);
        return found;
    }

    /* Check if the number is present in the array or not. */
    public boolean contains(int[] index, int j){
        for (int i : index){
            if(j == i) return true;
        }
        return false;
    }

    protected void displayRemainingLetters() {
        for (int i = 0; i < currChars.length; i++) {
            // A tile still white has not been flipped, so it is revealed in red and counted;
            // firstFlip changes the colour only once its first 300 ms half ends.
            if (charViews[i].getCurrentTextColor() == Color.WHITE) {
                firstFlip(charViews[i], false, currChars[i]);
                nbTotalUncoveredLetters++;
            }
        }
    }

    protected void nextRound() {
        // Resets the image index and unlocks the keyboard before moving on.
        currImg = 0;
        lockGame = false;
        // Moves the finished word from the head of wordToPlay to wordPlayed.
        wordToPlay.remove(0);
        wordPlayed.add(currWord);
        // Outside challenge mode an empty list ends the game; in challenge mode a new batch
        // excluding played words is loaded, and the game ends after nbChallenges empty batches.
        int attempts = 0;
        while(wordToPlay.size() == 0) {
            if (!isChallengeMode || attempts++ == nbChallenges) {
                new Handler().postDelayed(this::endGame, 1000);
                return;
            }
            try {
                wordToPlay = wordProvider.getNewWordList(nbChallenges, wordPlayed);
                Collections.shuffle(wordToPlay);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // startNewRound reads the new head of wordToPlay.
        startNewRound();

        if (!isChallengeMode) {
            // Outside challenge mode the superclass's round step runs after the new word is shown.
            nextRoundGame();
        }
        nextRoundAnimation = false;
        // An endGame deferred while the previous word was ending runs now.
        if (endGameDialogToBeShown) {
            endGameDialogToBeShown = false;
            endGame();
        }
    }

    @Override
    protected void endGame() {
        System.out.println("FUNCTION END GAME");
        disableButtons(vowel);
        disableButtons(consonant);
        // Outside challenge mode the last word's hidden letters are shown and the result dialog
        // follows after the usual delay.
        if (!isChallengeMode) {
            displayRemainingLetters();
            new Handler().postDelayed(this::finishGame, getResources().getInteger(R.integer.hangman_wait_between_challenges));
        } else {
            // In challenge mode, if a word has just ended and nextRound is still pending, ending
            // waits for nextRound to call endGame again.
            if (nextRoundAnimation) {
                endGameDialogToBeShown = true;
            } else {
                displayRemainingLetters();
                new Handler().postDelayed(this::finishGame, getResources().getInteger(R.integer.hangman_wait_between_challenges));
            }
        }
    }

    @Override
    public void calculScore(){
        super.calculScore();

        // Scores: 1 guessed words, 2 failed words, 3 correct non-hint presses, 4 total wrong
        // presses, 5 hints used.
        gameScore.setScore1(nbWordsGuessed);
        gameScore.setScore2(nbWordsFailed);
        gameScore.setScore3(nbRightAnswers);
        int totalWrongTries = 0;
        for (Integer value : nbWrongTriesPerWord) {
            totalWrongTries += value;
        }
        gameScore.setScore4(totalWrongTries);
        gameScore.setScore5(nbHintsUsed);
        Log.d(TAG, "calculScore : " + gameScore.toString());

        gameParams.setAnswers(
                nbWordsGuessed,
                nbWordsFailed);
        gameParams.setIndications(
                nbHintsUsed, nbTotalLetters);

        Log.d(TAG, "calculScore : " + gameParams.toString());

    }

    protected void finishGame() {
        int messageType = 0;
        showDialogsAndSendResult(messageType);
    }

    protected int getUncoveredLettersCount(){
        // Half the length, minus one per level above 1, but at least 1; example: 8 letters give 4
        // at level 1 and 2 at level 3, and 3 letters at level 3 give 1 - 2 = -1, so 1.
        int counter = (currChars.length / 2) - (Game.currentGame.level - 1);
        if (counter <= 0)
            return 1;
        return counter;
    }

    // Disable all the buttons of a keyboard
    protected void disableButtons(GridLayout keyboard) {
        int n = keyboard.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = keyboard.getChildAt(i);
            v.setEnabled(false);
        }
    }

    // Reset keyboard for next round
    protected void resetKeyboard(GridLayout keyboard) {
        int n = keyboard.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = keyboard.getChildAt(i);
            // Restores each key to enabled, default background and white text for the new word.
            v.setEnabled(true);
            v.setBackgroundResource(R.drawable.background_keyboard_hangman);
            ((TextView)v).setTextColor(Color.WHITE);
        }
    }
    protected void firstFlip(View v, Boolean matchWord, Character character) {
        final TextView textView = (TextView) v;
        // Turns the tile edge-on over 300 ms, swaps its text and colour, then turns it from -90
        // back to 0 over 400 ms, so the change happens while the tile is edge-on.
        textView.animate().rotationY(90).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared because the view's animator keeps it; otherwise the
                // second rotation's end would run this again and keep looping.
                textView.animate().setListener(null).scaleX(1);
                // A null character keeps the tile's current text.
                if (character != null) {
                    textView.setText(character.toString());
                }
                // Black marks a letter found or shown at start; red marks one revealed after a
                // loss or at the end.
                if (matchWord) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(Color.RED);
                }
                textView.setRotationY(-90);
                textView.animate().rotationY(0).setDuration(400).start();
            }
        }).start();
    }

    protected String getHangmanFileName(){
        // The path is the resources path, then "/" and the bilingual prefix when a bilingual
        // manager exists, then "/hangman.txt".
        String bilingualSuffix = "";
        if (Game.getBilingualManager() != null) {
            bilingualSuffix = "/" + Game.getBilingualManager().getBilingualResourceFilePrefix(this);
        }
        return AppResourcesManager.getAppResourcesManager().getPathResources() + bilingualSuffix + "/hangman.txt";
    }

    // When pressing the hint button, reveal a letter
    public void showHint(View v) {
        boolean found = false;
        // Counted on every hint request, even when no letter is found.
        nbTotalUncoveredLetters++;

        // Search in the vowel keyboard
        View hint = null;
        // Vowels are searched first, in keyboard order; the first enabled key whose letter is
        // still hidden in the word is chosen.
        for(int i = 0; i < vowel.getChildCount(); i++){
            View letter = vowel.getChildAt(i);
            if (letter.isEnabled()) {
                // Passing false reveals the positions without counting them.
                found = checkAnswer(letter.getTag().toString().charAt(0), false);
                if (found) {
                    hint = letter;
                    break;
                }
            }
        }

        // If no result, search in the consonant keyboard
        if (!found) {
            for (int i = 0; i < consonant.getChildCount(); i++) {
                View letter = consonant.getChildAt(i);
                // Consonant keys without a tag are skipped.
                if (letter.getTag() != null && letter.isEnabled()) {
                    found = checkAnswer(letter.getTag().toString().charAt(0), false);
                    if (found) {
                        hint = letter;
                        break;
                    }
                }
            }
        }

        if (hint!=null) {
            nbHintsUsed++;
            Log.d(TAG, "showHint: reveal letter " + hint.getTag() );
            // Repeats checkAnswer with counting on, disables the key and marks it as a hint; it
            // uses the two-argument onLetterPressed, which does not check lockGame.
            onLetterPressed(hint,true);
        }
    }

}
