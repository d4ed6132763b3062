package com.teltano.games.legacy.games.letters.util;

import android.util.Log;

import com.teltano.games.legacy.common.models.Game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LettersObtain {

    protected String word;
    protected int level;
    protected int[] index_pre_fill;
    protected int num_random_button;

    private InputStream libraryInputStream;
    private final List<String> libraryLines = new ArrayList<>();
    protected int[] lib_params;

    public LettersObtain(InputStream libraryInputStream){
        // The library stream is read to its end here, once; getRandomWordFromFile then picks from
        // the lines kept.
        this.libraryInputStream = libraryInputStream;
        lib_params = libraryTreat();
        level = Game.currentGame.level;

        obtainWord();

    }

    public String obtainWord(){
        word = level();
        // A failed read leaves the word null or empty and is logged here.
        if(word == null || word.equals("")){
            Log.d("Word Error : ","Can't get a valid word ! ");
        }

        return word;
    }

    public String level(){
        String word_tmp = getRandomWordFromFile(level);
        if (word_tmp == null) return null;

        switch (level){
            case 1 :
                // simple mode
                // 1 pre-filled letter (the first one)
                // 3 random letters
                num_random_button = 3;
                index_pre_fill = new int[1];
                index_pre_fill[0]=0;
                break;
            case 2 :
                // harder mode
                // 2 pre-filled letters
                // 5 random letters
                num_random_button = 5;
                index_pre_fill = new int[2];
                index_pre_fill[0]=0;
                // Pre-fills the second-to-last letter; for a word of length 2 this is index 0
                // again.
                index_pre_fill[1]=word_tmp.length()-2;
                break;
            case 3 :
                // hardest mode
                // 3 pre-filled letters
                // 7 random letters
                num_random_button = 7;
                index_pre_fill = new int[3];
                index_pre_fill[0]=0;
                index_pre_fill[1]=word_tmp.length()-2;
                // Index 3 assumes words of at least four letters; level 3 draws from the longest
                // words.
                index_pre_fill[2]=3;
                break;
            default:
                // On an unknown level index_pre_fill and num_random_button keep their previous
                // values, null and 0 on first use.
                Log.d("Level Error : ","Failed to get a valid difficulty parameter ! ");
                break;
        }

        return word_tmp;
    }

    /** library is already sorted by word length.
     * level 1 : from the first line up to the line before small_2_middle
     * level 2 : from small_2_middle up to the line before large_2_big
     * level 3 : from large_2_big up to the last line
     *
     * @param level
     * @return word
     */
    private String getRandomWordFromFile(int level){

        int n = -1;
        int w = -1;

        switch (level){
            case 1:
                n = lib_params[0];
                // Level bounds are line numbers, 1-based; level 1 ends at the line before the
                // first word longer than 5 letters.
                w = lib_params[2]-1;
                break;
            case 2:
                n = lib_params[2];
                w = lib_params[3]-1;
                break;
            case 3:
                n = lib_params[3];
                w = lib_params[1];
                break;
            default:
                break;
        }

        String word = null;
        InputStreamReader read;
        BufferedReader lab;

        try {
            read = new InputStreamReader(libraryInputStream);
            lab = new BufferedReader(read);
            int num = -1;
            // Picks a line in [n, w]; e.g. n=10, w=20: nextInt(20) is 0-19, mod 11 gives 0-10,
            // plus 10 gives 10-20. Fails for n = 0 or w = 0, leaving num at -1 and the word null.
            if(n > 0 && w > 0){num = new Random().nextInt(w) % (w-n+1) + n;}
            else{Log.d("Error ::: ","get random number error ! ");}

            // Takes line num of the library read by libraryTreat; with num -1 no line is taken.
            if (num > 0) word = libraryLines.get(num - 1);
            Log.d("Test Info :; ","n = "+num+", word = "+word);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return word;
    }

    private int[] libraryTreat(){
        int max = 0;
        // Default 1 means the band starts at line 1 when no word longer than 5 is found.
        int small_2_middle = 1;
        int large_2_big = 1;

        int[] word_params = new int[4];

        InputStreamReader read;
        BufferedReader lab;

        boolean flag_big = true;
        boolean flag_small_2_middle = true;

        read = new InputStreamReader(libraryInputStream);
        lab = new BufferedReader(read);
        String w;
        try {
            while ((w=lab.readLine())!=null){
                max++;
                libraryLines.add(w);
                if(flag_small_2_middle){
                    // The library is sorted by length, so the first line longer than 5 letters
                    // starts level 2 and the first longer than 8 starts level 3.
                    if(w.length()>5){flag_small_2_middle=false; small_2_middle=max;}
                }
                if(flag_big){
                    if(w.length()>8){flag_big=false; large_2_big=max;}
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Layout: [0] first line, [1] line count, [2] first level-2 line, [3] first level-3 line.
        word_params[0] = 1;
        word_params[1] = max;
        word_params[2] = small_2_middle;
        word_params[3] = large_2_big;

        Log.d("Info ::: ","parameters of labrary : min="+word_params[0]+", max="+word_params[1]+", easy2medium="+word_params[2]+", medium2difficulty="+word_params[3]);
        return word_params;
    }

    public int[] getIndex_pre_fill() {
        return index_pre_fill;
    }

    public int getNum_random_button() {
        return num_random_button;
    }

    public String getWord() {
        return word;
    }
}
