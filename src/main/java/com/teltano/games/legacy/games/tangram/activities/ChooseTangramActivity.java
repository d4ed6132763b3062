/*
 * Shows the puzzles from the bundled tangrams.json asset as a horizontal scrolling list ordered by
 * release date, and opens the game's next activity with the chosen puzzle. onCreate builds the
 * list through loadData, which turns each JSON entry into a Tangram for the resolved language and
 * inserts it with addSortedByDate. The list then goes to a TangramAdapter that calls back into
 * this activity on clicks. onItemClick passes the selected Tangram as the "tangramSolution" extra
 * and closes this screen.
 */
package com.teltano.games.legacy.games.tangram.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.GameUtilitiesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.tangram.adapters.TangramAdapter;
import com.teltano.games.legacy.games.tangram.models.Tangram;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTangramActivity extends GameUtilitiesActivity implements TangramAdapter.ItemClickListener {

    private TangramAdapter rvAdapter;
    private RecyclerView recyclerView;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_tangram_choose_puzzle);

        recyclerView = findViewById(R.id.availableTangrams);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // loadData runs synchronously here, so the adapter starts with the complete sorted list,
        // or with whatever entries were parsed before a failure.
        rvAdapter = new TangramAdapter(loadData(), this);
        rvAdapter.setClickListener(this);
        recyclerView.setAdapter(rvAdapter);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("TAG", "You clicked number " + rvAdapter.getItem(position).getMnemo() + ", which is at cell position " + position);
        Tangram t = rvAdapter.getItem(position);
        Class<?> nextGameActivity = null;
        try {
            // The next screen is looked up from the tangram game's activity sequence, relative to
            // this chooser class.
            nextGameActivity = Game.TANGRAM.getNextActivity(this.getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent dragAndDropIntent = new Intent(this, nextGameActivity);
        // Passing the Tangram object as an extra requires it to be Serializable or Parcelable.
        dragAndDropIntent.putExtra("tangramSolution", t);
        startActivity(dragAndDropIntent);
        // Finishing removes the chooser from the back stack, so leaving the game does not return
        // here.
        finish();

    }

    /**
     * Inserts t before the first element whose release date is strictly later, keeping the list
     * ascending by date. Equal dates go after existing ones, so ties keep file order. Example:
     * with dates [1, 3], inserting 2 lands at index 1, while inserting 3 is appended after the
     * existing 3.
     */
    private void addSortedByDate(Tangram t, ArrayList<Tangram> dataSet) {
        boolean hasBeenInserted = false;
        for (int i = 0; i < dataSet.size(); i++) {
            if (t.getReleaseDate().before(dataSet.get(i).getReleaseDate())) {
                dataSet.add(i, t);
                hasBeenInserted = true;
                break;
            }
        }
        // Reached when no existing date is later, including when the list is empty.
        if (!hasBeenInserted) {
            dataSet.add(t);
        }
    }

    private ArrayList<Tangram> loadData(){
        ArrayList<Tangram> dataSet = new ArrayList<>();
        try {
            //chargement du json
            InputStream is = getAssets().open("tangrams.json");
            int size = is.available();
            byte[] buffer =  new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject object = new JSONObject(json);
            JSONArray tangramsArray = object.getJSONArray("tangram_list");
            // getIdentifier returns 0 for a missing resource, so "mainLang" is tried first and
            // "lang" second. If neither exists, locale stays empty.
            int lang_id = getApplicationContext().getResources().getIdentifier("mainLang","string",getApplicationContext().getPackageName());

            if(0==lang_id) {
                lang_id = getApplicationContext().getResources().getIdentifier("lang", "string", getApplicationContext().getPackageName());
            }

            String locale = "";
            if(0!=lang_id) {
                locale = getApplicationContext().getResources().getText(lang_id).toString();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            for(int i=0;i<tangramsArray.length();i++) {
                Tangram t=new Tangram(tangramsArray.getJSONObject(i),locale);
                addSortedByDate(t, dataSet);

            }
        }catch (Exception e){
            // Any read or parse error is only logged, and the method returns the entries parsed up
            // to that point.
            e.printStackTrace();
        }

        return dataSet;
    }
}
