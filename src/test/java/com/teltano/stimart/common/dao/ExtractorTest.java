/*
 * Saves persons through Extractor into the local database and reads them back, to check that a
 * birthdate keeps its exact value. The birthdate must survive a later updatePerson call that
 * changes another field, and a person created without a birthdate must read back null. The
 * extractor is opened once for the whole test and closed at the end.
 */
package com.teltano.stimart.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.teltano.stimart.common.models.Person;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Persons in the local database (table person), through Extractor. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void aBirthdateIsReadBackAndKeptThroughAnUpdate() {
        Calendar birth = Calendar.getInstance();
        // clear() drops the current time of day and the milliseconds. The expected Date is exactly
        // 1940-03-05 00:00:00.000, and the Date equality passes only if that exact instant comes
        // back.
        birth.clear();
        birth.set(1940, Calendar.MARCH, 5);
        Extractor extractor = new Extractor(app).open();
        int id = extractor.insertPerson(new Person("Jeanne", "Martin", birth.getTime(), Person.sexf));
        // The two-argument constructor sets no birthdate, so this row covers the null case checked
        // at the end.
        int withoutBirthdate = extractor.insertPerson(new Person("Paul", "Durand"));

        Person jeanne = extractor.getPersonById(id);
        assertEquals(birth.getTime(), jeanne.getBirthdate());
        jeanne.setIconResourceName("profile_icon_1");
        // Only the icon name changes, yet the birthdate must come back unchanged after the row is
        // rewritten.
        extractor.updatePerson(jeanne);
        assertEquals(birth.getTime(), extractor.getPersonById(id).getBirthdate());
        assertNull(extractor.getPersonById(withoutBirthdate).getBirthdate());
        extractor.close();
    }
}
