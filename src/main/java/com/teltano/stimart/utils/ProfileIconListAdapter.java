package com.teltano.stimart.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.stimart.R;
import com.teltano.stimart.common.models.Person;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Lists people with their avatar and their first name followed by the last name initial, and can
 * filter them by first name.
 */
public class ProfileIconListAdapter extends RecyclerView.Adapter<ProfileIconListAdapter.ViewHolder> {

    private ArrayList<Person> mData;
    private ArrayList<Person> mDataCopy;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    private boolean isHorizontalMode;
    private ArrayList<Integer> indexMap = new ArrayList<>();
    private int selectedPosition = RecyclerView.NO_POSITION;

    // data is passed into the constructor
    public ProfileIconListAdapter(Context context, ArrayList<Person> data,
                                  ItemClickListener itemClickListener,
                                  boolean isHorizontalMode) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // This snapshot is the unfiltered source. mData is the caller's list and gets cleared and
        // refilled by filter.
        this.mDataCopy = new ArrayList<>(data);
        this.context = context;
        this.mClickListener = itemClickListener;
        this.isHorizontalMode = isHorizontalMode;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isHorizontalMode)
            view = mInflater.inflate(R.layout.profil_connection_list_item_horizontal, parent, false);
        else
            view = mInflater.inflate(R.layout.profil_connection_list_item, parent, false);

        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String infoPerson = "";
        String firstName = mData.get(position).getFirstName();
        String lastNameV = "";
        if(mData.get(position).getName() != null && !mData.get(position).getName().isEmpty()) {
            // For example, first name "Anna" with last name "smith" is shown as "Anna S. ".
            lastNameV = mData.get(position).getName().toUpperCase().charAt(0) + ". ";
        }
        infoPerson += firstName + " " + lastNameV;
        holder.myTextView.setText(infoPerson);
        String iconName = mData.get(position).getIconResourceName();
        int iconId = R.drawable.avatar_default;
        if (mData.get(position).hasIcon())
        {
            // Check if the Drawable exists
            int id = context.getResources().getIdentifier(mData.get(position).getIconResourceName(), "drawable", context.getPackageName());
            // A name that matches no drawable may be an absolute file URI to a picked photo.
            if (id == 0) {
                // Otherwise the icon name may be an absolute file URI
                try {

                    URI uri = new URI(iconName);
                    if (uri.isAbsolute()) {
                        // new File(URI) accepts only "file" URIs and throws
                        // IllegalArgumentException for other schemes, which is not caught here.
                        File file = new File(uri);
                        if (file.exists()){
                            Uri selectedImageUri = Uri.fromFile(file);
                            holder.profilIcon.setProfileIconFull(selectedImageUri);
                            // The return skips the round-background icon so that the file image
                            // stays shown.
                            return;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            else
                iconId = id;
        }
        // Reached for missing icons, drawable icons and unreadable paths alike; the last two fall
        // back to the default avatar.
        holder.profilIcon.setProfileIconWithRoundBackground(iconId);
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
            profilIcon = (ProfileIcon) itemView.findViewById(R.id.profile_icon_layout);
            myTextView = itemView.findViewById(R.id.textViewListItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION while a change is pending.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Person getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    public void selectItem(int position) {
        // The position is relative to the current, possibly filtered, list; getSelectedItemPos
        // converts it.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedItemPos(){
        // While a filter is active, indexMap converts a filtered position back to its index in the
        // unfiltered list; for example, filtered position 1 maps to indexMap.get(1). NO_POSITION
        // is returned as is.
        return indexMap.isEmpty() || selectedPosition == RecyclerView.NO_POSITION
                ? selectedPosition : indexMap.get(selectedPosition);
    }
    public void filter(String search) {
        // The mapping is cleared so that an empty search makes positions mean list indexes again.
        indexMap.clear();
        selectedPosition = RecyclerView.NO_POSITION;
        mData.clear();
        if (search.isEmpty()) {
            mData.addAll(mDataCopy);

        } else {
            search = search.toLowerCase();
            for (int i = 0; i < mDataCopy.size(); i++){
                Person person = mDataCopy.get(i);
                // Matching is case-insensitive on first name only; a null first name would throw.
                if (person.getFirstName().toLowerCase().contains(search)) {
                    mData.add(person);
                    indexMap.add(i);
                }
            }
        }
        notifyDataSetChanged(); // Notify the adapter that the data set has changed
    }
}
