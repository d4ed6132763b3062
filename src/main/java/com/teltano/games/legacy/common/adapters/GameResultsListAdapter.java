/*
 * Fills a ListView with online multiplayer results, one row per OnlineGameResult, for the activity
 * that owns it. updateData takes a new list, reverses it in place and redraws. getView reuses or
 * inflates a row, fills in icon, level and either date or opponent, then branches on the result
 * type. Received games get a play button that resets the game's parameters and asks the activity
 * to start it. Sent games show the player's own score with a placeholder for the opponent, and
 * played games call setScoreColor for both scores and the win, loss or tie icon. setSelected and
 * getSelectedGame keep an index into the same list.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MultiplayerDialogActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.OnlineGameResult;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;

/*
 * Adapter binding the online multiplayer game results to the rows of a list.
 */

public class GameResultsListAdapter extends BaseAdapter {

    public final String TAG = "GameResultsListAdapter";

    private Context context;
    private MultiplayerDialogActivity activity;
    private LayoutInflater inflater;
    private String randomPlayer;
    /**
     * Held by reference and reversed in place by updateData, so the list object the caller passed
     * is reordered as well.
     */
    private ArrayList<OnlineGameResult> results;
    private boolean isAllOpponent;
    /**
     * Index into results, -1 when nothing is selected; updateData does not reset it.
     */
    private int selected;
    /**
     * Row layout resource id; setLayout sets it to row_online_games both at construction and on
     * each data update.
     */
    private int layout_2;

    /**
     * Indexed by level: index 0 is the error label used when the level is out of range, 1 to 3 are
     * the difficulties.
     */
    private int[] difficultyRessources = {
            R.string.error, R.string.easy, R.string.medium, R.string.hard
    };

    public GameResultsListAdapter(Context c, MultiplayerDialogActivity act) {
        this.activity = act;
        this.context = c;
        this.results = new ArrayList<>();
        this.inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selected = -1;
        this.randomPlayer = activity.getString(R.string.random_player);
        setLayout();
    }

    private void setLayout(){
        this.layout_2 = R.layout.row_online_games;
    }

    /**
     *
     * @return
     * 		the selected result, or null if none is selected
     */
    public OnlineGameResult getSelectedGame(){
        // Returns the entry at the stored index in the current, reversed order; an index past the
        // end makes ArrayList throw IndexOutOfBoundsException.
        if (selected == -1)
            return null;
        return results.get(selected);
    }

    /**
     * update data.
     * @param r
     * 		the new results
     */
    public void updateData(ArrayList<OnlineGameResult> r){
        this.results = r;
        // The list is reversed before the redraw, so rows show it in reverse of the order given: a
        // list A, B, C displays C, B, A.
        Collections.reverse(results);
        setLayout();
        notifyDataSetChanged();
    }

    /**
     * Set the score value in textview and the color of it
     * @param viewItem
     * 	the currently view
     * @param result
     *	the result of the game
     *
     */
    private void setScoreColor(ViewHolderItem viewItem, OnlineGameResult result){
        String scoreStr, scoreOpponentStr;
        int hasWonIcon;

        // Looks the game up by its full name, while getView looks up the background color with
        // getGame.
        Game game = Game.getGameByMnemo(result.getGameFullName());

        // time-based score
        if(game.scoreType == 1) {
            int timeGame = result.getGameDuration();
            int timeGameOpp = result.getGameDurationOpponent();
            scoreStr = Tools.timeToString(timeGame);
            scoreOpponentStr = Tools.timeToString(timeGameOpp);
            // For time scores a shorter duration wins: 75 against 90 picks game_won, and 90
            // against 75 picks game_lost.
            if (timeGame > timeGameOpp) {
                hasWonIcon = R.drawable.game_lost;
            } else if (timeGame < timeGameOpp) {
                hasWonIcon = R.drawable.game_won;
            } else {
                hasWonIcon = R.drawable.game_equality;
            }

        } else {
            int points = result.getScore();
            int pointsOpp = result.getScoreOpponent();
            scoreStr = String.valueOf(points);
            scoreOpponentStr = String.valueOf(pointsOpp);

            // For point scores a higher value wins, and equal values give the equality icon.
            if (points < pointsOpp) {
                hasWonIcon = R.drawable.game_lost; //game lost
            } else if (points > pointsOpp) {
                hasWonIcon = R.drawable.game_won; //game won
            } else {
                hasWonIcon = R.drawable.game_equality; //equality
            }
        }

        boolean localGameInterupted = result.isGameInterrupted();
        boolean oppGameInterupted = result.isOpponentGameInterrupted();
        // An interruption overrides the numbers: the interrupted side's text becomes
        // game_interrupted, a single interruption counts as a loss for the side that stopped, and
        // when both stopped it is a tie.
        if (localGameInterupted || oppGameInterupted) {
            if (localGameInterupted)
                scoreStr = activity.getString(R.string.game_interrupted);
            if (oppGameInterupted)
                scoreOpponentStr = activity.getString(R.string.game_interrupted);
            if (localGameInterupted != oppGameInterupted) {
                if (localGameInterupted) {
                    hasWonIcon = R.drawable.game_lost;
                } else {
                    hasWonIcon = R.drawable.game_won;
                }
            } else {
                hasWonIcon = R.drawable.game_equality;
            }
        }

        boolean localGameSaved = result.isGameSaved();
        boolean oppGameSaved = result.isOpponentGameSaved();
        // A saved game takes precedence over both earlier checks: the icon becomes transparent and
        // each saved side's score reads game_saved.
        if (localGameSaved || oppGameSaved) {
            hasWonIcon = android.R.color.transparent;
            if (localGameSaved)
                scoreStr = activity.getString(R.string.game_saved);
            if (oppGameSaved)
                scoreOpponentStr = activity.getString(R.string.game_saved);
        }

        // Both scores pass through Html.fromHtml, so any markup in the resource strings is
        // rendered.
        viewItem.scoreTv.setText(Html.fromHtml(scoreStr));
        viewItem.scoreOpponentTv.setText(Html.fromHtml(scoreOpponentStr));
        viewItem.resultIcon.setImageResource(hasWonIcon);
    }

    @Override
    public int getCount(){
        return results.size();
    }

    @Override
    public Object getItem(int position){
        return results.get(position);
    }

    @Override
    public long getItemId(int position){
        // Row ids are the game ids of the results, taken in the current list order.
        return results.get(position).getGameId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolderItem viewHolder = null;

        // A new row is inflated when there is no view to reuse or the view holds no tag; otherwise
        // the assignment in the condition picks up the cached holder.
        if (convertView==null || (viewHolder=(ViewHolderItem) convertView.getTag())==null) {
            // inflate layout
            convertView = inflater.inflate(layout_2, parent, false);

            // init view item
            viewHolder = new ViewHolderItem();

            viewHolder.gameIv = convertView.findViewById(R.id.game_iv);
            viewHolder.scoreTv = convertView.findViewById(R.id.score_tv);
            viewHolder.scoreOpponentTv = convertView.findViewById(R.id.opponent_score_tv);
            viewHolder.playBtn = convertView.findViewById(R.id.play_button);
            viewHolder.typeTv = convertView.findViewById(R.id.state_tv);
            viewHolder.levelTv = convertView.findViewById(R.id.level_tv);
            viewHolder.dateTv = convertView.findViewById(R.id.date_tv);
            viewHolder.opponentTV = convertView.findViewById(R.id.player_tv);
            viewHolder.resultIcon = convertView.findViewById(R.id.game_result_iv);
            viewHolder.internalIv = convertView.findViewById(R.id.internal_house);
        }

        // a recycled row must point to its current position
        viewHolder.position = position;

        // Tagging on every call keeps freshly inflated views linked to their holder for the next
        // reuse.
        convertView.setTag(viewHolder);

        // get the game
        OnlineGameResult result = (OnlineGameResult) getItem(position);


        //////////////
        //Image view//
        //////////////
        //nom de l'image de l'icone du jeu
        String gameName = "icon_"+result.getGameFullName().toLowerCase();
        // A language-specific icon (icon_ + game + _ + language code) is tried first;
        // getIdentifier returns 0 when it is absent, and the plain icon name is used instead.
        int resId = activity.getResources().getIdentifier(gameName+"_"+ AppManager.getAppManager(activity).getLangAlter(), "drawable", activity.getPackageName());
        if(resId!=0)
            viewHolder.gameIv.setImageResource(resId);
        else
            viewHolder.gameIv.setImageResource(activity.getResources().getIdentifier(gameName, "drawable", activity.getPackageName()));
        Game game = Game.getGameByMnemo(result.getGame());
        viewHolder.gameIv.setBackgroundResource(game.colorGameBackgroundId);

        //////////////
        //Text view//
        /////////////
        //Level
        int diff;
        // Levels below 0 or above 3 fall back to index 0, the error label, which keeps the array
        // access in range.
        if (result.getLevel() < 0 || result.getLevel() > 3) {
            //case of difficulty level not set
            diff = 0;
        } else {
            diff = result.getLevel();
        }
        viewHolder.levelTv.setText(activity.getString(difficultyRessources[diff]));

        //Playing opponent
        if(!isAllOpponent) {
            // An empty date string leaves the date view's text unchanged.
            if (!result.getDate().equals("")) {
                viewHolder.dateTv.setText(Tools.formatAllDate(activity, Tools.parseDate(result.getDate())));
            }
            viewHolder.dateTv.setVisibility(View.VISIBLE);
            viewHolder.opponentTV.setVisibility(View.GONE);
            viewHolder.internalIv.setVisibility(View.GONE);
        } else {
            //opponent
            String opponentName = "";
            // The real first and last name are shown only for intern games where both are
            // non-empty; every other case shows the opponent's pseudo.
            if(!result.getFirstnameOpponent().equals("")&&!result.getNameOpponent().equals("")&&result.isInternGame())
                opponentName = result.getFirstnameOpponent()+" "+result.getNameOpponent();
            else opponentName = result.getPseudoOpponent();
            viewHolder.opponentTV.setText(opponentName);

            viewHolder.dateTv.setVisibility(View.GONE);
            viewHolder.opponentTV.setVisibility(View.VISIBLE);

            if(result.isInternGame())
                viewHolder.internalIv.setVisibility(View.VISIBLE);
            else viewHolder.internalIv.setVisibility(View.GONE);
        }

        // Even rows are white and odd rows light blue; played games later replace this with their
        // own color.
        if(position%2 == 0){
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.multiplayer_extralight_blue);
        }

        // received game
        if(result.getType() == 2) {
            Log.d(TAG, "Received games");


            viewHolder.scoreTv.setVisibility(View.GONE);
            viewHolder.playBtn.setVisibility(View.VISIBLE);

            //state tv
            viewHolder.typeTv.setText(context.getResources().getString(R.string.games_received));
            viewHolder.resultIcon.setVisibility(View.GONE);
            viewHolder.typeTv.setVisibility(View.VISIBLE);

            //score opponent
            viewHolder.scoreOpponentTv.setText("...");

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.playBtn.getLayoutParams();
            // setMargins takes pixels, so these are 4 px above and below, not dp.
            lp.setMargins(0, 4, 0, 4);
            viewHolder.playBtn.setLayoutParams(lp);


            // The button carries the holder rather than a fixed position, and the click reads
            // vh.position at click time, so a reused row starts the result it currently shows.
            viewHolder.playBtn.setTag(viewHolder);
            viewHolder.playBtn.setOnClickListener(view -> {
                ViewHolderItem vh = (ViewHolderItem)view.getTag();
                OnlineGameResult gameResult = (OnlineGameResult) getItem(vh.position);
                if(gameResult!=null) {
                    try {
                        // The parameters of the game to answer are reset before it starts, so
                        // leftover settings do not carry over.
                        Game.getGameByMnemo(gameResult.getGame()).resetParameters();
                        // A ClassNotFoundException from either call is printed, and the click then
                        // has no further effect.
                        activity.startGame(gameResult);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });


        // played (0) or sent (1) game
        } else if (result.getType() == 0 || result.getType() == 1) {
            //set invisible the play button
            viewHolder.scoreOpponentTv.setVisibility(View.VISIBLE);
            viewHolder.playBtn.setVisibility(View.GONE);
            viewHolder.scoreTv.setVisibility(View.VISIBLE);

            if (result.getType() == 0) {
                Log.d(TAG, "Played games");
                viewHolder.typeTv.setVisibility(View.GONE);    //state tv
                viewHolder.resultIcon.setVisibility(View.VISIBLE);  //hasWon icon

                // Finished games replace the alternating stripe with a single color.
                convertView.setBackgroundResource(R.color.multiplayer_extralight_finish);
                setScoreColor(viewHolder, result);
            } else {
                Log.d(TAG, "Sent games");
                //state tv
                viewHolder.typeTv.setText(context.getResources().getString(R.string.games_sent));

                //hasWon icon
                viewHolder.resultIcon.setVisibility(View.GONE);

                //score opponent
                viewHolder.scoreOpponentTv.setText("...");

                //state tv
                viewHolder.typeTv.setVisibility(View.VISIBLE);

                viewHolder.playBtn.setVisibility(View.GONE);
                viewHolder.scoreTv.setVisibility(View.VISIBLE);

                // Sent games show only the player's own score: saved wins over interrupted, and
                // otherwise the value is a time or a point count depending on scoreType.
                String scoreStr = "";
                if(result.isGameSaved()) {
                    scoreStr = activity.getString(R.string.game_saved);
                } else if(result.isGameInterrupted()) {
                    scoreStr = activity.getString(R.string.game_interrupted);
                } else{
                    // time-based score
                    if(Game.getGameByMnemo(result.getGameFullName()).scoreType == 1) {
                        scoreStr = Tools.timeToString(result.getGameDuration());
                    } else {
                        scoreStr = Integer.toString(result.getScore());
                    }
                }
                viewHolder.scoreTv.setText(scoreStr);
            }

        }

        return convertView;
    }

    /**
     * Sets whether the rows show the opponent instead of the date.
     * @param b
     * 		boolean
     */
    public void setIsAllOpponent(boolean b){
        // Only rows drawn afterwards use the new mode, since no redraw is requested here.
        isAllOpponent = b;
    }

    public void setSelected(int position){
        // Neither range-checked nor followed by a redraw; getSelectedGame reads it.
        this.selected = position;
    }


    /**
     * Holds the views of one row of the list
     */
    private static class ViewHolderItem
    {
        private ImageView gameIv;
        private TextView scoreTv;
        private TextView scoreOpponentTv;
        private TextView playBtn;
        private TextView typeTv;
        private TextView levelTv;
        private TextView dateTv;
        private TextView opponentTV;
        private ImageView resultIcon;
        private ImageView internalIv;
        /**
         * Refreshed on every getView so the play button's click can fetch the row's current
         * result.
         */
        private int position;
    }
}
