/*
 * Runs the family message synchronisation against the server of the StandIn rule, whose content is
 * held in a Store. setUp resets HTTPRequest's static extractor and download queue and registers
 * the device. It also sends a locally created resident to the server to learn her server id, and
 * adds on the server a family user linked to her. Each test seeds the server, the device database
 * or both, then calls synchronise(), which runs the four HTTPRequest steps in order, and checks
 * both sides. An unreachable server is expected to clear HTTPRequest.internet rather than throw.
 */
package com.teltano.family.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brimevel.platform.server.StandIn;
import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Message;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.PersonManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.server.Store;

/**
 * Family messages against the stand-in server, exchanged as the data synchronisation does
 * (SynchronizationData.nextStepSynchro): Rose is a profile of this device, her son Paul writes to
 * her from the family web site.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {

    /**
     * As a JUnit rule it wraps each test; server() and store() reach the running server and its
     * data.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private Application app;
    private ExtractorFamily extractor;
    /**
     * Server ids of the resident and of the family user. Messages on both sides are matched by
     * them.
     */
    private int rose;
    private int paul;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppResourcesManager.getAppResourcesManager(app);
        // As in a new process: no extractor yet, nothing queued.
        HTTPRequest.extractor = null;
        HTTPRequest.messagesPicturesToDownload.clear();
        // The image directory is created up front so that downloaded pictures can be written into
        // it.
        new File(HTTPRequest.IMAGE_SAVE_PATH).mkdirs();
        standIn.checkDevice(app);

        Extractor persons = new Extractor(app);
        persons.open();
        persons.insertPerson(new Person("Rose", "Martin", new Date(0), "F"));
        persons.close();
        // The resident exists on the server only after sendNewPersons; her server id is then read
        // back from the local row.
        new PersonManager(persons).sendNewPersons(app);
        persons.open();
        rose = Integer.parseInt(persons.getResidentWithNameFirstname("Martin", "Rose").getServerId());
        persons.close();

        // addFamilyUser returns the new user's id. The user and the link exist only on the server,
        // so the device learns of both through synchronisation.
        paul = store().addFamilyUser("Martin", "Paul", "F");
        store().linkUser(paul, rose, "Mum");
        extractor = new ExtractorFamily(app);
    }

    @Test
    public void usersLinksAndMessagesComeToTheDevice() {
        // With no picture bytes or name, this is a text-only message from the user to the
        // resident.
        int hello = store().sendMessageToPerson(paul, rose, "Hello", "How are you, Mum?", null, null);

        synchronise();

        extractor.open();
        assertEquals("Paul", extractor.getUserWithServerId(String.valueOf(paul)).getFirstname());
        // The store holds a single link, so its first key is the one made in setUp.
        assertEquals("Mum", extractor.getLinkWithServerId(String.valueOf(store().links.keySet().iterator().next())).getAliasPerson());
        Message message = extractor.getMessageWithServerId(String.valueOf(hello));
        assertEquals("How are you, Mum?", message.getMessage());
        // A received message is marked "T" as going to the person, and starts with checked "F".
        assertEquals("T", message.getFromUser2Person());
        assertEquals("F", message.getChecked());
        extractor.close();
        // A successful exchange leaves the static internet flag true.
        assertTrue(HTTPRequest.internet);
    }

    @Test
    public void messagesWrittenOnTheDeviceAreSentWithTheirPicture() throws Exception {
        // A real 120 by 90 PNG is written in app storage; its path goes into the second message.
        File photo = new File(app.getFilesDir(), "garden.png");
        Files.write(photo.toPath(), png(120, 90));
        extractor.open();
        // Inserted without server ids, both messages are pending until sendMessages runs.
        extractor.insertMessage(new Message("Thanks", "Lovely flowers", String.valueOf(paul), String.valueOf(rose), new Date(), "F", ""));
        extractor.insertMessage(new Message("My garden", "Look", String.valueOf(paul), String.valueOf(rose), new Date(), "F", photo.getPath()));
        extractor.close();

        synchronise();

        Store.Message text = received("Thanks");
        Store.Message withPicture = received("My garden");
        assertEquals("Lovely flowers", text.textMessage);
        // The text-only message arrives with no picture, while the other is stored on the server
        // under family/content/img/.
        assertEquals(null, text.picture);
        assertNotNull(withPicture.picture);
        assertTrue(withPicture.picturePath.startsWith("family/content/img/"));
        extractor.open();
        // Every sent row has received its server id, so none is left pending.
        assertEquals(0, extractor.getCountOfMessages("serverId is null"));
        extractor.close();
    }

    @Test
    public void aMessageReadOnTheDeviceIsMarkedOnTheServerAndOnlyItsOwnRowChanges() {
        int first = store().sendMessageToPerson(paul, rose, "Monday", "See you Monday", null, null);
        int second = store().sendMessageToPerson(paul, rose, "Tuesday", "See you Tuesday", null, null);
        synchronise();

        // Rose opens the second message, as DisplayListMessagesFragment does.
        extractor.open();
        // setChecked changes only the row passed in; the second synchronisation sends that change.
        extractor.setChecked(extractor.getMessageWithServerId(String.valueOf(second)));
        extractor.close();
        synchronise();

        // The server marks only the opened message. Locally it now reads "S", while the other
        // stays "F".
        assertTrue(store().messages.get(second).checked);
        assertFalse(store().messages.get(first).checked);
        extractor.open();
        assertEquals("S", extractor.getMessageWithServerId(String.valueOf(second)).getChecked());
        assertEquals("F", extractor.getMessageWithServerId(String.valueOf(first)).getChecked());
        extractor.close();
    }

    @Test
    public void thePictureOfAMessageIsDownloaded() throws Exception {
        byte[] picture = png(60, 40);
        // A 60 by 40 PNG travels with the message under the name sea.png.
        int photo = store().sendMessageToPerson(paul, rose, "Holidays", "At the sea", picture, "sea.png");

        synchronise();

        // The download is saved under the message's server id with a .jpg name, and its bytes must
        // equal those sent.
        File saved = new File(HTTPRequest.IMAGE_SAVE_PATH, photo + ".jpg");
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anUnreachableServerIsReadAsNoInternet() {
        // With the server stopped every request fails. The steps must absorb that, since
        // synchronise turns any exception into a test failure.
        standIn.server().stop();

        synchronise();

        assertFalse(HTTPRequest.internet);
    }

    /** The family part of SynchronizationData.nextStepSynchro. */
    private void synchronise() {
        try {
            HTTPRequest.sendMessages(app);
            HTTPRequest.sendUpdatedMessages(app);
            HTTPRequest.getMessagesAndUsers(app);
            new HTTPRequest().downloadPics();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Store store() {
        return standIn.store();
    }

    /**
     * Finds a server message by subject that goes from the resident to the user: same user and
     * person ids, with toPerson false. Fails if none matches.
     */
    private Store.Message received(String object) {
        for (Store.Message message : store().messages.values()) {
            if (message.objectMessage.equals(object) && message.userId == paul && message.personId == rose && !message.toPerson) {
                return message;
            }
        }
        throw new AssertionError("no message " + object);
    }

    /**
     * Fills the left half with one colour and the right half with another, then returns the PNG
     * bytes. For a width of 120 the split falls at x = 60.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? 0x2E7D32 : 0xF9A825);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
