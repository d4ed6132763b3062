/*
 * Runs a picture puzzle in which the player swaps tiles. A picture is stretched to the screen, cut
 * into an NB_COLS by NB_ROWS grid and shuffled, and the player drags a tile onto another slot to
 * swap the two. initialize sets up the tile order and the picture: it restores a saved game, asks
 * the server in online mode, or takes the picture picked on an earlier screen. initViews then
 * loads the bitmap, and resizeAndShuffleImages builds and places the tiles. currentImageOrder maps
 * each slot to the tile shown there and is swapped in step with the imageViews grid; the puzzle is
 * solved when every slot holds its own tile.
 */
package com.teltano.games.legacy.games.puzzleplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GlideApp;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.BitmapUtils;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as touch listener for every tile, as click listener for the play button, and as listener
 * for the wait animation that runs after the puzzle is solved.
 */
public class PuzzleActivity extends GameImageActivity implements	View.OnTouchListener, View.OnClickListener, Animation.AnimationListener{

	private static final String TAG = PuzzleActivity.class.getSimpleName();
	
	ColorizableButton play;
	ImageView allumage, peinture;
	RelativeLayout puzzleLayout, buttons;
	/**
	 * Grid size for the current level, read by initDimensions from per-level resource arrays.
	 */
	private int NB_ROWS, NB_COLS;

	/**
	 * caseWidth and caseHeight are the tile size, found by integer division of the screen size, so
	 * a few pixels may be left over at the right or bottom; for example 1080 / 4 columns gives
	 * 270.
	 */
	private int btnDimensionX, btnDimensionY, btnMargin, width, height, caseWidth, caseHeight;
	/**
	 * Tiles in creation order: the tile for column j and row i sits at index j*NB_ROWS+i, which is
	 * also the number of the slot it belongs in.
	 */
	private ArrayList<ImageView> puzzleTiles = new ArrayList<ImageView>();

	private int durationAnim, durationWait;

	/**
	 * Indexed [column][row], where row 0 is the bottom row; holds the tile currently shown in each
	 * slot.
	 */
	private ImageView[][] imageViews;
	/**
	 * For slot k = column*NB_ROWS+row, gives the puzzleTiles index of the tile shown there; it is
	 * saved, sent to the server and checked for completion.
	 */
	private int[] currentImageOrder;
	/**
	 * X0/Y0 hold the touch point at ACTION_DOWN in parent coordinates; _xDelta/_yDelta hold the
	 * offset from the tile's left/top margin, so the tile keeps the point where it was grabbed
	 * while it is dragged.
	 */
	private int X0, Y0, _xDelta, _yDelta;
	private int startI, startJ, targetI, targetJ;
	/**
	 * Band edges: positionJ[j] is the left x of column j and positionJ[NB_COLS] is the width;
	 * positionI[i] is the bottom y of row i and positionI[NB_ROWS] is 0, so positionI decreases as
	 * i grows.
	 */
	private int[] positionI, positionJ;
	ViewGroup _root;
	private int prevX = -1;
	private int prevY = -1;
	private boolean puzzleActif;
	/**
	 * Counts how often the player went back from the puzzle to the model; stored as the third
	 * score and as the clue count.
	 */
	int nbReviewPuzzle;
	/**
	 * Set by the first play click or by a restore; decides whether Back sends a result and whether
	 * the play click resets time.
	 */
	boolean isGameStarted = false;

	private TranslateAnimation anim1;
	TranslateAnimation anim_2;
	Animation animTranslate, wait;
	private Animation.AnimationListener listenerAnimation;
	/**
	 * While true, touch events neither move nor swap tiles.
	 */
	boolean verrou;
	
	Bitmap resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Stops before the layout is built when doFinish is set after super.onCreate.
        if(doFinish) return;

		Tools.hideButtonBar(this.getWindow());
        Log.d(TAG, "onCreate()");

		setContentView(R.layout.game_puzzle_layout);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root);
        imageLoader.loadImageBackground(R.drawable.puzzle_background, rootLayout);
		initialize();

	}

    @Override
	protected void onStart() {
		super.onStart();
        // Runs after onCreate has already read any saved game through initialize.
        removeSavedGame();
	}

	/**
	 * Runs the restore-or-new decision on a worker thread and then waits with join, so the online
	 * query runs off the UI thread while initialize still blocks until the picture and order are
	 * set. initDimensions must run first, because both branches size currentImageOrder with
	 * NB_COLS*NB_ROWS. If no picture results, the activity quits with the server-down message
	 * before any view is built.
	 */
	@Override
	public void initialize() {
		final Intent intent = getIntent();

        initDimensions();


		final GamePersonInfo savedPuzzleInfo = GameActivity.getSavedDataForGame(
                Person.currentPerson, Game.currentGame.level, this);

        final PuzzleActivity ctx = this;

		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If we load previous game
				if( !Game.currentGame.isNewGame &&
                        savedPuzzleInfo != null) {
					Log.d(TAG, savedPuzzleInfo.getInfo1());

					String[] dataGpi = savedPuzzleInfo.getInfo1().split("#");
					// The saved list is copied index by index into an array sized for the current
					// level, so it is expected to have exactly that many entries.
					currentImageOrder = new int[NB_COLS * NB_ROWS];
					String[] orderSplit = dataGpi[0].split(",");
					for (int i = 0; i < orderSplit.length; i++) {
						currentImageOrder[i] = Integer.parseInt(orderSplit[i]);
					}
					
					try {
						JSONObject jsonObject = new JSONObject(dataGpi[1]);
						currentGameImage = new GameImage(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					gameResultId = Integer.valueOf(dataGpi[2].trim());
					Log.d(TAG, "Get result id from GPI : " + gameResultId);
                    if (dataGpi.length == 4) {
                        Game.currentGame.onlineGameId = Integer.valueOf(dataGpi[3].trim());
                        Game.currentGame.onlineMode = true;
                    }
                    time = Long.valueOf(savedPuzzleInfo.getInfo2());
					// resizeAndShuffleImages later resets puzzleActif to false, so a restored game
					// also opens on the model view; isGameStarted stays true, so the first play
					// click keeps the restored time.
					puzzleActif = true;
					isGameStarted = true;

				} else {
					// Set previous game as Interrupted
					if(savedPuzzleInfo != null) {
						String[] dataGpi = savedPuzzleInfo.getInfo1().split("#");
						setResultInterrupted(Integer.valueOf(dataGpi[2].trim()));
					}
					// Must come before getOnlinePuzzle, which sends this order to the server as
					// the model name.
					generatePiecesOrder();

					if( Game.currentGame.onlineMode ) {                        
						getOnlinePuzzle();
						if (currentGameImage == null) return;
					} else {
						
						// A rank of -1 means the picture was chosen from the full list, so rankV
						// indexes AllImagesActivity.puzzlesArray; otherwise rank indexes the
						// per-level list.
						int rank = intent.getIntExtra("rank", -1);
						int rankV = intent.getIntExtra("rankV", -1);
						if (rank == -1) {
							currentGameImage = AllImagesActivity.puzzlesArray[rankV];
						} else {
							currentGameImage = ChooseImageActivity.puzzlesByLevel[rank];
						}
					}

					// Setting flag to main identifier
					currentGameImage.flagName = "flag_" + AppManager.getAppManager().getMainLang();
					Log.e(TAG, "run: " + currentGameImage.flagName);

					// Set bilingual description for GameImages with 2 languages
					if( Game.getBilingualManager() != null )  {
						Game.getBilingualManager()
								.setBilingualDescription(
										currentGameImage,
										ctx,
										AppManager.getAppManager(ctx)
												.getMainLang());
					}

					time = 0l;
				}
			}
		});
		
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (currentGameImage == null) {
			quitCurrentActivity(getString(R.string.error_server_down));
			return;
		}
		durationAnim = getResources().getInteger(R.integer.duration_puzzle_anim);
		durationWait = getResources().getInteger(R.integer.duration_puzzle_quizzle_wait_anim);
		
		initViews();
		super.initialize();
	}
	
	/**
	 * Called on the worker thread started by initialize. A non-empty "error" gives onError(99); a
	 * missing response or a game id of -1 gives onError(18). Otherwise a non-empty gameContent
	 * replaces the local order, "gameImage" becomes currentGameImage and onSuccess is posted to
	 * the UI thread. Exceptions during the query are only printed and leave json null, which leads
	 * to the error branch.
	 */
	private void getOnlinePuzzle() {
        String json = null;
        try {
            Account userAccount = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(this));
            String modelName = Tools.arrayToString(",", currentImageOrder);
            String urlGet = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, Person.currentPerson.getServerId(), userAccount.getUserId(), 0, Game.currentGame.mode, modelName);
            Log.d(TAG, "URL -> " + urlGet);
            json = Http.queryServer(urlGet);
            Log.d(TAG, json);
            Log.d(TAG, urlGet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(json != null) {
            try {
                int returnCode;
                final JSONObject jsonResultFinal = new JSONObject(json);
                if( !jsonResultFinal.optString("error").equals("") ) {
                    returnCode = 99;
                    onError(returnCode);
                } else {
                    JSONObject jsonGame = jsonResultFinal.getJSONObject("game");
                    Game.currentGame.onlineGameId = jsonGame.optInt("id",-1);
                    if( Game.currentGame.onlineGameId != -1 ) {
                        String gameContent = jsonResultFinal.optString("gameContent", "");
                        if( !gameContent.isEmpty() ) {
                            // Only the first '#' field is used; it overwrites in place the array
                            // that generatePiecesOrder created.
                            String[] dataGpi = gameContent.split("#");
                            String[] orderSplit = dataGpi[0].split(",");
                            for (int i = 0; i < orderSplit.length; i++) {
                                currentImageOrder[i] = Integer.parseInt(orderSplit[i]);
                            }
                        }
                            try {
                                JSONObject jsonObject = jsonResultFinal.getJSONObject("gameImage");
                                currentGameImage = new GameImage(jsonObject);
                                Log.d(TAG, "getOnlinePuzzle : image is " + currentGameImage.title);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess(jsonResultFinal);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    } else {
                        onError(18);
                    }
                    // returnCode is only logged; errors were already reported through onError.
                    returnCode = 0;
                }

                Log.d(TAG, json);
                Log.d(TAG, " returnCode : " + returnCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onError(18);
        }
	}
	
	/**
	 * Levels start at 1, so level-1 indexes the per-level arrays; for example 1080x1920 with 4
	 * columns and 6 rows gives 270x320 tiles.
	 */
	private void initDimensions() {
		NB_ROWS = Tools.intResourceArray(this, R.string.puzzle_nb_rows)[Game.currentGame.level-1];
		NB_COLS = Tools.intResourceArray(this, R.string.puzzle_nb_columns)[Game.currentGame.level-1];

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);    // on récupère la taille de l'écran

		width = metrics.widthPixels;
		height = metrics.heightPixels;

		caseWidth = width / NB_COLS;
		caseHeight = height / NB_ROWS;

		btnDimensionX = (int) getResources().getDimension(R.dimen.quit_button_width);
		btnDimensionY = (int) getResources().getDimension(R.dimen.quit_button_height);
		btnMargin = (int) getResources().getDimension(R.dimen.quit_button_margin);
	}

	/**
	 * Scales each axis separately so the picture fills the screen exactly, without keeping its
	 * aspect ratio; for example 800x600 on a 1080x1920 screen gives coefX 1.35 and coefY 3.2.
	 */
	public Bitmap scaleImage(Bitmap b) {

		float coefX = (float) width / (float) b.getWidth();
		float coefY = (float) height / (float) b.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(coefX, coefY);

		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
				true);
	}
	
	
	/**
	 * An empty path means the bitmap is read from the local image folder at screen size and the
	 * tiles are built at once. Otherwise Glide loads it asynchronously, and a failure or exception
	 * quits with the sync error message.
	 */
	public void initViews() {

		_root = (ViewGroup) findViewById(R.id.root);

		allumage = (ImageView) findViewById(R.id.allumage);
		
		play = (ColorizableButton) findViewById(R.id.play);
		play.configureNextButton();

		peinture = (ImageView) findViewById(R.id.peinture);

		puzzleLayout = (RelativeLayout) findViewById(R.id.puzzle);
		buttons = (RelativeLayout) findViewById(R.id.buttons);

		if (currentGameImage.path == null || currentGameImage.path.isEmpty()) {
            Log.d(TAG, "initViews from resources");
			resources = BitmapUtils.createBitmapFromFile(
					AppResourcesManager.getAppResourcesManager().getPathImages()
							+ currentGameImage.image, width, height);
			resizeAndShuffleImages();
		} else {
			String path;
            // A new game holds a relative path that is prefixed with the server base URL; a
            // resumed game already holds the full URL, which onResourceReady wrote back into path
            // before it was saved.
            if(Game.currentGame.isNewGame) {
                path = ConnectionConstants.STIMART_URL + currentGameImage.path;
            } else {
                path = currentGameImage.path;
            }
            Log.d(TAG, "initViews from url " + path);

			try {
				final String imageUrl = path;
				GlideApp.with(this)
						.asBitmap()
						.load(path)
						.listener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
								Log.d(TAG, "initViews failed...");
                                quitCurrentActivity(getString(R.string.passynchro_res));
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap model, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
								resources = model;
                                Log.d(TAG, "initViews with resource " + resources);
								currentGameImage.path = imageUrl;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										resizeAndShuffleImages();
									}
								});
								return false;
							}
						})
						.submit();

			} catch (Exception e) {
				e.printStackTrace();
                quitCurrentActivity(getString(R.string.passynchro_res));
			}
		}
		
	}

    /**
     * Cuts the scaled picture into tiles, counting rows from the bottom of the image: tile (j,i)
     * is taken at x=j*caseWidth and y=(NB_ROWS-1-i)*caseHeight, so with three 320px rows, row 0
     * starts at y=640. blendPiecesPuzzle then places the tiles by currentImageOrder, and
     * setCasesPosition lays them out. The puzzle stays hidden until the play button is pressed.
     */
    private void resizeAndShuffleImages() {

        Log.d(TAG, "initViews : resize puzzle image " + resources);
        Bitmap scaledBitmap = scaleImage(resources);
        // The source is recycled only if scaling produced a new bitmap, and never in online mode.
        if (resources != scaledBitmap && !Game.currentGame.onlineMode) {
            resources.recycle();
        }
        resources = null;
        imageLoader.addBitmap(currentGameImage.image, scaledBitmap);
        // The grid is first filled in solved order; blendPiecesPuzzle then replaces each cell.
        imageViews = new ImageView[NB_COLS][NB_ROWS];
        for (int j = 0; j < NB_COLS; ++j) {
            for (int i = 0; i < NB_ROWS; ++i) {
                imageViews[j][i] = new ImageView(this);
                puzzleLayout.addView(imageViews[j][i]);
                Bitmap decoupage = Bitmap.createBitmap(scaledBitmap,
                        j * caseWidth, (NB_ROWS - 1 - i) * caseHeight, caseWidth,
                        caseHeight);
                imageLoader.addBitmap(currentGameImage.image + i, decoupage);
                imageViews[j][i].setImageBitmap(decoupage);
                imageViews[j][i].setOnTouchListener(this);
                puzzleTiles.add(imageViews[j][i]);
            }
        }
        blendPiecesPuzzle();

        imageLoader.loadImageBackground(R.drawable.puzzle_allumage, allumage);
        imageLoader.loadImageBackground(currentGameImage.image, peinture);

        play.setOnClickListener(this);

        positionI = new int[NB_ROWS + 1];
        positionJ = new int[NB_COLS + 1];
        // These end edges must exist before setCasesPosition, which only writes indices 0 to N-1.
        positionJ[NB_COLS] = width;
        positionI[NB_ROWS] = 0;
        puzzleActif = false;


        setCasesPosition();
        buttonPlayChangeIcon();

        animTranslate = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.movep);

        puzzleLayout.setVisibility(View.INVISIBLE);
        buttons.bringToFront();
    }
	
	/**
	 * Draws an order of tile indices from 0 to n-1 and draws again while it equals the solved
	 * order; on a 2x2 grid, [0,1,2,3] is rejected.
	 */
	public void generatePiecesOrder() {
		currentImageOrder = MathRandom.randomArray(0, NB_COLS * NB_ROWS - 1,
				NB_COLS * NB_ROWS);
		while (checkPuzzleFinished()) {
			currentImageOrder = MathRandom.randomArray(0, NB_COLS * NB_ROWS - 1,
					NB_COLS * NB_ROWS);
		}
	}

	/**
	 * Maps slot k to column k/NB_ROWS and row k%NB_ROWS, matching index j*NB_ROWS+i. With
	 * NB_ROWS=3 and currentImageOrder[4]=7, column 1 row 1 shows tile 7, which belongs at column 2
	 * row 1.
	 */
	public void blendPiecesPuzzle() {
		for (int k = 0; k < NB_COLS * NB_ROWS; k++) {
			int i = k / NB_ROWS;
			int j = k % NB_ROWS;
			imageViews[i][j] = puzzleTiles.get(currentImageOrder[k]);			
		}
	}
	
	/**
	 * Turns raw screen coordinates into parent coordinates by taking away the screen offset of the
	 * parent origin (the view's screen position minus its x/y). Down records the grab point and
	 * start slot, move drags the tile and highlights the target slot, and up swaps the tiles.
	 * Returning true keeps the gesture's move and up events coming here.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.e(TAG, "onTouch");

		final int[] position = new int[2];
		view.getLocationOnScreen(position);
		final int relativeLocationX = position[0] - (int) view.getX();
		final int relativeLocationY = position[1] - (int) view.getY();
		final int X = (int) event.getRawX() - relativeLocationX;
		final int Y = (int) event.getRawY() - relativeLocationY;

		Log.e(TAG, "X = " + X + ", Y = " + Y);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			Log.e(TAG, "onTouch - ACTION_DOWN");

			if (!verrou) {

				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				Log.e(TAG, "_xDelta = " + _xDelta + ", _yDelta = " + _yDelta);

				X0 = X;
				Y0 = Y;
				Log.e(TAG, "X0 = " + X0 + ", Y0 = " + Y0);

				startJ = givePositionJ(X0);
				startI = givePositionI(Y0);
				Log.e(TAG, "user start touch screen -> j0 = " + (new Integer(startJ).toString())
								+ ", i0 = " + (new Integer(startI).toString()));

				view.bringToFront();
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.e(TAG, "onTouch - ACTION_POINTER_DOWN");
			break;

		case MotionEvent.ACTION_POINTER_UP:
			Log.e(TAG, "onTouch - ACTION_POINTER_UP");
			break;

		case MotionEvent.ACTION_MOVE:
			Log.e(TAG, "onTouch - ACTION_MOVE");

			if (!verrou) {
				
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lParams.leftMargin = X - _xDelta;
				lParams.topMargin = Y - _yDelta;
				lParams.rightMargin = -250;
				lParams.bottomMargin = -250;
				view.setLayoutParams(lParams);

				targetJ = givePositionJ(X);
				targetI = givePositionI(Y);
				Log.e(TAG, "j1 = " + (new Integer(targetJ).toString()) + ", i1 = "
								+ (new Integer(targetI).toString()));

				// The highlight stays hidden while the finger is still over the start slot.
				if ((targetJ == startJ) && (targetI == startI)) {
					allumage.setVisibility(View.INVISIBLE);
				} else {
					allumage.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params_imgv = new RelativeLayout.LayoutParams(caseWidth, caseHeight);
					params_imgv.leftMargin = targetJ * caseWidth;
					// Converts a row counted from the bottom into a top margin: with three 320px
					// rows, row 0 gets a margin of 640.
					params_imgv.topMargin = (NB_ROWS - 1 - targetI) * caseHeight;
					allumage.setLayoutParams(params_imgv);
					allumage.bringToFront();
					view.bringToFront();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			Log.e(TAG, "onTouch - ACTION_UP");

			if (!verrou)
			{
				// jtemp/itemp keep the last target seen during the move; when the animation ends,
				// the tile in that slot is brought to the front.
				final int jtemp = targetJ;
				final int itemp = targetI;
				targetJ = givePositionJ(X);
				targetI = givePositionI(Y);
				final int j1 = targetJ;
				final int i1 = targetI;
				final int j0 = startJ;
				final int i0 = startI;
				Log.e(TAG, "user stop touching the screen -> j1 = " + (new Integer(j1).toString()) + ", i1 = "
					+ (new Integer(i1).toString()));

				// After setCasesPosition, the displaced tile sits in the start slot, so it starts
				// offset by the distance from there to the drop slot and slides to zero; with
				// 270px columns, j0=0 and j1=2 start it at x=+540.
				anim_2 = new TranslateAnimation(0 - (positionJ[j0] - positionJ[j1]), 0,
								0 - (positionI[i0] - positionI[i1]), 0);
				anim_2.setDuration(durationAnim);

				//permutation de puzzle
				imageViews[j0][i0] = imageViews[j1][i1];
				int temp = currentImageOrder[j0 * NB_ROWS + i0];
				currentImageOrder[j0 * NB_ROWS + i0] = currentImageOrder[j1 * NB_ROWS + i1];
				currentImageOrder[j1 * NB_ROWS + i1] = temp;


				// The dragged tile is now laid out in the drop slot; its animation starts at the
				// start slot plus the drag distance (X-X0, Y-Y0), where the finger released it.
				anim1 = new TranslateAnimation(0 - (positionJ[j1] - X + X0 - positionJ[j0]), 0,
								0 - (positionI[i1] - Y + Y0 - positionI[i0]), 0);

				anim1.setDuration(durationAnim);
				imageViews[j1][i1] = (ImageView) view;
				imageViews[j0][i0].setVisibility(View.INVISIBLE);
				imageViews[j1][i1].setVisibility(View.INVISIBLE);

				// Lays out every tile again from the grid, which also clears the dragged tile's
				// margins and hides the highlight.
				setCasesPosition();


				// First indices are for target and second is for start
				listenerAnimation = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
                        disableButtonsClick(imageViews);

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						imageViews[j1][i1].setVisibility(View.VISIBLE);
						imageViews[j0][i0].setVisibility(View.VISIBLE);

                        enableButtonsClick(imageViews);

						imageViews[jtemp][itemp].bringToFront();
						imageViews[j1][i1].bringToFront();
						imageViews[j0][i0].bringToFront();
					}
				};
				anim1.setAnimationListener(listenerAnimation);

				view.startAnimation(anim1);

				// The second animation runs only when two different slots were swapped.
				if ((j1!=j0)||(i1!=i0))
				{
					imageViews[j0][i0].startAnimation(anim_2);
				}

				// On a solved grid, the wait animation on the play button calls the activity's
				// onAnimationEnd, which shows the description.
				if (checkPuzzleFinished()) {

					wait = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
					wait.setAnimationListener(this);
					wait.setDuration(durationWait);
					play.startAnimation(wait);

                    disableButtonsClick(imageViews);
				}
			}

			break;
		}

		_root.invalidate();

		return true;
	}
	
	/**
	 * Sets the layout params of every tile from its grid cell and refreshes the band edges: with
	 * three 320px rows, positionI becomes 960, 640, 320, with 0 kept at index 3.
	 */
	public void setCasesPosition() {

		allumage.setVisibility(View.INVISIBLE);
		int j = 0;
		for (final ImageView[] t : imageViews) {
			int i = 0;

			for (final ImageView b1: t) {				
				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(caseWidth, caseHeight);

				positionJ[j] = caseWidth * j;
				positionI[i] = caseHeight * (NB_ROWS - i);

				layoutParams.leftMargin = caseWidth * j;
				layoutParams.topMargin = caseHeight * (NB_ROWS - 1 - i);

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				b1.setLayoutParams(layoutParams);

				i++;
			}
			j++;
		}
	}
	
	/**
	 * A disabled view does not pass events to its OnTouchListener, so this blocks dragging.
	 */
	public void disableButtonsClick(ImageView[][] imageViews) {

		for (final ImageView[] t : imageViews) {

			for (final ImageView b2 : t)
			{
				b2.setEnabled(false);
			}
		}
	}
	
	public void enableButtonsClick(ImageView[][] imageViews) {

		for (final ImageView[] t : imageViews) {

			for (final ImageView b3 : t)
			{
				b3.setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns the first column whose band [positionJ[i], positionJ[i+1]] contains X, so a shared
	 * edge goes to the lower column; with 270px columns, X=540 gives 1. Returns 0 when no band
	 * matches.
	 */
	public int givePositionJ(float X) {
		int j1Var = 0;

		for(int i=0; i<NB_COLS; i++) {
			if ((positionJ[i] <= X) && ( X <= positionJ[i+1])) {
				j1Var = i;
				break;
			}
		}
		return j1Var;
	}
	
	/**
	 * Bands run down the screen: row j covers positionI[j] >= Y >= positionI[j+1]; with three
	 * 320px rows, Y=700 gives row 0, the bottom row. Returns 0 when no band matches.
	 */
	public int givePositionI(float Y) {
		int i1Var = 0;

		for(int j=0; j<NB_ROWS; j++) {
			if ((positionI[j] >= Y) && ( Y >= positionI[j+1])) {
				i1Var = j;
				break;
			}
		}
		return i1Var;
	}

	@Override
	public void onClick(View v) {
		if (v == play) {
            // Time is reset only before the first start, so a restored game keeps its elapsed
            // time.
            if(!isGameStarted) time = 0l;
			isGameStarted = true;

			// Going from the puzzle back to the full-screen model counts as one review.
			if (puzzleActif) {
				final RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(width, height);
				peinture.setLayoutParams(rparams2);
				peinture.setVisibility(View.VISIBLE);
				puzzleLayout.setVisibility(View.INVISIBLE);
				buttons.bringToFront();
				puzzleActif = false;
				Log.d("puzzleActif", "puzzle Actif");
                nbReviewPuzzle++;
            } else {
				peinture.setVisibility(View.INVISIBLE);
				puzzleLayout.setVisibility(View.VISIBLE);
				puzzleActif = true;
				Log.d("puzzleActif", "puzzle Non Actif");
			}
			imageLoader.loadImageBackground(R.drawable.puzzle_background, puzzleLayout);

            // When the per-level flag is true, the button is removed after the first click and the
            // model cannot be opened again.
            if (Tools.booleanResourceArray(this, R.string.puzzle_hide_model_by_level)[Game.currentGame.level - 1]) {
                play.setVisibility(View.GONE);
            } else {
                buttonPlayChangeIcon();
            }
        }

	}
	
	/**
	 * While the puzzle is shown, the button becomes a top-right thumbnail of the model at 15% of
	 * the screen in each dimension (162x288 on 1080x1920); otherwise it returns to the standard
	 * quit size and the next-button style.
	 */
	public void buttonPlayChangeIcon() {

		if (puzzleActif) {
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width * 15 / 100, height * 15 /100);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lparams.setMargins(0, btnMargin, btnMargin, 0);
			play.setLayoutParams(lparams);
			play.setBackgroundResource(R.color.puzzle_background_light);
            play.setPadding(5,5,5,5);

			imageLoader.loadImageSource(currentGameImage.image, play);
			play.invalidate();
			play.bringToFront();
		} else {
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(btnDimensionX, btnDimensionY);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lparams.setMargins(0, btnMargin, btnMargin, 0);
			play.setLayoutParams(lparams);
            play.setPadding(0,0,0,0);
			play.configureNextButton();
		}
	}

	/**
	 * Solved when every slot k holds tile k.
	 */
	public boolean checkPuzzleFinished() {
		for (int i = 0; i < currentImageOrder.length; i++) {
			if(currentImageOrder[i] != i) {
				return false;
			}
		}
		return true;
	}

    /**
     * The first two '#' fields, the order and the image JSON, are the ones that initialize parses
     * back; the rest comes from addIdsToDescription.
     */
    @Override
    protected String gameDescriptionToSave() {
        String descr = Tools.arrayToString(",", currentImageOrder) + "#"
                + currentGameImage.toJson();
        descr += addIdsToDescription("#");

        Log.d(TAG, "gameDescriptionToSave\n" + descr);
        return descr;
    }

    /**
     * Once the game has started or in online mode, Back sends result code 1; otherwise it leaves
     * without a result.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        if(isGameStarted || Game.currentGame.onlineMode) {
            showDialogsAndSendResult(1);
        } else {
            Game.goToPreviousActivity(this);
        }
    }

    /**
     * Sends code 0 when the puzzle is solved and 3 otherwise.
     */
    @Override
    public void quitGame() {
        if(checkPuzzleFinished()) {
            showDialogsAndSendResult(0);
        } else {
            showDialogsAndSendResult(3);
        }
    }

	/**
	 * The flag name and bilingual description are applied again at each stop; the resume branch of
	 * initialize does not set them.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if (currentGameImage == null) return;
        // Setting flag to main identifier
        currentGameImage.flagName = "flag_" + AppManager.getAppManager().getMainLang();
        Log.e(TAG, "run: " + currentGameImage.flagName);

        // Set bilingual description for GameImages with 2 languages
        if( Game.getBilingualManager() != null )  {
            Game.getBilingualManager().setBilingualDescription(currentGameImage, getApplicationContext(),
                    AppManager.getAppManager(getApplicationContext()).getMainLang());
        }
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

	/**
	 * In this class only the wait animation started on a solved grid has the activity as its
	 * listener.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		showDescription(R.drawable.puzzle_play_sound_description, R.drawable.puzzle_zoom_in, R.drawable.puzzle_zoom_out);
	}

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The review count is stored both as the third score and as the clue count, and the picture
     * name as extra data.
     */
    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScore3(nbReviewPuzzle);
        gameScore.setExtraData(currentGameImage.image);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        gameParams.setClues(nbReviewPuzzle);
    }

    /**
     * Performance is the elapsed time, cast from long to int.
     */
    @Override
    protected int calcPerformance() {
        return (int) time;
    }
}
