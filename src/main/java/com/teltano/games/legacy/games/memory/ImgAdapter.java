package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.FlipAnimation;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * Builds one ImageView per card, sized to a grid cell, and starts each one flipping toward its
 * picture.
 */
public class ImgAdapter extends BaseAdapter {

	private static final String TAG = "Memory-ImgAdapter";

	private Context c;
	//Images used by the adapter
	private ArrayList<Card> cards;
	//Number of rows to compute cell size
	private int nbRows;
	//Cell size
	private int cellHeight;
	private int cellWidth;
	
	private ImageLoader imageLoader;

	private boolean hasSquareImagesWithoutBackground;
	

	public ImgAdapter(Context c, ArrayList<Card> cards, int columnWidth, int columnHeight, int nbR, int nbC, ImageLoader iL) {
		this.c = c;
		this.cards = cards;
		this.nbRows = nbR;
		this.imageLoader = iL;
		// Integer division: a 1000 px wide area with 3 columns gives 333 px cells.
		cellWidth = columnWidth / nbC;
		cellHeight = columnHeight / nbR;
		hasSquareImagesWithoutBackground = Tools.isResourceTrue(c, R.string.memory_has_square_images_without_background);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so item ids cannot tell cards apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built each call and convertView is ignored, so no recycled state carries
		// over.
		ImageView imageView = new ImageView(c);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);

		AbsListView.LayoutParams params;

		if (hasSquareImagesWithoutBackground) {

			imageView.setPadding(15, 0, 15, 0);  // add horizontal space between images
			// Shrinks the square by 10 px per row gap, e.g. cells of 200x250 with 4 rows give
			// 200-30 = 170.
			int cellSize =Math.min(cellWidth, cellHeight) - ((nbRows-1)*10);
			params = new AbsListView.LayoutParams(cellSize, cellSize);  // force image to be squared, and smaller than the required cell size for display

		} else {
			params = new AbsListView.LayoutParams(cellWidth, cellHeight);  // create params for fiting the cell size
		}

		imageView.setLayoutParams(params);

		if (hasSquareImagesWithoutBackground) {
			imageView.setBackgroundResource(R.drawable.grid_controller_button);  // draw background button
		}

		Card c = cards.get(position);  // retrieve stored card and display it
		
		// The back is set first; the half flip then reveals the face, so cards start face up.
		imageView.setImageResource(Card.getImageBack()); //montre le verso
		
		// halfFlipCardEnd gère le chargement de l'image
		if (c.getImageId() !=0 ){
			
			FlipAnimation.halfFlipCardEnd(imageView, imageLoader, c.getImageId());
		}else {
			
			FlipAnimation.halfFlipCardEnd(imageView, imageLoader, c.getImage());
		}

		return imageView;
	}		
}
