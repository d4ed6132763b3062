/*
 * Base for the geography map games. It reads the map key and mode from Game.currentGame, sets up
 * an osmdroid MapView from a map_settings_ array resource, and loads quiz locations and a name
 * mapping from GeoDatabase. It then parses the map's KML in a background task. When parsing ends,
 * each placemark becomes a tappable CustomPolygon keyed by display name, and
 * goToNextQuestion(true) hands over to the subclass's prepareNextQuestion. Taps are judged by the
 * subclass's compareNames, and wrong polygons are kept in wrongPolygons until
 * refreshWrongPolygonsColor resets them.
 */
package com.teltano.games.legacy.games.geo.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.geo.dao.GeoDatabase;
import com.teltano.games.legacy.games.geo.models.Coordinate;
import com.teltano.games.legacy.games.geo.models.Location;
import com.teltano.games.legacy.games.geo.models.Placemark;
import com.teltano.games.legacy.games.geo.models.QuestionViewProvider;
import com.teltano.games.legacy.games.geo.utils.KMLParser;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

public abstract class GeoGameActivity extends GameActivity  {

    private static final String TAG = "GeoGameActivity";

    // Map
    protected MapView map;
    protected MapController mMapController;

    /**  The game map value -> 'eu', 'fr' ... */
    protected String gameMap;
    /**  An array which contains locations necessary for the game */
    protected Location[] locationList;
    /**  Used to play sounds, and verify well answers*/
    protected Location currentLocation;
    /**
     * Index of the current question. initialize sets it to -1, and the first goToNextQuestion,
     * made when the polygons finish loading, raises it to 0.
     */
    protected int currentLocationNum;

    /**
     * All the polygons will be defined here,
     * When they are created from the choosen level
     * They arae compared with the current city.
     *
     */
    protected HashMap<String, CustomPolygon> polygonHash;
    /** Tries number by level*/
    protected int NB_TRIES_BY_LEVEL;
    /** Questions number*/
    protected int NB_QUESTIONS;

    /**
     * While false, every CustomPolygon ignores taps and returns false, so the map handles them.
     */
    protected boolean isMapTouchEnabled;

    /** The current game mode */
    protected int currentGameMod ;
    /**
     * Maps placemark names in the KML to the titles used as polygonHash keys. A name with no entry
     * gives a null title.
     */
    protected HashMap<String, String> fromKmlNameToDisplayName;

    /**
     * Filled by loadKmlWithParser on the background thread, then read by createPolygons on the UI
     * thread once the task ends.
     */
    ArrayList<Placemark> placemarks = null;

    protected int nbShownResult = 0;
    protected int firstLocationId = 0;
    QuestionViewProvider questionViewProvider;
    protected Toast toast;
    protected int nbTries;
    /**
     * Number of slots of wrongPolygons filled for the current question, and the index the next
     * wrong polygon goes to. goToNextQuestion resets it to 0.
     */
    public static int nbWrongPolygons;
    /**
     * Written at index nbWrongPolygons on each wrong tap, so its length caps how many wrong
     * polygons one question can record.
     */
    protected CustomPolygon wrongPolygons[];

    /**
     * Lines spoken, joined by newlines, when the audio button is pressed. Subclasses fill it
     * through addStringToRead.
     */
    private List<String> textToSpeech = new ArrayList<>();
    protected int questionToRead = -1;


    protected abstract void setLayout();

    protected abstract void setLayoutTitle();

    protected abstract void prepareNextQuestion();

    protected abstract void setParametersByLevel(int level);

    protected abstract boolean compareNames(String locationToText);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        // setLayout may set doFinish. Returning here skips all mode, map and game setup.
        if(doFinish) return;

        gameMap = Game.currentGame.mode;
        Log.e(TAG, "gameMap : "+gameMap);

        Log.e(TAG, "allPurposeParameter : "+Game.currentGame.allPurposeParameter);

        // Any other value leaves gameMode as it was before the switch.
        switch (Game.currentGame.allPurposeParameter){
            case ChooseModeActivity.GEO_PLACEIT_MODE:
                gameMode = "placeit";
                break;
            case ChooseModeActivity.GEO_NAMEIT_MODE:
                gameMode = "nameit";
                break;
        }
        gameScore.setGameMode(gameMode);
        Log.d(TAG, "onCreate: "+gameScore.getGameMode());
        setGameMnemonicsAndNumber();
        // Runs before initialize, so values it sets, such as NB_QUESTIONS, are in place when
        // getLocations reads them.
        setParametersByLevel(Game.currentGame.level);
        setLayoutTitle();

        // Ask for permissions
        if (!Tools.hasPermissions(this, MenuAppliActivity.PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, MenuAppliActivity.PERMISSIONS, 1);
        }

        // Passed to QuestionViewProvider in initialize, so it has to be set before that call.
        currentGameMod = 3;

        this.initialize();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextToSpeechManager.stop();
        // Puts Game.GEO_LOCAL back to the number and mnemonic that setGameMnemonicsAndNumber uses
        // for the "fr" map.
        Game.GEO_LOCAL.setNumberAndMnemonic(20, Game.GEO_FR);
    }


    //region Audio description
    protected void addStringToRead(String textToAdd){
        textToSpeech.add(textToAdd);
    }
    protected void resetStringListToRead(){
        textToSpeech.clear();
    }

    //endregion

    protected void setGameMnemonicsAndNumber(){
        // A null or unlisted map key leaves Game.currentGame's number and mnemonic unchanged.
        if(gameMap != null) {
            switch (gameMap){
                case "fr":
                    Game.currentGame.setNumberAndMnemonic(20, Game.GEO_FR);
                    break;

                case "eu":
                    Game.currentGame.setNumberAndMnemonic(29, Game.GEO_EU);
                    break;

                case "us":
                    Game.currentGame.setNumberAndMnemonic(30, Game.GEO_US);
                    break;
            }
        }
    }

    /**         Map initialization        */

    /**
     * Initialize the map :
     *  - get the map settings (zoom etc)
     *  - read the map file
     */
    public void initializeMap() {
        // The resource name is map_settings_ plus the map key, for example map_settings_eu.
        // getIdentifier returns 0 when no such array exists.
        int identifier = this.getResources().getIdentifier("map_settings_" + gameMap, "array", this.getPackageName());
        setupMapView(getResources().getStringArray(identifier));
        // getLocations runs on the UI thread before the task starts, so locationList and
        // fromKmlNameToDisplayName are ready for initialize and for createPolygons.
        getLocations(this);
        final LoadPolygonTask loadPolygonTask = new LoadPolygonTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loadPolygonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initialize() {

        Log.d(TAG, "initializeLayout()");

        // Created before initializeMap starts the task whose createPolygons fills it.
        polygonHash = new HashMap<>();

        questionViewProvider = new QuestionViewProvider(currentGameMod, this);

        currentLocationNum = -1;
        Log.d("location num", Integer.toString(currentLocationNum));

        initializeMap();

        currentChallengeRound = 0;
        // There is one challenge per loaded location. This must follow initializeMap, which fills
        // locationList synchronously.
        nbChallenges = locationList.length;

        final int size = getResources().getDimensionPixelSize(R.dimen.dp50);
        // Half of 50dp in pixels. If dp50 is 100 px, the centre-map and help buttons get 50 px of
        // left and right padding.
        final int margin = size/2;

        findViewById(R.id.button_center_map).setPadding(margin,0,margin,0);
        final View needHelpButton = findViewById(R.id.buttonNeedHelp);
        if(needHelpButton != null) {

            needHelpButton.setPadding(margin, 0, margin, 0);
        }

        // startGame runs with the mnemonic set to "GEO", and the level's own mnemonic is restored
        // right after.
        String currentLevelUuid = Game.currentGame.mnemonic;
        Game.currentGame.mnemonic="GEO";
        startGame();
        Game.currentGame.mnemonic=currentLevelUuid;
    }


    /**
     * showToastBackgroundWhite when it is necessary, then wait few second to call goToNextQuestion
     * @param toastText
     * @param successState must be TRUE when this is used to validate an action
     */
    protected void showToastAndGoToNextQuestion(String toastText, final boolean successState){
        // Cancels a toast still on screen so the new message replaces it rather than queueing
        // behind it.
        if (this.toast != null) {
            toast.cancel();
        }

        toast = Tools.showToastBackgroundWhite(this, toastText);
        final Handler handler = new Handler();
        Runnable r = () -> {
            goToNextQuestion(successState);
        };
        // Each call posts its own delayed goToNextQuestion. Cancelling the toast above does not
        // cancel a timer posted by an earlier call.
        handler.postDelayed(r, getResources().getInteger(R.integer.duration_geo_next_location));
    }

    // Set the zoom and interaction parameters of the specific map
    protected void setupMapView(String[] array) {
        Log.d(TAG, "setupMapView()");
        // Init map view according to the given parameters
        map = (MapView) findViewById(R.id.mapview);
        map.setTileSource(TileSourceFactory.BASE_OVERLAY_NL);
        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);

        mMapController = (MapController) map.getController();

        int maxZoom;
        int minZoom;
        int width = getWindowManager().getDefaultDisplay().getWidth();


        // The settings array holds, in order: min and max zoom for wide screens, min and max zoom
        // for other screens, then centre latitude and longitude. For example,
        // {"5","9","4","8","46.5","2.5"} on a 1080 px wide screen gives zoom bounds 4 to 8.
        if (width > 1280) {
            minZoom = Integer.parseInt(array[0]);
            maxZoom = Integer.parseInt(array[1]);
        } else {
            minZoom = Integer.parseInt(array[2]);
            maxZoom = Integer.parseInt(array[3]);
        }

        map.setMaxZoomLevel((double) maxZoom);
        map.setMinZoomLevel((double) minZoom);
        // The starting zoom is always array[2], the narrow-screen minimum, whatever the screen
        // width.
        mMapController.setZoom(Integer.parseInt(array[2]));

        final GeoPoint mapCenter = new GeoPoint(Double.parseDouble(array[4]), Double.parseDouble(array[5]));
        mMapController.setCenter(mapCenter);

        map.setUseDataConnection(true);
        map.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Zoom buttons.
        ImageView zoomIn  = findViewById(R.id.button_zoom_in);
        ImageView zoomOut = findViewById(R.id.button_zoom_out);
        zoomIn.setOnClickListener((view) -> mMapController.zoomIn());
        zoomOut.setOnClickListener((view) -> mMapController.zoomOut());

        // Center map button
        Button centerMap = findViewById(R.id.button_center_map);
        centerMap.setOnClickListener((view) -> mMapController.setCenter(mapCenter));

        ImageView audioButton = findViewById(R.id.button_audio_description);
        // Hides the button when the speech engine is off, but the listener below is still
        // attached.
        if(!TextToSpeechManager.engineIsOn()){
            audioButton.setVisibility(View.GONE);
        }
        // Acts as a toggle. It stops speech in progress and resets questionToRead to -1; otherwise
        // it reads every queued line at once. Nothing is spoken when the list is empty.
        audioButton.setOnClickListener((view)-> {
            if(TextToSpeechManager.isSpeaking()){
                TextToSpeechManager.stop();
                questionToRead = -1;
            }else{
                if(textToSpeech.size() > 0) TextToSpeechManager.speak(String.join("\n",textToSpeech));
            }
        });
    }

    /**
     * Load from geodb the list of different locations to place on the map
     * and build the map from KML names to display names
     */
    protected void getLocations(Context context) {
        Log.d("geodouble" , "geogame");
        GeoDatabase geoDb = new GeoDatabase(context);
        // Asks for NB_QUESTIONS locations of this map in the app language. locationList.length,
        // not NB_QUESTIONS, later sets the number of challenges.
        locationList = geoDb.getLocations(NB_QUESTIONS, gameMap, AppManager.getAppManager().getLang());
        firstLocationId = geoDb.getFirstLocationId(gameMap);
        fromKmlNameToDisplayName	= geoDb.buildKmlNameToDisplayName(gameMap, AppManager.getAppManager().getLang());
        for (Map.Entry entry : fromKmlNameToDisplayName.entrySet()){
            Log.d(TAG, "key : "+entry.getKey()+", value : "+ entry.getValue());
        }

        geoDb.close();
        Log.d("geolocate" , Integer.toString(locationList.length));
    }


    //region kml mission
    protected void loadKmlWithParser() {
        // récupérer la couche de polygones depuis le kml en fonction de la carte
        Log.d(TAG, "START Parsing");
        try {
            // Both resource names come from the map key, for example kml_file_name_fr and
            // kml_factor_fr. The factor string is parsed as an int for the parser. Any failure is
            // only printed, and placemarks keeps its earlier value.
            int mapId = getResources().getIdentifier("kml_file_name_" + gameMap, "string", getPackageName());
            int factorId = getResources().getIdentifier("kml_factor_"+gameMap, "string", getPackageName());
            int kmlFactor = Integer.parseInt(getString(factorId));
            placemarks = KMLParser.readKMLFile(getString(mapId), this, kmlFactor);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "End parsing and drawing");
    }
    /**
     * Update the location iteration and Database identifiers
     */
    protected void goToNextQuestion(boolean success){
        Log.d("enteringnext" , "enteringnext");
        // Advances before prepareNextQuestion so the subclass reads the new index. The counter of
        // wrong polygons is cleared for the new question, and a failed question adds one wrong
        // answer.
        currentLocationNum++;
        nbWrongPolygons = 0;
        if (!success) {
            nbWrongAnswers++;
        }
        prepareNextQuestion();
    }


    protected void createPolygons() {
        // Runs on the UI thread from onPostExecute. If two placemarks share a display name, only
        // the last stays in polygonHash, though both are added to the map overlays.
        for (Placemark placemark : placemarks) {

            List<GeoPoint> geoPoints;
            geoPoints = new ArrayList<>();
            for (Coordinate coordinate : placemark.getCoordinates()) {
                final GeoPoint geoPoint = new GeoPoint(coordinate.getLatitude(), coordinate.getLongitude());
                geoPoints.add(geoPoint);
            }

            CustomPolygon polygonTemp = new CustomPolygon();
            polygonTemp.setPoints(geoPoints);
            polygonTemp.initDefaultColor();
            polygonTemp.setTitle(fromKmlNameToDisplayName.get(placemark.getName()));
            polygonHash.put(polygonTemp.getTitle(), polygonTemp);

            map.getOverlays().add(polygonTemp);
        }
    }

    protected void refreshWrongPolygonsColor(){
        // Null slots are skipped, so a partly filled array is fine. Entries stay in the array
        // after their colour is reset.
        for (CustomPolygon wrongPolygon : wrongPolygons) {
            if(wrongPolygon != null) {
                wrongPolygon.setColor(CustomPolygon.FILL_COLOR_DEFAULT);
            }
        }
    }

    /**
     * Shows a spinner that cannot be cancelled while the KML is parsed off the UI thread. It then
     * builds the polygons, redraws the map and starts the first question on the UI thread.
     */
    protected class LoadPolygonTask extends AsyncTask<Void, Void, String> {

        String gameMap;
        ProgressDialog progDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDialog = new ProgressDialog(GeoGameActivity.this);
            progDialog.setTitle(R.string.wait);

            progDialog.setMessage(getString(R.string.map_loading));
            progDialog.setIndeterminate(false);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg) {
            loadKmlWithParser();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // ferme le progressdialog lorsque la tache est terminée
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !GeoGameActivity.this.isDestroyed() && progDialog != null && progDialog.isShowing())
            {
                progDialog.dismiss();
            } else if(!isFinishing()) {
                if(progDialog != null && progDialog.isShowing()){
                    progDialog.dismiss();
                }
            }
            // appelle la fonction createPolygons pour tracer les couches de polygones récupérées via le Parser
            createPolygons();
            map.invalidate();
            Log.d(TAG, "invalidate : loadPolygonTask");
            // Passes true so that starting the first question does not count as a wrong answer.
            goToNextQuestion(true);
        }

    }


    /**
     * Map polygon whose fill colour also serves as its state. A polygon filled with
     * FILL_COLOR_NOT_FOUND has already been judged wrong, and later taps skip it.
     */
    protected class CustomPolygon extends Polygon {

        protected static final int STROKE_COLOR = 0x904a408d;
        protected static final int FILL_COLOR_DEFAULT = 0xfff9f6cd;
        protected static final int FILL_COLOR_SHOW_RESULT = 0xfff8d291;
        protected static final int FILL_COLOR_FOUND = 0xffadde9d;
        protected static final int FILL_COLOR_NOT_FOUND = 0xfffd9673;
        protected static final float STROKE_WIDTH = 1.5f;

        void initDefaultColor() {
            setStrokeColor(STROKE_COLOR);
            setFillColor(FILL_COLOR_DEFAULT);
            setStrokeWidth(STROKE_WIDTH);
        }

        void showResultColor() {
            // Alternates between the default and show-result colours and ends on the show-result
            // colour.
            flashColors(FILL_COLOR_DEFAULT, FILL_COLOR_SHOW_RESULT, true);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
            // Returning tapped consumes a tap inside the polygon, so the map does not also handle
            // it. With touch disabled, every tap passes through.
            if(isMapTouchEnabled) {
                Log.d("thetag", "touch enabled");

                final boolean tapped = this.contains(event);
                Log.d("thetag", "tapped: " + Boolean.toString(tapped));

                if (tapped) {
                    // A polygon already marked as wrong is not evaluated again
                    if(getFillColor() != FILL_COLOR_NOT_FOUND){
                        if (compareNames(this.getTitle())) {
                            flashColors(FILL_COLOR_FOUND, FILL_COLOR_FOUND, true);
                        } else {
                            flashColors(FILL_COLOR_NOT_FOUND, FILL_COLOR_NOT_FOUND, true);
                            wrongPolygons[nbWrongPolygons] = this;
                            nbWrongPolygons++;
                        }
                    }

                    map.invalidate();
                    Log.d(TAG, "invalidate : single Tapp Confirmed");
                }
                return tapped;
            }
            return false;

        }

        protected void setColor(int color) {
            setFillColor(color);
            if (map != null) {
                map.invalidate();
                Log.d(TAG, "invalidate : set color");
            }
        }

        /**
         * Sets a colour at once, then alternates every 500 ms and ends on to. With reverse, the
         * sequence is to at 0, from at 500, to at 1000, from at 1500 and to at 2000 ms. Without
         * reverse, it is from at 0, to at 500, from at 1000 and to at 1500 ms. Each call posts its
         * own chain, so overlapping calls interleave.
         */
        protected void flashColors(final int from, final int to, boolean reverse) {
            int delay = 0;
            if (reverse) {
                this.setColor(to);
                delay = 500;
            } else {
                this.setColor(from);
            }
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                this.setColor(from);
                handler.postDelayed(() -> {
                    this.setColor(to);
                    handler.postDelayed(() -> {
                        this.setColor(from);
                        handler.postDelayed(() -> {
                            this.setColor(to);
                        }, 500);
                    }, 500);
                }, 500);
            }, delay);
        }

    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root_geo);
    }

    public void setRemaining(){
        nextRoundGame();
    }

    @Override
    protected int calcPerformance(){
        return super.calcPerformance() ;
    }
}
