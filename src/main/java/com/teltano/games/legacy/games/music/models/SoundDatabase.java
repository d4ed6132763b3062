/*
 * Supplies audio challenges for the current game: it maps Game.currentGame.mode to a category
 * filter and opens an ExtractorResources, queries it, then closes it. When the result is not null,
 * bilingual data is applied if a bilingual manager exists, and the answers are shuffled.
 */
package com.teltano.games.legacy.games.music.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeProvider;
import com.teltano.games.legacy.games.ChallengeQuestion;

public class SoundDatabase implements ChallengeProvider {

    private static final String TAG = "SoundDatabase";
    private Context context;

    public SoundDatabase(Context context) {
        this.context = context;
    }

    /**
     * isPrecategorized is ignored, and both overloads give the same result.
     */
    public ChallengeQuestion[] getChallenges(int level, int number, boolean isPrecategorized) {
        return getChallenges(level, number);
    }

    public ChallengeQuestion[] getChallenges(int level, int number) {
        ChallengeQuestion[] result = null;
        String mode = Game.currentGame.mode;
        String categoryFilter = null;
        boolean isSong = false;

        // A null mode throws NullPointerException here. An unknown mode leaves categoryFilter null
        // and isSong false. Each filter keeps its single quotes, for example "animal" gives
        // 'ANIMAL'.
        switch (mode) {
            case "animal":
                categoryFilter = "'ANIMAL'";
                break;
            case "quizz_musical":
                categoryFilter = "'QUIZZ_MUSICAL'";
                // Only quizz_musical marks the query as songs.
                isSong = true;
                break;
            case "instrument":
                categoryFilter = "'INSTRUMENT'";
                break;
            case "son":
                categoryFilter = "'COMMON'";
                break;
            default:
                break;

        }

        ExtractorResources extractor = new ExtractorResources(context);
        extractor.open();
        Log.e(TAG,"Try to getChallenges :  level" + level + " |limit"+ number + " |filter:"+ categoryFilter + " |isSong " + isSong + " " + (Game.getBilingualManager()!=null));
        // The last argument tells the extractor whether a bilingual manager is active.
        result = extractor.getChallenges(level, number, categoryFilter, isSong, "", Game.getBilingualManager()!=null);
        extractor.close();
        Log.e(TAG,"challenges : " + result);

        if(result != null){
            if(Game.getBilingualManager()!=null){
                Game.getBilingualManager().setBilingualAudioChallenges(result, context);
            }
            // The cast works only if the extractor returned an AudioChallenge[] at runtime;
            // otherwise ClassCastException.
            ChallengeQuestion.randomizeAnswers((AudioChallenge[]) result);
        }

        return result;
    }
}
