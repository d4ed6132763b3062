/*
 * Exercises the message editor reached from MessagesActivity. The shared setUp stores one resident
 * (server id "12") and two family users. Only user "7" is linked to that resident; user "8" is
 * linked to person "13" yet has sent the resident a message. One test shows that the users list
 * follows links while answering a message addresses its sender. The other shows that empty fields
 * raise toasts and store nothing, and that cancel restarts the screen.
 */
package com.teltano.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevel.platform.AppManager;
import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Link;
import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Writing a message: to whom it goes, what a missing field does, and leaving the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteMessageFragmentTest {

    private Application app;
    private ExtractorFamily extractor;
    private MessagesActivity activity;

    @Before
    public void setUp() {
        MenuPath.reset();
        app = RuntimeEnvironment.getApplication();
        AppManager.getAppManager(app);
        AppResourcesManager.getAppResourcesManager(app);
        extractor = new ExtractorFamily(app);
        extractor.open();
        extractor.insertPerson(new Person("Rose", "Martin", new Date(0), "F", "12"));
        extractor.insertUser(new User("7", "Martin", "Paul", "F"));
        extractor.insertUser(new User("8", "Durand", "Lucie", "F"));
        extractor.insertLink(new Link("3", "7", "12", "Mum"));
        // User "8" is linked to another person, so it must be absent from the users list but still
        // reachable as a sender.
        extractor.insertLink(new Link("4", "8", "13", "Dad"));
        // An incoming message from user "8" with an empty picture path; it is the only row the
        // messages list shows.
        extractor.insertMessage(new Message("70", "8", "Hello", "From Lucie", "12", "T", "2024-06-01 10:30", "F", ""));
        Person.currentPerson = extractor.getResidentWithServerId("12");
        extractor.close();
        activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
    }

    @Test
    public void theResidentWritesOnlyToOwnLinksOrAnswersTheSender() {
        activity.findViewById(R.id.btnListUsers).performClick();
        idle();
        ListView users = activity.findViewById(R.id.messages_or_users_listView);
        // One row only: users are filtered to those linked to the current resident.
        assertEquals(1, users.getCount());
        assertEquals("Paul Martin", text(users.getChildAt(0), R.id.item_txtFirstname));

        activity.findViewById(R.id.btnListMessages).performClick();
        idle();
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // Respond opens the editor addressed to the sender of the opened message, even though that
        // sender is not linked to the resident. The editor shows the custom keyboard and hides the
        // left panel.
        activity.findViewById(R.id.respond).performClick();
        idle();
        assertEquals("Lucie Durand", text(activity.getWindow().getDecorView(), R.id.item_txtName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_keyboard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.leftPanel).getVisibility());
        ((EditText) activity.findViewById(R.id.txtObjetMessage)).setText("Re: Hello");
        ((EditText) activity.findViewById(R.id.txtMessage)).setText("Hello Lucie");
        activity.findViewById(R.id.send).performClick();

        extractor.open();
        // The reply is the only row whose fromUser2Person is "F", so get(0) picks it. Its ids show
        // it goes from person "12" to user "8".
        Message answer = extractor.getMessageList("fromUser2Person LIKE \"F\"").get(0);
        extractor.close();
        assertEquals("8", answer.getUserId());
        assertEquals("12", answer.getPersonId());
    }

    @Test
    public void aMissingSubjectOrTextIsToldAndNothingIsStoredAndCancelReopensTheScreen() {
        activity.findViewById(R.id.btnListUsers).performClick();
        idle();
        ListView users = activity.findViewById(R.id.messages_or_users_listView);
        users.performItemClick(users.getChildAt(0), 0, 0);
        idle();

        // With both fields empty, the subject is checked first, so the first toast names the
        // subject. Filling the subject moves the complaint to the text.
        activity.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.empty_object), toast());
        ((EditText) activity.findViewById(R.id.txtObjetMessage)).setText("Subject");
        activity.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.empty_message), toast());
        extractor.open();
        // Neither rejected send left a row written by the resident.
        assertEquals(0, extractor.getCountOfMessages("fromUser2Person LIKE \"F\""));
        extractor.close();

        // Cancel finishes this instance and starts a fresh MessagesActivity, which appears as the
        // next started intent.
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The toast carries a custom view, so its message is read from the toast_text view inside it.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
