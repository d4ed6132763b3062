/*
 * Supplies ChallengeQuestion arrays for one game from ExtractorResources, opening it before each
 * query and closing it afterwards. The language is the entry at langIndex of the string-array
 * resource named gameName + "Languages" when that resource exists. Otherwise it is AppManager's
 * app-wide language. The game name and language together select the table.
 */
package com.teltano.games.legacy.games;

import android.content.Context;

import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;

public class ChallengeQuestionProvider implements ChallengeProvider {

    protected Context context;
    protected String gameName;
    protected String gameLang;
    ExtractorResources extractor;

    public ChallengeQuestionProvider(Context appContext, String aGameName) {
        this(appContext, aGameName, 0);
    }

    public ChallengeQuestionProvider(Context appContext, String aGameName, int langIndex) {
        context = appContext;
        extractor = new ExtractorResources(appContext);
        gameName = aGameName;
        int idLangRes = context.getResources().getIdentifier(gameName + "Languages", "array", context.getPackageName());
        if (idLangRes != 0) {
            // langIndex must be a valid index into that array; the two-argument constructor uses
            // 0.
            gameLang = context.getResources().getStringArray(idLangRes)[langIndex];
        } else {
            gameLang = AppManager.getAppManager().getLang();
        }
    }

    public String getTableName() {
        return ExtractorResources.getTableName(gameName, gameLang);
    }

    public ChallengeQuestion[] getChallenges(int start, int nbWords) {
        extractor.open();
        ChallengeQuestion[] challenges = extractor.getChallenges(start, nbWords, gameName, gameLang);
        extractor.close();
        return challenges;
    }

    @Override
    public ChallengeQuestion[] getChallenges(int start, int nbWords, boolean randomized) {
        ChallengeQuestion[] theChallenges = getChallenges(start, nbWords);
        // Reorders the answers of the returned array in place.
        ChallengeQuestion.randomizeAnswers(theChallenges);
        return theChallenges;
    }

    /**
     * Same query filtered by person; answers are randomized before returning.
     */
    public ChallengeQuestion[] getChallenges(Person person, int start, int nbWords) {
        extractor.open();
        ChallengeQuestion[] challenges = extractor.getChallenges(person, start, nbWords, gameName, gameLang);
        extractor.close();
        return ChallengeQuestion.randomizeAnswers(challenges);
    }

    public int getNbChallenges(int level) {
        extractor.open();
        int nbChallenges = extractor.getNbChallenges(level, gameName, gameLang);
        extractor.close();
        return nbChallenges;

    }
}
