/*
 * Checks that two word draws for one person and language share no word, then reads back the info
 * stored for that person. The test writes a five-word file and stores a person through
 * ExtractorGames, which is opened before each use and closed after it. It then gives the provider
 * that person with the keys 42, 1 and "en".
 */
package com.teltano.games.legacy.games.hangman;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordsProviderTest {

    /**
     * With a person and a language (a bilingual word file), each game takes the next words of the
     * person's stored order for that language, so no word comes back before the file is used up.
     */
    /** A fresh process: the app's statics left by an earlier test are cleared. */
    @Before
    public void freshProcess() {
        MenuPath.reset();
    }

    @Test
    public void theStoredOrderOfALanguageGoesOnFromOneGameToTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "hangman.txt");
        // Five words and two draws of two each: the draws can be disjoint, and one word is left
        // over.
        Files.write(file.toPath(), Arrays.asList("GARDEN", "WINDOW", "PENCIL", "BUTTER", "CANDLE"));
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        Person person = extractor.getResidentWithId(extractor.insertPerson(new Person("Rose", "Martin", new Date(0), Person.sexf, null)));
        extractor.close();

        WordsProvider provider = new WordsProvider(file.getPath(), 10, 4);
        provider.setExtraParameters(app, person, 42, 1, "en");
        List<String> first = provider.getWordList(2);
        List<String> second = provider.getWordList(2);

        List<String> both = new ArrayList<>(first);
        // retainAll keeps only the words of first that are also in second, so an empty list means
        // no word was repeated.
        both.retainAll(second);
        assertEquals(Collections.emptyList(), both);
        extractor.open();
        // Read back with the same 42, 1 and "en" that were given to the provider.
        GamePersonInfo order = extractor.getGamePersonInfo(person, 42, 1, null, "en");
        extractor.close();
        // The stored info1 must hold exactly one comma-separated item. Five words less the four
        // drawn also leaves one.
        assertEquals(1, order.getInfo1().split(",").length);
    }
}
