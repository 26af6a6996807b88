package com.pritelio.turismo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritelio.turismo.activity.AppBaseActivity;
import com.pritelio.turismo.activity.PrivacidadActivity;
import com.pritelio.turismo.activity.SettingsActivity;
import com.pritelio.turismo.dao.DatabaseHelper;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/**
 * Does the host's part under Robolectric: starts the activities the app asks for, moves the
 * paused main looper on while real threads (network, AsyncTask) answer, delivers the player
 * service's intents and binder, and reads the screen.
 */
public final class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private static ServiceController<PlayerService> player;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The backend stand-in running with its redirect, before any URL is made (a URL keeps the
     * handler it was made with); a fresh database for each test (the helper is a static
     * singleton), and the real PlayerService's binder handed to bindService. As in a new app
     * process, no local broadcast receiver of an earlier test's screens is left.
     */
    public static void reset() {
        BackendStub.start();
        CONTROLLERS.clear();
        DatabaseHelper.dropDatabase(app());
        try {
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        player = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PlayerService.class), player.get().onBind(null));
    }

    public static PlayerService player() {
        return player.get();
    }

    /**
     * Stores the sample content (the backend stand-in's JSON) through the app's own PersistTask,
     * in the given language mode, once the terms are accepted on their screen as a user does.
     */
    public static void loadContent(String mode) throws IOException {
        PrivacidadActivity terms = start(new Intent(app(), PrivacidadActivity.class));
        ((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
        terms.doAceptarLicencia(null);
        nextStarted();
        leave(terms);
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/data/api/info/367")), StandardCharsets.UTF_8);
        AppBaseActivity host = start(SettingsActivity.newIntentAjustes(app()));
        final boolean[] done = {false};
        host.doPersist(mode, new Gson().fromJson(json, Info.class), new AppBaseActivity.SincroTaskListener() {
            @Override
            public void onEndSucess() {
                done[0] = true;
            }

            @Override
            public void onEndFail() {
            }
        }, false);
        waitFor(() -> done[0]);
        host.finish();
        leave(host);
    }

    /** Moves the main looper's clock on by ms, giving real threads time to answer. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            step();
        }
    }

    /** Steps until the condition holds, at most 15 s of real time. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent command;
        while (player != null && (command = shadowOf(app()).getNextStartedService()) != null) {
            // bindService intents are listed too (the app's carry no action); only started ones
            // reach onStartCommand, as on Android.
            if (command.getAction() != null) {
                player.get().onStartCommand(command, 0, 1);
            }
        }
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts each activity the app asks for, as Android would, until none is asked for during
     * idleMs of looper time; returns the one on screen.
     */
    public static Activity follow(Activity from, long idleMs) {
        Activity current = from;
        for (long t = 0; t < idleMs; t += 20) {
            step();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                Activity started = start(next);
                leave(current);
                current = started;
                t = 0;
            }
        }
        return current;
    }

    /** Pauses and stops the activity, and destroys it when it has finished. */
    public static void leave(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
        }
    }

    /** Texts of the TextViews shown on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG (real pixels under @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
