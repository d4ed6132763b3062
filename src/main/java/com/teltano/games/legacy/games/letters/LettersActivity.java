/*
 * Runs a spell-the-word round: a word from LettersObtain is shown as blank slots with a few
 * letters pre-filled, and the player taps shuffled letter buttons (the word's letters plus decoy
 * letters not in the word) to fill the slots from left to right. buildgame wires each round:
 * initVariables pulls the word and level parameters from LettersObtain, setTextViews and
 * setButtons build the slots and buttons, which share wordLetters indexed by button ID, and
 * setWordBtnEvent shuffles the buttons into rows. The OK button compares every slot with the word,
 * updates the counts and running score, and locks the round through finishgame. Next then either
 * starts another round through restart or, after the last challenge, opens the play-again dialog;
 * obtainWord must run before buildgame so the getters return the new word.
 */
package com.teltano.games.legacy.games.letters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.letters.util.LettersObtain;

import java.util.ArrayList;
import java.util.Random;

public class LettersActivity extends GameActivity {

    /**
     * These mode values are compared with currentMode in getCurrentSinglePlayerScore; currentMode
     * starts at 0, which matches neither mode, until setCurrentMode is called.
     */
    public static int mode_singleGame = 1;
    public static int mode_multiGame = 2;

    protected Button btn_next = null;
    protected TextView textView_score_yes = null;
    protected TextView textView_score_no = null;
    protected TextView textView_score_final = null;

    protected TextView textView_word = null;
    protected String word;
    /**
     * Index of the slot being filled; each letter click recomputes it by scanning from slot 0.
     */
    protected int order;
    protected int[] index_pre_fill;
    protected int level;
    protected int score;
    /**
     * Number of decoy buttons, taken from LettersObtain for the current level (3, 5 or 7).
     */
    protected int num_random_button;
    protected int num_yes;
    protected int num_no;
    protected int nbPlayer;

    protected boolean finishgame;
    protected int currentMode;

    protected LinearLayout fragment2_L ;
    protected TextView[] textViews;
    /**
     * Holds the word's letters followed by the decoy letters, so an index into this array equals
     * the ID of the matching button.
     */
    protected char[] wordLetters;            // word find in library
    /**
     * An empty slot holds '\0', the default char value, until a button fills it.
     */
    protected char[] wordLetters_game;   // word build with buttons and texts

    protected ArrayList<Button> buttonLetters;

    private LettersObtain lettersObtain;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_letter_activity);

        // Stops before the library is read or any views are built when the parent has asked to
        // finish.
        if(doFinish){return;}

        // The LettersObtain constructor already reads the whole library and picks one word;
        // obtainWord here picks again and refreshes the level parameters.
        lettersObtain = new LettersObtain(getResources().openRawResource(R.raw.game_letter_library));
        word = lettersObtain.obtainWord();

        level = Game.currentGame.level;
        nbPlayer = Game.nbPlayer;

        // Runs before buildgame so that score is 0 and nbChallenges is set when initWeights
        // displays the score.
        initialize();

        // set game content

        buildgame();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /*
     * ------------------------------------------------------------------------
     * GAME RELATED
     * ------------------------------------------------------------------------
     */

    @Override
    protected void restartGame() {
        super.restartGame();
        // Picks a new word and rebuilds the views; score is not reset, so it carries over into the
        // new round.
        restart();
    }

    @Override
    public void quitGame() {
        // Nothing to do here
        super.quitGame();
    }


    /**
     * @return score
     */
    public int getCurrentSinglePlayerScore() {
        // Example: with one player but currentMode still 0, this returns 0 even when score is 12.
        if (nbPlayer == 1 && getCurrentMode() == mode_singleGame) {
            return score;
        }
        return 0;
    }

    /**
     * Order matters: the variables must be read before the slots and buttons are sized, and
     * buttons must exist before setWordBtnEvent shuffles and places them.
     */
    public void buildgame(){
        initVariables();
        initWeights();
        setTextViews(word);
        setButtons(word);
        setWordBtnEvent();

        setNextBtnEvent();
        setOkBtnEvent();
    }

    public void initVariables(){

        // These getters return what the most recent obtainWord stored, which is why restart calls
        // obtainWord before buildgame.
        word = lettersObtain.getWord();
        num_random_button = lettersObtain.getNum_random_button();
        index_pre_fill = lettersObtain.getIndex_pre_fill();

        order = 0;
        num_yes = 0;
        num_no = 0;
        // Clearing finishgame re-enables the letter and OK listeners for the new round.
        finishgame = false;
    }

    public void initWeights(){

        textView_score_yes = (TextView)findViewById(R.id.score_yes);
        textView_score_no = (TextView)findViewById(R.id.score_no);
        textView_score_final = (TextView)findViewById(R.id.score);

        textView_score_yes.setText(""+num_yes);
        textView_score_no.setText(""+num_no);
        textView_score_final.setText(""+score);
    }

    /**
     * word finished textView
     */
    public void setTextViews(String word){

        fragment2_L = (LinearLayout) findViewById(R.id.fragment2_L);
        // Removes the previous round's slots so a rebuild does not add a second row of them.
        fragment2_L.removeAllViews();

        // Example: a 5-letter word at level 1 gives 5 + 3 = 8 entries; the last 3 are filled by
        // setButtons.
        wordLetters = new char[word.length()+num_random_button];
        wordLetters_game = new char[word.length()];
        textViews = new TextView[word.length()];

        for(int i=0; i<word.length(); i++){
            TextView tmp = new TextView(this);
            // This marker is what the letter listener looks for to find the next empty slot.
            tmp.setText("____");
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(100,150);
            tlp.setMargins(1,130,1,20);
            tmp.setLayoutParams(tlp);

            tmp.setTextColor(Color.BLACK);
            tmp.setTextSize(30);

            wordLetters[i]=word.charAt(i);
            textViews[i] = tmp;

            fragment2_L.addView(tmp);
        }

        // Example: at level 2 with "garden", slots 0 and 4 show 'g' and 'e' and are already
        // recorded as correct in wordLetters_game.
        for(int i=0;i<index_pre_fill.length; i++){
            textViews[index_pre_fill[i]].setText(""+(wordLetters[index_pre_fill[i]]));
            wordLetters_game[index_pre_fill[i]] = wordLetters[index_pre_fill[i]];
        }


    }

    /**
     * word finished buttons
     */
    public void setButtons(String word){

        buttonLetters = new ArrayList<Button>();

        for(int i=0;i<word.length();i++){

            final Button btn = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(150,150);
            lp.setMargins(5,0,0,10);
            btn.setLayoutParams(lp);
            btn.setTextSize(20);
            btn.setTextColor(Color.WHITE);
            // The ID doubles as an index into wordLetters, so the click listener can read this
            // button's letter after the shuffle.
            btn.setId(i);

            btn.setBackgroundResource(R.drawable.letters_button_pressed_style);
            btn.setText("" + word.charAt(i));

            buttonLetters.add(btn);
        }

        for(int i=0;i<num_random_button;i++){

            // Each decoy is stored right after the word's letters, at the index that matches this
            // button's ID.
            char tmp_char = getRandomLetter(word);
            wordLetters [word.length()+i] = tmp_char;

            final Button btn = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(150,150);
            lp.setMargins(5,0,0,10);
            btn.setLayoutParams(lp);
            btn.setTextSize(20);
            btn.setTextColor(Color.WHITE);


            btn.setBackgroundResource(R.drawable.letters_button_pressed_style);
            btn.setText("" + tmp_char);
            btn.setId(word.length()+i);

            buttonLetters.add(btn);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(R.drawable.letters_button_radius_4);
                }
            });
        }


    }

    public void setWordBtnEvent(){

        final LinearLayout fragment3_L1 = (LinearLayout) findViewById(R.id.fragment3_L1);
        final LinearLayout fragment3_L2 = (LinearLayout) findViewById(R.id.fragment3_L2);
        final LinearLayout fragment3_L3 = (LinearLayout) findViewById(R.id.fragment3_L3);
        final LinearLayout fragment3_L4 = (LinearLayout) findViewById(R.id.fragment3_L4);

        fragment3_L1.removeAllViews();
        fragment3_L2.removeAllViews();
        fragment3_L3.removeAllViews();
        fragment3_L4.removeAllViews();

        // Shuffling reorders only the list; the IDs, and so the letters they point to, stay
        // attached to each button.
        buttonShuffle(buttonLetters);

        for(int i=0; i<buttonLetters.size(); i++){

            buttonLetters.get(i).setOnClickListener(new View.OnClickListener() {

                // Each button gets its own listener object, so this flag and the slot it filled
                // are tracked per button.
                private boolean flag_chosen = false;
                private int tmp_order = -1;
                // fill a word to "textview"

                public void onClick(View v){
                    if(finishgame){
                        // finished game
                    }else{
                        // fill
                        int btnID = v.getId();
                        int ii_tmp = 0;
                        // Scanning always restarts from slot 0, so a slot cleared earlier is
                        // refilled before later ones.
                        order = ii_tmp;

                        if(!flag_chosen && order < textViews.length){

                            while(order <textViews.length &&  textViews[order].getText()!="____"){order = ++ii_tmp;}    // recherche à remplir
                            // If every slot is taken, the click changes nothing and the button
                            // stays unchosen.
                            if(order < textViews.length){
                                textViews[order].setText(""+wordLetters[btnID]);
                                wordLetters_game[order]=wordLetters[btnID];

                                // changer btn background
                                v.setBackgroundResource(R.drawable.letters_button_pressed_style_2);

                                tmp_order = order;

                                flag_chosen = true;
                            }

                        }else if(flag_chosen == true){
                            // cancel fill
                            if(tmp_order>=0){
                                // Only the slot this button filled is cleared, so pre-filled slots
                                // and other buttons' letters are left alone.
                                textViews[tmp_order].setText("____");
                                wordLetters_game[tmp_order] = '\0';
                            }
                            v.setBackgroundResource(R.drawable.letters_button_pressed_style);
                            flag_chosen = false;

                        }


                    }

                }
            });

            // Six buttons per row: with 8 buttons, indices 0–5 go in the first row and 6–7 in the
            // second; 16 buttons fill rows of 6, 6 and 4.
            if (i <= 5) {
                fragment3_L1.addView(buttonLetters.get(i));
            }else if(i <= 11){
                fragment3_L2.addView(buttonLetters.get(i));
            }else if(i <= 17) {
                fragment3_L3.addView(buttonLetters.get(i));
            }else{
                fragment3_L4.addView(buttonLetters.get(i));
            }

        }
    }

    public void setOkBtnEvent(){

        final View btn_ok = findViewById(R.id.btn_confirm);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishgame){

                }else{
                    // Every slot is checked, including the pre-filled ones, and a slot left as
                    // '\0' counts as wrong.
                    for(int i=0;i<wordLetters_game.length;i++){
                        if(wordLetters_game[i]==wordLetters[i]){
                            num_yes++;
                        }else{
                            num_no++;
                        }
                    }

                    nbRightAnswers += num_yes;
                    nbWrongAnswers += num_no;

                    // Example: a 6-letter word with 5 right and 1 wrong adds 4; a score of 1 with
                    // 2 right and 4 wrong would go to -1 and is clamped to 0.
                    score = score +num_yes-num_no;
                    if(score < 0){score = 0;}

                    textView_score_yes.setText(""+num_yes);
                    textView_score_final.setText(""+score);
                    textView_score_no.setText(""+num_no);

                    if(textView_word != null){
                        textView_word.setVisibility(View.VISIBLE);
                    }

                    btn_next.setVisibility(View.VISIBLE);
                    // Setting this makes further OK and letter clicks do nothing until buildgame
                    // clears it.
                    finishgame = true;
                }

            }
        });
    }

    public void setNextBtnEvent(){
        btn_next = (Button) findViewById(R.id.btn_nextgame);
        btn_next.setVisibility(View.INVISIBLE);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nbChallenges comes from the letters_nb_words resource in initialize.
                if (currentChallengeRound >= nbChallenges) {
                    showDialogsAndSendResult(DIALOG_PLAY_AGAIN);
                    return;
                }
                nextRoundGame();
                restart();
            }
        });
    }

    public char getRandomLetter(String word){
        // Starting with a letter the word contains makes the loop run at least once.
        char t_char =  word.charAt(0);
        char term[] = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
        int ter = 0;

        while(word.contains(""+t_char)){
            // nextInt(25) gives 0..24, so the letter is drawn from 'a' through 'y'; the modulo has
            // no effect.
            ter = new Random().nextInt(25) % (25);
            t_char = term[ter];
        }

        return t_char;
    }

    /**
     * rebuild the game with a new word
     */
    public void restart(){
        // Stores a new word and new level parameters in lettersObtain, which initVariables then
        // reads.
        lettersObtain.obtainWord();
        buildgame();
    }

    public void buttonShuffle(ArrayList<Button> buttonLetters){

        // Each pass moves a random element among the first size+1 to the end; nextInt(size + 1)
        // gives 0..size, so the modulo has no effect.
        int size = buttonLetters.size()-1;
        Random random = new Random();

        while(size>0){
            int index = random.nextInt(size + 1) % (size + 1);
            buttonLetters.add(buttonLetters.get(index));
            buttonLetters.remove(index);
            size--;
        }
    }

    public void restartDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes rebuilds with a new word through restart; Quit closes the activity.
        builder.setMessage("Continue ? ");
        builder.setTitle("Game");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restart();
            }
        });
        builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Find activity layout
     * @return ViewGroup
     */
    @Override
    protected ViewGroup getGameLayout() { return (ViewGroup)findViewById(R.id.activity_main); }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    @Override
    protected void initialize() {
        score = 0;
        // The number of words per game is a resource value, not a constant in this class.
        nbChallenges = getResources().getInteger(R.integer.letters_nb_words);
    }

}
