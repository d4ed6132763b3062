/*
 * Shows a swipeable cover flow of up to ten puzzle images for the current game level and opens the
 * chosen one. onCreate picks the XML image file, loads its images from the provider named by a
 * string resource, and cuts them to a random run of ten with getPuzzlesByLevel. It stores that run
 * in the static puzzlesByLevel array, which the click listener and the inner CoverFlowAdapter both
 * index by position. Locked freemium items get a lock overlay, and tapping one flags the game as
 * blocked and closes the screen. onDestroy frees bitmaps through the same ImageLoader that loaded
 * them.
 */
package com.teltano.games.legacy.games.puzzleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageProvider;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ChooseImageActivity extends Activity {
	private final static String TAG = ChooseImageActivity.class.getSimpleName();

	
	/**
	 * Largest number of images shown at once; longer lists are cut to a contiguous window of this
	 * size.
	 */
	static final int NB_PUZZLE = 10;

	/**
	 * Static, so it is shared by every instance of this screen; it must be filled before the
	 * adapter is set, since getCount and getCoverFlowItem read it directly.
	 */
	static GameImage[] puzzlesByLevel;

	FancyCoverFlow fancyCoverFlow;
	int nbPuzzles;
	int level;
	String xmlFileName;
	
	/**
	 * True when the app runs in restricted freemium mode; only then are items with inFreemium
	 * false locked.
	 */
	private boolean existRestriction = false;
	private ImageLoader imageLoader;

	/**
	 * Set the main layout and the cover flow showing a random selection of puzzle images
	 * for the current level.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_puzzle_choose_painting_layout);
		
		ImageView allPuzzles = (ImageView) findViewById(R.id.puzzle_all_images);

		// Read before the adapter is created, because getCoverFlowItem uses this flag to decide
		// which items get the lock overlay.
		existRestriction = AppManager.getAppManager(this).isRestrictedFreemium();
		imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());

		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

		fancyCoverFlow.setUnselectedAlpha(0.6f);
		fancyCoverFlow.setUnselectedSaturation(0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setSpacing(10);
		fancyCoverFlow.setMaxRotation(45);
		fancyCoverFlow.setScaleDownGravity(0.2f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// Only a tap on the item already centred in the flow opens a puzzle; a tap on a
				// side item does nothing in this listener.
				if (position == fancyCoverFlow.getSelectedItemPosition()) {

					GameImage game = puzzlesByLevel[position];
					Log.d(TAG, "title : " + game.title + "\nenabled : " + game.inFreemium);
					// A locked item does not open: the shared authorization object is told to
					// block the game with the freemium origin, and this screen finishes. An open
					// item moves on, passing the selected position under the key "rank".
					if (existRestriction && !game.inFreemium) {
						// Show freemium blocking activity
						MainActivity.authorized.setHasToBlockGame(true);
						MainActivity.authorized.setBlockingOrigin(AppManager.BlockingOrigin.FREEMIUM_LIMITED_CONTENT);
						finish();
					} else {
						Game.goToNextActivityWithZoomAnimationAndData(ChooseImageActivity.this, false, "rank", fancyCoverFlow.getSelectedItemPosition());
					}
				}
			}
		});

		level = Game.currentGame.level;

		try {
			// Get the game image provider
			GameImageProvider gameImageProvider = GameImageProvider.getGameImageProvider(getResources().getString(R.string.puzzle_provider));
			// The game mode is the default file name; when a bilingual manager exists, its file
			// for the app's main language replaces it.
			xmlFileName = Game.currentGame.mode;
			if(Game.getBilingualManager() != null) {
				xmlFileName = Game.getBilingualManager().getGameImageFile(AppManager.getAppManager(this).getMainLang());
			}
			System.out.println("######################## xmlFileName : " + xmlFileName);
			// Get the images to show
			GameImage[] gameImages = gameImageProvider.getGameImages(this, level, xmlFileName);

			// If no image, end activity
			if (gameImages == null) {
				// A null list means no images could be read, so the user gets a toast and the
				// screen closes before any adapter is set.
				Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
				finish();
				return;
			}
			else{
				puzzlesByLevel = getPuzzlesByLevel(gameImages);

				for(int i=0; i<puzzlesByLevel.length;i++)
				{
					Log.d("name image : ", puzzlesByLevel[i].image);
				}

				// Count the number of puzzles loaded
				nbPuzzles = puzzlesByLevel.length;

				// Let's go create the implementation of the adapter and set it
				fancyCoverFlow.setAdapter(new CoverFlowAdapter());

				Log.e("nbPuzzles","nbPuzzles = "+ nbPuzzles );
				// Select a random puzzle
				double ifc = Math.random() * nbPuzzles;
				int i = (int) ifc;
				try {
					fancyCoverFlow.setSelection( i, true);
				} catch (Exception e) {
					Log.e(TAG, "Exception " + e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception " + e);
			
		}
		// The full list screen gets the same XML file name, so it reads the same image set; this
		// screen then finishes.
		allPuzzles.setOnClickListener(v -> {
            Intent intent = new Intent(ChooseImageActivity.this, AllImagesActivity.class);
            intent.putExtra("xmlFileName", xmlFileName);
            startActivity(intent);
            finish();
        });
	}
	
	/**
	 * Returns the input array itself when it has ten or fewer images. Otherwise it returns a new
	 * array of ten consecutive images starting at a random index.
	 */
	public GameImage[] getPuzzlesByLevel(GameImage[] imageGame)
	{
		GameImage[] imageList = imageGame;

		if(imageList.length > NB_PUZZLE)
		{
			GameImage[] subImageList = new GameImage[NB_PUZZLE];
			int j = 0;

			// Generate a start index
			Random rn = new Random();
			// nextInt(n) returns 0 to n - 1, so the start ranges from 0 to length - 10 and the
			// window never runs past the end. For example, with 14 images nextInt(5) gives 0 to 4,
			// and a start of 4 covers images 4 to 13.
			int index = rn.nextInt((imageList.length - NB_PUZZLE) + 1) + 0;
			Log.e("index","index = "+ index );

			// Create the subList
			for(int i=index; i<index+NB_PUZZLE; i++)
			{
				subImageList[j] = imageList[i];
				j += 1;
			}

			return subImageList;
		}

		return imageList;
	}

	@Override
	public void onBackPressed() {
		Game.goToPreviousActivity(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		//clean coverflow
		fancyCoverFlow.removeCallbacks(null);
		fancyCoverFlow.removeAllViewsInLayout();
		// The adapter is null when onCreate returned or failed before setAdapter, so item bitmaps
		// are recycled only when it was set.
		if(fancyCoverFlow.getAdapter() != null){
			((CoverFlowAdapter) fancyCoverFlow.getAdapter()).recycleItemBitmaps();
		}
		
		//Clean recycler
		imageLoader.recycleAllImages();
	}

	class CoverFlowAdapter extends FancyCoverFlowAdapter {
		private static final String TAG = "CoverFlowAdapter";

		@Override
		public int getCount() {
			for(int i=0; i<puzzlesByLevel.length; i++)
			{
				Log.d("name of item : " , puzzlesByLevel[i].title);;
			}
			return puzzlesByLevel.length;
		}

		@Override
		public String getItem(int i) {
			return puzzlesByLevel[i].getImage();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(final int position, View reuseableView, ViewGroup viewGroup) {
			Log.d(TAG, "getCoverFlowItem() | i = " + position + " | "+ puzzlesByLevel[position].title);

			ImageView imageView = null;

			// A view handed back by the flow is reused as it is; the image is only chosen and
			// loaded when a new view is built.
			if (reuseableView != null) {
				Log.i(TAG, "get reuseable view - ok");
				imageView = (ImageView) reuseableView;
			} else {
				imageView = new ImageView(viewGroup.getContext());
				int mHeight = (int) getResources().getDimension(R.dimen.gallery_image_width);
				int mWidth = (int) getResources().getDimension(R.dimen.gallery_image_height);

				Log.d(TAG, "set coverflow item size to "+mHeight+" x "+mWidth);
				imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(mHeight, mWidth));
				imageView.setMinimumWidth(mHeight);
				imageView.setMinimumHeight(mWidth);

				GameImage game = puzzlesByLevel[position];

				// A locked item gets a CustomViewGroup instead of a plain ImageView. Its picture
				// is loaded as the background of the group's inner image, and the lock icon sits
				// below it.
				if(existRestriction && !game.inFreemium) {
					Log.d(TAG, "image not enabled => lock");
					CustomViewGroup customViewGroup = new CustomViewGroup(viewGroup.getContext());
					customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(mHeight, mWidth));
					imageLoader.loadImageBackground(getItem(position),customViewGroup.getImageView());
					return customViewGroup;
				}

				imageLoader.loadImageSource(getItem(position), imageView);
			}
			
			return imageView;
		}

		/**
		 * Recycles the bitmaps of the items, which the screen's ImageLoader loaded by image name.
		 */
		public void recycleItemBitmaps() {
			// A set is used so that an image name appearing twice is passed to the loader only
			// once.
			Set<String> names = new HashSet<>();
			for (GameImage image : puzzlesByLevel) {
				names.add(image.getImage());
			}
			imageLoader.recycleImagesWithNamesInList(names);
		}
	}

	/**
	 * Vertical, centred pair of views: the puzzle picture with a smaller lock icon under it, used
	 * for locked items.
	 */
	private static class CustomViewGroup extends LinearLayout {
		private ImageView imageView;

		private CustomViewGroup(Context context) {
			super(context);

			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER);
			//Convert dp to px
			int mHeight = (int) getResources().getDimension(R.dimen.gallery_image_width) / 2;
			int mWidth = (int) getResources().getDimension(R.dimen.gallery_image_height) / 2;

			//Image
			LayoutParams params1 = new LayoutParams(mHeight, mWidth);
			params1.topMargin = mWidth/4;
			imageView = new ImageView(context);
			imageView.setLayoutParams(params1);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
			
			//Image 2
			LayoutParams params2 = new LayoutParams(mHeight/3, mWidth/3);
			params2.topMargin = mWidth/10;
			ImageView imageView2 = new ImageView(context);
			imageView2.setLayoutParams(params2);
			imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView2.setAdjustViewBounds(true);
            imageView2.setImageResource(R.drawable.game_lock);
			
			addView(imageView);
			addView(imageView2);
		}

		private ImageView getImageView() {
			return imageView;
		}
	}
}
