/*
 * Runs PersonManager.getPersons against a local HTTP server that gives a fixed JSON answer to
 * every request. Two persons are stored first with server ids 11 and 12. The answer renames only
 * person 12, and the test checks that the change lands on that person's row, leaves the other row
 * alone and keeps local favourite games. The server URLs in ConnectionConstants are static, so
 * tearDown stops the server and restores the default URLs for later tests.
 */
package com.teltano.stimart.common.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.sun.net.httpserver.HttpServer;
import com.teltano.stimart.common.dao.Extractor;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/** PersonManager.getPersons: the persons the server lists come into the local table. */
@RunWith(RobolectricTestRunner.class)
public class PersonManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) closes at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
        // Without this, later tests would keep sending requests to this test's closed port.
        ConnectionConstants.setBaseUrl(ConnectionConstants.DEFAULT_BASE_URL, ConnectionConstants.DEFAULT_BASE_URL_RES,
                ConnectionConstants.DEFAULT_BASE_URL_POST, ConnectionConstants.DEFAULT_STIMART_URL,
                ConnectionConstants.DEFAULT_SHOP_URL);
    }

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void aSynchronisedPersonUpdatesItsOwnRow() throws Exception {
        AppManager.getAppManager(app);
        Extractor extractor = new Extractor(app).open();
        // The (Date) null cast picks the constructor that takes a birthdate, here with server id
        // "11".
        Person alice = new Person("Alice", "Durand", (Date) null, Person.sexf, "11");
        alice.setRole("A");
        Person bob = new Person("Bob", "Martin", (Date) null, Person.sexm, "12");
        bob.setRole("A");
        // Stored only locally: the server answer has no favourites field, and the test expects
        // "quiz" to remain.
        bob.addFavoriteGame("quiz");
        int aliceId = extractor.insertPerson(alice);
        int bobId = extractor.insertPerson(bob);
        // Closed before getPersons and opened again afterwards to read the result.
        extractor.close();

        // The synchroPersons answer: Bob (server id 12) is now called Robert.
        serve("[{\"serverId\":\"12\",\"name\":\"Martin\",\"firstname\":\"Robert\",\"sex\":\"M\",\"role\":\"A\",\"active\":\"A\"}]");
        new PersonManager(extractor).getPersons();

        extractor.open();
        assertEquals("Alice", extractor.getPersonById(aliceId).getFirstName());
        Person robert = extractor.getPersonById(bobId);
        assertEquals("Robert", robert.getFirstName());
        // Favourite games are kept on the device only.
        assertEquals(Arrays.asList("quiz"), robert.getFavoriteGamesList());
        extractor.close();
    }

    private void serve(String answer) throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back when the base URL
        // is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Mapping "/" answers every path and query with the same body, whatever endpoint
        // PersonManager calls.
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact byte length is sent as the content length, so the client reads the whole
            // body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/app?newPilotSession=true";
        // All five URL constants point here, so every server call in the test reaches this server.
        ConnectionConstants.setBaseUrl(base, base, base, base, base);
    }
}
