// Stand-in for cn.bmob.v3.BmobObject (the Bmob cloud SDK): rows are kept in memory, one table per class.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.SaveListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BmobObject implements Serializable {
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Map<Class<?>, List<BmobObject>> TABLES = new HashMap<>();
    private static long sequence;

    private String objectId;
    private String createdAt;

    /**
     * Adds this object as a new row of its class's table, giving it an objectId and createdAt,
     * then reports the objectId to the listener on the main thread.
     */
    public void save(final SaveListener<String> listener) {
        synchronized (TABLES) {
            sequence++;
            // Ids count saves within this process in hex, so the 26th gives 000000001a; the SDK's
            // objectId comes from its server.
            objectId = String.format(Locale.ROOT, "%010x", sequence);
            createdAt = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date());
            List<BmobObject> rows = TABLES.get(getClass());
            if (rows == null) {
                rows = new ArrayList<>();
                TABLES.put(getClass(), rows);
            }
            rows.add(this);
        }
        final String id = objectId;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.done(id, null);
            }
        });
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * A snapshot of the table's rows in the order they were saved.
     */
    static List<BmobObject> rows(Class<?> table) {
        synchronized (TABLES) {
            List<BmobObject> rows = TABLES.get(table);
            return rows == null ? new ArrayList<BmobObject>() : new ArrayList<>(rows);
        }
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
