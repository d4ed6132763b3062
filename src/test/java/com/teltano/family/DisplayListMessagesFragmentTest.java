/*
 * Fills the family database through ExtractorFamily, then starts MessagesActivity for a chosen
 * current person and reads the rows of its shared ListView. Setup registers residents 12 and 13,
 * user 7 and a link between user 7 and resident 12. Messages refer to users and residents by these
 * ids, so a message whose user or resident does not exist can be checked to be left out.
 * Person.currentPerson picks the view: the animator tests use a person with id -1, while the
 * resident tests use a resident read back from the database. The extractor is closed before the
 * activity starts and reopened only around direct database checks.
 */
package com.teltano.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Date;

/**
 * The lists of MessagesActivity: what each role sees, in which order and with which icons.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayListMessagesFragmentTest {

    private Application app;
    /**
     * Opened in setUp and closed by start; tests reopen it when they query the database after the
     * activity has run.
     */
    private ExtractorFamily extractor;

    @Before
    public void setUp() {
        MenuPath.reset();
        app = RuntimeEnvironment.getApplication();
        AppManager.getAppManager(app);
        AppResourcesManager.getAppResourcesManager(app);
        extractor = new ExtractorFamily(app);
        extractor.open();
        extractor.insertPerson(new Person("Rose", "Martin", new Date(0), "F", "12"));
        extractor.insertPerson(new Person("Jean", "Dupont", new Date(0), "M", "13"));
        extractor.insertUser(new User("7", "Martin", "Paul", "F"));
        extractor.insertLink(new Link("3", "7", "12", "Mum"));
    }

    /**
     * Every message belongs to user 7 and gets a subject built from its server id, so rows can be
     * told apart by subject; fromUser2Person, the date, checked and picture are what the tests
     * vary.
     */
    private void message(String serverId, String personId, String fromUser2Person, String date, String checked, String picture) {
        extractor.insertMessage(new Message(serverId, "7", "Subject " + serverId, "Text", personId, fromUser2Person, date, checked, picture));
    }

    private MessagesActivity start(Person current) {
        // The activity takes its view from this static field, so it is set before the activity is
        // built.
        Person.currentPerson = current;
        // Closes the test's handle before the activity opens the database itself.
        extractor.close();
        return Robolectric.buildActivity(MessagesActivity.class).setup().get();
    }

    @Test
    public void animatorSeesUncheckedReceivedMessagesOfAllResidentsThenTheUnsentOnes() {
        // Messages 70 and 71 are received and unchecked, 72 is received but already checked, and
        // the last two were written the other way, one of them without a server id.
        message("70", "12", "T", "2024-06-01 10:30", "F", "");
        message("71", "13", "T", "2024-06-02 10:30", "F", "");
        message("72", "12", "T", "2024-06-03 10:30", "T", "");
        message(null, "13", "F", "2024-06-04 10:30", "F", "");
        message("73", "12", "F", "2024-06-05 10:30", "F", "");
        Person animator = new Person("Anna", "Leroy", new Date(0), "F", "-1");

        MessagesActivity activity = start(animator);
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        // Only 70 and 71 count as new, since 72 is already checked. The list is newest first, so
        // 71, for resident 13 and of the later day, comes before 70.
        assertEquals(2, list.getCount());
        assertEquals("New message for Jean Dupont", text(list.getChildAt(0), R.id.item_txtName));
        assertEquals("New message for Rose Martin", text(list.getChildAt(1), R.id.item_txtName));
        // The animator only looks: a row opens nothing and stays unread
        assertFalse(list.performItemClick(list.getChildAt(0), 0, 0));
        extractor.open();
        assertEquals("F", extractor.getMessageWithServerId("71").getChecked());
        extractor.close();

        TextView sentButton = activity.findViewById(R.id.btnListUsers);
        assertEquals(app.getString(R.string.buttonSentMessage), sentButton.getText().toString());
        // The button switches the list that is shown, so the ListView is looked up again after the
        // looper has run.
        sentButton.performClick();
        idle();
        list = activity.findViewById(R.id.messages_or_users_listView);
        // Of the two messages written the other way, only the one without a server id is listed,
        // with the mail icon.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Message from Jean Dupont", text(row, R.id.item_txtName));
        assertEquals(R.drawable.message_mailbis, drawableId((ImageView) row.findViewById(R.id.item_icon)));
    }

    @Test
    public void residentSeesOwnReceivedMessagesNewestFirstWithReadOnesFaded() {
        message("70", "12", "T", "2024-06-01 10:30", "S", "");
        message("71", "12", "T", "2024-06-03 09:00", "F", "");
        message("72", "13", "T", "2024-06-04 10:30", "F", "");
        message(null, "12", "F", "2024-06-05 10:30", "F", "");
        message("74", "12", "T", "2024-06-02 10:30", "T", "");

        extractor.open();
        MessagesActivity activity = start(extractor.getResidentWithServerId("12"));
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        // Three of the five are listed: 72 belongs to resident 13, and the message without a
        // server id was written the other way.
        assertEquals(3, list.getCount());
        assertEquals("Subject 71", text(list.getChildAt(0), R.id.item_txtObjetMessage));
        // The date column shows only the day part of the stored date and time.
        assertEquals("Sent on 2024-06-03", text(list.getChildAt(0), R.id.item_txtDate));
        assertEquals("Subject 74", text(list.getChildAt(1), R.id.item_txtObjetMessage));
        assertEquals("Subject 70", text(list.getChildAt(2), R.id.item_txtObjetMessage));
        // An unread message (F) shows its icon at full alpha, 255; read ones, whether T or S, are
        // faded to 125.
        assertEquals(255, ((ImageView) list.getChildAt(0).findViewById(R.id.item_icon)).getImageAlpha());
        assertEquals(125, ((ImageView) list.getChildAt(1).findViewById(R.id.item_icon)).getImageAlpha());
        assertEquals(125, ((ImageView) list.getChildAt(2).findViewById(R.id.item_icon)).getImageAlpha());

        // Opening a message already reported to the server keeps its state "S"
        list.performItemClick(list.getChildAt(2), 2, 0);
        idle();
        extractor.open();
        assertEquals("S", extractor.getMessageWithServerId("70").getChecked());
        extractor.close();
    }

    @Test
    public void messagesWithoutTheirUserOrResidentAreLeftOutAndAnEmptyListSaysSo() {
        message("70", "12", "T", "2024-06-01 10:30", "F", "");
        // 71 and 72 name users 99 and 98, which do not exist, and 73 is for resident 55, which
        // does not exist either.
        extractor.insertMessage(new Message("71", "99", "Lost", "Text", "12", "T", "2024-06-02 10:30", "F", ""));
        extractor.insertMessage(new Message("72", "98", "Lost", "Text", "12", "T", "2024-06-03 10:30", "F", ""));
        message("73", "55", "T", "2024-06-04 10:30", "F", "");
        Person animator = new Person("Anna", "Leroy", new Date(0), "F", "-1");

        MessagesActivity activity = start(animator);
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        // Only 70 remains, since each of the others is missing its user or its resident.
        assertEquals(1, list.getCount());
        assertEquals("New message for Rose Martin", text(list.getChildAt(0), R.id.item_txtName));

        activity.findViewById(R.id.btnListUsers).performClick();
        idle();
        TextView notice = activity.findViewById(R.id.item_txtNoMessage);
        // When there are no sent messages, the list is replaced by a notice: the TextView is shown
        // and the ListView hidden.
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(app.getString(R.string.noMessageSent), notice.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.messages_or_users_listView).getVisibility());
    }

    @Test
    public void aRowScrolledIntoViewShowsThePictureIconOnlyForAMessageWithAPicture() {
        // Thirty messages for resident 12, dated so that the loop's first is the newest; only the
        // first ten carry a picture path.
        for (int i = 0; i < 30; i++) {
            message("7" + i, "12", "T", String.format("2024-06-%02d 10:30", 30 - i), "F", i < 10 ? "family/content/img/7" + i + ".png" : "");
        }

        extractor.open();
        MessagesActivity activity = start(extractor.getResidentWithServerId("12"));
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        assertEquals(R.drawable.message_image, drawableId((ImageView) list.getChildAt(0).findViewById(R.id.item_img)));
        // Selecting the last row scrolls the list, so its bottom row is built or reused from a row
        // that showed a picture; that row must then have no picture icon.
        list.setSelection(29);
        idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Subject 729", text(last, R.id.item_txtObjetMessage));
        assertNull(((ImageView) last.findViewById(R.id.item_img)).getDrawable());
    }

    private static int drawableId(ImageView view) {
        // Robolectric's shadow records which resource a drawable was loaded from, so icons can be
        // compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
