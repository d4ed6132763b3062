/*
 * Checks the menu's messages button end to end. The server is seeded with an account linked to
 * this device, a profile known both there and on the device, and a family user who has sent that
 * profile one message. The first menu opening synchronises and stores the message as unread. The
 * second shows the count on the button and starts MessagesActivity on a click. The reset runs
 * inside the test, and only the current person is cleared afterwards.
 */
package com.teltano.games.legacy.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.brimevel.platform.server.StandIn;
import com.teltano.family.MessagesActivity;
import com.teltano.family.dao.ExtractorFamily;
import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The menu's messages button opens the family mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MenuMessagesButtonTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The current person is a static that would otherwise carry this profile into the next
        // test in the JVM.
        Person.currentPerson = null;
    }

    @Test
    public void aMessageTheMenusSynchronisationBringsIsCountedOnTheButtonWhichOpensIt() throws Exception {
        MenuPath.reset();
        StandIn.giveAnAndroidId(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This Android id is the serial number every server call below uses; it exists only after
        // giveAnAndroidId.
        String serial = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This device is connected to Jane's account, where Rose's profile is; her son Paul writes to her.
        standIn.store().addAccount("jane@example.com", "Jane", "abcdef");
        standIn.call("login&serialNumber=" + serial + "&email=Jane&password=abcdef");
        // The addPerson call answers with JSON whose serverId is the profile's id on the server.
        int rose = new JSONObject(standIn.call("addPerson&serialNumber=" + serial + "&name=Martin&firstname=Rose")).getInt("serverId");
        Person local = MenuPath.addPerson("Rose", "Martin");
        Extractor persons = new ExtractorGames(app).open();
        // Gives the local profile the server's id, so the message addressed to that id can be
        // matched to it.
        persons.setServerId(local, String.valueOf(rose));
        persons.close();
        int paul = standIn.store().addFamilyUser("Martin", "Paul", "F");
        // Links the family user to the profile on the server, with "Mum" as the relation label.
        standIn.store().linkUser(paul, rose, "Mum");
        standIn.store().sendMessageToPerson(paul, rose, "Hello", "How are you, Mum?", null, null);

        MenuAppliActivity menu = MenuPath.openMenu();
        // The button is visible right after opening, before any message has arrived.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_button_messages).getVisibility());
        // The menu's first synchronisation is over (its date is kept) and brought the message.
        StandIn.waitFor(() -> {
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE
                    && PreferenceManager.getDefaultSharedPreferences(app).getString("synchroDate", null) != null;
        });
        ExtractorFamily messages = new ExtractorFamily(app);
        messages.open();
        // The message counts as unread while its checked column is still "F".
        assertEquals(1, messages.getCountOfMessages("checked LIKE \"F\""));
        messages.close();

        // The next time the menu opens, its button counts the unread message and opens the mailbox.
        menu = MenuPath.openMenu();
        Button button = menu.findViewById(R.id.menu_button_messages);
        assertEquals(menu.getString(R.string.messages) + " (1)", button.getText().toString());
        // Waits for this opening's own synchronisation to finish before clicking, so the click
        // meets a settled menu.
        StandIn.waitFor(() -> {
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        button.performClick();
        // Only the started intent is checked; the mailbox screen itself is never built.
        assertEquals(MessagesActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
