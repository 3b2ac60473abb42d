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
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen, then creates and shows it. */
    public static Activity open() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Forgets the stores the process keeps (the Realm files and the configurations DataOperator fixed). */
    public static void forgetStores() {
        try {
            Field stores = Class.forName("io.realm.Realm").getDeclaredField("STORES");
            stores.setAccessible(true);
            ((Map<?, ?>) stores.get(null)).clear();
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
        byte[] buff = new byte[data.length + 2];
        System.arraycopy(data, 0, buff, 1, data.length);
        return buff;
    }

    /** A new user name that no earlier test has taken on the stand-in server (its data lives for the run). */
    public static String newUser(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** Registers the user on the server, then logs in on the login screen as a person does; returns the stored account. */
    public static SinologyAccount signIn(String user, String password) {
        try {
            JSONObject regist = new JSONObject().put("user", user).put("passwd", OKUtil.md5String(password))
                    .put("email", user + "@example.com");
            NetUtil net = new NetUtil();
            net.regist(frame(regist.toString()));
            net.close();
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return DataOperator.getCurrentAccount(login);
    }
}
