/*
 * Challenge whose question is an Animal and whose options are Environment values. Every check
 * reads the shared Game.currentGame.level. At level 1 an option is right when its mnemo equals the
 * animal's single category. At other levels it is right when it matches any of the animal's
 * subcategories. Text answers are compared with the display names that
 * Environment.environmentNamesByMnemo maps those mnemos to.
 */
package com.teltano.games.legacy.games;

import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.animals.models.Animal;
import com.teltano.games.legacy.games.animals.models.Environment;

import java.util.List;

public class ChallengeAnimals extends Challenge<Animal, Environment>{
	
	private static final String TAG = "ChallengeAnimals";
	/**
	 * Sets only question and options, so level keeps its default 0 and lang stays null.
	 */
	public ChallengeAnimals(Animal animal, Environment[] choices) {
		question = animal;
		options = choices;
	}
	
	@Override
	public boolean isValid(int optionIndex) {
		Environment option = getOption(optionIndex);
		if (Game.currentGame.level == 1) {
			return question.getCategory().equals(option.getMnemo());
		} else {
			List<String> environments = question.getSubCategory();
			for(String env : environments) {
				if(env.equals(option.getMnemo())) {
					return true;
				}
			}
			return false;
		}
		
	}

	@Override
	public boolean isValid(String answer) {
		if (Game.currentGame.level == 1) {
			return Environment.environmentNamesByMnemo.get(question.getCategory()).equals(answer);
		} else {
			List<String> environments = question.getSubCategory();
			for(String env : environments) {
				String str = Environment.environmentNamesByMnemo.get(env);
				System.out.println("anAnsweer " + answer + " equals " + str + " subCategory " + env );
				if(str.equals(answer)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public String getQuestionString() {
		return question.getName();
	}

	@Override
	public String getAnswerString() {
		// At level 1 this returns the name of the first option that matches the category. At other
		// levels it joins the names of every option that matches any subcategory, for example
		// "Forest,Sea".
		StringBuilder sb = new StringBuilder();
		for(Environment env : options) {
			if (Game.currentGame.level == 1) {
				if (question.getCategory().equals(env.getMnemo())) {
					return env.getName();
				}
			} else {
				List<String> environments = question.getSubCategory();
				for(String subCategory : environments) {
					Log.d(TAG, "subCategory " + subCategory + " option.getMnemo() " + env.getMnemo() +
							 " option.getName() " + env.getName());
					if(subCategory.equals(env.getMnemo())) {
						sb.append(env.getName());
						sb.append(",");
					}
				}	
			}
		}
		// Removes the trailing comma; if nothing matched, an empty string is returned.
		if (sb.length() > 0) {
			  sb = new StringBuilder(sb.substring(0,sb.length()-1));
		}
		return sb.toString();
	}

	@Override
	public String[] getOptionsString() {
		// Names keep the order of options, so position i here is the option that isValid(int)
		// checks at index i.
		String[] environments = new String[options.length];
		System.out.println("option length " + options.length);
		int i = 0;
		for(Environment env : options) {
			environments[i] = env.getName();
			i++;
		}
		return environments;
	}

	@Override
	public String getImageFileName() {
		return question.getFileName();
	}
}
