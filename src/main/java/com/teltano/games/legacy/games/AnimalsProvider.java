/*
 * Loads the animals.json asset, builds an Animal for each entry of its "animals" array with the
 * language taken from the app's "mainLang" string resource, and keeps only the animals that fit
 * the current game level. At level 1 an animal needs a category; at other levels it needs a
 * subcategory. The result comes back in random order. A read or parse failure is logged, and the
 * list built so far is returned unshuffled, possibly empty.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.animals.models.Animal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimalsProvider {
 public static ArrayList<Animal> getAnimalsDrawable(Context context){
		 
		 ArrayList<Animal> drawables = new ArrayList<>();
		 
		 try {

			 InputStream is = context.getAssets().open("animals.json");

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        String json = new String(buffer, "UTF-8");
	        JSONObject jsonObject = new JSONObject(json);
	        JSONArray animals = jsonObject.getJSONArray("animals");

	        String idLang = "";
	        // getIdentifier returns 0 when the resource does not exist, and then each Animal gets
	        // the initial empty language.
	        int idLangRes = context.getResources().getIdentifier("mainLang", "string", context.getPackageName());
	        if (idLangRes != 0) {
	            idLang = context.getResources().getText(idLangRes).toString();
	        }
	        
	        for(int i = 0; i < animals.length(); i++){
	        	JSONObject animal = animals.getJSONObject(i);
	        	Animal an = new Animal(animal, idLang);
	        	// The level is read from the shared Game.currentGame, so it must be set before
	        	// this is called.
	        	if (Game.currentGame.level == 1) {
			        if (an.hasCategory()) {
			        	drawables.add(an);
			        }
	        	} else {
	        		 if (an.hasSubCategory()) {
	 			        	drawables.add(an);
	 			        }
	        	}
	        }

	        Collections.shuffle(drawables);
		}
		 catch(IOException | JSONException e){
			 Log.e("GameDatabase", "ERROR : cannot open or read animals.json");
			 e.printStackTrace();
		 }

		return drawables;
	}
}
