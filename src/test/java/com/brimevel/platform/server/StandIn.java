/*
 * A JUnit rule that runs a StandInServer on a data folder for the length of each test and
 * redirects the app's URLs to it, restoring the ConnectionConstants defaults afterwards. It also
 * carries static helpers the tests share: copying the data folder so a test may change it,
 * pointing the app at any running server, giving Robolectric an Android id, resetting the app's
 * static singletons as a new process would, and polling the main looper until background work has
 * delivered its result. The instance methods server, store, checkDevice and call only work after
 * before has run, since the server field is null until then.
 */
package com.brimevel.platform.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.brimevel.platform.AppManager;
import com.teltano.games.legacy.games.untexteunjour.TextJourActivity;
import com.teltano.games.utils.OnboardingCheckDevice;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Test helper: starts the stand-in server (stubs/server) on a free port of 127.0.0.1 before each
 * test, points the app at it through its own settings (ConnectionConstants.setBaseUrl,
 * TextJourActivity.setTextServerUrl), and stops it afterwards. Use as
 * {@code @Rule public final StandIn standIn = new StandIn();}
 */
public class StandIn extends ExternalResource {

    /**
     * The folder the server reads; it is fixed at construction.
     */
    private final File dataDir;
    /**
     * Null until before starts the server; after stops it but keeps the reference.
     */
    private StandInServer server;

    /** A stand-in on its data folder, stubs/server/data. */
    public StandIn() {
        this(new File("stubs/server/data"));
    }

    /** A copy of the stand-in's data folder, in a new temporary folder, for a test to change. */
    public static Path copyOfData() throws IOException {
        // Files.walk visits each directory before its contents, so every directory is created
        // before any file is copied into it.
        Path copy = Files.createTempDirectory("standin-data");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // The cast turns the stream's iterator into an Iterable, so Files.copy can throw its
            // checked IOException from a plain for loop.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string because the source and the copy may
                // belong to different file systems.
                Path target = copy.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        return copy;
    }

    /** A stand-in on another data folder (resources/ and texts/), e.g. a copy with more content. */
    public StandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system choose a free port; the server's URLs then carry whichever port
        // was chosen.
        server = new StandInServer(dataDir).start(0);
        pointAppAt(server);
    }

    @Override
    protected void after() {
        // The server is stopped first, then the defaults are restored, so a later test without the
        // rule is not left pointing at a stopped server.
        server.stop();
        ConnectionConstants.setBaseUrl(ConnectionConstants.DEFAULT_BASE_URL, ConnectionConstants.DEFAULT_BASE_URL_RES,
                ConnectionConstants.DEFAULT_BASE_URL_POST, ConnectionConstants.DEFAULT_STIMART_URL,
                ConnectionConstants.DEFAULT_SHOP_URL);
    }

    /** Points the app's server bases and the text server's base at a running stand-in. */
    public static void pointAppAt(StandInServer server) {
        // The first two bases both get baseUrl; the post, root and shop bases each get their own
        // URL.
        ConnectionConstants.setBaseUrl(server.baseUrl(), server.baseUrl(), server.postUrl(), server.rootUrl(),
                server.shopUrl());
        TextJourActivity.setTextServerUrl(server.textUrl());
    }

    public StandInServer server() {
        return server;
    }

    /** What the server holds. */
    public Store store() {
        return server.store();
    }

    /**
     * Runs the app's own device check (OnboardingCheckDevice, as the onboarding does) and waits
     * until the server knows the serial number the app now sends; returns that serial number.
     */
    public String checkDevice(Context context) {
        // The id is set before AppManager.getAppManager(context) builds the singleton that reads
        // it.
        giveAnAndroidId(context);
        AppManager.getAppManager(context);
        // Constructing the check starts it. Its request completes in the background, so the
        // server's store is polled below.
        new OnboardingCheckDevice(context);
        waitFor(() -> {
            // Synchronised on the store because the server's thread writes to devices while this
            // loop reads it.
            synchronized (store()) {
                return store().devices.containsKey(AppManager.getAppManager().getSerialNumberOrAndroidId());
            }
        });
        return AppManager.getAppManager().getSerialNumberOrAndroidId();
    }

    /** A device has an Android id, which the app sends as its serial number; Robolectric's has none. */
    public static void giveAnAndroidId(Context context) {
        // Only written when missing, so an existing id is kept and repeated calls change nothing.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4068");
        }
    }

    /**
     * Another device or an earlier install asks the server itself: a GET of the app server's base
     * with "&service=..." and the given parameters (a query string); returns the answer.
     */
    public String call(String serviceAndParams) {
        // The base URL already carries a query string, so the service is appended with an
        // ampersand.
        return Http.queryServer(server.baseUrl() + "&service=" + serviceAndParams);
    }

    /**
     * The app as in a new process: its singletons (account, AppManager, resources paths) and the
     * synchronisation flags, which live on from one test to the next in the same JVM, are cleared,
     * so that the next screen reads them again from this test's preferences and files. A device
     * has an Android id (giveAnAndroidId), which the new AppManager reads.
     */
    public static void newProcess() {
        // Each field goes back to its unset value: null for the singletons, false for the loaded
        // and synchronisation flags.
        try {
            clear(com.brimevel.account.Account.class, "theOne", null);
            clear(com.brimevel.account.Account.class, "hasBeenLoaded", false);
            clear(AppManager.class, "appManager", null);
            clear(com.teltano.stimart.common.models.AppResourcesManager.class, "appResourcesManager", null);
            clear(com.teltano.stimart.common.activities.SynchronizationLauncher.class, "isSynchroResources", false);
            clear(com.teltano.stimart.common.activities.SynchronizationLauncher.class, "isSynchroData", false);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving stale state
            // behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Static fields only: null is passed as the target object, and setAccessible allows private
     * fields to be written.
     */
    private static void clear(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, for the app's AsyncTasks, whose background
     * part runs on real threads; fails after thirty seconds (a busy machine is slow).
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is taken once, so the thirty seconds count from the first poll however long
        // each idle takes.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling before each check delivers anything a finished background task has posted, so
            // the condition sees its result.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("the app did not get there within thirty seconds");
            try {
                // A short sleep gives the background threads time to run between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
