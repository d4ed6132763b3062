/*
 * Runs a memory game: a row of colored elements is revealed one at a time, with a sound for each
 * color, then hidden, and the player rebuilds it by tapping color buttons in order. Control moves
 * through chained animation callbacks. showModel starts the reveal, and each timed wait animation
 * that ends in onAnimationEnd reveals the next element. The go button fades the row out and back
 * in as grey slots, and color taps fill the slots until the last one triggers the comparison. The
 * result sets situationEvolution and situationDialog, and the dialog's button either replays the
 * model after a miss or calls setDynamicGameParameters and launchStep to add elements, add colors
 * or move to the next row of gameParameters. The model list and the player's list share the same
 * elementsDisplayed views.
 */
package com.teltano.games.legacy.games.colormind;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.ScreenSize;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own AnimationListener, so every animation started with setAnimationListener(this)
 * comes back to onAnimationEnd, which tells them apart by identity and by the soundend flag.
 */
public class ColorMindActivity extends GameActivity implements AnimationListener {

    private static final String TAG = "ColorMindActivity";

    private Map<String, Bitmap> images = new HashMap<>();

    private Dialog dialogGame;
    private TextView text, titleDialog;
    private RelativeLayout dialogLayout;

    private Button recommencer;
    private ImageTextButton continuer;
    private Button quitter;

    private ColorizableButton goButton;
    private ColorizableButton showModelButton;
    private ImageView eraserButton;

    // BackgroundImage
    private ImageView backgroundImage; // image de fond
    private int idImageBackground; // identifiant de l'image de fond

    // game features
    private int nbElements; // nombre d'éléments du puzzle
    /**
     * Number of color buttons in play; only colors 0 to nbColors-1 of colorList are used to
     * generate the model and to match taps.
     */
    private int nbColors;
    /**
     * Begin and max counts come from the current gameParameters row; nbElements grows by
     * incrementElements until one more step would pass nbElementsMax.
     */
    private int nbElementsMax; // dimension de la grille
    private int nbElementsBegin; // dimension de la grille
    private int nbColorsMax;
    private int nbColorsBegin;
    private int incrementElements, incrementColors;
    /**
     * etapePartie indexes the current row of gameParameters; reaching etapePartieMax, the row
     * count, ends the game.
     */
    private int niveau, etapePartie, etapePartieMax;
    private int animDuration;
    private boolean indicateurObjectifAff;
    private boolean isFirstRound;
    /**
     * Counts presses of the show button; calculScore reports it in the score and as clues.
     */
    int nbShowModel;

    /**
     * Maps a key to a SoundPool sample id: keys 0 to 6 are the colorList sounds, soundCorrectKey
     * and soundWrongKey the result sounds.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;

    /**
     * Ids of the seven color buttons; position j in this array is color j of colorList, which is
     * how a tap is matched to a color.
     */
    private static final int[] interrupteurid = {R.id.interrupteur1, R.id.interrupteur2, R.id.interrupteur3, R.id.interrupteur4, R.id.interrupteur5, R.id.interrupteur6, R.id.interrupteur7};

    private LinearLayout layoutcases;
    private LinearLayout marge;
    private LinearLayout ecran;

    LinearLayout ligne;
    /**
     * Views of the element row, shared by modelList, the target sequence, and suitecases, the
     * player's entry; only indices below nbElements are created.
     */
    private ImageView[] elementsDisplayed;
    private String[] buttonColorImages;
    private ImageView[] colorButtons;
    /**
     * Size tables read from resources; initialize multiplies each entry except index 1 by the
     * screen factor, while index 1 stays a dp value for the element size and index 0 sizes the
     * buttons.
     */
    int[] dimensionsh;
    int[] dimensionsw;
    /**
     * A new row of elements is started when the element index plus one is a multiple of this, so
     * the first row holds indices 0 to 4 and later rows hold six each.
     */
    private static final int capacityScreen = 6;
    /**
     * elementsDisplayed has 24 slots, so nbElements must stay at or below that.
     */
    private static final int capacityElements = 4 * capacityScreen; // maximum nb of elements
    /**
     * Seven color buttons exist; every index into colorButtons must stay below this.
     */
    private static final int capacityColors = 7;

    // resources
    private int[][] gameParameters;
    /**
     * durationShowModel is only read from resources when autoStartMode is set; mediaPlayerDuration
     * is the wait between two revealed elements.
     */
    private int durationShowModel, mediaPlayerDuration;
    private String imageBackground;
    private String imageLight;
    private int idButtonColorImages;

    /**
     * Chosen after a correct answer and read by launchStep: GENERATE builds a new model,
     * ADD_ELEMENTS lengthens it, ADD_COLORS adds buttons and regenerates, FINISHED ends the game.
     */
    private static int GENERATE = 1, ADD_ELEMENTS = 2, ADD_COLORS = 3, FINISHED = 4; // steps in game advancement
    private int situationEvolution = 0;
    /**
     * Tells the dialog's button what to do: WELL_DONE advances through launchStep, SORRY replays
     * the same model.
     */
    private static int WELL_DONE = 1, SORRY = 2;
    private int situationDialog = 0;

    // interaction
    private int indexElement;
    /**
     * soundend marks that the last slot was just filled, so the next wait animation plays the
     * result sound; soundcorrect picks which result sound.
     */
    private boolean soundcorrect, soundend = false;

    // data structure for elements
    private ElementList modelList, suitecases;

    // animation
    private Animation animAppearGreyElements;
    private Animation animShowModel;
    private Animation mediaPlayerListenerAnimation;
    private Animation animHideModel, disappearModel;
    /**
     * etapeAnimation is the index of the next model element to reveal; stream is the id of the
     * last SoundPool playback, stopped before each new one so sounds do not overlap.
     */
    private int etapeAnimation, stream;
    /**
     * These keys sit right after the color keys 0 to 6, so they never clash in mSoundPoolMap.
     */
    private final static int soundCorrectKey = 7, soundWrongKey = 8;

    // others
    private Toast toast;

    private boolean autoStartMode = false;
    // maximum number of times the model is shown (0 : illimité)
    private int limitModelShown = 0;
    /**
     * Counts how often the show button has been made visible; it is checked against
     * limitModelShown.
     */
    private int nbModelShown = 0;
    /**
     * String resource ids for the dialog text shown after one or two elements are added, chosen
     * per level.
     */
    private int oneMoreElementString, twoMoreElementString;

    /**
     * Per-level colors; index i is both sound key i and color button i.
     */
    Color[] colorList = null;
    /**
     * Image used for an empty slot, both before the model is revealed and in the player's blank
     * row.
     */
    Color greyColor = null;

    private float textsize = 32f;
    /**
     * boolean to know wether show toasts
     * toasts should not be shown on activity destroyed, normally
     */
    boolean showToast = true;

    // ------------------------------------------------ //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_colormind_layout);
        // Setup stops here when the inherited doFinish flag is set after super.onCreate, so
        // nothing below, including initialize, runs in that case.
        if(doFinish) return;

        // The level selects the resource sets and the gameParameters table inside initialize, so
        // it must be read first.
        niveau = Game.currentGame.level;
        dimensionsh = Tools.intResourceArray(this, R.string.dimen_height_object);
        dimensionsw = Tools.intResourceArray(this, R.string.dimen_width_object);

        // initialize scales dimensionsw and dimensionsh, so it must run after they are read and
        // before any view is sized.
        initialize();

        dialogGame = new Dialog(ColorMindActivity.this, R.style.DialogFullscreen);
        dialogGame.setCancelable(false);
        dialogGame.setCanceledOnTouchOutside(false);
        dialogGame.setContentView(R.layout.dialog_quit_layout);

        continuer = dialogGame.findViewById(R.id.continuer);
        continuer.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));

        recommencer = dialogGame.findViewById(R.id.quitter);
        quitter = dialogGame.findViewById(R.id.recommencer);
        text = dialogGame.findViewById(R.id.text_message_dialog_quit);
        titleDialog = dialogGame.findViewById(R.id.title_dialog_exit_game);
        dialogLayout = dialogGame.findViewById(R.id.dialogprincipal);
        if(Tools.isResourceTrue(this, R.string.colorize_game_dialogs_backgrounds)) {
            com.teltano.games.legacy.common.utils.Tools.setLayoutBackgroundColor(this, dialogLayout, Game.currentGame.colorGameBackgroundId);
        }

        // adapt parameters of the game
        setDynamicGameParameters();
        // setDynamicGameParameters read row etapePartie, still 0 here, so the first round uses the
        // first row's element count.
        nbElements = nbElementsBegin;

        nbWrongAnswers = 0;

        indicateurObjectifAff = false;

        // background image
        backgroundImage = findViewById(R.id.colormind_background_image);
        backgroundImage.setImageResource(idImageBackground);

        // visual elements manipulated during the game
        layoutcases = findViewById(R.id.cases);
        marge = findViewById(R.id.marge);
        ecran = findViewById(R.id.ecran);
        RelativeLayout.LayoutParams parametreslayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ecran.setLayoutParams(parametreslayout);

        // create boxes for elements
        elementsDisplayed = new ImageView[capacityElements];
        // The first row must exist before the loop, which adds each element to the current row.
        ligne = createLine();

        for (int i = 0; i < nbElements; i++) {
            Log.i(TAG, "create model : " + i);
            Log.i(TAG, "dimensionsw[1] = " + dimensionsw[1] + " dimensionsh[1] = " + dimensionsh[1]);
            elementsDisplayed[i] = new ImageView(getApplicationContext());
            elementsDisplayed[i].setLayoutParams(getImageViewLayoutParams());
            // Every slot starts with the grey image until modelList loads colors into it.
            int idImageColor = getResources().getIdentifier(greyColor.fileName, "drawable", getPackageName());
            imageLoader.loadImageBackground(idImageColor, elementsDisplayed[i]);

            // Starting the new row before adding the element puts index 5 at the head of the
            // second row; with six elements, for example, the rows hold 5 and 1.
            if ((i + 1) % capacityScreen == 0) {
                ligne = createLine();
            }
            ligne.addView(elementsDisplayed[i]);
        }

        showModelButton = findViewById(R.id.show);
        eraserButton = findViewById(R.id.erase);
        goButton = findViewById(R.id.go);

        showModelButton.configurePreviousButton();
        eraserButton.setBackgroundResource(R.drawable.eraser);

        // show button
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                dimensionsw[0],
                dimensionsw[0]);
        // The same params object sizes the show, eraser and color buttons.
        paramsButton.setMargins(0, 0, dimensionsw[4], 0);
        showModelButton.setLayoutParams(paramsButton);
        showModelButton.setOnClickListener(this::onClick);
        // eraser button
        eraserButton.setLayoutParams(paramsButton);
        // go button
        RelativeLayout.LayoutParams paramsButton2 = (RelativeLayout.LayoutParams) goButton.getLayoutParams();
        paramsButton2.width = dimensionsw[0];
        paramsButton2.height = dimensionsw[0];
        paramsButton2.setMargins(0, 0, dimensionsw[4], 0);
        goButton.setLayoutParams(paramsButton2);
        goButton.setOnClickListener(this::onClick);

        hide(showModelButton);
        hide(eraserButton);
        hide(goButton);

        // Loaded with this as its listener; showModel later replaces the field with animations
        // that have no listener.
        animHideModel = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
        animHideModel.setAnimationListener(this);
        animHideModel.setDuration(durationShowModel);

        // Create colormind colored buttons. The number of active buttons are setupped at launchstep.
        createColorButtons(paramsButton);
        nbColors = nbColorsBegin;
        // Only the first nbColors buttons get images; the others stay empty until addColorButtons
        // loads them.
        loadColorButtons();
        LinearLayout.LayoutParams paramsMarge = new LinearLayout.LayoutParams(
                dimensionsw[2],
                dimensionsh[2]);
        RelativeLayout.LayoutParams paramsCases = new RelativeLayout.LayoutParams(
                dimensionsw[2],
                dimensionsh[2]);
        positionColorButtons();

        // Wired to the dialog's visible button. After a success the stage parameters are read
        // again, since etapePartie may have advanced, and launchStep acts on situationEvolution.
        // After a miss the same model is replayed.
        View.OnClickListener ecouteurBouton = new View.OnClickListener() {
            public void onClick(View v) {
                if (situationDialog == WELL_DONE) {
                    dialogGame.dismiss();

                    setDynamicGameParameters();
                    launchStep();
                } else if (situationDialog == SORRY) {
                    dialogGame.dismiss();
                    showModel();
                }
            }
        };

        continuer.setOnClickListener(ecouteurBouton);
        quitter.setOnClickListener(ecouteurBouton);

        // game initialization
        etapePartie = 0;

        hide(showModelButton);
        hide(eraserButton);
        hide(goButton);
        hideColorButtons();

        // modelList holds the target sequence over the same views that suitecases reuses later.
        modelList = new ElementList(elementsDisplayed, greyColor, nbElements, this);

        situationEvolution = GENERATE;  // switch to some valid parameters

        mediaPlayerDuration = getResources().getInteger(R.integer.duration_colormind_media_player_anim);
        animDuration = getResources().getInteger(R.integer.duration_colormind_anim);

        // Starts the first model reveal; the rest of the game runs from click and animation
        // callbacks.
        launchStep();

        animDuration = animDuration / 2;
    }

    // *********************************************************************
    // **************************** METHODS ********************************
    // *********************************************************************
    @Override
    public void initialize() {
        Log.d(TAG, "initialize()");

        // Both calls read niveau; initResources must come before the sound loading below because
        // it fills colorList.
        initGameParameters(); // difficulty configuration parameters
        initResources();

        isFirstRound = true;

        // Allows up to 10 simultaneous streams on the music stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        mSoundPoolMap = new HashMap<>();
        // Key i is color i, so a model element's color index can be played directly.
        for (int i = 0; i < colorList.length; i++) {
            mSoundPoolMap.put(i, mSoundPool.load(this, colorList[i].son, 1));
        }
        mSoundPoolMap.put(soundCorrectKey, mSoundPool.load(this, R.raw.sound_correct, 1));
        mSoundPoolMap.put(soundWrongKey, mSoundPool.load(this, R.raw.sound_wrong, 1));

        // Images résolution and classes
        Log.i(TAG, "screenSizeW = " + ScreenSize.screenSizeW + " screenSizeH = " + ScreenSize.screenSizeH);

        // Index 1 is skipped because it is a dp size that getImageViewLayoutParams converts later;
        // the (int) cast truncates the scaled value.
        for (int i = 0; i < dimensionsw.length; i++) {
            if (i != 1) {
                dimensionsw[i] = (int) (dimensionsw[i] * ScreenSize.screenSizeW);
            }
        }
        for (int i = 0; i < dimensionsh.length; i++) {
            if (i != 1) {
                dimensionsh[i] = (int) (dimensionsh[i] * ScreenSize.screenSizeH);
            }
        }
    }

    // Initialisation of resources
    public void initResources() {
        Log.d(TAG, "initResources()");

        // The arrays are indexed by niveau - 1, so niveau must be at least 1 and within the array
        // length.
        idImageBackground = getResources().getIdentifier(getResources().getStringArray(R.array.colormind_fonds_1)[niveau - 1], "drawable", getPackageName());
        imageLight = getResources().getStringArray(R.array.colormind_lights_1)[niveau - 1];
        // Any level other than 1 or 2 gets the third set of images and sounds.
        if (niveau == 1) {
            buttonColorImages = getResources().getStringArray(R.array.colormind_ballonboutons_1);
            colorList = new Color[]{new Color("colormind_ballon1", R.raw.son1), new Color("colormind_ballon2", R.raw.son2), new Color("colormind_ballon3", R.raw.son3), new Color("colormind_ballon4", R.raw.son4), new Color("colormind_ballon5", R.raw.son5), new Color("colormind_ballon6", R.raw.son6), new Color("colormind_ballon7", R.raw.son7)};
            greyColor = new Color("colormind_ballon0");
        } else if (niveau == 2) {
            buttonColorImages = getResources().getStringArray(R.array.colormind_plageboutons_1);
            colorList = new Color[]{new Color("colormind_plage1", R.raw.guitarre1), new Color("colormind_plage2", R.raw.guitarre2), new Color("colormind_plage3", R.raw.guitarre3), new Color("colormind_plage4", R.raw.guitarre4), new Color("colormind_plage5", R.raw.guitarre5), new Color("colormind_plage6", R.raw.guitarre6), new Color("colormind_plage7", R.raw.guitarre7)};
            greyColor = new Color("colormind_plage0");
        } else {
            buttonColorImages = getResources().getStringArray(R.array.colormind_skiboutons_1);
            colorList = new Color[]{new Color("colormind_ski1", R.raw.piano1), new Color("colormind_ski2", R.raw.piano2), new Color("colormind_ski3", R.raw.piano3), new Color("colormind_ski4", R.raw.piano4), new Color("colormind_ski5", R.raw.piano5), new Color("colormind_ski6", R.raw.piano6), new Color("colormind_ski7", R.raw.piano7)};
            greyColor = new Color("colormind_ski0");
        }
    }

    // Initialise les paramètres de jeu, les spécificités des niveaux de difficulté
    public void initGameParameters() {
        Log.d(TAG, "initGameParameters()");

        autoStartMode = false;
        limitModelShown = 0;

        // Level 1 trace: rows 0 to 3 start at 3 colors and 4 elements with both maxima already
        // reached, so each correct answer moves to the next row. Row 4 allows one ADD_ELEMENTS
        // step to 5 elements, and row 5 ends the game after one more success.
        if (niveau == 1) {
            oneMoreElementString = R.string.textDialog3;
            twoMoreElementString = R.string.textDialog4;
            gameParameters = new int[][]{
                    {3, 3, 4, 4, 1, 1},
                    {3, 3, 4, 4, 1, 1},
                    {3, 3, 4, 4, 1, 1},
                    {3, 3, 4, 4, 1, 1},
                    {3, 3, 4, 5, 1, 1},
                    {3, 3, 5, 5, 1, 1}
            };
        } else if (niveau == 2) {
            oneMoreElementString = R.string.textDialog7;
            twoMoreElementString = R.string.textDialog8;
            gameParameters = new int[][]{
                    {4, 4, 4, 4, 1, 1},
                    {5, 6, 4, 8, 1, 1}};
        }
        // niveau 3
        else {
            oneMoreElementString = R.string.textDialog9;
            twoMoreElementString = R.string.textDialog10;
            // Level 3 trace: row 0 passes after one success. Row 1 raises colors from 5 to 6 in
            // GENERATE, then elements 4 to 6 to 8, then colors to 7, and the next success ends the
            // game.
            gameParameters = new int[][]{
                    // nbColorsBegin, nbColorsMax, nbElementsBegin, nbElementsMax, incrementColors, incrementElements
                    {5, 5, 4, 4, 1, 1},
                    {6, 7, 4, 8, 1, 2}
            };
        }

        // Each level's row count sets etapePartieMax: six rows for level 1, two for levels 2 and
        // 3.
        etapePartieMax = gameParameters.length;

        if (autoStartMode) durationShowModel = getResources().getIntArray(R.array.duration_colormind_show_model)[1];
    }

    public void setDynamicGameParameters() {
        Log.d(TAG, "setDynamicGameParameters()");

        // Paramètres dynamiques variant selon l'étape du jeu
        int[] parametres = gameParameters[etapePartie];

        // etapePartie must be below the row count; it only reaches etapePartieMax when the game is
        // FINISHED, and then no dialog calls this again.
        nbColorsBegin = parametres[0];
        nbColorsMax = parametres[1];
        // Only nbColors is raised toward the new begin value, in launchStep; nbElements keeps its
        // current count across stages.
        nbElementsBegin = parametres[2];
        nbElementsMax = parametres[3];
        incrementColors = parametres[4];
        incrementElements = parametres[5];

        Log.d("setDynamicGameParameter", " nbColorsBegin : " + nbColorsBegin +
                " nbColorsMax : " + nbColorsMax +
                " nbElementsBegin : " + nbElementsBegin +
                " nbElementsMax : " + nbElementsMax +
                " incrementColors : " + incrementColors +
                " incrementElements : " + incrementElements);
    }

    public LinearLayout createLine() {
        Log.d(TAG, "createLine()");
        // Each row fills the width and centers its elements; it is appended to layoutcases at
        // once, so rows stack in creation order.
        LayoutParams parametreslayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout l = new LinearLayout(this);
        l.setLayoutParams(parametreslayout);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);
        layoutcases.addView(l);
        return l;
    }

    public void launchStep() {
        Log.d(TAG, "launchStep()");

        System.out.println("###################### launchStep :" + etapePartie + "," + situationEvolution + ", " + nbElements + "," + elementsDisplayed.length);
        // GENERATE first raises nbColors to the stage's begin value, for example 5 to 6 through
        // addColorButtons(1), then draws a fresh model.
        if (situationEvolution == GENERATE) {
            if (nbColors < nbColorsBegin) addColorButtons(nbColorsBegin - nbColors);
            modelList.generate(nbColors, colorList);
            // On the first round the colored model starts hidden so showModel can reveal it
            // element by element.
            if (isFirstRound) modelList.setVisibility(View.INVISIBLE);
        } else if (situationEvolution == ADD_ELEMENTS) {
            // Views beyond the old count are built as in onCreate and appended to the current row.
            nbElements = nbElements + incrementElements;
            System.out.println("### before enlarge :" + modelList.nbElements + "," + nbElements);
            for (int i = modelList.nbElements; i < nbElements; i++) {
                Log.i(TAG, "create model : " + i);
                Log.i(TAG, "dimensionsw[1] = " + dimensionsw[1] + " dimensionsh[1] = " + dimensionsh[1]);
                elementsDisplayed[i] = new ImageView(getApplicationContext());
                elementsDisplayed[i].setLayoutParams(getImageViewLayoutParams());
                int idImageColor = getResources().getIdentifier(greyColor.fileName, "drawable", getPackageName());
                imageLoader.loadImageBackground(idImageColor, elementsDisplayed[i]);

                if ((i + 1) % capacityScreen == 0) {
                    ligne = createLine();
                }
                ligne.addView(elementsDisplayed[i]);
            }
            // Relies on each enlarge call raising modelList.nbElements by taking the next view.
            while (modelList.nbElements < nbElements) {
                modelList.enlarge(nbColors, elementsDisplayed[modelList.nbElements], colorList);
            }
        } else if (situationEvolution == ADD_COLORS) {
            // addColorButtons raises nbColors before the model is regenerated with the larger
            // palette.
            addColorButtons(incrementColors);
            modelList.generate(nbColors, colorList);
        }
        showModel();
        // The player's pass starts at slot 0; onAnimationEnd sets it to 0 again when the grey
        // slots appear.
        indexElement = 0;
    }

    /**
     * Both element sizes come from index 1 of the tables as dp values, doubled on tablets. The
     * margin uses integer division before conversion, so a size of 42 gives a 5 dp margin on every
     * side.
     */
    private ViewGroup.LayoutParams getImageViewLayoutParams() {
        int imageHeight = dimensionsw[1];
        int imageWidth  = dimensionsh[1];

        if (Tools.isDeviceATablet(this)) {
            imageHeight = imageHeight * 2;
            imageWidth = imageWidth * 2;
        }
        // margin computed from the size in dp, before conversion to pixels
        int margin = Tools.dpToPixels(this, imageWidth/8);
        imageHeight = Tools.dpToPixels(this, imageHeight);
        imageWidth = Tools.dpToPixels(this, imageWidth);

        LayoutParams elementLayout = new LinearLayout.LayoutParams(
                imageHeight,
                imageWidth);
        elementLayout.setMargins(
                margin,
                margin,
                margin,
                margin
        );
        return elementLayout;
    }

    /**
     * The button from interface listener
     *
     * @param v the button
     */
    public void onClick(View v) {
        Log.d(TAG, "onClick()");

        // Any tap dismisses the toast shown last.
        if (toast != null) toast.cancel();

        int id = v.getId();
        // Erase is only clickable while indexElement is above 0, since disableEraser runs at 0 and
        // enableEraser runs after each color pick.
        if (id == R.id.erase) {
            // The current empty slot is reset, then focus moves back to the last filled slot,
            // which gets the highlight image.
            suitecases.correct(indexElement, greyColor);
            shrinkItem(elementsDisplayed[indexElement]);
            --indexElement;
            growItem(elementsDisplayed[indexElement]);
            if (indexElement == 0) disableEraser();
            int idImageLight = getResources().getIdentifier(imageLight, "drawable", getPackageName());
            imageLoader.loadImageBackground(idImageLight, elementsDisplayed[indexElement]);
        }
        else if (id == R.id.go) {

            // Starts the fade-out of the model; onAnimationEnd picks up disappearModel to show the
            // blank slots.
            hide(goButton);

            disappearModel = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide);
            disappearModel.setAnimationListener(this);
            layoutcases.startAnimation(disappearModel);

            if(showToast) toast = Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getString(R.string.yourturn));
        }
        else if (id == R.id.show) {

            // Hides the input controls and replays the whole model; the go button reappears when
            // the reveal ends.
            nbShowModel++;
            hide(showModelButton);
            hide(eraserButton);
            shrinkItem(elementsDisplayed[indexElement]);
            hideColorButtons();
            showModel();
        }
        else {

            // click on one of the color buttons
            for (int j = 0; j < nbColors; j++) {
                // Button brings some fruit
                if (id == interrupteurid[j]) {
                    // Taps after the row is full are ignored.
                    if (indexElement < nbElements) {
                        System.out.println(" ------------- id, indexElement, j = " + id + "," + indexElement + "," + j + "," + colorList[j].fileName);
                        Log.d("indexElement", "" + indexElement);
                        Log.d("indexElement", colorList[j].fileName);
                        Log.d("indexElement", "" + interrupteurid[j]);
                        Log.d("indexElement", "" + suitecases.elements.size());
                        // Writes the picked color into the player's list and loads its image into
                        // the shared view.
                        suitecases.elements.get(indexElement).color = colorList[j];
                        suitecases.elements.get(indexElement).load(this);

                        enableEraser();
                        ++indexElement;

                        // Volume is the music stream's current level as a fraction of its maximum;
                        // 6 of 15, for example, gives 0.4.
                        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                        mSoundPool.stop(stream);
                        // Plays color j's sound, since sound key j is color j.
                        stream = mSoundPool.play(mSoundPoolMap.get(j), volume, volume, 1, 0, 1f);

                        // Moves the enlarged highlight one slot forward.
                        if(indexElement < nbElements) {
                            if(indexElement - 1 >= 0) shrinkItem(elementsDisplayed[indexElement - 1]);
                            growItem(elementsDisplayed[indexElement]);
                        } else
                        if (indexElement == nbElements) {
                            Log.d("LastElement","last element");
                            shrinkItem(elementsDisplayed[nbElements - 1]);

                            // The wait animation below ends in onAnimationEnd, where this flag
                            // makes it play the result sound and open the dialog, which gives the
                            // last color sound time to finish.
                            soundend = true;

                            mediaPlayerListenerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
                            mediaPlayerListenerAnimation.setDuration(mediaPlayerDuration);
                            mediaPlayerListenerAnimation.setAnimationListener(this);
                            ecran.startAnimation(mediaPlayerListenerAnimation);

                            hide(showModelButton);
                            hide(eraserButton);
                            hide(goButton);
                            hideColorButtons();
                            String titre = "", texte = "", fermer = "";
                            // The player's list is compared with the model through
                            // ElementList.equals.
                            if (suitecases.equals(modelList)) {
                                soundcorrect = true;
                                nbRightAnswers ++;
                                System.out.println("etapePartie:" + etapePartie + " ," + etapePartieMax);
                                System.out.println("nbElements:" + nbElements + ", nbElementsMax:" + nbElementsMax + ", nbElementsBegin:" + nbElementsBegin);

                                // Growth order is elements first up to nbElementsMax, then colors
                                // up to nbColorsMax, then the next stage. For example, 8 elements
                                // with increment 2 and max 8, and 6 colors with max 7, choose
                                // ADD_COLORS.
                                if ((nbElements + incrementElements) > nbElementsMax) {
                                    System.out.println("nbColors:" + nbColors + ", nbColorsMax:" + nbColorsMax);
                                    if ( (nbColors + incrementColors) >  nbColorsMax ) {
                                        etapePartie = etapePartie + 1;
                                        // After the last stage the result goes through
                                        // showDialogsAndSendResult, and dialogGame is not shown.
                                        if (etapePartie == etapePartieMax) {
                                            situationEvolution = FINISHED;
                                            showDialogsAndSendResult(0);
                                        } else {
                                            situationEvolution = GENERATE;
                                            titre = getApplicationContext().getString(R.string.bienjoue);
                                            texte = getApplicationContext().getString(R.string.textDialog1) + " " + getApplicationContext().getString(R.string.textDialog6);
                                            fermer = getApplicationContext().getString(R.string.continuer);
                                            situationDialog = WELL_DONE;
                                            configureDialog(titre, texte, fermer);
                                        }
                                    } else {
                                        situationEvolution = ADD_COLORS;
                                        titre = getApplicationContext().getString(R.string.bienjoue);
                                        texte = getApplicationContext().getString(R.string.textDialog1) + " " + getApplicationContext().getString(R.string.textDialog2);
                                        fermer = getApplicationContext().getString(R.string.continuer);
                                        situationDialog = WELL_DONE;
                                        configureDialog(titre, texte, fermer);
                                    }
                                } else {
                                    situationEvolution = ADD_ELEMENTS;
                                    situationDialog = WELL_DONE;
                                    titre = getApplicationContext().getString(R.string.bienjoue);
                                    // Picks the level's text for one or two more elements from
                                    // incrementElements.
                                    texte =
                                            incrementElements == 1 ?
                                                    getApplicationContext().getString(oneMoreElementString)
                                                    : getApplicationContext().getString(twoMoreElementString);
                                    fermer = getApplicationContext().getString(R.string.continuer);
                                    configureDialog(titre, texte, fermer);
                                }
                            } else {
                                // Mauvaise réponse
                                soundcorrect = false;
                                nbWrongAnswers++;
                                // On a miss the stage stays the same, and the dialog replays the
                                // model.
                                situationDialog = SORRY;
                                titre = getApplicationContext().getString(R.string.colormind_wrong_match);
                                texte = getApplicationContext().getString(R.string.faux4);
                                fermer = getApplicationContext().getString(R.string.continuer);
                                configureDialog(titre, texte, fermer);
                            }
                        }
                    }
                    // Only one button id can match, so the search stops.
                    break;
                }
            }
        }
}

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        // Stops new toasts and clears the current one before the inherited back handling;
        // doNotQuit turns toasts back on.
        showToast = false;
        if(toast != null) toast.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // The null check covers the case where doFinish stopped onCreate before initialize created
        // the pool.
        if(mSoundPool != null) mSoundPool.release();
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Reports right answers, wrong answers and show-button presses; the last three slots are
        // passed as -1.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbShowModel, -1, -1, -1);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        gameParams.setClues(nbShowModel);
    }

    /**
     * Override AnimationListener methods
     * Managing the sequence of visual feedback
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(TAG, "onAnimationEnd()");

        // the model is hidden. We fade-in the user interface cases
        if (animation == animHideModel) {
            // Same fade-out as the go button, so both paths continue in the disappearModel branch.
            disappearModel = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide);
            disappearModel.setAnimationListener(this);
            layoutcases.startAnimation(disappearModel);
        }
        // model and fruits are hidden, simplified elements appear
        else if (animation == disappearModel) {
            // A fresh grey list over the same views replaces the player's previous attempt.
            suitecases = new ElementList(elementsDisplayed, greyColor, nbElements, this);

            suitecases.load();

            animAppearGreyElements = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show);
            animAppearGreyElements.setAnimationListener(this);
            layoutcases.startAnimation(animAppearGreyElements);
        }
        // simplified elements are shown, the first one is highlighted
        else if (animation == animAppearGreyElements) {
            // Focus starts at slot 0 with the highlight image; the eraser is shown disabled
            // because nothing is filled yet.
            indexElement = 0;
            int idImageLight = getResources().getIdentifier(imageLight, "drawable", getPackageName());
            imageLoader.loadImageBackground(idImageLight, elementsDisplayed[indexElement]);

            showColorButtons();
            disableEraser();
            show(eraserButton);

            showShowModelButton();
            growItem(elementsDisplayed[0]);
        }
        // transition after sound end
        else if (soundend) {
            // Cleared first so later wait animations fall through to the model branch again.
            soundend = false;
            float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            mSoundPool.stop(stream);
            if (soundcorrect) stream = mSoundPool.play(mSoundPoolMap.get(soundCorrectKey), volume, volume, 1, 0, 1f);
            else stream = mSoundPool.play(mSoundPoolMap.get(soundWrongKey), volume, volume, 1, 0, 1f);

            // When FINISHED, the result has already been sent and no dialog follows.
            if (situationEvolution != FINISHED) {
                // display the dialogGame with a delay
                Tools.showDelayedDialog(this, dialogGame, getResources().getInteger(R.integer.duration_show_dialog));
            }
        } else {
            // show the next element of the model
            if (etapeAnimation < nbElements) {

                // Trace with 4 elements: showModel reveals element 0 and sets etapeAnimation to 1,
                // and each wait end reveals the next one. Element 3 is revealed as etapeAnimation
                // becomes 4, and its show animation then finds 4 equal to nbElements and shows the
                // go button. The wait end after that does nothing.
                animShowModel = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show);
                elementsDisplayed[etapeAnimation].setVisibility(View.VISIBLE);
                animShowModel.setAnimationListener(new AnimationListener() {

                    public void onAnimationEnd(Animation arg0) {

                        // etapeAnimation has already been incremented below when this runs, so
                        // only the last element's animation matches.
                        if (etapeAnimation == nbElements) {
                            if (!autoStartMode) {
                                show(goButton);

                                if(showToast)
                                    toast = Tools.showToastBackgroundWhite(getApplicationContext(), getResources().getText(R.string.combtoremember));
                            }
                        }
                    }

                    public void onAnimationRepeat(Animation arg0) {
                    }

                    public void onAnimationStart(Animation arg0) {
                    }

                });

                elementsDisplayed[etapeAnimation].startAnimation(animShowModel);

                // Playing the sound
                float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mSoundPool.stop(stream);
                // The element's color index in colorList is its sound key.
                stream = mSoundPool.play(mSoundPoolMap.get(modelList.elements.get(etapeAnimation).color.index(colorList)), volume, volume, 1, 0, 1f);

                // wait animation for launching the next animation
                mediaPlayerListenerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
                mediaPlayerListenerAnimation.setDuration(mediaPlayerDuration); // the animation duration is the time between two elements
                mediaPlayerListenerAnimation.setAnimationListener(this);
                ecran.startAnimation(mediaPlayerListenerAnimation);

                etapeAnimation++;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    protected void showModel() {
        Log.d(TAG, "showModel()");

        // Restarts the reveal at element 0.
        etapeAnimation = 0;
        // On later rounds each element gets a disappear animation; these replace the animHideModel
        // field and carry no listener, so they never reach onAnimationEnd.
        if (!isFirstRound) {
            for (int n = 0; n < nbElements; n++) {
                animHideModel = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.disparaitre);
                elementsDisplayed[n].startAnimation(animHideModel);
            }
        } else isFirstRound = false;
        // Loads the model's colors into the shared views before the reveal.
        modelList.load();

        // On fait apparaître le modèle à nouveau
        animShowModel = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show);
        // No listener here; the chain continues through the wait animation below, handled in the
        // last branch of onAnimationEnd.
        animShowModel.setAnimationListener(null);
        elementsDisplayed[etapeAnimation].setVisibility(View.VISIBLE);
        elementsDisplayed[etapeAnimation].startAnimation(animShowModel);

        // Joue le son
        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSoundPool.stop(stream);
        stream = mSoundPool.play(mSoundPoolMap.get(modelList.elements.get(etapeAnimation).color.index(colorList)), volume, volume, 1, 0, 1f);

        mediaPlayerListenerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
        mediaPlayerListenerAnimation.setDuration(mediaPlayerDuration); // the animation duration is the time between two elements
        mediaPlayerListenerAnimation.setAnimationListener(this);
        ecran.startAnimation(mediaPlayerListenerAnimation);
        etapeAnimation++;
    }

    protected void createColorButtons(LinearLayout.LayoutParams parametres) {

        // All seven buttons are looked up, hidden, sized with the shared params and silenced,
        // whatever nbColors is.
        colorButtons = new ImageView[capacityColors];
        for (int j = 0; j < capacityColors; j++) {
            colorButtons[j] = (ImageView) findViewById(interrupteurid[j]);
            colorButtons[j].setVisibility(View.INVISIBLE);
            colorButtons[j].setLayoutParams(parametres);
            colorButtons[j].setSoundEffectsEnabled(false);
        }
    }

    protected void loadColorButtons() {
        for (int j = 0; j < nbColors; j++) {
            // Button j's image comes from buttonColorImages at the same index as color j.
            idButtonColorImages = getResources().getIdentifier(buttonColorImages[j], "drawable", getPackageName());
            imageLoader.loadImageBackground(idButtonColorImages, colorButtons[j]);
        }
    }

    protected void hideColorButtons()
    {
        // Only the active buttons are touched; buttons beyond nbColors stay hidden from
        // createColorButtons and positionColorButtons.
        for (int j = 0; j < nbColors; j++) {
            colorButtons[j].setVisibility(View.INVISIBLE);
        }
    }
    protected void showColorButtons()
    {
        for (int j = 0; j < nbColors; j++) {
            colorButtons[j].setVisibility(View.VISIBLE);
        }
    }

    protected void addColorButtons(int nbAddColors) {
        // Starts one below nbColors, so the last active button is reloaded too; with nbColors 5
        // and one added, indices 4 and 5 are loaded. nbColors plus nbAddColors must stay at or
        // below seven.
        for (int j=nbColors-1; j<nbColors+nbAddColors; j++){
            int idImageColor = getResources().getIdentifier(buttonColorImages[j], "drawable", getPackageName());
            imageLoader.loadImageBackground(idImageColor, colorButtons[j]);
        }
        nbColors = nbColors + nbAddColors;
        // Re-centers the button row for the new count.
        positionColorButtons();
    }

    protected void positionColorButtons(){
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                dimensionsw[0],
                dimensionsh[0]);

        LinearLayout.LayoutParams paramsMarge = new LinearLayout.LayoutParams(
                dimensionsw[0] * 2,
                LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams margeZero = new LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams margecarre = new LinearLayout.LayoutParams(
                dimensionsw[0] / 2,
                LayoutParams.MATCH_PARENT);

        // The spacer width centers the row: twice a button for 3 colors, one button for 4, half a
        // button for 5 or 6, none for 7. Other counts leave it unchanged.
        switch (this.nbColors) {
            case 3:
                marge.setLayoutParams(paramsMarge);
                break;
            case 4:
                marge.setLayoutParams(paramsButton);
                break;
            case 5:
                marge.setLayoutParams(margecarre);
                break;
            case 6:
                marge.setLayoutParams(margecarre);
                break;
            case 7:
                marge.setLayoutParams(margeZero);
                break;
        }
        // Buttons 5 and 6 are hidden here; showColorButtons makes them visible again when they are
        // active.
        colorButtons[6].setVisibility(View.INVISIBLE);
        colorButtons[5].setVisibility(View.INVISIBLE);
    }

    protected void enableEraser() {
        eraserButton.setBackgroundResource(R.drawable.eraser);
        // Clickability, not visibility, stops erase from running when nothing is filled.
        eraserButton.setClickable(true);
    }

    protected void disableEraser() {
        eraserButton.setBackgroundResource(R.drawable.eraser_disabled);
        eraserButton.setClickable(false);
    }

    protected void hide(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    protected void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void showShowModelButton() {
        // A limit of 0 means no limit; otherwise the button appears at most limitModelShown times.
        if (limitModelShown == 0 || nbModelShown < limitModelShown) {
            showModelButton.setVisibility(View.VISIBLE);
            nbModelShown++;
        }
    }

    @Override
    protected ViewGroup getGameLayout() {
        return (ViewGroup) findViewById(R.id.ecranprincipal);
    }

    protected void configureDialog(String titre, String texte, String fermer) {
        titleDialog.setText(titre);
        text.setText(texte);
        // Only continuer stays visible, and it is wired to the shared listener set up in onCreate.
        quitter.setVisibility(View.INVISIBLE);
        recommencer.setVisibility(View.INVISIBLE);
        continuer.setVisibility(View.VISIBLE);
    }

    private void shrinkItem(View item) {
        // Returns a slot that lost focus to its normal size.
        item.animate().scaleX(1f).scaleY(1f);
    }
    private void growItem(View item) {
        // The focused slot is shown at 125 percent.
        item.animate().scaleX(1.25f).scaleY(1.25f);
    }

    /**
     * Triggered when user does not ask for exit
     */
    protected void doNotQuit() {
        // Lets toasts show again after onBackPressed suppressed them.
        showToast = true;
    }
}
