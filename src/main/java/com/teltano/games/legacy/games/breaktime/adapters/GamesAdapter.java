/*
 * Binds a list of game mnemo strings to RecyclerView rows, building each row's title, description,
 * icon, background colour and button colour from resource names derived from the mnemo, and
 * routing taps to an IAction. A shared sync state (synchro, error, currentProgress) decides
 * whether games listed in games_need_server_resources show a progress bar, and whether tapping
 * them opens a downloading dialog or an error toast instead of running the action. When fed a
 * Section, the adapter subscribes to the MenuViewModel's progress, finished and error LiveData,
 * which drive startSynchro, setProgress, onProgressFinished and onError. A list must be set
 * through a setter before the RecyclerView asks for the item count.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.EhpadButton;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.ProgressBarText;
import com.teltano.games.legacy.common.utils.SynchronizationListener;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.games.presentation.onboarding.fragments.dialog.DownloadingDialogFragment;
import com.teltano.games.presentation.onboarding.handlers.DialogHandler;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the RecyclerView adapter and as the SynchronizationListener that reacts to
 * resource sync events.
 */
public class GamesAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<GamesAdapter<T, A>.ViewHolder> implements SynchronizationListener, DataAdapter<T> {

    private static final String TAG = "GamesAdapter";
    private final Context context;
    /**
     * Row keys in display order; this stays null until setGamesMnemo, setGamesWithFilter or a
     * setData call stores a list.
     */
    private List<String> gamesMnemo;
    private IAction action;
    private OnFavoriteClickListener favoriteClickListener;
    private FragmentManager fragmentManager;
    private Fragment parentFragment;
    private TypeOfRecycler typeOfRecycler;
    /**
     * Mnemos shown dimmed when bound; while this is null, bind neither dims nor resets alpha.
     */
    private List<String> gamesToHide;
    private AppManager appManager;
    /**
     * Compared against mnemos with the BREAK_TIME_ prefix stripped.
     */
    private final List<String> gamesNeedServerResources; //Games which need server resources
    /**
     * Progress bars of bound rows, keyed by stripped game name and filled only while synchro is
     * true; a later bind for the same name replaces the entry, so setProgress reaches the most
     * recently bound view.
     */
    private final HashMap<String, ProgressBarText> progressBars = new HashMap<>();
    /**
     * Static, so the value is shared by every GamesAdapter instance; it is set to -1 when a sync
     * finishes.
     */
    private static int currentProgress = 0;
    /**
     * True from startSynchro until onProgressFinished; while true, games needing server resources
     * show progress and block their action.
     */
    boolean synchro = false;
    /**
     * Set by onError and never cleared in this class; it is only consulted while synchro is true.
     */
    boolean error = false;

    /**
     * Constructor for section-based menus: dialogs use the parent fragment's activity
     * FragmentManager, and no favourite listener is set.
     */
    public GamesAdapter(Context context, Fragment fragment,TypeOfRecycler type){
        this.context = context;
        this.parentFragment = fragment;
        this.typeOfRecycler = type;
        if (this.appManager == null)
            this.appManager = AppManager.getAppManager(context);
        // Loaded once per adapter from a string-array resource.
        gamesNeedServerResources = Arrays.asList(context.getResources().getStringArray(R.array.games_need_server_resources));
    }
    /**
     * Constructor taking a FragmentManager for dialogs and a listener for favourite toggles;
     * parentFragment stays null, so getFragmentManager returns null.
     */
    public GamesAdapter(Context context, FragmentManager fragmentManager,OnFavoriteClickListener favoriteClickListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.favoriteClickListener = favoriteClickListener;
        if (this.appManager == null)
            this.appManager = AppManager.getAppManager(context);
        gamesNeedServerResources = Arrays.asList(context.getResources().getStringArray(R.array.games_need_server_resources));
    }


    @NonNull
    @Override
    public GamesAdapter<T, A>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);


            // Every view type inflates the same row layout.
            View view = inflater.inflate(R.layout.menu_game_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GamesAdapter<T, A>.ViewHolder holder, int position) {
        holder.bind(gamesMnemo.get(position));
    }

    @Override
    public int getItemCount() {
        return gamesMnemo.size();
    }

    /**
     * Removes each hidden mnemo from the given list in place, so the caller's list is changed,
     * then publishes it; gamesToHide must be non-null. Example: [A, B, C] with hide list [B]
     * becomes [A, C].
     */
    public void setGamesWithFilter(List<String> gamesMnemo,List<String> gamesToHide,IAction action){
        this.action = action;
        this.gamesToHide = gamesToHide;
        for (String gameToHide : gamesToHide){
            gamesMnemo.remove(gameToHide);
        }
        setGamesMnemo(gamesMnemo);
    }

    public void setGamesMnemo(List<String> gamesMnemo) {
        // The list is kept by reference and a full refresh is requested.
        this.gamesMnemo = gamesMnemo;
        notifyDataSetChanged();
        Log.e(TAG, "GamesMnemo : "+gamesMnemo.size());
    }
    /**
     * Diffs the current list against newDatas with BreakDiffUtil and dispatches item-level changes
     * so rows animate; the field is replaced right after dispatch, before the RecyclerView lays
     * out and rebinds, so rebound rows read the new list.
     */
    public void changeGamesWithAnimation(List<String> newDatas){
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BreakDiffUtil(this.gamesMnemo,newDatas));
        result.dispatchUpdatesTo(this);
        this.gamesMnemo = newDatas;
    }
    @Override
    public void setData(List data, IAction act) {
        this.action = act;
        setGamesMnemo(data);
        notifyDataSetChanged();
    }

    @Override
    public void setData(Section data, MenuViewModel menuViewModel, Sliding sliding) {
        Log.e("TESTS","SETDATA  - "+data.getCustomData());
        this.action = data.getAction();
        setGamesMnemo(data.getCustomData());

        // Each progress event first ensures sync mode is on (startSynchro acts only once) and then
        // pushes the value, which must be an Integer.
        menuViewModel.getSyncResProgress().observe((LifecycleOwner) this.context,(p) ->{
            startSynchro();
            setProgress((Integer) p);
        });
        menuViewModel.getSyncResFinished().observe((LifecycleOwner) this.context,(p) -> {
            onProgressFinished();
        });
        menuViewModel.getSyncResHasError().observe((LifecycleOwner) this.context,(p)-> {
            onError();
        });
    }

    /**
     * Holds one row's views; the description, ehpadButton, favourite, item_start and item_end
     * views are looked up and may be null depending on the layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View itemParent;
        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final ImageView imageView;
        private final EhpadButton ehpadButton;
        private final ImageView multiplayerBadge;
        private final ProgressBarText progressBar;
        private final View view;
        private final View root;
        private final ImageView favoriteButton;
        private View itemStart;
        private View itemEnd;
        private String insideGameStr;
        private boolean isFavorite = false;
        private int favoriteEmptyDrawable = R.drawable.icon_favorite_empty_white_24dp;
        private int favoriteFilledDrawable = R.drawable.icon_favorite_white_24dp;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            itemParent = itemView.findViewById(R.id.item_parent);
            titleTextView = itemView.findViewById(R.id.item_title);
            descriptionTextView = itemView.findViewById(R.id.item_description);
            imageView = itemView.findViewById(R.id.item_image);
            favoriteButton = itemView.findViewById(R.id.item_favorite);
            ehpadButton = itemView.findViewById(R.id.item_button);
            multiplayerBadge = itemView.findViewById(R.id.multiplayer_badge);
            // Found by tag rather than by id.
            progressBar = itemView.findViewWithTag("progress_bar");
            // Click target: the ehpadButton when the layout has one, otherwise the whole row.
            view = (this.ehpadButton == null) ? itemView : ehpadButton;

            // Resolves the id by name at runtime; getIdentifier returns 0 when no such id exists,
            // which leaves itemStart null.
            int start = context.getResources().getIdentifier("item_start", "id", context.getPackageName());
            if (start>0){
                itemStart = itemView.findViewById(start);
            }
            int end = context.getResources().getIdentifier("item_end", "id", context.getPackageName());
            if (end>0){
                itemEnd = itemView.findViewById(end);
            }
        }

        /**
         * Fills the row for one mnemo and wires its listeners; it runs on every rebind, so
         * branches reset state a recycled view may still carry.
         */
        public void bind(String gameMnemo) {
            Log.e(TAG,"GameMnemo (TEST) => "+gameMnemo);
            insideGameStr = gameMnemo;
            if (root!=null) {
                Log.e("BIND SAM", "I'm here");
                itemStart.setVisibility(View.GONE);
                itemEnd.setVisibility(View.GONE);
            }
            Game gameName = Game.getGameByMnemo(gameMnemo);
            // BREAK_TIME games carry a prefix in the mnemo; stripping it gives the name used for
            // resource lookups. Example: BREAK_TIME_X becomes X, so the light background colour is
            // looked up as x_background_light.
            String goodName = gameMnemo;
            if (gameName == Game.BREAK_TIME) {
                goodName = gameMnemo.replace("BREAK_TIME_","");
            }
            // The config string picks the colour variant; any value other than light or default
            // leaves the background untouched.
            if(context.getString(R.string.games_icon_color_background).equals("light")){
                Tools.setColorBackground(context,itemParent.getBackground(), goodName.toLowerCase() + "_background_light");
            }
            if(context.getString(R.string.games_icon_color_background).equals("default")){
                Tools.setColorBackground(context,itemParent.getBackground(),goodName.toLowerCase() + "_background");
            }

            // An id of 0 means no matching resource, in which case the text already in the view
            // stays.
            int titleId = Tools.getIdentifier(context,"string","title_game",goodName);
            int descriptionId = Tools.getIdentifier(context,"string","description_game",goodName);
            if (titleId!=0){
                titleTextView.setText(titleId);
            }
            if (descriptionId!=0){
                if (descriptionTextView!=null)
                    descriptionTextView.setText(descriptionId);
            }

            // Prefers a language-specific icon named icon_<name>_<langAlter>, falling back to
            // icon_<name>; if neither exists, the image is left as it was.
            String drawableName = "icon_" + goodName.toLowerCase() + "_" + appManager.getLangAlter();
            int idImage = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            if (idImage != 0) { // If picture with [Lang] exists
                // Clears any tag left on the image by a previous bind.
                imageView.setTag(null);
                imageView.setImageResource(idImage);
                Glide.with(context).load(idImage).into(imageView);
            } else {
                drawableName = "icon_" + goodName.toLowerCase();
                idImage = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                if (idImage != 0) {
                    imageView.setTag(null);
                    Glide.with(context).load(idImage).into(imageView);
                }
            }

            if (this.ehpadButton != null) {
                // gameName must be non-null here whenever the layout has a button.
                this.ehpadButton.setNormalColor(Tools.getColor(context, gameName.colorGameButtonNormalId));
            }
            // A boolean resource <name>_online, when present and true, turns on online mode for
            // the Game found by the upper-cased stripped name; a false value does not turn it off.
            int res = context.getResources().getIdentifier(goodName.toLowerCase()+"_online","string",context.getPackageName());
            if(res!=0){
                if(Tools.isResourceTrue(context,res)){
                    Game.getGameByMnemo(goodName.toUpperCase()).setAuthorizeOnlineMode(true);
                }
            }
            if(gamesToHide!=null){
                if(gamesToHide.contains(gameMnemo)){
                    // 127 of 255 renders hidden games at about half opacity; the else branch
                    // restores full opacity on recycled views.
                    view.getBackground().setAlpha(127);
                }else{
                    view.getBackground().setAlpha(255);
                }
            }
            // The tag carries the stripped name, while the click handlers read insideGameStr,
            // which keeps the prefix.
            view.setTag(goodName);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            if (this.ehpadButton != null) {
                imageView.setTag(goodName);
                imageView.setOnClickListener(this);
                imageView.setOnLongClickListener(this);
            }
            // While syncing, only games needing server resources show the bar, preset to the
            // shared currentProgress; every bar is registered so setProgress can update it without
            // a rebind.
            if (synchro) {
                if (gamesNeedServerResources.contains(goodName)) {
                    progressBar.setProgress(currentProgress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                progressBars.put(goodName, progressBar);
            }else{
                progressBar.setVisibility(View.GONE);
            }

            if(favoriteButton!=null) {
                // A substring test on the person's favourites string, so a mnemo contained inside
                // another stored mnemo also counts as a favourite.
                isFavorite = Person.currentPerson != null && Person.currentPerson.getFavoriteGamesString() != null && Person.currentPerson.getFavoriteGamesString().contains(gameMnemo);

                favoriteButton.setImageResource(isFavorite ? favoriteFilledDrawable : favoriteEmptyDrawable);

                // Flips the state and icon at once, then reports the new state; a listener exists
                // only when the FragmentManager constructor was used.
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isFavorite = !isFavorite;
                        favoriteButton.setImageResource(isFavorite ? favoriteFilledDrawable : favoriteEmptyDrawable);
                        if (favoriteClickListener != null) {
                            favoriteClickListener.onFavoriteClick(Game.getGameByMnemo(insideGameStr), isFavorite);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            Log.e("GamesAdapter","OnClick : "+action+" - "+insideGameStr);
            if (synchro && gamesNeedServerResources.contains(insideGameStr.replace("BREAK_TIME_",""))) {
                if (error) {
                    Toast.makeText(context, context.getString(com.teltano.stimart.R.string.error_synchro), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the parent fragment's activity manager when the adapter was built with
                    // a fragment, otherwise the manager passed in.
                    DialogHandler.getInstance(parentFragment != null ? parentFragment.getActivity().getFragmentManager() : fragmentManager)
                            .show(DownloadingDialogFragment.class);
                }
            } else {
                GamesAdapter.this.action.action(IAction.TouchType.SOFT,insideGameStr, view,true);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Log.e("GamesAdapter",gamesNeedServerResources+" - "+synchro);
            if (synchro && gamesNeedServerResources.contains(insideGameStr.replace("BREAK_TIME_",""))) {
                if (error) {
                    Toast.makeText(context, context.getString(com.teltano.stimart.R.string.error_synchro), Toast.LENGTH_SHORT).show();
                } else {
                    DialogHandler.getInstance(parentFragment != null ? parentFragment.getActivity().getFragmentManager() : fragmentManager)
                            .show(DownloadingDialogFragment.class);
                }
            } else {
                GamesAdapter.this.action.action(IAction.TouchType.LONG,insideGameStr, view,true);
            }
            return true;
        }
    }

    @Override
    public void startSynchro() {
        if (!synchro) {
            Log.e("startSynchro","startSynchro");
            synchro = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setProgress(int progress) {
        if (currentProgress != progress) {
            currentProgress = progress;
            for (Map.Entry<String, ProgressBarText> entry : progressBars.entrySet()) {
                ProgressBarText pBar = progressBars.get(entry.getKey());
                if (pBar != null) {
                    pBar.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void onProgressFinished() {
        currentProgress = -1;
        synchro = false;
        for (String key : progressBars.keySet()) {
            ProgressBarText pBar = progressBars.get(key);
            if (pBar != null) {
                pBar.finish();
            }
        }
    }

    @Override
    public void onError() {
        error = true;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragmentManager() {
        return parentFragment;
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return typeOfRecycler;
    }


    public void setAction(IAction action) {
        this.action = action;
    }
    /**
     * Affects only rows bound afterwards, since no refresh is requested.
     */
    public void setGamesToHide(List<String> gamesToHide){
        this.gamesToHide = gamesToHide;
    }
}
