/*
 * Base of the app's Robolectric tests. Every test gets a fresh content server serving the
 * stubs/content files, and UrlRedirect is pointed at its port before the activity starts. The
 * helpers launch MainActivity, wait on the main looper with until, find and tap views through Ui,
 * and read back what the server received. holdTasks and runHeld let a test decide when AsyncTask
 * work runs.
 */
package com.dralator.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;

import com.dralator.app.start.ContentServer;
import com.dralator.app.start.Idle;
import com.dralator.app.start.Ui;
import com.dralator.app.start.UrlRedirect;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the content server for each test and drives MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        server = ContentServer.start(Paths.get("stubs/content"));
        // Needs the port of the server just started, so any test that restarts the server calls
        // this again.
        UrlRedirect.install(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same preferences file the fragments keep their list hashes in.
     */
    protected static SharedPreferences commonPrefs() {
        return context().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
    }

    protected static void offline() {
        // Clears the active network of the shadowed ConnectivityManager.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first fragment is on
        // screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Launches the app and waits for the home feed's first sync. */
    protected MainActivity launchHome() throws InterruptedException {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AdapterView<?> home = view(R.id.publicationsGridView);
        // An adapter that exists but is empty is not enough: the wait ends only once it holds an
        // item.
        until(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        return activity;
    }

    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // Every wait in these tests shares this one limit.
        Idle.mainLooperUntil(condition, 20000);
    }

    protected <T extends View> T view(int id) {
        return new Ui(activity).view(id);
    }

    protected String text(int id) {
        return new Ui(activity).text(id);
    }

    protected boolean shown(int id) {
        return new Ui(activity).shown(id);
    }

    protected void drawer(int title) throws InterruptedException {
        new Ui(activity).drawer(title);
    }

    protected void tap(int listId, int position) throws InterruptedException {
        new Ui(activity).tap(listId, position);
    }

    /** Taps the item of the list or grid whose "name" is name. */
    protected void tapNamed(int listId, String name) throws InterruptedException {
        // The wait cannot hand back the position, so it is looked up again once the name is there.
        until(() -> positionOf(listId, name) >= 0);
        tap(listId, positionOf(listId, name));
    }

    private int positionOf(int listId, String name) {
        AdapterView<?> list = view(listId);
        // Yields -1 when the view, its adapter or a matching item is missing; items must be maps,
        // as SimpleAdapter's are.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    /** From now on each AsyncTask waits in the returned list until the test runs it. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new java.util.ArrayList<>();
        // The executor only stores each task's runnable; nothing runs until runHeld.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks' background work on this thread, then delivers their results. */
    protected static void runHeld(List<Runnable> held) throws InterruptedException {
        while (!held.isEmpty()) {
            // Taken from the front, so tasks run in the order they were queued, and one queued
            // during a run is picked up too because the loop checks the list on each pass.
            held.remove(0).run();
        }
        // The condition holds at once, so the call serves only to turn the main looper, where the
        // results wait.
        until(() -> true);
    }

    protected List<Map<String, String>> received(String name) {
        return server.received(name);
    }

    protected void assertShown(int id) {
        // The message names the view's resource entry, e.g. "articlesOneImg should show".
        assertTrue(activity.getResources().getResourceEntryName(id) + " should show", shown(id));
    }
}
