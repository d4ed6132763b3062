/*
 * Loads the poems for the current game level from XML into LostText's shared list and shows them
 * in a grid laid out as a single horizontal row. A tap stores the chosen text through
 * LostText.setSelectedText before moving on to the next game activity. getTextsFromXml must run
 * before the adapter is built, because the grid, its width and its column count all read
 * LostText.getTexts(). The colour set here is kept statically in LostText. The ImageLoader created
 * here is recycled when the activity is destroyed.
 */
package com.teltano.games.legacy.games.lostpoem.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.lostpoem.adapters.ChooseTextAdapter;
import com.teltano.games.legacy.games.lostpoem.models.LostText;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that allows the user to choose a poem
 */
public class ChoosePoemActivity extends Activity {

    private static final String TAG = "ChoosePoemActivity";
    Context context;
    public ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_lostpoem_choose_poem);
        context = ChoosePoemActivity.this;

        imageLoader = new ImageLoader(this.context, null);
        Log.d(TAG, "colorrr" + Integer.toHexString(this.getResources().getColor(R.color.lost_poem_background_light) & 0xffffff));
        // Masking with 0xffffff drops the alpha byte, so 0xFF3366CC becomes "3366cc". toHexString
        // drops leading zeros, so 0xFF0000FF gives only "ff".
        LostText.setColor(Integer.toHexString(this.getResources().getColor(R.color.lost_poem_right) & 0xffffff));
        try {
            // A parse error is only printed, and the grid is still built from whatever list
            // getTexts() then holds.
            LostText.getTextsFromXml(this.context, "lostPoemes", Game.currentGame.level);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        final GridView gridView = (GridView)findViewById(R.id.poem_list);
        gridView.setAdapter(new ChooseTextAdapter(LostText.getTexts(), this));
        int gridWidth = this.getResources().getInteger(R.integer.gridview_width);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;
        // one column per text, laid out in a single row
        int widthTotal = (int) (gridWidth * LostText.getTexts().size() * logicalDensity);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(widthTotal, LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setColumnWidth((int) (gridWidth * logicalDensity));
        gridView.setHorizontalSpacing(20);
        // Setting the column count to the number of texts keeps every text on one row, matching
        // the total width computed above.
        gridView.setNumColumns(LostText.getTexts().size());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final LostText lostText = (LostText) gridView.getItemAtPosition(position);
                try {
                    // A parse failure in setSelectedText skips the navigation and shows a
                    // not-found toast instead.
                    LostText.setSelectedText(context, lostText);
                    Game.goToNextActivity(ChoosePoemActivity.this);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    Tools.showToastBackgroundWhite(context, getString(R.string.poem_not_found));
                }

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy",TAG);
        // Releases the images held by the loader, since the activity will not show them again.
        if(imageLoader!=null) imageLoader.recycleAllImages();
    }


}
