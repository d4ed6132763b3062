/*
 * Builds a word game in which each column lists shuffled syllables for one syllable position, and
 * the player spells a word by picking at most one syllable per column. The selection lives in
 * currentTVs, one slot per column. Each click goes through setCurrentTV, which updates that
 * selection, redraws the joining lines kept in drawBlackLine, rebuilds the answer string from left
 * to right and passes it to checkAnswer. A matched word locks its syllables and is revealed in the
 * side list built by insertSolutionWords. Once the model reports every word found, the round ends
 * after one second. initialize must compute the column width and the screen height before
 * insertSyllables creates the views that use them.
 */
package com.teltano.games.legacy.games.syllabus.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.syllabus.models.DrawLine;
import com.teltano.games.legacy.games.syllabus.models.SyllabusTextView;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class ColumnSyllabusActivity extends SyllabusActivity {

    private LinearLayout syllablesLayout;
    private TextView answerTextView;
    /**
     * Slot i holds the line drawn between the selections of column i and column i + 1, so
     * setCurrentTV never fills the last slot.
     */
    private DrawLine[] drawBlackLine;
    private ImageView erase;
    private int columnBackgroundColor;
    private int columnMargin;
    private int foundWordColor;
    private int nbColumns;
    private int columnWidth;
    private int maxHeight;
    /**
     * Counts every view made by initializeSyllableTv, syllables and solution words alike; in the
     * funny display its parity picks the margin side.
     */
    int currentSyllabusTextIndex = 0;
    private ArrayList<TextView> answerTvs;
    /**
     * One slot per column holding the selected syllable, or null when that column has no
     * selection.
     */
    protected SyllabusTextView[] currentTVs;

    // ColumnSyllabus's  specific attributes
    private static  float SYLLABLE_RATIO = 0.7f;
    /**
     * Share of the screen width given to the answer panel, 0.3 with the current syllable ratio; it
     * is computed once when the class loads.
     */
    private static  float ANSWER_RATIO = 1 -  SYLLABLE_RATIO;
    private static  String TAG = "ColumnSyllabusActivity";

    private boolean funnyDisplay;


    @Override
    protected void initialize() {
        super.initialize();

        funnyDisplay = Tools.isResourceTrue(this, R.string.syllabus_funny_display);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
        width = metrics.widthPixels;

        answerTextView = findViewById(R.id.answer_text);
        syllablesLayout =  findViewById(R.id.syllablesLayout);

        erase = findViewById(R.id.erase_button);
        nbColumns = syllabusModel.getNbMaxSyllables();
        columnMargin = (int) getResources().getDimension(R.dimen.dp10);
        // Splits 70% of the width into nbColumns columns after nbColumns + 1 margins. With a 1000
        // px screen, 10 px margins and 3 columns this gives (700 − 40) / 3 = 220 px.
        columnWidth = (int) ( (((double) width) * 0.7 - columnMargin * (nbColumns + 1)) / (double) nbColumns);// 0.7 slot for the syllables layout
        currentTVs = new SyllabusTextView[nbColumns];
        drawBlackLine = new DrawLine[nbColumns];

        LinearLayout answerLayout = findViewById(R.id.answer_layout);
        ViewGroup.LayoutParams lp = answerLayout.getLayoutParams();
        // With the same numbers the answer panel gets 1000 × 0.3 − 10 = 290 px.
        lp.width = (int) (width * ANSWER_RATIO - columnMargin);
        answerLayout.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = syllablesLayout.getLayoutParams();
        lp2.width = (int) (width * SYLLABLE_RATIO);

        columnBackgroundColor = getResources().getColor(R.color.syllabus_background_column);

        // Configured before insertSyllables so that the syllable views created there pick up the
        // display mode.
        SyllabusTextView.configureSyllabus(this, funnyDisplay);

        insertSyllables(syllabusModel.getSyllablesList());
        // color of the found words
        foundWordColor = getResources().getColor(R.color.syllabus_word_found);

        // Clears every column slot and removes every stored joining line. Syllables locked by a
        // found word were already removed from currentTVs, so they keep their marking.
        erase.setOnClickListener((view) -> {

            // unselect every selected syllable and remove the lines between them
            for(int i = 0 ;i<currentTVs.length;i++) {
                SyllabusTextView tv = currentTVs[i];
                if (tv != null) {
                    tv.setStatus(0);
                    currentTVs[i] = null;
                }

                if(drawBlackLine[i] != null){
                    root.removeView(drawBlackLine[i]);
                }
                // Care if the word is a found word, we don't want to hide it
                if(answerTextView.getCurrentTextColor() != foundWordColor) {
                    answerTextView.setVisibility(View.INVISIBLE);
                }
            }

            erase.setImageDrawable(getResources().getDrawable(R.drawable.eraser_disabled));
        });


    }

    private LinearLayout initializeColumnLayout(boolean line){
        LinearLayout ll = new LinearLayout(this);

        // The view width minus two margins, plus the two side margins set below, gives back
        // exactly columnWidth: 200 + 10 + 10 = 220 in the example above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth - columnMargin*2 , ViewGroup.LayoutParams.MATCH_PARENT);
        if(funnyDisplay){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(50);
            gradientDrawable.setColor(columnBackgroundColor);
            ll.setBackgroundDrawable(gradientDrawable);
        }else{
            ll.setBackgroundColor(columnBackgroundColor);
        }
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(20, 0, 20, 0);

        lp.setMargins(columnMargin, 0, columnMargin, 0);

        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        ll.setLayoutParams(lp);
        return ll;
    }

    /**
     *
     * @param syllabusList the syllables of each word
     * @param currentColumn the column to fill
     * @return the shuffled indexes of the words that have a syllable in the given column
     */
    public  ArrayList<Integer> createRandomIndexForSyllables(String[][]  syllabusList, int currentColumn){
        int nbSyllabus = syllabusList.length;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i = 0; i < nbSyllabus; i++){
            // Skips words with fewer syllables than the column index or with a null at that spot.
            // For example, with {{pa, pa}, {cha, peau, tou}}, column 2 yields only index 1.
            if(currentColumn < syllabusList[i].length && syllabusList[i][currentColumn] != null){
                list.add(i);
            }
        }
        Collections.shuffle(list);
        return list;
    }

    // set the syllable and the answerTextView
    protected void setCurrentTV(int position, SyllabusTextView tv){

        nbClick ++;
        Log.d("SyllabusClick", "nbCLick: "+nbClick);
        // Resets the answer style left by a previously found word before the new selection is
        // shown.
        answerTextView.setTextColor(getResources().getColor(R.color.syllabus_color_title_text));
        answerTextView.setBackgroundColor(Color.TRANSPARENT);
        if(currentTVs[position]!=null){
            currentTVs[position].setStatus(0);

            // Clicking the selected syllable again deselects it together with every selection to
            // its right.
            if(currentTVs[position] == tv){ // if the syllable already exist, it's because the user want to unselect it
                currentTVs[position] = null;
                unselectRightSide(position);
            }else{
                currentTVs[position] = tv;
                currentTVs[position].setStatus(1);
            }
        }else{

            // Selecting in an empty column first drops any selection that another empty column
            // would cut off from it.
            checkSelection(position);
            currentTVs[position] = tv;
            currentTVs[position].setStatus(1);
        }

        int color = funnyDisplay? SyllabusTextView.getLineColor() : getResources().getColor(R.color.syllabus_color_draw_line);
        int i = 0;
        // Every old line is removed before redrawing, because unselectRightSide and checkSelection
        // clear slots without touching lines. A new line is added only where both neighbouring
        // columns hold a selection.
        for (; i < nbColumns - 1; i++){
            DrawLine line;
            if(drawBlackLine[i] != null){
                root.removeView(drawBlackLine[i]);
            }
            if(currentTVs[i+1] != null && currentTVs[i] != null){
                line = new DrawLine(this, currentTVs[i], currentTVs[i+1], color);
                drawBlackLine[i] = line;
                root.addView(line);
            }

        }

        answerTextView.setText(null);
        answer = "";

        StringBuilder sb = new StringBuilder();
        // The answer is the selected syllables joined from left to right, skipping empty columns;
        // for example, cha then peau gives chapeau.
        for(int j = 0; j < nbColumns; j++){
            if(currentTVs[j]!=null) {
                sb.append(currentTVs[j].getText().toString());
                answer = sb.toString();
                // erase the past answer, and replace it by the current answer
                String tmp =  answerTextView.getText().toString() + currentTVs[j].getText().toString();
                answerTextView.setText(tmp);
            }
        }

        // The eraser icon is enabled when the answer view's text is non-null and not equal to the
        // string "", and disabled otherwise.
        if(answerTextView.getText() != null && !answerTextView.getText().equals("")){
            erase.setImageDrawable(getResources().getDrawable(R.drawable.eraser));
        }else if(answerTextView.getText() == null ||  answerTextView.getText().equals("")){
            erase.setImageDrawable(getResources().getDrawable(R.drawable.eraser_disabled));
        }

        checkAnswer();
    }

    /**
     * Unselect all the syllable on the 'right side' of the current syllable
     * @param currentPosition the current syllable position
     */
    public void unselectRightSide(int currentPosition){
        // Clears from currentPosition inclusive; with 3 columns and position 1, slots 1 and 2 are
        // emptied.
        for(int i = currentPosition; i < nbColumns; i++){
            SyllabusTextView tmp = currentTVs[i];
            if(tmp != null){
                currentTVs[i].setStatus(0);
                currentTVs[i] = null;
            }
        }
    }

    /**
     * Unselect the selected syllables that are separated from the current one by an empty column
     * @param currentPosition the current syllable position
     */
    public void checkSelection(int currentPosition){
        boolean unselect = false;
        // Walks outward from the clicked column, and after the first empty slot drops every later
        // selection on that side. For example, with 4 columns, columns 0 and 1 selected and a
        // click on column 3, column 2 is empty, so columns 1 and 0 are cleared.
        for(int i = currentPosition-1; i > -1; i--){
            if(currentTVs[i]==null){
                unselect = true;
            }else{
                if(unselect){
                    currentTVs[i].setStatus(0);
                    currentTVs[i] = null;
                }
            }
        }
        unselect = false;
        for(int i = currentPosition+1; i < nbColumns; i++){
            if(currentTVs[i]==null){
                unselect = true;
            }else{
                if(unselect){
                    currentTVs[i].setStatus(0);
                    currentTVs[i] = null;
                }
            }
        }
    }


    private void updateAnswerTvs(){
        for(TextView tv : answerTvs){
            // Only the first solution view whose text equals the answer gets the found style and
            // is made visible.
            if(tv.getText().toString().equals(answer)){ // select the word

                tv.setTextColor(foundWordColor);
                if(funnyDisplay){
                    tv.setBackground(getResources().getDrawable(SyllabusTextView.getTextColor()));
                    tv.getBackground().setFilterBitmap(true);
                }
                tv.setTypeface(null, Typeface.BOLD);

                if(tv.getVisibility() == View.INVISIBLE){
                    tv.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    private void insertSyllables(String[][] syllabusList){
        float categoryTvTextSize;
        LinearLayout columnLayout;

        if( category != null){
            categoryTv.setText(category);
        }else{
            categoryTv.setVisibility(View.GONE);
        }
        categoryTvTextSize = categoryTv.getTextSize();

        Log.d(TAG, "insertSyllables: categoryTv "+categoryTv);
        Log.d(TAG, "insertSyllables: category "+category);

        for(int i = 0; i < nbColumns; i++){
            int finalColumnN = i;

            columnLayout = i==0? initializeColumnLayout(false):initializeColumnLayout(true);
            ArrayList<Integer> rdmIndex = createRandomIndexForSyllables(syllabusList, i);

            Iterator<Integer> it = rdmIndex.iterator();
            while(it.hasNext()){
             int currentInt = it.next();
             // Syllables take the category text size and half the column width.
             SyllabusTextView tv = initializeSyllableTv(syllabusList[currentInt][i], categoryTvTextSize, columnWidth/2, getResources().getColor(R.color.syllabus_text));

            tv.setOnClickListener((view) -> {
                answerTextView.setVisibility(View.VISIBLE);
                setCurrentTV(finalColumnN, tv);
            });

            columnLayout.addView(tv);
            nbTotalSyllables++;
            }

            syllablesLayout.addView(columnLayout);
        }

        Log.d(TAG, "nbTotalSyllable: "+nbTotalSyllables);
        insertSolutionWords();
    }

    /**
     * Create a TextView / EditText (with some editable option set off), with custom style
     * @param str the text to display
     * @param categoryTvTextSize size of the category text
     * @param layoutWidth width of the tv in the layout
     * @param colorId the text color
     * @return the styled syllable view
     */
    private SyllabusTextView initializeSyllableTv(String str, float categoryTvTextSize, int layoutWidth, int colorId) {
        int nbLignesTotal = syllabusModel.getNbwordsToFind();

        SyllabusTextView tv = new SyllabusTextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(str);

        LinearLayout.LayoutParams lp;
        int h = (int) getResources().getDimension(R.dimen.quit_button_height);
        if(funnyDisplay) {
            // In the funny display, syllables longer than 5 characters are widened by 80 px.
            if (str.length() > 5) {
                layoutWidth += 80;
            }
            // Row height is the screen height less three button heights, divided by the number of
            // words to find; for example, (1800 − 3 × 100) / 5 = 300 px. A count of zero makes
            // this integer division throw ArithmeticException.
            lp = new LinearLayout.LayoutParams(layoutWidth, (maxHeight - h *3) / nbLignesTotal);
            tv.setTypeface(null,Typeface.BOLD);
            Random rdm = new Random();
            // Random tilt from −10 to 9 degrees and a margin from 10 to 19 px, placed on the left
            // for even indexes and on the right for odd ones.
            int rotate = rdm.nextInt(20) - 10;
            int margin = rdm.nextInt(10) + 10;

            tv.setRotation(rotate);

            if(currentSyllabusTextIndex%2 == 0) {
                lp.setMargins(margin,0 ,0,5);
            }else{
                lp.setMargins(0,0 ,margin,5);
            }
        }else{
            tv.setTypeface(null,Typeface.NORMAL);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (maxHeight - h *3) / nbLignesTotal);
        }
        // getTextSize returns pixels, so the size is applied in pixel units to match the category
        // label.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTvTextSize); // text size off syllable equals the text size off category
        tv.setTextColor(colorId);
        tv.setLayoutParams(lp);
        currentSyllabusTextIndex++;
        return tv;
    }

    private void insertSolutionWords(){
        LinearLayout ll;
        TextView tv;
        int str_size;
        float normalTextSize = categoryTv.getTextSize();

        answerTvs = new ArrayList<>();

        // The per-level flag is read at index level − 1, so level 2 reads entry 1. A missing
        // array, or a level beyond its length, hides the words.
        boolean[] displayWordsTabBool = Tools.booleanResourceArray(this, R.string.syllabus_display_words_to_find);
        boolean displayWords;
        if (   displayWordsTabBool != null
                && Game.currentGame.level - 1 < displayWordsTabBool.length) {
            displayWords =  displayWordsTabBool[Game.currentGame.level-1];
        }else{
            displayWords = false;
        }

        // syllabus_display_words_to_find
        ll = (LinearLayout) findViewById(R.id.answer_layout);
        ArrayList<String> correctWords = syllabusModel.getCorrectWords();
        str_size = correctWords.size();

        for(int i = 0; i < str_size; i++){
            if(funnyDisplay) {
                // In the funny display, solution words use the found colour from the start; they
                // still begin hidden unless the level shows them.
                tv = initializeSyllableTv(correctWords.get(i), normalTextSize, columnWidth, getResources().getColor(R.color.syllabus_word_found));
            }else{
                tv = initializeSyllableTv(correctWords.get(i), normalTextSize, columnWidth, getResources().getColor(R.color.syllabus_text));
            }
            ll.addView(tv);
            if(!displayWords) {
                // INVISIBLE keeps the word's space in the list, so revealing it later does not
                // shift the others.
                tv.setVisibility(View.INVISIBLE);
            }
            answerTvs.add(tv);
        }
    }

    // checks whether the current answer is a word to find
    private void checkAnswer() {
        // Nothing changes unless the model accepts the answer.
        if(!syllabusModel.checkAnswer(answer)){
            return;
        }
        nbRightAnswers++;
        TextToSpeechManager.speak(answer);
        // change color of the draw Line
        int color = SyllabusTextView.getLineColor();
        answerTextView.setTextColor(foundWordColor);
        answerTextView.setBackground(getResources().getDrawable(SyllabusTextView.getTextColor()));
        answerTextView.setPadding(20,0,20,0);

        // Goes left to right and stops at the first empty slot. The line to column i + 1 is drawn
        // before slot i is cleared, while slot i + 1 is still set.
        for(int i = 0; i < nbColumns; i++){
            if(currentTVs[i] == null){ break;};

            if(i < nbColumns - 1 && currentTVs[i+1] != null){
                root.removeView(drawBlackLine[i]);
                // This line is not stored in drawBlackLine, so later redraws and the eraser leave
                // it on screen as the mark of the found word.
                DrawLine  line = new DrawLine(this, currentTVs[i], currentTVs[i+1], color);
                root.addView(line);
            }

            // lock the validated syllable and release its selection
            currentTVs[i].setClickable(false);
            // Status 2 is the value this activity gives a validated syllable, which is also made
            // unclickable.
            currentTVs[i].setStatus(2);
            currentTVs[i] = null;
            updateAnswerTvs();
        }

        erase.setImageDrawable(getResources().getDrawable(R.drawable.eraser_disabled));

        if(syllabusModel.isAllWordsFound()){
            answerTextView.setVisibility(View.INVISIBLE);
            // The result dialog appears one second after the last word is found.
            new Handler().postDelayed(() ->{ showDialogsAndSendResult(2); }, 1000);
        }else{
            if(funnyDisplay) {
                Log.d("else if (funnyDisplay)", "");
                // The colour index is advanced only in the funny display and only while words
                // remain.
                SyllabusTextView.changeColorIndex();
            }
        }
    }


    /**
     * Adds nothing to the superclass handling.
     */
    @Override
    public void onSpeechDone() {
        super.onSpeechDone();

    }
}
