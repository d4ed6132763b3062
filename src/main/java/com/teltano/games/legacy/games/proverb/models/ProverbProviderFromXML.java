/*
 * Reads proverbs from an XML file of item elements and keeps those for the requested level that
 * have enough pieces to fill every answer container. It returns a random selection of them, each
 * paired with its item's mnemonic attribute. Parsing is a single pull-parser loop whose state
 * carries from each item's start tag to its end tag: the current mnemonic, the latest text, and
 * whether the item is kept.
 */
package com.teltano.games.legacy.games.proverb.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProverbProviderFromXML extends ProverbProvider
{

	private static final String TAG = "ProverbProviderFromXML";

	@Override
	@SuppressWarnings("ConstantConditions")
	public ArrayList<Pair<String, String>> getProverbs(Context pContext, int pLevel)
	{
		int nbWords = containerSize[pLevel - 1];
		ArrayList<Pair<String, String>> res = new ArrayList<>();

		String suffix = Integer.toString(pLevel);
		String proverbSplitRegex = getProverbSplitRegex(AppManager.getAppManager().getLang());

		try
		{
			String mnemonic = null;
			String text = null;
			boolean add = true;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			String filename = getProverbsFileName(pContext);
			File testFile = new File(filename);
			FileInputStream is = new FileInputStream(testFile);
			xpp.setInput(new InputStreamReader(is));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// name is null for TEXT events and is only read under START_TAG and END_TAG.
				String name = xpp.getName();
				switch (eventType)
				{

					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("item"))
						{
							String tmp = xpp.getAttributeValue(null, "level");
							// On vérifie le niveau
							add = (pLevel == 0 || tmp == null || tmp.equals("0") || tmp.indexOf(suffix) != -1);
							if (add)
							{
								mnemonic = xpp.getAttributeValue(null, "mnemonic");
								text = null;
							}
						}
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if (add)
						{
							if (name.equalsIgnoreCase("item"))
							{
								if (text != null)
								{
									// Le proverbe doit être plus grand que le nombre de mots pour remplir la
									// grille
									text = text.trim();
                                    // With the "cn" split regex "" the count is of characters
                                    // rather than words; at level 1 a proverb needs at least 4
                                    // pieces.
                                    if (text.split(proverbSplitRegex).length >= nbWords) {
                                        Log.d(TAG, "getProverbs: proverb = " + text
                                                + "\nlength = " + text.split(" ").length + " words");
                                        res.add(new Pair<>(text, mnemonic));
                                    }
								}
							}
							// Reset after any end tag of a kept item, so text read before that tag
							// does not carry into the next item.
							text = null;
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e)
		{
		}

		// Any exception during parsing ends the loop silently and keeps whatever was collected;
		// collecting nothing yields null, which callers must handle.
		if (res.size() == 0)
		{
			return null;
		} else
		{
			return randomizeString(res, ProverbProvider.nbProvBeforeQuit);
		}
	}

	private String getProverbsFileName(Context pContext) {

		String relPath = "";
		if (Game.getBilingualManager() != null) {
			relPath = "/" + Game.getBilingualManager().getBilingualResourceFilePrefix(pContext);
		}

		return AppResourcesManager.getAppResourcesManager().getPathXml()
				+ relPath + "/proverbs.xml";
	}

}
