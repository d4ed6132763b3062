/*
 * Drives the messages screen end to end under Robolectric. A resident, a linked family user and
 * one unread message from that user are stored through ExtractorFamily, and a picture file is
 * written into the family images directory. MessagesActivity is then built and clicked through:
 * open the message, view its picture full screen, pick the user and send a reply. After each click
 * the main looper is idled so posted fragment changes land before views are read. The database is
 * checked twice: after opening, the message is marked read, and after sending, one new row waits
 * with no server id.
 */
package com.teltano.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * A resident reads the message a relative sent, with its picture, then writes to that relative.
     */
    /** A fresh process: the app's statics left by an earlier test are cleared. */
    @Before
    public void freshProcess() {
        MenuPath.reset();
    }

    @Test
    public void residentReadsAMessageWithItsPictureAndWritesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the menu sets up before its messages button
        AppManager.getAppManager(app);
        // Called with the application here so that the argument-free getAppResourcesManager call
        // used for the image path below finds an instance.
        AppResourcesManager.getAppResourcesManager(app);

        ExtractorFamily extractor = new ExtractorFamily(app);
        extractor.open();
        // insertPerson returns the local row id, which is used to load the resident back. The
        // person's server id "12" is what the link and the message point to.
        int personId = extractor.insertPerson(new Person("Rose", "Martin", new Date(0), "F", "12"));
        extractor.insertUser(new User("7", "Martin", "Paul", "F"));
        // The link joins user "7" to person "12", so this user is one the resident may write to.
        extractor.insertLink(new Link("3", "7", "12", "Mum"));
        extractor.insertMessage(new Message("70", "7", "Holidays", "We are at the sea.", "12", "T",
                "2024-06-01 10:30", "F", "family/content/img/70.png"));
        // Person.currentPerson is the resident whose messages the activity lists. It is read back
        // from the database so that it carries the stored ids.
        Person.currentPerson = extractor.getResidentWithId(personId);
        extractor.close();
        File dir = new File(AppResourcesManager.getAppResourcesManager().getPathImagesFamily());
        // The directory may not exist in a fresh sandbox, and ImageIO.write needs it in place.
        dir.mkdirs();
        // The picture is named after the message's server id with a .jpg extension. Its 30 by 20
        // size is what the later width and height checks recognise.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "70.jpg"));

        // setup() takes the activity through create, start and resume, so the list is filled and
        // laid out before getChildAt is used.
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.messages_or_users_listView);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("Paul Martin", text(row, R.id.item_txtName));
        assertEquals("Holidays", text(row, R.id.item_txtObjetMessage));

        // Clicking the only row opens the message. idle() lets the fragment change run before the
        // detail views are looked up on the decor view.
        list.performItemClick(row, 0, 0);
        idle();
        // The detail layout reuses ids: the sender appears in item_txtName1 and the subject in
        // item_txtFirstname.
        assertEquals("Paul Martin", text(activity.getWindow().getDecorView(), R.id.item_txtName1));
        assertEquals("Holidays", text(activity.getWindow().getDecorView(), R.id.item_txtFirstname));
        assertEquals("We are at the sea.", text(activity.getWindow().getDecorView(), R.id.item_txtMessage));
        ImageView picture = activity.findViewById(R.id.item_image);
        assertEquals(30, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The same ExtractorFamily is reopened after its earlier close. Opening the message has
        // set its checked value to "T".
        extractor.open();
        assertEquals("T", extractor.getMessageWithServerId("70").getChecked());
        extractor.close();

        // Tapping the picture shows it full screen in a view that also has the id item_image; a
        // height of 20 shows it is the same file. The respond button is no longer in the
        // hierarchy.
        picture.performClick();
        idle();
        ImageView fullScreen = activity.findViewById(R.id.item_image);
        assertEquals(20, ((BitmapDrawable) fullScreen.getDrawable()).getBitmap().getHeight());
        assertNull(activity.findViewById(R.id.respond));

        // The users list holds the resident's linked users; picking the one row opens the editor
        // addressed to that user.
        activity.findViewById(R.id.btnListUsers).performClick();
        idle();
        ListView users = activity.findViewById(R.id.messages_or_users_listView);
        assertEquals("Paul Martin", text(users.getChildAt(0), R.id.item_txtFirstname));
        users.performItemClick(users.getChildAt(0), 0, 0);
        idle();
        assertEquals("Paul Martin", text(activity.getWindow().getDecorView(), R.id.item_txtName));
        ((EditText) activity.findViewById(R.id.txtObjetMessage)).setText("Thank you");
        ((EditText) activity.findViewById(R.id.txtMessage)).setText("Lovely picture!");
        // No idle follows, so the row read below is written during the click itself.
        activity.findViewById(R.id.send).performClick();

        extractor.open();
        // The query the synchronisation sends from
        List<Message> toSend = extractor.getMessageList("serverId is null AND fromUser2Person LIKE \"F\" ");
        extractor.close();
        // Exactly one row matches: the received message has a server id, so only the new reply is
        // pending.
        assertEquals(1, toSend.size());
        Message sent = toSend.get(0);
        assertEquals("Thank you", sent.getObjetMessage());
        assertEquals("Lovely picture!", sent.getMessage());
        assertEquals("7", sent.getUserId());
        assertEquals("12", sent.getPersonId());
        // A message written on the device starts with checked "F" and an empty server image URL.
        assertEquals("F", sent.getChecked());
        assertEquals("", sent.getUrlImageServer());
    }

    /**
     * Casts the view with this id to TextView; if the id is absent, findViewById gives null and
     * getText throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper at the current clock, without advancing time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
