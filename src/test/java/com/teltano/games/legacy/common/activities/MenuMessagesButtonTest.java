package com.teltano.games.legacy.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.teltano.family.MessagesActivity;
import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's messages button opens the family mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MenuMessagesButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Person.currentPerson = null;
    }

    @Test
    public void theMessagesButtonOpensMessagesActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Extractor extractor = new ExtractorGames(app).open();
        extractor.insertPerson(new Person("Jeanne", "Martin"));
        extractor.close();
        // The only profile is selected at start.
        MenuAppliActivity menu = Robolectric.buildActivity(MenuAppliActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The button's branch is taken only with mail services (string mail_services), off in this build.
        menu.mailServices = true;

        menu.findViewById(R.id.menu_button_messages).performClick();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MessagesActivity.class, next).setup();
    }
}
