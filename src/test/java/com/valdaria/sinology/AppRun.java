package com.valdaria.sinology;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
}
