package com.valdaria.sinology;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.MainActivity;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import util.DataOperator;

/** Runs the app as its users do under Robolectric: waits for its threads and follows the screens it opens. */
public final class AppRun {
    private AppRun() {
    }

    /** Lets the main looper and the app's background threads (network, io) run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The wait has a 20 s limit. fail throws AssertionError, which is the only way out besides
        // the condition holding.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass runs whatever the background threads have posted since the last pass, then
            // tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Sleeping gives the network and io threads time to progress between idle passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets a request already under way finish and runs what it posts to the main thread, for steps after which the
     * app should show nothing; fails if that meets an uncaught exception, which would end the app on a device.
     */
    public static void settle() {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // The one-element array lets the lambda record the throwable.
        Throwable[] crash = new Throwable[1];
        // An exception thrown on the test thread while the looper idles is recorded here, so it
        // can be reported rather than lost.
        main.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        long end = System.currentTimeMillis() + 2000;
        try {
            // The condition only watches the clock, so this always idles for the full 2 s, well
            // inside await's 20 s limit.
            await(() -> System.currentTimeMillis() > end);
        } finally {
            // The earlier handler is restored even when the wait fails.
            main.setUncaughtExceptionHandler(handler);
        }
        // The crash is raised only after the handler is back in place.
        if (crash[0] != null) throw new AssertionError("the app would end here", crash[0]);
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen, then creates and shows it. */
    public static Activity open() {
        Intent[] next = new Intent[1];
        // nextStarted takes the intent off Robolectric's queue, so it must be kept from the same
        // call that found it.
        await(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The intent must name an explicit component; getComponent() is null for an implicit
            // one.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Forgets the stores the process keeps (the Realm files and the configurations DataOperator fixed). */
    public static void forgetStores() {
        try {
            // Realm's private static STORES map keeps open files across tests in one process.
            // Clearing it lets the next Realm start from nothing.
            Field stores = Class.forName("io.realm.Realm").getDeclaredField("STORES");
            stores.setAccessible(true);
            ((Map<?, ?>) stores.get(null)).clear();
            // These are nulled so that DataOperator builds its configurations again against the
            // fresh stores.
            for (String name : new String[]{"userconfig", "defconfig"}) {
                Field config = DataOperator.class.getDeclaredField(name);
                config.setAccessible(true);
                config.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's request frame: 0x00, the JSON, 0x00. */
    public static byte[] frame(String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // A new array is zero-filled, so only the middle is copied: "{}" becomes the 4 bytes 00 7B
        // 7D 00.
        byte[] buff = new byte[data.length + 2];
        System.arraycopy(data, 0, buff, 1, data.length);
        return buff;
    }

    /** A new user name that no earlier test has taken on the stand-in server (its data lives for the run). */
    public static String newUser(String prefix) {
        // The prefix gets nanoTime in base 36, so "reg" becomes "reg" plus about a dozen
        // characters.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** Registers the user on the server and logs in there, as another phone would; returns the token. */
    public static String serverUser(String user, String password) {
        try {
            NetUtil net = new NetUtil();
            net.regist(frame(new JSONObject().put("user", user).put("passwd", OKUtil.md5String(password))
                    .put("email", user + "@example.com").toString()));
            net.close();
            return serverLogin(user, password).getString("token");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the user in on the server, as another phone would; returns the reply. */
    public static JSONObject serverLogin(String user, String password) {
        try {
            NetUtil net = new NetUtil();
            byte[] reply = net.login(frame(new JSONObject().put("user", user)
                    .put("passwd", OKUtil.md5String(password)).toString()));
            net.close();
            return new JSONObject(new String(reply, StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A 3 s recording (16 kHz mono PCM): its first share is voiced, the rest silent. */
    public static byte[] recording(double voiced) {
        // 2 bytes per sample × 16000 samples/s × 3 s = 96000 bytes.
        byte[] wav = new byte[2 * 16000 * 3];
        // There are 48000 samples; voiced = 0.5 fills the first 24000, and the rest stay zero
        // (silent).
        for (int i = 0; i < wav.length / 2 * voiced; i++) {
            // The sign flips every 20 samples, a 40-sample period: a 400 Hz square wave at
            // amplitude 8000.
            short sample = (short) ((i / 20) % 2 == 0 ? 8000 : -8000);
            // 16-bit PCM is little-endian, so the low byte comes first.
            wav[2 * i] = (byte) sample;
            wav[2 * i + 1] = (byte) (sample >> 8);
        }
        return wav;
    }

    /** Uploads a practice recording of pid to be scored (command 22, type 0), as UploadService does; returns the reply. */
    public static JSONObject upload(String token, String pid, byte[] wav) {
        try {
            // "len" must equal the number of audio bytes appended right after the frame.
            byte[] head = frame(new JSONObject().put("t", token).put("pid", pid).put("type", 0)
                    .put("len", wav.length).toString());
            byte[] upload = new byte[head.length + wav.length];
            System.arraycopy(head, 0, upload, 0, head.length);
            System.arraycopy(wav, 0, upload, head.length, wav.length);
            NetUtil net = new NetUtil();
            byte[] reply = net.upload(upload);
            net.close();
            return new JSONObject(new String(reply, StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers the user on the server, then logs in on the login screen as a person does; returns the stored account. */
    public static SinologyAccount signIn(String user, String password) {
        serverUser(user, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        Intent[] next = new Intent[1];
        // Other intents may be queued before main. Each one is popped and skipped until
        // MainActivity starts.
        await(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // This is read only after main has started, when the login has stored the account.
        return DataOperator.getCurrentAccount(login);
    }
}
