package com.teltano.stimart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.stimart.R;
import com.teltano.stimart.common.activities.ProfileIconPickerFragment;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.server.UpdatePerson;
import com.brimevel.platform.server.UpdatePersonTask;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Adapter for the profile list. mData is what is shown and is the caller's list, changed in place
 * by filter; mDataCopy keeps the full unfiltered set taken at construction.
 */
public class ProfileIconListNewAdapter extends RecyclerView.Adapter<ProfileIconListNewAdapter.ViewHolder> implements ProfileIconPickerFragment.ProfileIconPickerRequester {

    private static final String TAG = "ProfileIconListNewAdapter";
    private final LayoutInflater mInflater;
    private final ArrayList<Person> mData;
    private final ArrayList<Person> mDataCopy;
    private final Context context;
    private ItemClickListener mClickListener;
    // Mode portrait ou paysage de la liste
    private boolean isHorizontalMode;
    private int selectedPosition = -1;
    private ArrayList<Integer> indexMap = new ArrayList<>();
    private final Extractor extractor;
    private Person currentPersonIconPicker;
    private boolean showIconPicker;

    // data is passed into the constructor
    public ProfileIconListNewAdapter(Context context, ArrayList<Person> data, ItemClickListener itemClickListener, boolean isHorizontalMode) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // Snapshot of the full list; filter rebuilds mData from it, so persons added to the
        // caller's list later are lost on the next filter call.
        this.mDataCopy = new ArrayList<>(data);
        this.context = context;
        this.mClickListener = itemClickListener;
        // The isHorizontalMode argument is not used here; the field is always set to false.
        this.isHorizontalMode = false;
        this.extractor = new Extractor(context);
        this.showIconPicker = false;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.profil_connection_new_list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ProfileIconListNewAdapter.ViewHolder holder, int position) {
        String name = mData.get(position).getFirstName() + " ";
        String lastName;
        // Personne sans nom => null ou vide, on ne touche pas au nom donc il n'y a pas l'initiale précédé du '.'
        if (mData.get(position).getName() == null || mData.get(position).getName().isEmpty()) {
            lastName = "";
        } else {
            // Only the upper-cased first letter of the last name is shown, e.g. "Marie " plus "D.
            // " gives "Marie D. ".
            lastName = mData.get(position).getName().toUpperCase().charAt(0) + ". ";
        }

        name += lastName;

        holder.myTextView.setText(name);
        String iconResourceName = mData.get(position).getIconResourceName();
        int resourceId = R.drawable.avatar_default;

        // S'il y a une icône
        if (mData.get(position).hasIcon()) {
            // getIdentifier returns 0 when no drawable of that name exists in the package; that
            // case is then tried as a local file path.
            int newResourceId = context
                    .getResources()
                    .getIdentifier(mData.get(position).getIconResourceName(), "drawable", context.getPackageName());

            // Si l'image n'a pas d'id, c'est surement un fichier local
            if (newResourceId == 0) {
                URI uri = null;
                try {
                    uri = new URI(iconResourceName);
                    // new File(URI) needs an absolute file URI; a relative one is skipped and
                    // falls back to the default avatar.
                    if (uri.isAbsolute()) {
                        // To check the image existence
                        File file = new File(uri);
                        if (file.exists()) {
                            // Si oui, on construit l'Uri
                            Uri bitmapUri = Uri.fromFile(file);
                            holder.profilIcon.setProfileIconFull(bitmapUri);
                            // Returns early, so a row with an existing local image file never
                            // reaches the picker or click-listener setup below.
                            return;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                resourceId = newResourceId;
            }
        }
        if (showIconPicker) {
            // In picker mode the icon opens the picker with this adapter as requester; unwrap
            // finds the hosting Activity for its fragment manager.
            holder.profilIcon.setProfileIconForPerson(context.getPackageName(),this, unwrap(context).getFragmentManager(), mData.get(position),this);


            Log.i("TAG", "onBindViewHolder: " + iconResourceName);
            Log.i("TAG", "onBindViewHolder: " + position);
            Log.i("TAG", "onBindViewHolder: " + showIconPicker);

        } else {
            holder.profilIcon.setProfileIconWithRoundBackground(resourceId);
            setClickListener(mClickListener);

            Log.i("TAG", "onBindViewHolder: " + iconResourceName);
            Log.i("TAG", "onBindViewHolder: " + position);
            Log.i("TAG", "onBindViewHolder: " + showIconPicker);
        }
    }

    /**
     * Follows ContextWrapper base contexts until an Activity is found. If the chain ends without
     * one, the final cast throws ClassCastException.
     */
    public static Activity unwrap(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return (Activity)context;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProfileIcon profilIcon;
        TextView myTextView;
        ViewHolder(View itemView) {
            super(itemView);
            profilIcon = itemView.findViewById(R.id.profile_icon_layout);
            myTextView = itemView.findViewById(R.id.textViewListItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound; listeners receive it as is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Permet de sélectionner une pos dans la liste RecyclerView
     *
     * @param pos : position de la zone sélectionnée
     */
    public void selectItem(int pos) {
        selectedPosition = pos;
        Log.i(TAG, "selectItem: ");
        // Sets the app-wide current person from the filtered list, so pos must be a position in
        // mData as currently shown.
        Person.currentPerson = this.mData.get(pos);
        // notifie l'ensemble des éléments que l'on recharge l'ensemble des vues
        // du recycler view
        notifyDataSetChanged();
    }

    // position sélectionnée, ramenée à la liste non filtrée si un filtre est actif
    public int getSelectedItemPos() {
        // With a filter active, indexMap maps each shown position to its index in the full list,
        // e.g. shown 0 to full 3. An empty map means no filter, or a filter that matched nothing.
        if (indexMap.isEmpty() || selectedPosition < 0)
            return selectedPosition;
        else
            return indexMap.get(selectedPosition);
    }

    /**
     * Case-insensitive substring match on first name, despite the name prefix. An empty string
     * restores the full list and clears the index map.
     */
    public void filter(String prefix) {
        indexMap.clear();
        selectedPosition = -1;
        mData.clear();
        if(prefix.isEmpty()) {
            mData.addAll(mDataCopy);
        }
        else {
            prefix = prefix.toLowerCase();
            for(int i = 0; i < mDataCopy.size(); i++) {
                Person person = mDataCopy.get(i);
                if(person.getFirstName().toLowerCase().contains(prefix)) {
                    mData.add(person);
                    indexMap.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onProfileIconPicked(String iconResourceName) {
        // Does nothing unless setCurrentPersonIconPicker was called first.
        if (currentPersonIconPicker != null) {
            saveProfileIcon(iconResourceName);

            Log.i("TAG", "onProfileIconPicked: ");
            // préparation de la synchronisation
            UpdatePerson updatePerson = new UpdatePerson(context, extractor, currentPersonIconPicker, false);
            // synchronisation au serveur
            UpdatePersonTask updatePersonTask = new UpdatePersonTask(context, updatePerson);
            // The server update runs on the thread pool, so it can run alongside other AsyncTasks.
            // The local save above has already finished.
            updatePersonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Needs currentPersonIconPicker to be non-null. It is written to the database before the list
     * is refreshed.
     */
    public void saveProfileIcon(String imageResourceName) {
        // Sauvegarde de l'icône de la personne
        currentPersonIconPicker.setIconResourceName(imageResourceName);

        // enregistrement de l'icône dans la BD
        extractor.open();
        extractor.updateIcon(currentPersonIconPicker);
        extractor.close();

        // Mise à jour de la liste de personnage après sélection de l'image
        notifyDataSetChanged();
    }

    Person getItem(int position) {
        return mData.get(position);
    }

    public Person getCurrentPersonIconPicker() {
        return currentPersonIconPicker;
    }

    public boolean isShowIconPicker() {
        return showIconPicker;
    }

    // setting up an onClick listener
    void setClickListener(ItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setCurrentPersonIconPicker(Person currentPersonIconPicker) {
        this.currentPersonIconPicker = currentPersonIconPicker;
    }

    public void setShowIconPicker(boolean showIconPicker) {
        this.showIconPicker = showIconPicker;
    }
}
