/*
 * Reads a game XML file from the app assets with a pull parser and turns it into LostText objects.
 * The constructor opens the asset named by the resource plus ".xml". getTexts reads a catalogue of
 * texts and their metadata for one level, while getText walks one text's file to fill a given
 * LostText with its metadata, content pieces and hidden words with their choices. Both methods
 * read the same parser onward from its current position, so a provider serves one pass, and
 * LostText creates a new one for each call.
 */
package com.teltano.games.legacy.games.lostpoem.models;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LostTextProvider {

    private XmlPullParser parser;

    Context context;

    /**
     * Errors while opening are printed and not passed to the caller.
     */
    public LostTextProvider(Context context, String ressource) {
        this.context = context;
        openFile(ressource);
    }

    public void openFile(String ressource) {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream intput = context.getApplicationContext().getAssets().open(ressource + ".xml");
            // With namespace processing off, tag names are compared exactly as written in the
            // file.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(intput, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the metadata of each accepted text element from the text content of its child
     * elements, creating a LostText at each closing text tag.
     */
    public List<LostText> getTexts(int level) throws XmlPullParserException, IOException {
        List<LostText> items = new ArrayList<LostText>();

        String title = null, author = null, origin = null, publishDay = null, resource = null, image = null,levela ="";
        String tagname = "";
        // The level as text, searched for inside each level attribute.
        String tmp = Integer.toString(level);

        String text = null;
        boolean doAdd = true;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            tagname = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                	// récupération des textes du niveau choisi, de niveau 0 ou sans niveau
                    if (tagname.equals("text")) {
						levela = parser.getAttributeValue(null, "level");
						// A text is kept when the requested level is 0, when it has no level
						// attribute or level "0", or when its level attribute contains the level
						// digits anywhere. So level 1 matches "1", "12" and "1,3", and level 2
						// also matches "12".
						if((level == 0) || (levela == null) || levela.equals("0") || (levela.indexOf(tmp) != -1 )) {
							doAdd = true;
                            title = null;
                            author = null;
                            origin = null;
                            publishDay = null;
                            resource = null;
                            image = null;
						} else {
							// For a rejected text, doAdd stays false until the next text start
							// tag, so its child end tags and its closing tag are ignored.
							doAdd = false;
						}
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Only the latest text event is kept, and the next end tag consumes it.
                    text = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if (doAdd) {
                        if (tagname.equals("text")) {
                            items.add(new LostText(title, author, origin, publishDay, resource, image));
                        } else if (tagname.equals("title")) {
                            title = text;
                        } else if (tagname.equals("author")) {
                            author = text;
                        } else if (tagname.equals("origin")) {
                            origin = text;
                        } else if (tagname.equals("publishDay")) {
                            publishDay = text;
                        } else if (tagname.equals("resource")) {
                            resource = text;
                        } else if (tagname.equals("image")) {
                            image = text;
                        }
                        // Cleared after each end tag, so a value comes only from text read since
                        // the previous end tag.
                        text = null;
                    }
                    break;

            }
            eventType = parser.next();
        }
        // Returns null when nothing matched; LostText turns that into an empty list.
        return items.size() == 0 ? null : items;
    }


    /**
     * Fills lt in place and returns it. Tags count only after a text start tag. Inside content,
     * text events become content pieces, and each word tag becomes a hidden word whose choice list
     * is the word itself followed by its fake tags. Reading stops at the first closing text tag.
     */
    public LostText getText(LostText lt) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();

        // serie keeps its last value, starting at "0", and is replaced by each word's attribute.
        String tagName = "", s = "", serie = "0", found = "";
        boolean enText = false, isContenu = false, isWord = false;
        Word w = new Word();


        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("text")) {
                        enText = true;
                    } else if (enText) {
                        if (tagName.equals("content")) {
                            isContenu = true;
                        } else if (isContenu) {
                            if (tagName.equals("word")) {
                                // Attributes are read by position, the first as the word to find
                                // and the second as its series number, so their order in the XML
                                // matters.
                                found = parser.getAttributeValue(0);
                                serie = parser.getAttributeValue(1);
                                w = new Word(found);
                                w.setValid(true);
                                // The word is added as one of its own choices, so the offered list
                                // holds the right answer among the fakes.
                                w.addFakes(w);
                                isWord = true;
                            } else if (isWord && tagName.equals("fake")) {
                                // nextText consumes the fake's text and moves to its end tag, so
                                // that text is not also added as content.
                                found = parser.nextText();
                                Word fake = new Word(found);
                                fake.setValid(false);
                                w.addFakes(fake);
                            }
                        } else if (tagName.equals("author")) {
                            Log.i("Parser", "Save author");
                            // Metadata tags are checked only outside content, and nextText
                            // consumes their text the same way.
                            lt.setAuthor(parser.nextText());
                        } else if (tagName.equals("category")) {
                            lt.setCategory(parser.nextText());
                        } else if (tagName.equals("title")) {
                            lt.setTitle(parser.nextText());
                        } else if (tagName.equals("publishDay")) {
                            lt.setPublishDay(parser.nextText());
                        } else if (tagName.equals("death")) {
                            lt.setDeath(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("header")) {
                            lt.setHeader(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("footer")) {
                            lt.setFooter(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("translated")) {
                            lt.setTranslated(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("resume")) {
                            lt.setResume(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    s = parser.getText();
                    s.matches("^\\s*$");
                    // Each text event inside content becomes one piece in document order, so
                    // pieces and hidden words share a single column sequence.
                    if (isContenu) {
                        lt.addContent(s);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if (enText) {
                        if (tagName.equals("word")) {
                            // The word is added at its end tag, after all its fakes have been
                            // collected.
                            lt.addWordToFind(w, serie);
                            isWord = false;
                        } else if (tagName.equals("content")) {
                            isContenu = false;
                        } else if (tagName.equals("text")) {
                            // Returning at the first closing text tag leaves any later text in the
                            // file unread.
                            return lt;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        return lt;
    }

}
