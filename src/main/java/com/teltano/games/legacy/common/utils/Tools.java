/*
 * Static helpers used by the game screens, built on the shared base Tools class. They cover random
 * numbers, HTML fragments for find-the-word lists, editing comma-separated id strings, and
 * resolving resources by composed names. They also build break-time image and audio paths from the
 * AppResourcesManager folders, falling back to bundled drawables, and tint views by their tags.
 * The rest read encouragement sound lists from a JSON file and start a game's first activity after
 * setting the static Game.currentGame.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.ui.ImageTextButton;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class Tools extends com.teltano.stimart.utils.Tools {

    /**
     * For a non-negative min the result lies in [min, max), because Math.random() stays below 1
     * and the cast truncates; for example min 3 and max 7 gives 3 to 6, and min equal to max
     * always gives min.
     */
    public static int getRandomNumber(int min, int max) {
        return (int) ((Math.random() * (max - min)) + min);
    }

    /**
     * Adds a placeholder image tag to listText and the bold coloured HTML of the hidden word to
     * directions, so entries stay paired by index only if both lists start with equal length.
     */
    public static void replaceStringWithImage(String stringToReplace, String color, ArrayList<String> listText, ArrayList<String> directions) {
        listText.add("<img src=\"tofind.png\">");
        directions.add("<b> <font color='" + color + "'>" + stringToReplace + "</font> </b>");
    }


    /**
     * Overwrites the cell at row i, column j with the next-to-find image tag; an index out of
     * range throws IndexOutOfBoundsException.
     */
    public static void nextStringToFind(ArrayList<ArrayList<String>> listeText, int i, int j) {
        ArrayList<String> list = listeText.get(i);
        list.set(j, "<img src=\"next_to_find.png\">");
    }

    /**
     * Same marker for a flat list, at position i.
     */
    public static void nextStringToFind(ArrayList<String> listeText, int i) {
        listeText.set(i, "<img src=\"next_to_find.png\">");
    }

    /**
     * Enlève l'id d'un element d'une liste de ids numerique , parmi d'autres numerique
     */
    public static String removeIdsFromIdList(String inputList, String idToRemove) {
        // Each id in idToRemove is removed at most once, as a whole token, by testing in turn the
        // whole string, a leading "id,", a trailing ",id" and an inner ",id," that collapses to
        // one comma. Example: "4,7,9" minus "7,4" gives "4,9" and then "9". Removing "1" from
        // "12,3" changes nothing. Removing the last remaining id yields null.
        if (idToRemove != null && inputList != null) {
            String[] ids = idToRemove.split(",");
            for (String idDef : ids) {
                // After the last id is gone inputList is null, so the loop stops before calling
                // equals on it.
                if (inputList == null)
                    break;
                int sizeId = idDef.length();
                if (inputList.equals(idDef))
                    inputList = null;
                else if (inputList.startsWith(idDef + ","))
                    inputList = inputList.substring(sizeId + 1);
                else if (inputList.endsWith("," + idDef)) {
                    // Drops the comma and the id from the end: "4,7,9" minus "9" keeps the first 5
                    // - 1 - 1 = 3 characters, "4,7".
                    inputList = inputList.substring(0, inputList.length() - sizeId - 1);
                } else if (inputList.contains("," + idDef + ","))
                    inputList = inputList.replaceFirst("," + idDef + ",", ",");
            }
        }
        return inputList;
    }

    /**
     * Zero saturation turns the image grey and half opacity dims it, replacing any colour filter
     * already set on the view.
     */
    public static void setGrayFilter(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setAlpha(0.5f);
    }

    /**
     * Looks up a string resource named type_mode with mode lowercased, so "title" and "EASY" give
     * title_easy; the result is 0 when no such resource exists.
     */
    public static int getIdentifier(Context context, String typeStr, String modeStr) {
        String identifierName = typeStr + "_" + modeStr.toLowerCase();
        return context.getResources().getIdentifier(identifierName, "string", context.getPackageName());
    }

    /**
     * Tries the more specific type_mode_append name first and falls back to type_mode when
     * appendString is null or empty or that resource is missing, so 0 comes back only when neither
     * exists.
     */
    public static int getIdentifier(Context context, String typeStr, String modeStr, String appendString) {
        int id = 0;
        if (appendString != null && !appendString.isEmpty())
            id = context.getResources().getIdentifier(typeStr + "_" + modeStr.toLowerCase() + "_" + appendString, "string", context.getPackageName());
        if (id == 0)
            id = getIdentifier(context, typeStr, modeStr);
        return id;
    }


    /**
     * Adds a full-size confetti view to the dialog and streams 300 particles per second for 3
     * seconds, each living 2 seconds. They fly in all directions from a line along the top edge,
     * from x -5 to the screen width. With a null dialog manager nothing is shown.
     */
    public static void gameOverAnimation(Context context, DialogManager dialogManager) {
        int[] confettiColors = {
                Color.parseColor("#E35D42"),
                Color.parseColor("#DCD121"),
                Color.parseColor("#82B3FF"),
                Color.parseColor("#8D5DA9"),
                Color.parseColor("#81DF87"),
        };

        KonfettiView konfettiView = new KonfettiView(context);
        konfettiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dialogManager != null) {
            // The dialog must contain a ViewGroup with id dialog_layout, otherwise addView is
            // called on null.
            ViewGroup confettiLayout = dialogManager.getDialog().findViewById(R.id.dialog_layout);
            confettiLayout.addView(konfettiView);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            konfettiView.build()
                    .addColors(confettiColors)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.CIRCLE, Shape.RECT).addSizes(new Size(12, 5f))
                    .setPosition(-5f, screenWidth * 1f, -5f, 0f)
                    .stream(300, 3000L);
        }
    }

    /**
     * No separator is inserted between folder and name, so the folder path must already end with
     * one.
     */
    public static String getPathImages(String imageName) {
        return AppResourcesManager.getAppResourcesManager().getPathBreakTimeImages() + imageName + ".png";
    }

    public static String getPathAudioWithExtension(String imageName) {
        return AppResourcesManager.getAppResourcesManager().getPathBreakTimeAudios() + imageName + ".mp3";
    }

    /**
     * Used where the caller or player adds the audio format itself.
     */
    public static String getPathAudioWithoutExtension(String imageName) {
        return AppResourcesManager.getAppResourcesManager().getPathBreakTimeAudios() + imageName;
    }

    /**
     * inJustDecodeBounds reads only the header, so no bitmap is allocated; the result is {width,
     * height}, both -1 when the file is missing or cannot be decoded.
     */
    public static int[] getImageDimensions(String imagePath) {
        String fileName = getPathImages(imagePath);
        int[] imageDims = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        imageDims[0] = options.outWidth;
        imageDims[1] = options.outHeight;
        return imageDims;
    }

    /**
     * Prefers the PNG in the break-time folder; if that file is absent it finds a bundled drawable
     * whose R field name equals drawableName by reflection. If neither exists it prints the stack
     * trace and returns the createFromPath result for the missing file.
     */
    public static Drawable initDrawableFromFileName(Context context, String drawableName) {
        String fileName = getPathImages(drawableName);
        Drawable drawable = Drawable.createFromPath(fileName);

        if (!Tools.fileExists(fileName)) {
            try {
                Field field = R.drawable.class.getField(drawableName);
                // R fields are static, so getInt takes null as the instance.
                int resId = field.getInt(null);
                drawable = context.getResources().getDrawable(resId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Returns null when the GIF cannot be opened, so callers must check the result.
     */
    public static GifDrawable initGifDrawableFromFileName(String name) {
        String fileName = AppResourcesManager.getAppResourcesManager().getPathBreakTimeImages() + name + ".gif";
        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gifDrawable;
    }

    /***
     * Round the value to a multiple of 10
     */
    public static int roundToMultipleOfTen(int value) {
        // Integer division gives the lower multiple: for 47 the candidates are 40 and 50, and 50
        // wins; a tie such as 45 goes down to 40 because the comparison is strict.
        int lowerMultipleOfTen = (value / 10) * 10;
        int upperMultipleOfTen = lowerMultipleOfTen + 10;

        if (value - lowerMultipleOfTen > upperMultipleOfTen - value) {
            return upperMultipleOfTen;
        } else {
            return lowerMultipleOfTen;
        }
    }

    /**
     * mode is handed on as a colour resource id, not a colour value.
     */
    public static void setLayoutBackgroundColor(Context context, View layout, int mode) {
        layout.setBackground(createDialogBackgroundDrawable(context, mode));
    }

    /**
     * SRC_IN keeps the shape's alpha but replaces its colour; API 29 and later use
     * BlendModeColorFilter, older versions the PorterDuff overload. A missing drawable is returned
     * as null untinted.
     */
    private static Drawable createDialogBackgroundDrawable(Context context, int colorId) {
        Drawable backgroundDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.background_dialog, context.getTheme());
        if (backgroundDrawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backgroundDrawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(context, colorId), BlendMode.SRC_IN));
            } else {
                backgroundDrawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
            }
        }
        return backgroundDrawable;
    }

    /**
     * Levels 0, 1 and 2 map to the localized easy, medium and hard labels; any other level gives
     * an empty string.
     */
    public static String getLevelString(Context context, int level) {
        Resources resources = context.getResources();
        String levelString = "";
        switch (level) {
            case 0: {
                levelString = resources.getString(R.string.easy);
                break;
            }
            case 1: {
                levelString = resources.getString(R.string.medium);
                break;
            }
            case 2: {
                levelString = resources.getString(R.string.hard);
                break;
            }
        }
        return levelString;
    }

    /**
     * "duration" is cast from milliseconds to int and formatted. Any other field becomes a getter
     * name, so "errors" calls getErrors by reflection. The getter must be declared on the score's
     * runtime class itself and return an Integer. A negative value or a caught reflection failure
     * yields null.
     */
    public static String getValueForScoreColumnString(String scoreField, Score score) {
        String scoreToShow = null;
        int scoreValue;
        try {
            switch (scoreField) {
                case "duration":
                    scoreValue = (int) score.getDuration();
                    scoreToShow = com.brimevel.tools.Tools.convertMilliseconds(scoreValue);
                    break;
                default:
                    String methodName = "get" + scoreField.substring(0, 1).toUpperCase() + scoreField.substring(1);

                    Method method = score.getClass().getDeclaredMethod(methodName);
                    scoreValue = (Integer) method.invoke(score);
                    Log.d("calculScore", "score : " + scoreValue);
                    scoreToShow = scoreValue >= 0 ? String.valueOf(scoreValue) : null;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return scoreToShow;
    }

    /**
     * Colorize view with the given color according to their tags
     *
     * @param colorId Color id
     */
    public static void colorizeAll(Context context, View layout, int colorId) {
        // colorId is used as a colour value here, not a resource id, since colorizeView blends it
        // directly with ARGB colours.
        List<View> children = com.teltano.stimart.utils.Tools.getAllChildViews(layout);
        for (int i = 0; i < children.size(); i++) {
            colorizeView(context, children.get(i), colorId);

        }

    }

    /**
     * Colorize a view with the given color
     */
    public static void colorizeView(Context context, View view, int colorId) {
        String tag = "";
        if (view.getTag() != null)
            tag = view.getTag().toString().toLowerCase();

        // Widgets are matched by exact class, so subclasses fall through to the tag rules;
        // ImageTextButton receives the colour darkened 20% toward black together with the plain
        // colour.
        if (view.getClass().equals(EhpadButton.class)) {
            ((EhpadButton) view).setNormalColor(colorId);

        } else if (view.getClass().equals(ImageTextButton.class)) {
            ((ImageTextButton) view).colorize(ColorUtils.blendARGB(colorId, Color.BLACK, 0.2f), colorId);

        } else if (view.getClass().equals(TabLayout.class)) {
            ((TabLayout) view).setSelectedTabIndicatorColor(colorId);

        } else {

            // Tag words are lowercased substrings and can combine, such as "fill_light_border". A
            // fill or border tag needs a GradientDrawable background and an image tag an
            // ImageView, or the cast throws. "light" blends the colour halfway to white.
            if (tag.contains("fill")) {
                GradientDrawable shape = (GradientDrawable) view.getBackground();
                // mutate gives this view its own drawable state, so recolouring does not spread to
                // other views built from the same background resource.
                shape.mutate();
                shape.setColor((tag.contains("light")) ? ColorUtils.blendARGB(colorId, Color.WHITE, 0.5f) : colorId);
            }
            if (tag.contains("border")) {
                GradientDrawable shape = (GradientDrawable) view.getBackground();
                shape.mutate();
                float borderSize = context.getResources().getDimension(com.teltano.stimart.R.dimen.dp3);
                // The dp3 dimension is truncated to whole pixels for the stroke width.
                shape.setStroke((int) borderSize, colorId);
            }

            if (tag.contains("image")) {

                ImageView itv = (ImageView) view;
                itv.setColorFilter((tag.contains("light")) ? ColorUtils.blendARGB(colorId, Color.WHITE, 0.5f) : colorId);
            }
        }

    }

    /**
     * End-game congratulations never include the button-sound extras.
     */
    public static ArrayList<String> getEffortSoundsEndGame(String categoryName, boolean isBreakTime) {
        return getEffortSounds(categoryName, "end_game_congratulations", isBreakTime, false);
    }

    public static ArrayList<String> getEffortSoundsInGame(String categoryName, boolean isBreakTime, boolean isDisplayingInstructionButtonSound) {
        // In game encouragement with in break time if displaying instruction button sound
        return getEffortSounds(categoryName, "in_game_encouragement", isBreakTime, (isBreakTime && isDisplayingInstructionButtonSound));
    }

    /**
     * Reads coach_reaction.json under stepName and collects, in order, the common or
     * common_break_time list, then optionally the button-sound extras, then the list named by the
     * lowercased category. A missing key throws JSONException, which ends collection but keeps
     * what was already added. A category without its own array still returns the common sounds.
     * Duplicates are kept, and a missing file gives an empty list.
     */
    private static ArrayList<String> getEffortSounds(String categoryName, String stepName, boolean isBreakTime, boolean isDisplayingButtonSound) {
        ArrayList<String> availableSounds = new ArrayList<>();
        // Load json coach reaction file
        String coachReactionPath = AppResourcesManager.getAppResourcesManager().getPathResources() + "/audio_coach_reaction/coach_reaction.json";
        if (Tools.fileExists(coachReactionPath)) {
            try {
                // The outer catch covers failures while reading the file; the inner one covers
                // parsing and missing keys.
                String jsonContent = loadFileContent(coachReactionPath);
                try {
                    JSONObject coachReactionObject = new JSONObject(jsonContent);
                    JSONObject gameStepObject = coachReactionObject.getJSONObject(stepName);
                    String pauseMode = isBreakTime ? "common_break_time" : "common";
                    JSONArray categoryArray = gameStepObject.getJSONArray(pauseMode);
                    for (int j = 0; j < categoryArray.length(); j++) {
                        availableSounds.add(categoryArray.get(j).toString());
                    }
                    // Add more for break time if icon button displayed
                    if (isDisplayingButtonSound) {
                        categoryArray = gameStepObject.getJSONArray("common_break_time_if_show_button_sound");
                        for (int j = 0; j < categoryArray.length(); j++) {
                            availableSounds.add(categoryArray.get(j).toString());
                        }
                    }
                    // Add sound specific to the category
                    categoryArray = gameStepObject.getJSONArray(categoryName.toLowerCase());
                    for (int j = 0; j < categoryArray.length(); j++) {
                        availableSounds.add(categoryArray.get(j).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return availableSounds;
    }



    /**
     * Stores the chosen game in the static Game.currentGame before starting its first activity. A
     * mnemonic that matches no game is treated as break time with a colour suffix:
     * "BREAK_TIME_BLUE" selects BREAK_TIME with mode "BLUE". Its colour ids are then resolved from
     * that suffix, which changes the shared BREAK_TIME instance on every such launch.
     */
    public static void launchGame(Activity activity, String gameMnemo) {
        Game.currentGame = Game.getGameByMnemo(gameMnemo);
        if (Game.currentGame == null)
            Game.currentGame = Game.getGameByMnemo("BREAK_TIME"); // cas du break time
        if (Game.currentGame == Game.BREAK_TIME) {
            String colorName = gameMnemo.replace("BREAK_TIME_", "");
            Game.currentGame.mode = colorName;
            Game.currentGame.colorGameBackgroundLightId = com.brimevel.tools.Tools.getIdentifier(activity, "color", colorName, "background_light");
            Game.currentGame.colorGameBackgroundId = com.brimevel.tools.Tools.getIdentifier(activity, "color", colorName, "background");
            Game.currentGame.colorGameBackgroundDarkId = com.brimevel.tools.Tools.getIdentifier(activity, "color", colorName, "background_dark");
            // Buttons reuse the break-time shades: normal takes the base background colour,
            // pressed the dark one.
            Game.currentGame.colorGameButtonNormalId = Game.currentGame.colorGameBackgroundId;
            Game.currentGame.colorGameButtonPressedId = Game.currentGame.colorGameBackgroundDarkId;
        }

        Intent gameIntent;
        try {
            // getFirstActivity can throw ClassNotFoundException; then no activity starts and only
            // a log entry is written.
            gameIntent = new Intent(activity, Game.currentGame.getFirstActivity());
            activity.startActivity(gameIntent);
            // The slide transition is set right after startActivity so that it applies to this
            // launch.
            activity.overridePendingTransition(R.anim.animation_right_to_left_appear, R.anim.animation_right_to_left_disappear);
        } catch (ClassNotFoundException classNotFoundException) {
            Log.i("ScoreFragmentTabs", "Class not found");
            classNotFoundException.printStackTrace();
        }
    }

    /**
     * Gives fixed, untranslated parameter names: 2 is "difficult", 1 "medium", and every other
     * value, including negatives, "easy", unlike getLevelString's empty result.
     */
    public static String getLevelStringParam(int level) {
        switch (level) {
            case 2: {
                return "difficult";
            }
            case 1: {
                return "medium";
            }
            default: {
                return "easy";
            }

        }
    }
}
