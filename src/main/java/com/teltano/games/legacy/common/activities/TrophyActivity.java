/*
 * Shows the trophy screen: onCreate fills a vertical RecyclerView through a TrophyAdapter and
 * stores the activity in a static field read by getContext. init walks Trophy.trophyMap and
 * derives view and drawable names from each mnemonic. Where the matching round view exists, it
 * shows the awarded icon or lets the trophy color its round and ring views. onClick closes the
 * screen with a fade when the quit view is clicked.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.TrophyAdapter;
import com.teltano.games.legacy.common.models.Trophy;

/**
 * The class that is in charge of populating the trophies I have won
 */
public class TrophyActivity extends Activity {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Static and overwritten by each onCreate, so getContext returns the most recently created
     * TrophyActivity.
     */
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set the XML to use
        setContentView(R.layout.whole_trophy_layout);
        //Init the recyleerView
        recyclerView = (RecyclerView) findViewById(R.id.atrohy_line);
        mContext = this;

        // Declares that item changes never resize the RecyclerView itself, letting it skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        // Init the layout manager of the  recycler view
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Init the adapter of the  recycler view
        mAdapter = new TrophyAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    public void init(){

        for (Trophy trophy : Trophy.trophyMap.values()) {
            // Normalizes for resource names: lowercase with dashes turned into underscores, so
            // "AB-CD" becomes "ab_cd".
            String mnemoTruncated = trophy.getMnemonic().toLowerCase().replace("-", "_");
            Log.d("TROPHY", "  " + mnemoTruncated);
                //Link to View
                String[] arrayTruc = mnemoTruncated.split("_");
                // The last underscore-separated part selects the views: "ab_cd" gives "cd", hence
                // round_cd and ring_cd. A mnemonic without underscores is used whole.
                String test = arrayTruc[arrayTruc.length-1];
                ImageView view = (ImageView) findViewById(getResources().getIdentifier("round_" + test, "id", getPackageName()));
                Log.d("TROPHYLAYOUT", " " + test);
                // An unknown name gives identifier 0, findViewById then returns null, and the
                // trophy is skipped.
                if(view!=null) {
                    //Check if the trophy is completee to adapt the layout
                    if (trophy.isAwarded())
                    {
                        // The icon name uses the full normalized mnemonic, e.g. trophy_icon_ab_cd,
                        // not only the last part.
                        view.setBackgroundResource(getResources()
                                .getIdentifier("trophy_icon_" + mnemoTruncated, "drawable", getPackageName()));
                    }
                    else if (trophy.getAssocGame() != null){
                        Log.d("the_id_is: ", String.valueOf(getResources().getIdentifier("sudoku_correct_digit", "color", getPackageName())));
                        // Unawarded trophies tied to a game are colored on both the round and ring
                        // views. Those with no associated game keep the layout's look.
                        trophy.colorTrophy(
                                this, view,
                                (ImageView) findViewById(getResources().getIdentifier("ring_" + test, "id", getPackageName()))
                        );
                    }
                }
        }
    }

    public void onClick(View v) {
        Log.d("TROPHYCLICK", "CLICK");
        int origId = v.getId();
        if (origId == R.id.quit) {
            // Fade animation for leaving this screen, set just before finish().
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
    public static Context getContext() {
        return mContext;
    }
}
