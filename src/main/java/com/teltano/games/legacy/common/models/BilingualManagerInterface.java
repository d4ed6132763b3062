/*
 * Declares what a bilingual manager supplies: a resource file prefix for a context, a game image
 * file name for a given one, and the filling of image descriptions and challenge-question audio.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;

import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameImage;

public interface BilingualManagerInterface {
    String getBilingualResourceFilePrefix(Context context);

    String getGameImageFile(String gameImageFileName);

    void setBilingualDescription(GameImage image, Context context, String fileName);

    void setBilingualAudioChallenges(ChallengeQuestion[] challengeQuestions, Context context);
}
