// Stand-in for cn.bmob.v3.BmobQuery (the Bmob cloud SDK): filters, orders and limits the in-memory rows.
package cn.bmob.v3;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {
    private static final int EQUAL = 0;
    private static final int GREATER_OR_EQUAL = 1;
    private static final int LESS_OR_EQUAL = 2;

    private final List<Object[]> conditions = new ArrayList<>();
    private final List<BmobQuery<T>> ands = new ArrayList<>();
    private String order;
    private int limit = 100;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, EQUAL, value});
        return this;
    }

    public BmobQuery<T> addWhereGreaterThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, GREATER_OR_EQUAL, value});
        return this;
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, LESS_OR_EQUAL, value});
        return this;
    }

    /**
     * Rows must also match every condition of each of the given queries.
     */
    public BmobQuery<T> and(List<BmobQuery<T>> queries) {
        ands.addAll(queries);
        return this;
    }

    /**
     * Comma-separated keys; a leading "-" sorts that key in descending order.
     */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The table is the listener's type argument, as in FindListener&lt;FeedBack&gt;. The result is
     * reported on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        // Searches only the objects saved through BmobObject.save in this process, which are kept
        // in memory, whereas the Bmob SDK sends the query to the Bmob cloud and returns the rows
        // stored there; nothing found here outlives the process.
        final List<T> found = new ArrayList<>();
        BmobException error = null;
        Class<?> table = tableOf(listener);
        if (table == null) {
            error = new BmobException("unknown table");
        } else {
            List<BmobObject> rows = BmobObject.rows(table);
            if (order != null && order.startsWith("-"))
                Collections.reverse(rows); // newest first among equal keys
            List<BmobObject> matched = new ArrayList<>();
            for (BmobObject row : rows) {
                if (matches(row))
                    matched.add(row);
            }
            if (order != null)
                Collections.sort(matched, comparator());
            for (int i = 0; i < matched.size() && i < limit; i++)
                found.add((T) matched.get(i));
        }
        final BmobException e = error;
        BmobObject.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? found : null, e);
            }
        });
    }

    private boolean matches(BmobObject row) {
        for (Object[] c : conditions) {
            Object value = valueOf(row, (String) c[0]);
            Object arg = c[2];
            int op = (Integer) c[1];
            if (arg instanceof BmobDate)
                arg = ((BmobDate) arg).getDate();
            if (op == EQUAL) {
                if (value == null ? arg != null : compare(value, arg) != 0)
                    return false;
            } else {
                if (value == null || arg == null)
                    return false;
                int r = compare(value, arg);
                if (op == GREATER_OR_EQUAL ? r < 0 : r > 0)
                    return false;
            }
        }
        for (BmobQuery<T> q : ands) {
            if (!q.matches(row))
                return false;
        }
        return true;
    }

    private Comparator<BmobObject> comparator() {
        final String[] keys = order.split(",");
        return new Comparator<BmobObject>() {
            @Override
            public int compare(BmobObject a, BmobObject b) {
                for (String key : keys) {
                    key = key.trim();
                    boolean desc = key.startsWith("-");
                    if (desc)
                        key = key.substring(1);
                    Object va = valueOf(a, key);
                    Object vb = valueOf(b, key);
                    int r = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : BmobQuery.compare(va, vb));
                    if (r != 0)
                        return desc ? -r : r;
                }
                return 0;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable<Object>) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object valueOf(Object row, String key) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                f.setAccessible(true);
                return f.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    private static Class<?> tableOf(Object listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == FindListener.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }
}
