/*
 * Saves the current person's progress in the current game off the main thread, then notifies a
 * listener. The background step looks up the stored record for Person.currentPerson at
 * Game.currentGame's number and level, then writes the description and chrono through
 * setGamePersonInfo. Both static values are read when the task runs, so they must be set before
 * execute.
 */
package com.teltano.games.legacy.common.dao;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

public class SaveCurrentGameTask extends AsyncTask{

    private final Context context;
    private final String descriptionGame;
    private final String chrono;
    private final SaveCurrentGameTaskInterface saveCurrentGameTaskInterface;

    public SaveCurrentGameTask(Context context, String descriptionGame, String chrono, SaveCurrentGameTaskInterface saveCurrentGameTaskInterface) {
        this.context = context;
        this.descriptionGame = descriptionGame;
        this.chrono = chrono;
        this.saveCurrentGameTaskInterface = saveCurrentGameTaskInterface;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();

        GamePersonInfo originalGamePersonInfo = extractorGames.getGamePersonInfo(Person.currentPerson, Game.currentGame.gameNumber, Game.currentGame.level);
        // When no record was found, -1 is passed as the id in place of an existing record's id.
        GamePersonInfo gamePersonInfo = extractorGames.setGamePersonInfo(originalGamePersonInfo != null ? originalGamePersonInfo.getId() : -1, Person.currentPerson, Game.currentGame.gameNumber, Game.currentGame.level, descriptionGame, chrono);
        extractorGames.close();

        // The result reaches onPostExecute, which does not use it.
        return gamePersonInfo;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread after the save. The listener must be non-null.
        saveCurrentGameTaskInterface.onSaveCurrentGameTaskFinished();
    }

    public interface SaveCurrentGameTaskInterface {
        void onSaveCurrentGameTaskFinished();
    }
}
