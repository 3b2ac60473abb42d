/*
 * Wraps Realm access for the app. A constructor opens either the shared default database or a
 * named user database, building each static configuration once under a class lock and migrating
 * with CustomMigration when opening fails. The opened instance is kept in a field that the
 * transaction helpers then use. Callers construct an operator, call the save, import, query or
 * clear methods, and finish with closeRealm. Writes come from JSON strings, JSONObjects, asset
 * files, streams, or a map copied onto setters by reflection.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.valdaria.sinology.base.CustomMigration;
import com.valdaria.sinology.model.SinologyAccount;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataOperator {
    public Context context;
    /**
     * This stays null when the migration fallback finds no file; only getRealm checks for that,
     * and the other methods use the field directly.
     */
    private Realm realm=null;

    /**
     * Shared by all named operators and built only once, so the first name given decides the user
     * database file for the whole process.
     */
    private static RealmConfiguration userconfig;
    private static RealmConfiguration defconfig;
    private static final long DATABASE_VERSION=3;/*新版本数据库*/
    /**
     * Set per instance, but only the first named operator's value reaches userconfig; getRealm
     * uses it just to choose between the two configurations.
     */
    private String realmName;

    public DataOperator(Context context) {
        this.context = context;
        try {
            // Realm.init and the default configuration run once per process, and the lock keeps
            // two threads from both seeing defconfig as null.
            synchronized (DataOperator.class) {
                if (defconfig==null) {
                    Realm.init(this.context);
                    defconfig = new RealmConfiguration.Builder()
                            .schemaVersion(DATABASE_VERSION)
                            .build();
                    Realm.setDefaultConfiguration(defconfig);
                }
            }
            realm=Realm.getInstance(defconfig);
        } catch (Exception exception2) {
            // Opening failed, so the file is migrated to the current schema version and opened
            // again; a FileNotFoundException here leaves realm null.
            try {
                Realm.migrateRealm(defconfig, new CustomMigration());
                Realm.setDefaultConfiguration(defconfig);
                realm = Realm.getInstance(defconfig);
            } catch (FileNotFoundException exception1) {
                exception1.printStackTrace();
            }
        }
    }

    public DataOperator(Context context,  String name) {
        this.context = context;
        realmName = name + ".realm";
        synchronized (DataOperator.class) {
            if (userconfig==null) {
                Realm.init(this.context);
                userconfig = new RealmConfiguration.Builder()
                        .name(realmName)
                        .schemaVersion(DATABASE_VERSION)
                        .build();
                // Whichever constructor last sets the default configuration decides what Realm's
                // default instance opens.
                Realm.setDefaultConfiguration(userconfig);
            }
        }
        try {
        realm=Realm.getInstance(userconfig);
        } catch (Exception exception) {
            try {
                Realm.migrateRealm(userconfig, new CustomMigration());
                Realm.setDefaultConfiguration(userconfig);
                realm = Realm.getInstance(userconfig);
            } catch (FileNotFoundException exception1) {
                exception1.printStackTrace();
            }
        }
    }

    /**
     * Returns the first account whose state is at least 1, or null when there is none. It opens
     * the default database, so an unnamed operator must have been constructed first to set
     * defconfig; the context is not used.
     */
    public static SinologyAccount getCurrentAccount(Context context) {
        SinologyAccount sinologyAccount = null;
            sinologyAccount = Realm.getInstance(defconfig).where(SinologyAccount.class)
                    .greaterThanOrEqualTo("state", 1)
                    .findFirst();
        return sinologyAccount;
    }
    public Context getContext() {
        return context;
    }

    public Realm getRealm() {
        // Falls back to a fresh instance of this operator's store (the user file for a named
        // operator), which the caller then owns and must close.
        if (realm==null || realm.isClosed()) {
            return Realm.getInstance(realmName == null ? defconfig : userconfig);
        }
        return realm;
    }

    /**
     * Ends this operator's instance; after this, getRealm opens fresh instances instead of
     * returning the field.
     */
    public void closeRealm() {
        if (realm!=null) {
            realm.close();
        }
    }

    public void refeshRealm() {
        if (realm!=null) {
            realm.refresh();
        }
    }

    /**
     * 保存更新，JsonObject对象
     * 自动事务执行
     * @param clazz
     * @param json
     */
    public void saveOrUpdateFromJsonAuto(final Class clazz, final String json) {
        // executeTransaction runs the block at once on this thread, committing on return and
        // cancelling if it throws; the block's realm parameter is this same instance.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataOperator.this.realm.createOrUpdateObjectFromJson(clazz,json);
            }
        });

    }

    /**
     * 保存更新，JsonObject对象
     * 手动提交事务
     * @param clazz
     * @param json
     */
    public void saveOrUpdateFromJson(Class clazz, String json) {
        // If the JSON is invalid the transaction is cancelled and the error passed on.
        realm.beginTransaction();
        try {
            realm.createOrUpdateObjectFromJson(clazz,json);
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        }
        realm.commitTransaction();
    }

    /**
     * 保存更新，JsonObject对象
     * 手动提交事务
     * @param clazz
     * @param jsonObject
     */
    public void saveOrUpdateFromJsonObject(Class clazz, JSONObject jsonObject) {
        // Cancelling before rethrowing ends the open transaction, so the next beginTransaction on
        // this instance is not refused as nested.
        realm.beginTransaction();
        try {
            realm.createOrUpdateObjectFromJson(clazz,jsonObject);
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        }
        realm.commitTransaction();
    }

    public <T extends  RealmObject> void updateRealmObj(T realmObject, Class realmClass, Map<String, Object> map) {
        realm.beginTransaction();
        // A null object is replaced by a new managed object created inside the transaction, whose
        // fields then come only from the map.
        if(realmObject == null)
            realmObject = (T) realm.createObject(realmClass) ;
        try {
            reflectObject(realmObject, map);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reflection errors are only printed and the commit still runs, so a newly created object
        // and any setters invoked before the failure are kept.
        realm.commitTransaction();
    }

    /**
     * Follows the same steps as updateRealmObj: create the object when it is null, copy the map
     * values through setters, and commit even after a reflection error.
     */
    public <T extends  RealmObject> void save(T realmObject, Class realmClass, Map<String, Object> map) {
        realm.beginTransaction();
        if(realmObject == null)
            realmObject = (T) realm.createObject(realmClass) ;
        try {
            reflectObject(realmObject, map);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        realm.commitTransaction();
    }


    /**
     * Copies the object into the database in its own transaction, inserting it or overwriting the
     * stored object that has the same primary key.
     */
    public <T extends  RealmObject> void save(T realmObject) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmObject);
        realm.commitTransaction();
    }

    /**
     * 从assets中的Json文件保存更新
     * 手动提交事务
     * @param clazz
     * @param stringPath
     */
    public void createOrUpdateAllFromJson(Class<? extends RealmObject> clazz, String stringPath) {
        // Opens the named assets file and imports it through the stream overload; an IOException
        // from opening is printed and nothing is written.
        try {
            Log.d("--->stringPath", stringPath);
            createOrUpdateAllFromJson(clazz,getContext().getResources().getAssets().open(stringPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从assets中的Json文件保存更新
     * 手动提交事务
     * @param clazz
     * @param stringPath
     * @param isEmpty
     */
    public void createOrUpdateAllFromJson(Class<? extends RealmObject> clazz, String stringPath, boolean isEmpty) {
        try {
            // Works like the two-argument version, passing isEmpty on so the class can be cleared
            // first.
            createOrUpdateAllFromJson(clazz,getContext().getResources().getAssets().open(stringPath),isEmpty);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Json数组流保存更新
     * 手动提交事务
     * @param clazz
     * @param inputStream
     */
    public void createOrUpdateAllFromJson(Class<? extends RealmObject> clazz,InputStream inputStream) {
        // The stream must hold a JSON array; any failure cancels the transaction, so none of its
        // objects are saved.
        realm.beginTransaction();
        try {
            realm.createOrUpdateAllFromJson(clazz, inputStream);
            realm.commitTransaction();
        }catch (Exception e){
            realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    public void createOrUpdateAllFromJson(Class<? extends RealmObject> clazz,InputStream inputStream,boolean isEmpty) {
        realm.beginTransaction();
        // The delete happens inside the same transaction, so a failed import also undoes it and
        // the old objects stay in place.
        if(isEmpty)
            realm.delete(clazz);
        try {
            realm.createOrUpdateAllFromJson(clazz, inputStream);
            realm.commitTransaction();
        }catch (Exception e){
            realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * On failure the transaction is cancelled and the error logged.
     */
    public void saveOrUpdate(Class<? extends RealmObject> clazz, String json){
        realm.beginTransaction();
        try {
            realm.createOrUpdateAllFromJson(clazz, json);
            realm.commitTransaction();
        }catch (Exception e){
            realm.cancelTransaction();
            // LogUtils prints only when its debug flag is on, so otherwise a failed import leaves
            // no trace.
            LogUtils.e(DataOperator.class.getName(),e.getMessage());
        }
    }

    public void saveOrUpdate(Class<? extends RealmObject> clazz, InputStream inputStream){
        realm.beginTransaction();
        try {
            realm.createOrUpdateAllFromJson(clazz, inputStream);
            realm.commitTransaction();
        }catch (Exception e){
            realm.cancelTransaction();
            // Unlike the string overload, this one always prints the stack trace, whatever the
            // debug flag.
            e.printStackTrace();
            LogUtils.e(DataOperator.class.getName(),e.getMessage());
        }
    }

    /**
     * A null query gives null, and so does a query with no match.
     */
    public <T extends RealmObject> T queryDataFirst(RealmQuery<T> realmQuery) {
        if(realmQuery==null)
            return null;
        return realmQuery.findFirst();
    }

    /**
     * A null query gives null; a query with no match gives empty results rather than null.
     */
    public <T extends RealmObject> RealmResults<T> queryDataAll(RealmQuery<T> realmQuery) {
        if(realmQuery==null)
            return null;
        return realmQuery.findAll();
    }


    public void clearRealmObj(Class<? extends RealmObject>... realmObjClasses) {
        // With no classes no transaction is started at all; otherwise every listed class is
        // emptied and the deletions are committed together.
        if(realmObjClasses == null||realmObjClasses.length==0)
            return;
        realm.beginTransaction();

        for (Class<? extends RealmObject> realmObjClass:realmObjClasses) {
            Log.i("DataOperator","clearRealmObj清理数据="+ realmObjClass.getSimpleName());
            realm.delete(realmObjClass);
        }
        realm.commitTransaction();
    }

    /**
     * Copies map values onto the object through its setters. Each declared field whose name equals
     * a key, ignoring case, is paired with the setter named set plus the capitalized field name
     * that takes the field's type; for example, key "USERNAME" and field userName call
     * setUserName(String). A null or empty map returns null and changes nothing; otherwise the
     * same object is returned.
     */
    public <T extends RealmObject> T reflectObject(T responce, Map<String, Object> map) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (map == null || map.size() == 0) return null;
            Class requestCls = responce.getClass();
            Field[] fields = requestCls.getDeclaredFields();
            // All setters are looked up before any is called, so a missing setter throws
            // NoSuchMethodException with the object untouched. The call order then follows this
            // HashMap, not the order of the map or the fields.
            Map<Method, Object> setterValues = new HashMap<Method, Object>();
            for (Field f : fields) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (f.getName().equalsIgnoreCase(entry.getKey())) {
                        StringBuffer setMethodName = new StringBuffer("set").append(f.getName().substring(0, 1).toUpperCase());
                        setMethodName.append(f.getName().substring(1));
                        Method method = requestCls.getDeclaredMethod(setMethodName.toString(), f.getType());
                        // Keys that differ only in case, such as name and NAME, both hit field
                        // name; the same setter key is put twice, and the value met later in the
                        // map's iteration wins.
                        setterValues.put(method, entry.getValue());
                    }
                }
            }
            for (Map.Entry<Method, Object> setEntry : setterValues.entrySet()) {
                // An Integer value fits an int setter through unboxing, but a value of an
                // unrelated type makes invoke throw IllegalArgumentException.
                setEntry.getKey().invoke(responce, setEntry.getValue());
            }
            return responce;

    }
}
