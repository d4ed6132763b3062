/*
 * Shows the daily text for the current game variant, loads it from local storage or a text server,
 * and lets the reader zoom the text and hear it read aloud. onCreate picks the application id, the
 * random request parameter and the stored-text prefix. It then either shows an up-to-date saved
 * text, starts the GetText task when online, or falls back on a cycled stored text. GetText
 * fetches and saves the JSON on a background thread, then on the UI thread restores the game
 * layout and calls setData and updateView, or shows an error dialog that closes the activity.
 * updateView fills the views from the "text" object, collects the strings to speak and wires the
 * zoom buttons, whose checks and resizing share zoomRate, the size limits, formerZoom and
 * height10000.
 */
package com.teltano.games.legacy.games.untexteunjour;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.utils.TextViewEx;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TextJourActivity extends GameActivity {
    private final static String TAG = "TextJourActivity";

    /**
     * JSON from the server or from storage; updateView reads its "text" object, so it must be set
     * before updateView runs.
     */
    private JSONObject data;
    private GetText textManager;
    private String _applicationId;
    private String _random;
    private String _prefix;
    /**
     * Passed with _prefix to IOManager.getCycledText when offline; the EROS variant passes null
     * and 0.
     */
    private int _indexMax;
    private WebView zoomedContent;
    /**
     * Only one of webContent and textContent is assigned by updateView, depending on the justify
     * flag; the zoom code uses webContent when it is non-null and textContent otherwise.
     */
    private TextViewEx webContent;
    private TextView textContent;
    private ImageView imageDecoration;
    private TextView header;
    private TextView resume;
    private TextView footer;
    private TextView publishDayCategory;
    private ImageView audioDescriptionButton;
    private ImageView zoom;
    private ImageView dezoom;
    private int mShortAnimationDuration;
    /**
     * Factor for one zoom step (1.2, set in setLayoutParams); a dezoom step applies its inverse
     * 1/zoomRate.
     */
    private float zoomRate;
    /**
     * Text-size bounds read from integer resources and compared with TextView sizes in pixels by
     * the authorize checks.
     */
    private float MAX_SIZE;
    private float MIN_SIZE;
    /**
     * Content view height times 10000, kept in an int so the repeated scaling in correctHeightBug
     * loses less precision before it is divided back to pixels.
     */
    private int height10000;
    /**
     * WebView text zoom percentage times 10000; it starts at 205 * 10000 and each correctHeightBug
     * call scales it.
     */
    private float formerZoom;
    /**
     * True until the first zoom or dezoom click, which rereads the content height because the
     * value captured in updateView can be 0 before layout.
     */
    private boolean firstClick;
    /**
     * Strings read by the audio button, joined with newlines; updateView only appends to it, so a
     * second call adds the same strings again.
     */
    private List<String> textToSpeech = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.game_text_layout);
        // Returns before any game parameters are set or any text is loaded when doFinish is set;
        // the layout is set first.
        if (doFinish) return;

        initialize();

        Game.currentGame.level = 0;
        //Params Game
        if (Game.currentGame == Game.TEXTE) {
            _applicationId = "1";
            _random = "0100000001";
            _prefix = "texte_";
            _indexMax = 9;
        } else if (Game.currentGame == Game.TEXT) {
            _applicationId = "2";
            _random = "0900000002";
            _prefix = "text_";
            _indexMax = 9;
        } else if (Game.currentGame == Game.EROS) {
            _applicationId = "4";
            _random = "0000000004";
            _prefix = null;
            _indexMax = 0;
        } else {
            _applicationId = "3";
            _random = "0600000003";
            _prefix = "poeme_";
            _indexMax = 9;
        }
        // A saved text is reused only if it is also up to date; otherwise a fresh one is requested
        // or, offline, a stored one is picked.
        data = IOManager.getLastText(this, _applicationId);
        if (data != null && IOManager.isLastTextUptodate(this, _applicationId)) {
            System.out.println("isToDate");
            updateView();
        } else {
            if (Http.isOnline(getApplicationContext())) {
                System.out.println("Internet");
                // The activity is passed both as Activity and as Context; GetText later casts the
                // context back to TextJourActivity.
                textManager = new GetText(this, this, _applicationId, _random);
                textManager.execute();
            } else {
                // Fall back on a stored text, keeping the last one if none is available
                JSONObject cycledText = IOManager.getCycledText(this, _prefix, _indexMax);
                if (cycledText != null) {
                    data = cycledText;
                }
                // With no stored text and no earlier saved text, only the network error toast is
                // shown and the views stay unfilled.
                if (data == null) {
                    Tools.showToastBackgroundWhite(this, getResources().getString(R.string.network_error));
                } else {
                    updateView();
                    Tools.showToastBackgroundWhite(this, getResources().getString(R.string.new_text_if_internet));
                }
            }
        }
        System.out.println("data" + data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech started by the audio button so it does not go on after the activity is
        // destroyed.
        TextToSpeechManager.stop();
    }

    /**
     * Called from onCreate with a saved text, or from GetText after setData and a fresh
     * setContentView, so every view is looked up again here.
     */
    public void updateView() {
        int backgroundColor;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.text_root);
        imageDecoration = (ImageView) findViewById(R.id.text_decoration);
        header = (TextView) findViewById(R.id.header);
        resume = (TextView) findViewById(R.id.resume);
        footer = (TextView) findViewById(R.id.footer);
        publishDayCategory = (TextView) findViewById(R.id.publishDayCategory);
        audioDescriptionButton = (ImageView) findViewById(R.id.text_button_audio_description);

        zoom = (ImageView) findViewById(R.id.text_button_zoom_in);
        dezoom = (ImageView) findViewById(R.id.text_button_zoom_out);

        // Resets the zoom rate, size limits, formerZoom and firstClick before the buttons are
        // wired, so each call starts zooming from the initial state.
        setLayoutParams();

        // Text variants and the poem branch set their own zoom and audio icons; EROS keeps the
        // icons from the layout and only changes the comment background colour.
        if (Game.currentGame.equals(Game.TEXTE) || Game.currentGame.equals(Game.TEXT)) {
            Log.i("Game", "1 Texte 1 Jour");
            backgroundColor = getResources().getColor(R.color.texte_comment_background);
            getResources().getColor(R.color.texte_background);
            zoom.setImageDrawable(getResources().getDrawable(R.drawable.text_zoom_in));
            dezoom.setImageDrawable(getResources().getDrawable(R.drawable.text_zoom_out));
            audioDescriptionButton.setImageDrawable(getResources().getDrawable(R.drawable.text_audio_description));
        } else if (Game.currentGame.equals(Game.EROS)) {
            Log.i("Game", "1 Texte 1 Eros");
            backgroundColor = getResources().getColor(R.color.eros_comment_background);
            getResources().getColor(R.color.eros_background);
        } else {
            Log.i("Game", "1 Poeme 1 Jour");
            layout.setBackgroundResource(R.drawable.poem_background);
            imageDecoration.setImageResource(R.drawable.text_feather);
            backgroundColor = getResources().getColor(R.color.poeme_comment_background);
            getResources().getColor(R.color.poeme_background_light);
            zoom.setImageDrawable(getResources().getDrawable(R.drawable.poem_zoom_in));
            dezoom.setImageDrawable(getResources().getDrawable(R.drawable.poem_zoom_out));
            audioDescriptionButton.setImageDrawable(getResources().getDrawable(R.drawable.poem_audio_description));
        }
        header.setBackgroundColor(backgroundColor);
        resume.setBackgroundColor(backgroundColor);
        footer.setBackgroundColor(backgroundColor);

        // View ids and JSON keys are paired by position; a missing key gives an empty string from
        // optString.
        int[] idList = new int[]{R.id.title, R.id.origin, R.id.author, R.id.translated, R.id.header, R.id.footer};
        String[] parameterList = new String[]{"title", "origin", "author", "translated", "header", "footer"};
        JSONObject datatext = data.optJSONObject("text");

        /*Setup header, footer, title, origin, author, translated for all games*/
        for (int i = 0; i < 6; i++) {
            TextView textView = (TextView) findViewById(idList[i]);
            textView.setText(datatext.optString(parameterList[i]));
            if (i < 5) {
                textToSpeech.add(textView.getText().toString());
            }
        }

        /*Add the author's birth-death years next to his name*/
        if (datatext.has("birth") && datatext.has("death")) {
            TextView textView = (TextView) findViewById(R.id.author);
            textView.setText(datatext.optString("author") + " (" + datatext.optString("birth") + "-" +
                    datatext.optString("death") + ")");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.author_text_size));
        }

        /*Setup the content, justified or not*/
        if ("Y".equals(datatext.optString("justify"))) {
            webContent = (TextViewEx) findViewById(R.id.webContent);
            String content = datatext.optString("content");
            Spanned spanned = Html.fromHtml(content.replaceAll("\n", "<br />"));
            webContent.setText(spanned, true);

            // getHeight returns 0 until the view has been laid out, which is why the zoom handlers
            // reread the height on the first click.
            height10000 = webContent.getHeight() * 10000;
        } else {
            textContent = (TextView) findViewById(R.id.webContent);
            // Plain content is shown as-is, then queued for speech, followed by the footer text
            // from the JSON.
            textContent.setText(datatext.optString("content"));
            textToSpeech.add(textContent.getText().toString());
            textToSpeech.add(datatext.optString(parameterList[5]));

            height10000 = textContent.getHeight() * 10000;
        }
        String[] categoryKeys = getResources().getStringArray(R.array.categoryKeys);
        String[] categoryValues = getResources().getStringArray(R.array.categoryValues);
        System.out.println("cat" + datatext.opt("category"));
        List<String> categoryKeysList = Arrays.asList(categoryKeys);
        // indexOf returns -1 when the category is absent, and the raw category text is then shown.
        // categoryValues must be in the same order as categoryKeys.
        int idx = categoryKeysList.indexOf(datatext.opt("category"));

        String category = idx >= 0 ? categoryValues[idx] : datatext.optString("category");

        Log.d("height 0", String.valueOf(height10000));

        // Builds "publishDay, category", then appends ", subCategory" and ", erosCategory" when
        // those keys exist; a day D, category C and sub-category S give "D, C, S".
        if (datatext.has("publishDay")) {
            publishDayCategory.setText(
                    datatext.optString("publishDay")
                            + ", "
                            + category
            );
        } else {
            publishDayCategory.setText(category);
        }
        if (datatext.has("subCategory")) {
            String[] subCategoryKeys = getResources().getStringArray(R.array.subCategoryKeys);
            String[] subCategoryValues = getResources().getStringArray(R.array.subCategoryValues);

            List<String> subCategoryKeysList = Arrays.asList(subCategoryKeys);
            // subCategoryKeys and subCategoryValues are matched by position; an absent key
            // shows the raw text.
            int idxSub = subCategoryKeysList.indexOf(datatext.opt("subCategory"));

            String subCategory = idxSub >= 0 ? subCategoryValues[idxSub] : datatext.optString("subCategory");
            publishDayCategory.setText(
                    (publishDayCategory.getText())
                            + ", "
                            + subCategory
            );
            // The category line is queued for speech only when a sub-category exists, and before
            // any eros category is appended.
            textToSpeech.add(publishDayCategory.getText().toString());
        }

        if (datatext.has("erosCategory")) {
            String[] subCategoryKeys = getResources().getStringArray(R.array.erosCategoryKeys);
            String[] subCategoryValues = getResources().getStringArray(R.array.erosCategoryValues);

            List<String> subCategoryKeysList = Arrays.asList(subCategoryKeys);
            // erosCategoryKeys and erosCategoryValues are matched by position; an absent key
            // shows the raw text.
            int idxSub = subCategoryKeysList.indexOf(datatext.opt("erosCategory"));

            String subCategory = idxSub >= 0 ? subCategoryValues[idxSub] : datatext.optString("erosCategory");
            publishDayCategory.setText(
                    (publishDayCategory.getText())
                            + ", "
                            + subCategory
            );
        }

        // The resume view shows the author_resume label, a newline, then the resume text.
        if (datatext.has("resume")) {
            TextView textView = (TextView) findViewById(R.id.resume);
            textView.setText(getResources().getString(R.string.author_resume) + "\n" +
                    datatext.optString("resume"));
            textToSpeech.add(textView.getText().toString());
        }

        // Toggles speech: a click while speaking stops it; otherwise it reads the queued strings
        // joined by newlines.
        audioDescriptionButton.setOnClickListener(view -> {
            if (TextToSpeechManager.isSpeaking()) {
                TextToSpeechManager.stop();
            } else {
                TextToSpeechManager.speak(String.join("\n", textToSpeech));
            }
        });

        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first click, replaces the height captured during updateView with the
                // laid-out height of whichever content view is in use.
                if (firstClick) {
                    height10000 = (webContent != null ? webContent : textContent).getHeight() * 10000;
                    firstClick = false;
                }
                setupZoomButton();
            }
        });
        dezoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Clicked on dezoom button");
                if (firstClick) {
                    height10000 = (webContent != null ? webContent : textContent).getHeight() * 10000;
                    firstClick = false;
                }
                setupDezoomButton();
            }
        });

        Log.d(TAG, "In updateView : Will setup zoom & dezoom buttons");
        // When both limit checks pass, running both setups applies one zoom step and then its
        // inverse, which leaves the sizes near where they started and sets each button icon to
        // enabled or disabled.
        setupZoomButton();
        setupDezoomButton();
    }

    /**
     * Applies one zoom step to all views when every view would stay within MAX_SIZE and restores
     * the dezoom icon for the current game. It greys out the zoom icon once a further step would
     * exceed the limit, or at once when this step is refused.
     */
    private void setupZoomButton() {
        if (authorizeAllViewZoom(zoomRate)) {
            zoomAllTextFromThumb(zoomRate);
            if (Game.currentGame.equals(Game.TEXTE) || Game.currentGame.equals(Game.TEXT)) {
                dezoom.setImageResource(R.drawable.text_zoom_out);
            } else {
                dezoom.setImageResource(R.drawable.poem_zoom_out);
            }

            if (!authorizeAllViewZoom(zoomRate))
                zoom.setImageResource(R.drawable.text_zoom_in_disabled);
        } else {
            zoom.setImageResource(R.drawable.text_zoom_in_disabled);
        }
    }

    /**
     * Mirrors setupZoomButton: it checks against MIN_SIZE, restores the zoom icon, shrinks by
     * 1/zoomRate, and greys out the dezoom icon when a further step is refused.
     */
    private void setupDezoomButton() {
        Log.d(TAG, "In setupDezoomButton");
        // Si l'on a encore le droit de se dézoomer...
        if (authorizeAllViewDeZoom(zoomRate)){
            // On remet l'image du zoom
            if (Game.currentGame.equals(Game.TEXTE) || Game.currentGame.equals(Game.TEXT)){
                zoom.setImageResource(R.drawable.text_zoom_in);
            }else{
                zoom.setImageResource(R.drawable.poem_zoom_in);
            }
            // On applique le zoom inverse
            zoomAllTextFromThumb(1f/zoomRate);

            // Si l'on a plus le droit de se dézoomer, on afficher l'image du bouton
            if (!authorizeAllViewDeZoom(zoomRate))
                dezoom.setImageResource(R.drawable.text_zoom_out_disabled);
        }else{
            dezoom.setImageResource(R.drawable.text_zoom_out_disabled);
        }
    }

    /**
     * Sets the zoom state shared by the button handlers; it runs at the start of each updateView.
     */
    protected void setLayoutParams() {
        zoomRate = 1.2f;
        MAX_SIZE = getResources().getInteger(R.integer.text_activity_text_max_size);
        MIN_SIZE = getResources().getInteger(R.integer.text_activity_text_min_size);
        // Initial WebView text zoom of 205 percent, stored times 10000 so that correctHeightBug
        // can divide it by 10000 for setTextZoom.
        formerZoom = 205*10000;
        firstClick = true;

        Log.d(TAG, "max size : " + MAX_SIZE);
        Log.d(TAG, "min size : " + MIN_SIZE);
        Log.d(TAG, "formerZoom : " + formerZoom);
        Log.d(TAG, "zoomRate : " + zoomRate);
    }

    /**
     * Scales the four fixed text views and the content view by the same factor; the content view
     * is webContent when set, else textContent.
     */
    private void zoomAllTextFromThumb(float zoomRate) {
        zoomTextFromThumb(header, zoomRate);
        zoomTextFromThumb(resume, zoomRate);
        zoomTextFromThumb(footer, zoomRate);
        zoomTextFromThumb(publishDayCategory, zoomRate);
        if (webContent != null)
            zoomTextFromThumb(webContent, zoomRate);
        else
            zoomTextFromThumb(textContent, zoomRate);
    }

    /**
     * Works in hundredths: with a text size of 20 px and a rate of 1.2, 20 * 120 = 2400, and 2400
     * / 100 gives 24 px; the inverse rate of about 0.833 brings it back to about 20 px.
     */
    private void zoomTextFromThumb(View thumbView, float zoomRate) {
        Log.d("xxxchange", String.valueOf(zoomRate));
        zoomRate *= 100;
        Log.d("xxxchange100", String.valueOf(zoomRate));
        try {
            float textSize = ((TextView) thumbView).getTextSize();
            Log.d("xxx", String.valueOf(textSize));
            float textZoom = textSize * zoomRate;
            Log.d("xx", String.valueOf(textZoom));
            ((TextView) thumbView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textZoom / 100);
            return;
        } catch (Exception e) {
            // A view that is not a TextView makes the cast throw, and it is then handled as a
            // WebView whose zoom and height are rescaled with the rate already multiplied by 100.
            WebView zoomedView = (WebView) thumbView;
            correctHeightBug(zoomedView, zoomRate);
            return;
        }
    }

    /*
     * Vérifie si l'on a le droit de zoomer
     * Si le zoom est supérieur à la taille maximum autorisé, on retourne faux
     */
    private boolean authorizeViewZoom(View thumbView, float zoomRate) {
        float textZoom;
        // The rate and the limit are both multiplied by 100, so the test amounts to textSize *
        // rate > MAX_SIZE; 30 px at 1.2 gives 36, which is refused when MAX_SIZE is below 36.
        zoomRate *= 100;
        try {
            textZoom = ((TextView) thumbView).getTextSize() * zoomRate;
        } catch (Exception e) {
            // For a WebView, the predicted size is its text zoom percentage times the scaled rate,
            // divided by 5, instead of a pixel size.
            textZoom = (((WebView) thumbView).getSettings().getTextZoom() * zoomRate)/5;
        }
        Log.d("new", String.valueOf(textZoom));

        if (textZoom > MAX_SIZE * 100) return false;

        else return true;
    }

    /*
     * Vérifie si le zoom est autorisé sur toutes les vues
     */
    private boolean authorizeAllViewZoom (float zoomRate) {
        // Every view must pass, and evaluation stops at the first view that would exceed MAX_SIZE.
        if (authorizeViewZoom(header, zoomRate)
                && authorizeViewZoom(resume, zoomRate)
                && authorizeViewZoom(footer, zoomRate)
                && authorizeViewZoom(publishDayCategory, zoomRate)
                && authorizeViewZoom(webContent != null ? webContent : textContent , zoomRate))
            return true;
        return false;
    }

    /*
     * Vérifie si l'on a le droit de se dézoomer
     * Si le zoom est inférieur à la taille minimum autorisé, on retourne false
     */
    private boolean authorizeViewDeZoom(View thumbView, float zoomRate) {
        // A missing view refuses the dezoom, and setupDezoomButton then shows the disabled dezoom
        // icon.
        if (thumbView == null){
            Log.e(TAG, "In authorizeViewDeZoom() : thumbView was null");
            return false;
        }
        float textZoom;
        zoomRate *= 100;
        try {
            textZoom = ((TextView) thumbView).getTextSize() * zoomRate;
        } catch (Exception e) {
            textZoom = (((WebView) thumbView).getSettings().getTextZoom()) *zoomRate;
        }
        Log.d("new", String.valueOf(textZoom));

        // Uses the same hundredths scaling as the zoom check, so this refuses when textSize * rate
        // falls below MIN_SIZE.
        if (textZoom < MIN_SIZE * 100) return false;

        else return true;
    }

    /*
     * Vérifie si le zoom est autorisé sur toutes les vues
     */
    private boolean authorizeAllViewDeZoom (float zoomRate) {
        // Every view must pass, and evaluation stops at the first view that would fall below
        // MIN_SIZE.
        if (authorizeViewDeZoom(header, zoomRate)
                && authorizeViewDeZoom(resume, zoomRate)
                && authorizeViewDeZoom(footer, zoomRate)
                && authorizeViewDeZoom(publishDayCategory, zoomRate)
                && authorizeViewDeZoom(webContent != null ? webContent : textContent, zoomRate))
            return true;
        return false;
    }

    /**
     * Receives the rate already multiplied by 100: 120 for a zoom, about 83.3 for a dezoom. On a
     * zoom, a 500 px height stored as 5,000,000 becomes 1.1 * 5,000,000 * 1.2 = 6,600,000, so 660
     * px, and formerZoom goes from 2,050,000 to 2,460,000, giving setTextZoom(246).
     */
    private void correctHeightBug(WebView zoomedView, float zoomRate) {
        if (zoomRate > 100) {
            // correct bug, for an unknown reason, zoom/dezoom can be inappropriate
            height10000 = (int) (1.1 * height10000 * zoomRate / 100);
        } else {
            height10000 = (int) (height10000 / 1.1 * zoomRate / 100);
        }
        Log.d("height i", String.valueOf(height10000));
        formerZoom = formerZoom * zoomRate/100;
        zoomedView.getSettings().setTextZoom( (int) ((formerZoom/10000)));
        Log.d("xxxweb", String.valueOf(formerZoom));
        Log.d("xxweb", String.valueOf((formerZoom*zoomRate)));
        // The WebView gets new LinearLayout parameters: wrap-content width and the rescaled height
        // in pixels, height10000 / 10000.
        zoomedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                height10000/10000));
    }

    @Override
    protected void addQuitButton() {
        addQuitButtonOnRight();
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Overwrites whatever the base class computed with -1 for all six scores.
        gameScore.setScores(-1, -1, -1, -1, -1, -1);
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.text_root);
    }

    @Override
    public void initialize() {
    }

    /*
     * Setter for data
     */

    public void setData(JSONObject data) {
    	this.data = data;
    }

    /**
     * Replaces the text server's base (it ends with "service=fetchText"), as
     * ConnectionConstants.setBaseUrl does for the app's server.
     */
    public static void setTextServerUrl(String url) {
        // Changes a static field, so it affects every GetText whose getURL runs afterwards in the
        // process.
        GetText.serviceQueryBase = url;
    }

    /*
     * Async Task which get a text stored on the cloud service
     */
    static class GetText extends AsyncTask<Void, Void, Void> {
        private final static String textjour = "&applicationId=";
        /**
         * Base of the query; getURL appends the parameters to it.
         */
        private static String serviceQueryBase = "https://www.textserver.example/company?service=fetchText";

        private JSONObject data;
        ProgressDialog pDialog;
        /**
         * Cast to TextJourActivity in onProgressUpdate, so it must be that activity.
         */
        Context taskContext;
    	Activity activity;

        private String _random;
        private String _applicationId;
        /**
         * Month and day at the time the task is built, as four digits in MMdd form, formatted with
         * Locale.US so the digits do not vary with the device locale.
         */
        private String _day;

        public GetText(Activity act, Context context, String applicationId, String _random) {
            this.taskContext = context;
        	this.activity = act;
            DateFormat dateFormat;
            dateFormat = new SimpleDateFormat("MMdd", Locale.US);
            Date date = new Date();
            _day = dateFormat.format(date);
            _applicationId = applicationId;
            this._random = _random;
        }

        /**
         * Produces the base, then
         * &applicationId=<id>&random=<random>&day=<MMdd>&formatOutput=json, in that order.
         */
        public String getURL(){
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(serviceQueryBase);
            urlBuilder.append(textjour);
            urlBuilder.append(_applicationId);
            urlBuilder.append("&random=");
            urlBuilder.append(_random);
            urlBuilder.append("&day=");
            urlBuilder.append(_day);
            urlBuilder.append("&formatOutput=json");
            String out = urlBuilder.toString();
            System.out.println(out);
            return out;
        }

        /*
         * Get the data from the server
         */

        public void getText() {
            // Runs on the background thread. A null response sets data to null; a JSON parse
            // failure returns without saving and leaves data as it was; only a parsed object is
            // saved as today's text for this application id.
            String url = getURL();
            String serverData = Http.queryServer(url);

            if (serverData == null) {
                Log.d(TAG, String.format("getText: null response from server (url = %s)", url));
                data = null;
                return;
            }

            try {
                data = new JSONObject(serverData);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            IOManager.saveTodayText(taskContext, data, _applicationId);
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the fetch: swaps in the loading layout and shows a
            // non-cancelable progress dialog whose message is the loading string at twice the
            // normal size.
            activity.setContentView(R.layout.game_text_loading_background);
            String loadingMsg = taskContext.getResources().getString(R.string.loading);
            SpannableString spanString = new SpannableString(loadingMsg );
            spanString.setSpan(new RelativeSizeSpan(2f), 0, spanString.length(), 0); //set size
            this.pDialog = new ProgressDialog(activity, 3);
            pDialog.setMessage(spanString);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // publishProgress makes onProgressUpdate run on the UI thread after the fetch, where
            // the views can be changed.
            getText();
            publishProgress();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... params) {
            System.out.println("dataprogress "+data);
            // On success it restores the game layout, adds the quit button again, stores the data
            // and calls updateView, which needs the views of the fresh layout.
            pDialog.dismiss();
            if (data != null) {
                System.out.println("data != null");
            	activity.setContentView(R.layout.game_text_layout);
                ((TextJourActivity)taskContext).addQuitButton();
                ((TextJourActivity)taskContext).setData(data);
                ((TextJourActivity)taskContext).updateView();
            } else {
                System.out.println("data null");
            	// On failure it shows a fullscreen error dialog that cannot be dismissed by
            	// touching outside it; its button and a cancel both finish the activity.
            	Dialog dialog = new Dialog(activity, R.style.DialogFullscreen);
                dialog.setCanceledOnTouchOutside(false);
        		dialog.setContentView(R.layout.dialog_error_internet_layout);
        		Button buttonErrorTexte = (Button) dialog.findViewById(R.id.button_error_texte_dialog);
        		buttonErrorTexte.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View view) {
        				activity.finish();
        			}
        		});

        		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        			@Override
        			public void onCancel(DialogInterface dialogInterface) {
        				activity.finish();
        			}
        		});

        		dialog.show();
            }
        }

        public void onPostExecute() {
            System.out.println("datapost "+data);
            if (data != null) {
                ((TextJourActivity)taskContext).updateView();
            }
        }
    }
}
