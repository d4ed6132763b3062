/*
 * Serves intruder questions from the resource database. On level 1, unless the intrus_difficult
 * resource is true, each question with a category gets its first option replaced by a value from a
 * row of another category. The answers are then shuffled.
 */
package com.teltano.games.legacy.games.intrus.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.ChallengeQuestionProvider;
import com.brimevel.tools.Tools;

public class IntrusDatabase extends ChallengeQuestionProvider {

	public IntrusDatabase(Context context) {
		super(context, Game.INTRUS.mnemonic);
	}

	public IntrusDatabase(Context context, int language) {
		super(context, Game.INTRUS.mnemonic, language);
	}

	@Override
	public ChallengeQuestion[] getChallenges(int level, int nbChallenges, boolean doKeepTrack) {
		// doKeepTrack is not forwarded; the parent's two-argument version loads the questions.
		ChallengeQuestion[] challenges = super.getChallenges(level, nbChallenges);
		if (level == 1 && !Tools.isResourceTrue(context, R.string.intrus_difficult))
			challenges = simplifyChallenges(challenges);
		// The shuffle runs after simplification, so a replaced option 0 is moved along with the
		// others.
		ChallengeQuestion.randomizeAnswers(challenges);
		return challenges;
	}

	// Doubles the double quotes so a value stays inside its quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	private ChallengeQuestion[] simplifyChallenges(ChallengeQuestion[] challenges) {
		Log.d("IntrusDatabase", "simplifyChallenges");
		if (challenges != null) {
			ExtractorResources resources = new ExtractorResources(context);
			resources.open();
			for(ChallengeQuestion challenge: challenges) {
				String category = challenge.getCategory();
				if (category != null && !category.equals("")) {
					// Gives 1, 2 or 3 (e.g. Math.random() 0.7 gives 1 + 2 = 3), choosing column
					// option1, option2 or option3.
					int randInt = 1 + (int) (Math.random() *3);
					String[] options = challenge.getOptions();
					String optionN = "option"+randInt;
					// Picks one random value from a row whose category is set and different from
					// this question's, and which matches none of options 1 to 3.
					String query = "SELECT " + optionN + " FROM " + getTableName() + " WHERE "
							+ "category is not null AND "
							+ "category !=\"\" AND "
							+ "category !=\"" + quote(category) + "\" AND "
							+ optionN + " !=\"" + quote(options[1]) + "\" AND "
							+ optionN + " !=\"" + quote(options[2]) + "\" AND "
							+ optionN + " !=\"" + quote(options[3]) + "\" "
							+ "order by random() limit 1";
					System.out.println(query);
					Cursor cursor = resources.rawQuery(query);
					// With no matching row, option 0 keeps its value; with one row, it takes that
					// row's value.
					while (cursor.moveToNext()) {
						challenge.setOption(0, cursor.getString(0));
					}
					if (cursor != null) cursor.close();
				}
			}
			resources.close();
		}
		return challenges;
	}
}
