/*
 * Shows a full-screen dialog that cannot be cancelled and lists clues, one line per clue, with
 * coin icons for its cost. Tapping a line highlights it and records it in the adapter's
 * lastPosition and lastView, which callers read through public fields; buttonYes gets no listener
 * in this class. items and clues must stay index-aligned, since the adapter takes text from items
 * and cost from clues at the same position. resetClues uses views and the adapter built in
 * onCreate, so it must run after the dialog is created.
 */
package com.teltano.games.legacy.games.geo.models;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.Tools;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class ClueDialog extends AlertDialog {

    public ListView listViewOptions;
    /**
     * This list is handed to the adapter, so clearing and refilling it in resetClues changes the
     * shown rows in place.
     */
    private ArrayList<String> items ;

    private int title ;
    private int backgroundColorId;
    public ClueDialogAdapter adapter;
    private ArrayList<Clue> clues;
    private int buttonDrawableId;

    public ImageTextButton buttonYes ;
    public ImageTextButton buttonNo ;
    public ImageTextButton buttonReturn ;
    private Context context ;


    public ClueDialog(Context context, ArrayList<Clue> clues, int backgroundColorId, int buttonDrawableId, int title) {
        super(context, R.style.DialogFullscreen);
        this.context = context ;
        this.clues = clues ;
        this.buttonDrawableId = buttonDrawableId;
        this.title = title ;
        this.backgroundColorId = backgroundColorId ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_geo_transparent_dialog_layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        listViewOptions = (ListView)findViewById(R.id.listViewClues);

        ((TextView)findViewById(R.id.titre_dialog_geo_game)).setText(title);

        buttonNo  = (ImageTextButton) findViewById(R.id.non);
        buttonYes = (ImageTextButton) findViewById(R.id.oui);
        buttonReturn = (ImageTextButton) findViewById(R.id.back);

        // A custom background is applied only for a positive color id; otherwise the layout's own
        // background stays.
        if (backgroundColorId > 0){
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.dialogprincipal);
            Tools.setLayoutBackgroundColor(context, constraintLayout, backgroundColorId) ;
        }
        this.items = new ArrayList<>() ;
        for (Clue onecclue : clues){
            String clueItemLine = onecclue.getName() + context.getString(R.string.two_points);
            this.items.add(clueItemLine) ;
        }

        // On first display only the no-clues message is toggled; button visibility for the empty
        // case is set in resetClues.
        if (items.size() == 0 ){
            findViewById(R.id.textViewNoClues).setVisibility(View.VISIBLE);
        }

        adapter = new ClueDialogAdapter(context, R.layout.geo_adapter_row, android.R.id.text1);
        listViewOptions.setAdapter(adapter) ;


        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Restores the highlighted row's normal background before closing, so the selection does
        // not stay visible the next time the dialog is shown.
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.lastView != null){
                    adapter.lastView.setBackgroundResource(R.drawable.background_round_geo_xlight);
                }
                dismiss();


            }
        });

    }

    /**
     * Swaps in a new clue list, rebuilds the row texts and clears the selection. With no clues
     * only the return button is visible; otherwise the yes and no buttons replace it.
     */
    public void resetClues(ArrayList<Clue> clues){
        Log.e("test","clues size ="+ clues.size());
        items.clear();

        this.clues = clues ;
        // reset items
        for (Clue onecclue : clues){
            String clueItemLine = onecclue.getName() + context.getString(R.string.two_points);
            this.items.add(clueItemLine) ;
        }
        adapter.lastView = null ;
        if (items.size() == 0 ){
            findViewById(R.id.textViewNoClues).setVisibility(View.VISIBLE);
            buttonYes.setVisibility(View.INVISIBLE);
            buttonNo.setVisibility(View.INVISIBLE);
            buttonReturn.setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.textViewNoClues).setVisibility(View.INVISIBLE);
            buttonYes.setVisibility(View.VISIBLE);
            buttonNo.setVisibility(View.VISIBLE);
            buttonReturn.setVisibility(View.INVISIBLE);
        }

        // Re-renders the rows from the refilled items; lastPosition is reset so the first tap on
        // any row counts as a new selection.
        adapter.notifyDataSetChanged();
        adapter.lastPosition = -1;
        if (adapter.lastView!=null) {
            adapter.lastView.setBackgroundResource(R.drawable.background_round_geo_xlight);
        }
    }

    public ListView getListViewOptions() {
        return listViewOptions;
    }

    public void setListViewOptions(ListView lv) {
        this.listViewOptions = lv;
    }

    public class ClueDialogAdapter extends ArrayAdapter<String>{


        /**
         * lastView is the highlighted row and lastPosition its index, with -1 meaning nothing is
         * selected.
         */
        public View lastView;
        public int lastPosition = -1;

        ClueDialogAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId, items);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Coin icons are hidden from the top down as cost falls: a cost of 4 or less hides
            // coin 5, 3 or less hides coin 4, 2 or less hides coin 3, and 1 hides coin 2. For cost
            // 3, coins 5 and 4 are hidden and coins 1 to 3 are shown.
            View v = super.getView(position, convertView, parent);
            Log.e("test","position = "+position+", nb_pepete = "+clues.get(position).getCost());
            int cluecost = clues.get(position).getCost();
            if (cluecost<= 4){
                v.findViewById(R.id.imageViewCoin5).setVisibility(View.INVISIBLE);
                if (cluecost <=3){
                    v.findViewById(R.id.imageViewCoin4).setVisibility(View.INVISIBLE);
                    if (cluecost <=2){
                        v.findViewById(R.id.imageViewCoin3).setVisibility(View.INVISIBLE);
                        if (cluecost == 1){
                            v.findViewById(R.id.imageViewCoin2).setVisibility(View.INVISIBLE);
                        }
                        else{
                            v.findViewById(R.id.imageViewCoin1).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.imageViewCoin2).setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        v.findViewById(R.id.imageViewCoin1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.imageViewCoin2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.imageViewCoin3).setVisibility(View.VISIBLE);
                    }

                }
                else{
                    v.findViewById(R.id.imageViewCoin1).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.imageViewCoin2).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.imageViewCoin3).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.imageViewCoin4).setVisibility(View.VISIBLE);
                }
            }
            else{
                v.findViewById(R.id.imageViewCoin2).setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageViewCoin3).setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageViewCoin4).setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageViewCoin5).setVisibility(View.VISIBLE);
            }

            final View vt = v.findViewById(R.id.ll_clue_geo_game_line);
            vt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("test", "item clicked");
                    // Tapping the selected row again does nothing; tapping another row moves the
                    // highlight to it.
                    if(lastPosition != position) {
                        vt.setBackgroundResource(R.drawable.background_round_geo);
                        if(lastView!=null) {
                            lastView.setBackgroundResource(R.drawable.background_round_geo_xlight);

                        }
                        lastPosition = position;
                        lastView = vt;
                    }


                }
            });


            return v;
        }
    }
}
