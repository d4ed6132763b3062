/*
 * Builds the GameImage list for one game and level from an XML document, read from the app's
 * compiled xml resources when a resource of that name exists and otherwise from a local file. A
 * pull-parser loop tracks the current gameImage element. Its start tag decides whether the entry
 * matches the level and reads its freemium flag, child end tags store the text read just before
 * them, and the gameImage end tag creates the image. The inResources field is set per call before
 * parsing, so existsImage knows which lookup applies.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameImageProviderFromXML extends GameImageProvider {

    private static final String TAG = "GameImageProviderFromXM";
    /**
     * Shared with existsImage and overwritten by each getGameImages call, so it reflects only the
     * most recent document.
     */
    boolean inResources = false;

    /**
     * Récupère les imags qui sont dans un xml en ressource ou dans un fichier local
    */
    @Override
    public GameImage[] getGameImages(Context context, int level, String name) {
        Log.d(TAG, "getGameImages: " + name);
        boolean inFreemium = true;
        ArrayList<GameImage> imageArrayList = new ArrayList<GameImage>();
        int eventType;
        String gameImageTag = "gameImage";
        String titleTag = "title";
        String imageTag = "image";
        String iconTag = "icon";
        String descriptionTag = "description";
        boolean inGame = true;
        String tag = null;
        String text = null;
        String title = null;
        String image = null;
        String icon = null;
        String description = null;
        String levelId = Integer.toString(level);
        GameImage gameImageToAdd = null;
        try {
            // to know if it is in resources or local file
            int resid = context.getResources().getIdentifier(name, "xml", context.getPackageName());

            XmlPullParser xpp;
            // getIdentifier returns 0 when no xml resource with this name exists, which selects
            // the local-file branch.
            if (resid !=0){
                inResources = true;
                xpp = context.getResources().getXml(resid);
            }else {
                inResources = false;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                String fileName = name + ".xml";
                // The directory from getPathXml is joined to the file name with no separator
                // added, so it needs a trailing one. A missing file throws here, and the method
                // then returns null.
                File fileSelected = new File(AppResourcesManager.getAppResourcesManager().getPathXml() + fileName);
                FileInputStream fileInputStream = new FileInputStream(fileSelected);
                xpp.setInput(new InputStreamReader(fileInputStream));
            }

            eventType = xpp.getEventType();
            // Initialisation des variables du GameImage dans lasquelle reste les données que lorsque
            // l'image est correcte (freemium, disponible,...)
            image = null;
            icon = null;
            title = null;
            description = null;
            // Lecture du fichier
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase(gameImageTag)) {
                            // Recuperation du parametre
                            String param = xpp.getAttributeValue(null,
                                    "inFreemium");
                            if (param != null) {
                                // A missing attribute counts as not freemium, and Boolean.valueOf
                                // gives true only for "true" in any letter case, so any other
                                // value is false too.
                                inFreemium = Boolean.valueOf(param);
                            } else {
                                inFreemium = false;
                            }
                            // Recuperation du niveau
                            param = xpp.getAttributeValue(null, "level");
                            // Level 0 accepts every entry, as do entries without a level attribute
                            // or with "0". Otherwise the attribute is searched as a substring, so
                            // requesting level 3 matches "1,3,5".
                            if (level == 0 || param == null
                                    || param.equals("0")
                                    || param.indexOf(levelId) != -1) {
                                inGame = true;
                            } else {
                                inGame = false;
                            }
                            // Initialisation
                            if (inGame) {
                                image = null;
                                icon = null;
                                title = null;
                                description = null;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the most recent text is kept until an end tag of an accepted entry
                        // consumes it.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.CDSECT:
                        xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // inGame -> level correct
                        if (inGame) {
                            if (tag.equalsIgnoreCase(gameImageTag)) {
                                // Dans ce cas ça veut dire qu'il faut creer une
                                // image
                                if (!inFreemium || existsImage(image)) {
                                    // le bon type gameIMage
                                    gameImageToAdd = new GameImage(level, icon,
                                            image, title, description,
                                            inFreemium);
                                    imageArrayList.add(gameImageToAdd);
                                }
                            } else if (tag.equalsIgnoreCase(titleTag)) {
                                Log.d("Test Provider", "getGameImages: " + text);
                                title = text;
                            } else if (tag.equalsIgnoreCase(imageTag)) {
                                image = text;
                            } else if (tag.equalsIgnoreCase(iconTag)) {
                                icon = text;
                            } else if (tag.equalsIgnoreCase(descriptionTag)) {
                                description = text;
                            }
                            // Cleared after each end tag of an accepted entry, so each text value
                            // is consumed once.
                            text = null;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception exception) {
        }
        // Any exception during lookup or parsing ends the loop without a message and keeps the
        // images collected so far. An empty result, including a failed read, is returned as null
        // rather than an empty array.
        if (imageArrayList.size() == 0) {
            return null;
        }
        // Copies the list into an array of the same size, keeping document order.
        GameImage[] gameImagesBuffer = new GameImage[imageArrayList.size()];
        int k = 0;
        for (GameImage image_cur : imageArrayList) {
            gameImagesBuffer[k] = image_cur;
            k++;
        }
        return gameImagesBuffer;
    }

    /**
     * to know if it is a local file or ressource files
     * @param name of file
     * @return true if the image is in resources or the local file exists
     */
    private boolean existsImage(String name) {
        // For local documents the image path is checked with Tools.fileExists; images from
        // resource documents are assumed present.
        if(!inResources){
            return Tools.fileExists(2,name);
        }else {
            return true;
        }

    }

}
