/*
 * Adapter that lists a GameImage array as rows showing a title and picture. It optionally applies
 * a background color and grays out non-freemium items when the restriction flag is set. Each
 * getView call inflates a new row instead of reusing the recycled one.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.Tools;
import com.brimevel.tools.ImageLoader;

import java.io.File;

/**
 * Class used to manage Adapter for {@link GameImageActivity}
 */

public class GameImageAdapter extends BaseAdapter {
    public static final String TAG = "ChooseImageAdapter";
    private GameImage[] gameImageList;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * -1 is the sentinel for keeping the layout's own background; only the five-argument
     * constructor sets a real color id.
     */
    private int backgroundColorId;
    private boolean existRestriction = false;

    public GameImageAdapter(GameImage[] gameImageList, Context context, ImageLoader imageLoader, int backgroundColorId, boolean exist) {
        this(gameImageList, context, imageLoader);
        this.backgroundColorId = backgroundColorId;
        existRestriction = exist;

    }

    public GameImageAdapter(GameImage[] gameImageList, Context context, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        this.gameImageList = gameImageList;
        this.context = context;
        this.imageLoader = imageLoader;
        this.backgroundColorId = -1;
    }

    @Override
    public int getCount() {
        return gameImageList.length;
    }

    @Override
    public Object getItem(int i) {
        return gameImageList[i];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View recycleView, ViewGroup parent) {
        GameImage gameImage = (GameImage) getItem(position);
        Log.d(TAG, "gameImage title : " + gameImage.title);
        // recycleView is ignored, so a new row is inflated for every position.
        View choosePicView = inflater.inflate(R.layout.adapter_choose_game_image, parent, false);
        RelativeLayout layoutElement = choosePicView.findViewById(R.id.layout_item_recipe);
        if (backgroundColorId != -1) {
            layoutElement.setBackgroundColor(context.getResources().getColor(backgroundColorId));
        }
        TextView titleTv = choosePicView.findViewById(R.id.text);

        ImageView picture = choosePicView.findViewById(R.id.picture);

        // The gray filter applies only when restriction is enabled and the item is outside
        // freemium.
        if(existRestriction && !gameImage.inFreemium){
            Log.d(TAG,"image not enabled => gray filter");
            Tools.setGrayFilter(picture);
        }

        // The picture is resolved in order: the getImage name as a file path, then the icon
        // through the image loader, then a drawable resource named after the icon. For a
        // non-freemium item getImage already returns the icon name.
        File img = new File(gameImage.getImage());
        if(img.exists()) {
            picture.setImageURI(Uri.fromFile(img));
        } else if(!imageLoader.loadImageSource(gameImage.getIcon(), picture)) {
            int resId = context.getResources().getIdentifier(gameImage.getIcon(), "drawable", context.getPackageName());
            imageLoader.loadImageSource(resId, picture);
        }
        titleTv.setText(gameImage.title);
        return choosePicView;
    }
}
