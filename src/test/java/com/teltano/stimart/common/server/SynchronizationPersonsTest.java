package com.teltano.stimart.common.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.sun.net.httpserver.HttpServer;
import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;

import org.junit.After;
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

/** The data synchronisation's person step (Synchronization.getPersons, as SynchronizationData.doSynchro runs it). */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationPersonsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        ConnectionConstants.setBaseUrl(ConnectionConstants.DEFAULT_BASE_URL, ConnectionConstants.DEFAULT_BASE_URL_RES,
                ConnectionConstants.DEFAULT_BASE_URL_POST, ConnectionConstants.DEFAULT_STIMART_URL,
                ConnectionConstants.DEFAULT_SHOP_URL);
    }

    @Test
    public void aPersonTheServerKnowsIsUpdatedInItsRowByServerId() throws Exception {
        AppManager.getAppManager(app);
        Extractor extractor = new Extractor(app).open();
        Person bob = new Person("Bob", "Martin", (Date) null, Person.sexm, "12");
        bob.addFavoriteGame("quiz");
        int id = extractor.insertPerson(bob);
        extractor.close();

        // synchroPersons: server id 12 is now called Robert.
        serve("[{\"serverId\":\"12\",\"name\":\"Martin\",\"firstname\":\"Robert\",\"sex\":\"M\",\"role\":\"A\",\"active\":\"A\"}]");
        SynchronizationData synchronization = new SynchronizationData(app, PreferenceManager.getDefaultSharedPreferences(app), "data");
        synchronization.sendNewPersons(app);
        synchronization.getPersons();

        extractor.open();
        Person robert = extractor.getPersonById(id);
        assertEquals("Robert", robert.getFirstName());
        // Favourite games are kept on the device only.
        assertEquals(Arrays.asList("quiz"), robert.getFavoriteGamesList());
        assertEquals(1, extractor.getPersons(null).length);
        extractor.close();
    }

    private void serve(String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/app?newPilotSession=true";
        ConnectionConstants.setBaseUrl(base, base, base, base, base);
    }
}
