/*
 * Maps the GamePoem model onto one row of the "GamePoem" table and moves GamePoem data between
 * JSON, unmanaged objects and that table. GamePoemColumnInfo resolves the nine column indexes once
 * from the schema, and realm$injectObjectContext then binds columnInfo and proxyState from the
 * thread's BaseRealm.objectContext; every accessor depends on both being set first. Setters follow
 * one path while construction is unfinished and a checked direct write path afterwards. The static
 * helpers (JSON readers, copy, insert, insertOrUpdate, createDetachedCopy) hand each msc and msc1
 * element to RealmIntegerRealmProxy and pass along a shared identity cache, so a repeated element
 * maps to a single row or copy.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.RealmInteger;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A managed GamePoem is an instance of this subclass: every overridden accessor reads or writes a
 * column of the row held in proxyState instead of an inherited field, so values exist only in the
 * realm and are read fresh on each call.
 */
public class GamePoemRealmProxy extends GamePoem
    implements RealmObjectProxy, GamePoemRealmProxyInterface {

    /**
     * Caches the native column index of each persisted GamePoem property so accessors index the
     * row directly and never search the schema by name on each call.
     */
    static final class GamePoemColumnInfo extends ColumnInfo {
        long pidIndex;
        long modelIndex;
        long displaynoIndex;
        long scoreIndex;
        long scoreHeartIndex;
        long resultIndex;
        long resultHeartIndex;
        long mscIndex;
        long msc1Index;

        GamePoemColumnInfo(OsSchemaInfo schemaInfo) {
            // The 9 passed to the base must match the nine addColumnDetails calls below, the nine
            // names in FIELD_NAMES and the nine properties in createExpectedObjectSchemaInfo;
            // adding or removing a property means changing all four together.
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("GamePoem");
            // Each addColumnDetails looks its name up in the "GamePoem" object schema and returns
            // that column's index, so these strings must be spelled exactly as in the schema
            // builder.
            this.pidIndex = addColumnDetails("pid", objectSchemaInfo);
            this.modelIndex = addColumnDetails("model", objectSchemaInfo);
            this.displaynoIndex = addColumnDetails("displayno", objectSchemaInfo);
            this.scoreIndex = addColumnDetails("score", objectSchemaInfo);
            this.scoreHeartIndex = addColumnDetails("scoreHeart", objectSchemaInfo);
            this.resultIndex = addColumnDetails("result", objectSchemaInfo);
            this.resultHeartIndex = addColumnDetails("resultHeart", objectSchemaInfo);
            this.mscIndex = addColumnDetails("msc", objectSchemaInfo);
            this.msc1Index = addColumnDetails("msc1", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean): the base constructor records the mutability, then copy(src, this)
         * carries over all nine indexes.
         */
        GamePoemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new GamePoemColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final GamePoemColumnInfo src = (GamePoemColumnInfo) rawSrc;
            final GamePoemColumnInfo dst = (GamePoemColumnInfo) rawDst;
            dst.pidIndex = src.pidIndex;
            dst.modelIndex = src.modelIndex;
            dst.displaynoIndex = src.displaynoIndex;
            dst.scoreIndex = src.scoreIndex;
            dst.scoreHeartIndex = src.scoreHeartIndex;
            dst.resultIndex = src.resultIndex;
            dst.resultHeartIndex = src.resultHeartIndex;
            dst.mscIndex = src.mscIndex;
            dst.msc1Index = src.msc1Index;
        }
    }

    /**
     * Assigned once by realm$injectObjectContext; every getter and setter reads its indexes, so it
     * must be set before any accessor runs.
     */
    private GamePoemColumnInfo columnInfo;
    /**
     * Holds the owning realm, the bound Row, the accept-default flag and the excluded field names;
     * null until realm$injectObjectContext runs.
     */
    private ProxyState<GamePoem> proxyState;
    /**
     * Lazily built wrapper over the msc link list, created on the first realmGet$msc and reused
     * afterwards; msc1RealmList below plays the same role for msc1, independently.
     */
    private RealmList<RealmInteger> mscRealmList;
    private RealmList<RealmInteger> msc1RealmList;

    /**
     * Property names in the same order as the schema builder, handed out by getFieldNames; the
     * unmodifiableList wrapper makes any add or remove by a caller throw
     * UnsupportedOperationException.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("pid");
        fieldNames.add("model");
        fieldNames.add("displayno");
        fieldNames.add("score");
        fieldNames.add("scoreHeart");
        fieldNames.add("result");
        fieldNames.add("resultHeart");
        fieldNames.add("msc");
        fieldNames.add("msc1");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have filled it
     * before this line runs, otherwise a NullPointerException follows. Marking construction
     * finished moves every setter from the default-value path to the checked direct write path.
     */
    GamePoemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast requires the staged ColumnInfo to be a GamePoemColumnInfo such as
        // createColumnInfo builds; anything else throws ClassCastException.
        this.columnInfo = (GamePoemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<GamePoem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // The accept-default flag and the excluded field names matter only while construction is
        // unfinished, which is when the setters consult them.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public String realmGet$pid() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.pidIndex);
    }

    @Override
    public void realmSet$pid(String value) {
        if (proxyState.isUnderConstruction()) {
            // Returning here means a value assigned during construction never reaches the row
            // unless the context accepted defaults, so the row keeps what it already holds.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.pidIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.pidIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.pidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.pidIndex, value);
        }
    }

    @Override
    public String realmGet$model() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.modelIndex);
    }

    @Override
    public void realmSet$model(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.modelIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.modelIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.modelIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.modelIndex, value);
        }
    }

    @Override
    public String realmGet$displayno() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.displaynoIndex);
    }

    @Override
    public void realmSet$displayno(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.displaynoIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.displaynoIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.displaynoIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.displaynoIndex, value);
        }
    }

    @Override
    public int realmGet$score() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.scoreIndex);
    }

    @Override
    public void realmSet$score(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // During construction the table-level setLong carries the default-value flag, the same
            // way the string setters do.
            row.getTable().setLong(columnInfo.scoreIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.scoreIndex, (long) value);
    }

    @Override
    public int realmGet$scoreHeart() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.scoreHeartIndex);
    }

    @Override
    public void realmSet$scoreHeart(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.scoreHeartIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.scoreHeartIndex, (long) value);
    }

    @Override
    public String realmGet$result() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.resultIndex);
    }

    @Override
    public void realmSet$result(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.resultIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.resultIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.resultIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.resultIndex, value);
        }
    }

    @Override
    public String realmGet$resultHeart() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.resultHeartIndex);
    }

    @Override
    public void realmSet$resultHeart(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.resultHeartIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.resultHeartIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.resultHeartIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.resultHeartIndex, value);
        }
    }

    @Override
    public RealmList<RealmInteger> realmGet$msc() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (mscRealmList != null) {
            return mscRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mscIndex);
            // The wrapper takes the element class, the native list and this realm, so elements
            // read through it resolve to RealmInteger objects of this realm.
            mscRealmList = new RealmList<RealmInteger>(RealmInteger.class, osList, proxyState.getRealm$realm());
            return mscRealmList;
        }
    }

    @Override
    public void realmSet$msc(RealmList<RealmInteger> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts "msc" in the exclude set when its JSON carries
            // that key, so a write made during construction is dropped here and the JSON array
            // fills the list afterwards.
            if (proxyState.getExcludeFields$realm().contains("msc")) {
                return;
            }
            // During construction an unmanaged list is rebuilt so each element has a row: nulls
            // and managed items are kept, and unmanaged items are replaced by their copyToRealm
            // result. The cast to Realm throws for any other BaseRealm subtype.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmInteger> original = value;
                value = new RealmList<RealmInteger>();
                for (RealmInteger item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both paths meet here; after construction the items are not copied in, so each must
        // already be managed, and checkValidObject is applied to every item before its row index
        // is read.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mscIndex);
        // Matching sizes avoid removals: a 3-item list written over a 3-item list makes three
        // setRow calls, while 2 items over 5 take the clear-and-add path below.
        if (value != null && value.size() == osList.size()) {
            // Same length: overwrite each element in place
            int size = value.size();
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                RealmInteger linkedObject = value.get(rowIndex);
                // Validated before the cast on the next line, which assumes the item is a
                // RealmObjectProxy bound to a row.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(rowIndex,
                        ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }

        // Any size mismatch, and a null value, empty the list first; null therefore leaves msc
        // empty, and 2 items over 5 mean five removals and then two addRow calls.
        osList.removeAll();
        if (value == null) {
            return;
        }
        int size = value.size();
        for (int i = 0; i < size; i++) {
            RealmInteger linkedObject = value.get(i);
            proxyState.checkValidObject(linkedObject);
            osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public RealmList<RealmInteger> realmGet$msc1() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (msc1RealmList != null) {
            return msc1RealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.msc1Index);
            msc1RealmList = new RealmList<RealmInteger>(RealmInteger.class, osList, proxyState.getRealm$realm());
            return msc1RealmList;
        }
    }

    @Override
    public void realmSet$msc1(RealmList<RealmInteger> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("msc1")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmInteger> original = value;
                value = new RealmList<RealmInteger>();
                for (RealmInteger item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.msc1Index);
        if (value != null && value.size() == osList.size()) {
            // Same length: overwrite each element in place
            int size = value.size();
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                RealmInteger linkedObject = value.get(rowIndex);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(rowIndex,
                        ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }

        osList.removeAll();
        if (value == null) {
            return;
        }
        int size = value.size();
        for (int i = 0; i < size; i++) {
            RealmInteger linkedObject = value.get(i);
            proxyState.checkValidObject(linkedObject);
            osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the schema this proxy expects; the 9 must match the nine persisted add calls
        // that follow. The last boolean is true only for score and scoreHeart, the two int columns
        // whose JSON readers refuse null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("GamePoem", 9, 0);
        builder.addPersistedProperty("pid", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("model", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("displayno", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("score", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("scoreHeart", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("result", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("resultHeart", RealmFieldType.STRING, false, false, false);
        // msc and msc1 are LIST links to the "RealmInteger" class, so that class must be in the
        // same schema for these two links to resolve.
        builder.addPersistedLinkProperty("msc", RealmFieldType.LIST, "RealmInteger");
        builder.addPersistedLinkProperty("msc1", RealmFieldType.LIST, "RealmInteger");
        return builder.build();
    }

    /**
     * Built once when the class loads; every getExpectedObjectSchemaInfo call returns this same
     * instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column indexes against a concrete schema, which must already contain the
     * "GamePoem" object schema looked up by the GamePoemColumnInfo constructor.
     */
    public static GamePoemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GamePoemColumnInfo(schemaInfo);
    }

    /**
     * Must equal the class name used in createExpectedObjectSchemaInfo and GamePoemColumnInfo,
     * since all three refer to the same table.
     */
    public static String getSimpleClassName() {
        return "GamePoem";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @TargetApi(11)
    public static GamePoem createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        final GamePoem obj = new GamePoem();
        // The cast requires GamePoem to implement GamePoemRealmProxyInterface; all field writes
        // below go through that interface.
        final GamePoemRealmProxyInterface objProxy = (GamePoemRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("pid")) {
                // A JSON null has to be consumed with skipValue, otherwise the reader would stay
                // on it and the next nextName call would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$pid(null);
                } else {
                    objProxy.realmSet$pid((String) reader.nextString());
                }
            } else if (name.equals("model")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$model(null);
                } else {
                    objProxy.realmSet$model((String) reader.nextString());
                }
            } else if (name.equals("displayno")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$displayno(null);
                } else {
                    objProxy.realmSet$displayno((String) reader.nextString());
                }
            } else if (name.equals("score")) {
                // score cannot hold null, so an explicit null aborts the whole parse with
                // IllegalArgumentException and the partly built object is never copied in.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'score' to null.");
                } else {
                    // nextInt throws NumberFormatException for a value that is not exactly an int,
                    // such as 1.5 or 3000000000.
                    objProxy.realmSet$score((int) reader.nextInt());
                }
            } else if (name.equals("scoreHeart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'scoreHeart' to null.");
                } else {
                    // Same int read as score; like score, a null above aborts the parse.
                    objProxy.realmSet$scoreHeart((int) reader.nextInt());
                }
            } else if (name.equals("result")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$result(null);
                } else {
                    objProxy.realmSet$result((String) reader.nextString());
                }
            } else if (name.equals("resultHeart")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$resultHeart(null);
                } else {
                    objProxy.realmSet$resultHeart((String) reader.nextString());
                }
            } else if (name.equals("msc")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$msc(null);
                } else {
                    // An empty list is set first so the getter below returns a list to append to;
                    // each array element is parsed by RealmIntegerRealmProxy from the same reader,
                    // in array order.
                    objProxy.realmSet$msc(new RealmList<RealmInteger>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmInteger item = RealmIntegerRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$msc().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("msc1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$msc1(null);
                } else {
                    // Same array handling as msc, filling msc1.
                    objProxy.realmSet$msc1(new RealmList<RealmInteger>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmInteger item = RealmIntegerRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$msc1().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // An unknown key is skipped together with its value, nested objects and arrays
                // included, so parsing resumes at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm turns the finished unmanaged object, with the items in its msc and msc1
        // lists, into managed objects; as with any copyToRealm call it needs an active write
        // transaction.
        return realm.copyToRealm(obj);
    }

    public static GamePoem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Lists present in the JSON are listed as excluded, so realmSet$msc and realmSet$msc1
        // return early during construction and only the JSON arrays below fill them. The capacity
        // of 2 covers both lists.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("msc")) {
            excludeFields.add("msc");
        }
        if (json.has("msc1")) {
            excludeFields.add("msc1");
        }
        // The true argument is the accept-default flag, so setters that run during construction
        // write their values to the new row; the exclude list still holds back msc and msc1.
        GamePoem obj = realm.createObjectInternal(GamePoem.class, true, excludeFields);

        final GamePoemRealmProxyInterface objProxy = (GamePoemRealmProxyInterface) obj;
        if (json.has("pid")) {
            if (json.isNull("pid")) {
                objProxy.realmSet$pid(null);
            } else {
                objProxy.realmSet$pid((String) json.getString("pid"));
            }
        }
        if (json.has("model")) {
            if (json.isNull("model")) {
                objProxy.realmSet$model(null);
            } else {
                objProxy.realmSet$model((String) json.getString("model"));
            }
        }
        if (json.has("displayno")) {
            if (json.isNull("displayno")) {
                objProxy.realmSet$displayno(null);
            } else {
                objProxy.realmSet$displayno((String) json.getString("displayno"));
            }
        }
        if (json.has("score")) {
            if (json.isNull("score")) {
                // This throws after the row above was created and earlier fields were set, so
                // those writes stay in the realm unless the caller cancels the transaction.
                throw new IllegalArgumentException("Trying to set non-nullable field 'score' to null.");
            } else {
                // getInt converts numbers and numeric strings, truncating a double, so 2.9 becomes
                // 2; a non-numeric value throws JSONException.
                objProxy.realmSet$score((int) json.getInt("score"));
            }
        }
        if (json.has("scoreHeart")) {
            if (json.isNull("scoreHeart")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'scoreHeart' to null.");
            } else {
                objProxy.realmSet$scoreHeart((int) json.getInt("scoreHeart"));
            }
        }
        if (json.has("result")) {
            if (json.isNull("result")) {
                objProxy.realmSet$result(null);
            } else {
                objProxy.realmSet$result((String) json.getString("result"));
            }
        }
        if (json.has("resultHeart")) {
            if (json.isNull("resultHeart")) {
                objProxy.realmSet$resultHeart(null);
            } else {
                objProxy.realmSet$resultHeart((String) json.getString("resultHeart"));
            }
        }
        if (json.has("msc")) {
            if (json.isNull("msc")) {
                // A JSON null clears msc, because realmSet$msc empties the link list on null.
                objProxy.realmSet$msc(null);
            } else {
                // Clearing first makes the list hold exactly the array's items, in array order,
                // whatever it held before.
                objProxy.realmGet$msc().clear();
                JSONArray array = json.getJSONArray("msc");
                for (int i = 0; i < array.length(); i++) {
                    // Each array entry must be a JSON object; getJSONObject throws JSONException
                    // for a number or string entry.
                    RealmInteger item = RealmIntegerRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$msc().add(item);
                }
            }
        }
        if (json.has("msc1")) {
            if (json.isNull("msc1")) {
                objProxy.realmSet$msc1(null);
            } else {
                // Same clear-then-append as msc, filling msc1 from its own array.
                objProxy.realmGet$msc1().clear();
                JSONArray array = json.getJSONArray("msc1");
                for (int i = 0; i < array.length(); i++) {
                    RealmInteger item = RealmIntegerRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$msc1().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Returns the argument unchanged when it is already managed by a realm at the same path;
     * otherwise it reuses a copy already made in this operation, or makes a new one with copy.
     */
    public static GamePoem copyOrUpdate(Realm realm, GamePoem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // The thread check comes first, so an object from a realm on another thread throws
            // even when that realm has the same path.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                    " threads cannot be copied into this Realm instance.");
            }
            // Same path means the same realm file, so no copy is needed; a managed object from a
            // different file on this thread falls through and is copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the copy already made in this operation, so a
        // GamePoem reached twice gets a single copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (GamePoem) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed row and copies each field of the source into it through the accessors.
     * The copy is added to the cache before its lists are copied, so a later lookup of the same
     * source during this copy returns it instead of making another.
     */
    public static GamePoem copy(Realm realm, GamePoem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (GamePoem) cachedRealmObject;
        } else {
            // The false flag and empty exclude list mean the construction path writes nothing, so
            // the row receives its values from the setter calls below.
            GamePoem realmObject = realm.createObjectInternal(GamePoem.class, false, Collections.<String>emptyList());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            final GamePoemRealmProxyInterface realmObjectSource = (GamePoemRealmProxyInterface) newObject;
            final GamePoemRealmProxyInterface realmObjectCopy = (GamePoemRealmProxyInterface) realmObject;

            realmObjectCopy.realmSet$pid(realmObjectSource.realmGet$pid());
            realmObjectCopy.realmSet$model(realmObjectSource.realmGet$model());
            realmObjectCopy.realmSet$displayno(realmObjectSource.realmGet$displayno());
            realmObjectCopy.realmSet$score(realmObjectSource.realmGet$score());
            realmObjectCopy.realmSet$scoreHeart(realmObjectSource.realmGet$scoreHeart());
            realmObjectCopy.realmSet$result(realmObjectSource.realmGet$result());
            realmObjectCopy.realmSet$resultHeart(realmObjectSource.realmGet$resultHeart());

            RealmList<RealmInteger> mscList = realmObjectSource.realmGet$msc();
            // A null source list leaves the copy's list as created; otherwise it is cleared and
            // refilled in source order, each item taken from the cache or copied by
            // RealmIntegerRealmProxy.copyOrUpdate.
            if (mscList != null) {
                RealmList<RealmInteger> mscRealmList = realmObjectCopy.realmGet$msc();
                mscRealmList.clear();
                for (int i = 0; i < mscList.size(); i++) {
                    RealmInteger mscItem = mscList.get(i);
                    // The lookup is keyed by source item, so a RealmInteger that appears twice, or
                    // in both lists, links to one copied row.
                    RealmInteger cachemsc = (RealmInteger) cache.get(mscItem);
                    if (cachemsc != null) {
                        mscRealmList.add(cachemsc);
                    } else {
                        mscRealmList.add(RealmIntegerRealmProxy.copyOrUpdate(realm, (RealmInteger) mscItem, update, cache));
                    }
                }
            }

            RealmList<RealmInteger> msc1List = realmObjectSource.realmGet$msc1();
            // Same cached per-item copy as msc, for msc1.
            if (msc1List != null) {
                RealmList<RealmInteger> msc1RealmList = realmObjectCopy.realmGet$msc1();
                msc1RealmList.clear();
                for (int i = 0; i < msc1List.size(); i++) {
                    RealmInteger msc1Item = msc1List.get(i);
                    RealmInteger cachemsc1 = (RealmInteger) cache.get(msc1Item);
                    if (cachemsc1 != null) {
                        msc1RealmList.add(cachemsc1);
                    } else {
                        msc1RealmList.add(RealmIntegerRealmProxy.copyOrUpdate(realm, (RealmInteger) msc1Item, update, cache));
                    }
                }
            }

            return realmObject;
        }
    }

    /**
     * Writes the object straight into a new table row with native setters and returns that row's
     * index. An object already managed by a realm at the same path is not written; its current row
     * index is returned. The cache records object-to-row mappings so list items seen before are
     * linked rather than inserted again.
     */
    public static long insert(Realm realm, GamePoem object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(GamePoem.class);
        long tableNativePtr = table.getNativePtr();
        GamePoemColumnInfo columnInfo = (GamePoemColumnInfo) realm.getSchema().getColumnInfo(GamePoem.class);
        long rowIndex = OsObject.createRow(table);
        // Registered before the fields and lists are written, so a later lookup of this object
        // within the same insert gets this row.
        cache.put(object, rowIndex);
        GamePoemRealmProxyInterface objectSource = (GamePoemRealmProxyInterface) object;
        String realmGet$pid = objectSource.realmGet$pid();
        // A null string is not written at all, leaving the new row's cell as created;
        // insertOrUpdate writes an explicit null instead.
        if (realmGet$pid != null) {
            // The trailing false is the default-value flag: these are ordinary values.
            Table.nativeSetString(tableNativePtr, columnInfo.pidIndex, rowIndex, realmGet$pid, false);
        }
        String realmGet$model = objectSource.realmGet$model();
        if (realmGet$model != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modelIndex, rowIndex, realmGet$model, false);
        }
        String realmGet$displayno = objectSource.realmGet$displayno();
        if (realmGet$displayno != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displaynoIndex, rowIndex, realmGet$displayno, false);
        }
        // The two int columns are written on every insert; they have no null case.
        Table.nativeSetLong(tableNativePtr, columnInfo.scoreIndex, rowIndex, objectSource.realmGet$score(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.scoreHeartIndex, rowIndex, objectSource.realmGet$scoreHeart(), false);
        String realmGet$result = objectSource.realmGet$result();
        if (realmGet$result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
        }
        String realmGet$resultHeart = objectSource.realmGet$resultHeart();
        if (realmGet$resultHeart != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, realmGet$resultHeart, false);
        }

        RealmList<RealmInteger> mscList = objectSource.realmGet$msc();
        if (mscList != null) {
            // The OsList wraps the new row's msc column; items are appended in source order, each
            // by its cached row index or by a new RealmIntegerRealmProxy.insert.
            OsList mscOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mscIndex);
            for (RealmInteger mscItem : mscList) {
                Long cacheItemIndexmsc = cache.get(mscItem);
                if (cacheItemIndexmsc == null) {
                    cacheItemIndexmsc = RealmIntegerRealmProxy.insert(realm, mscItem, cache);
                }
                mscOsList.addRow(cacheItemIndexmsc);
            }
        }

        RealmList<RealmInteger> msc1List = objectSource.realmGet$msc1();
        if (msc1List != null) {
            // Same append-only filling as msc, for the msc1 column.
            OsList msc1OsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msc1Index);
            for (RealmInteger msc1Item : msc1List) {
                Long cacheItemIndexmsc1 = cache.get(msc1Item);
                if (cacheItemIndexmsc1 == null) {
                    cacheItemIndexmsc1 = RealmIntegerRealmProxy.insert(realm, msc1Item, cache);
                }
                msc1OsList.addRow(cacheItemIndexmsc1);
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer and column info are fetched once for the
     * whole iterator. Objects already in the cache are skipped, so a duplicate in the iterator
     * yields one row. Nothing is returned; the row indexes are available only through the cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(GamePoem.class);
        long tableNativePtr = table.getNativePtr();
        GamePoemColumnInfo columnInfo = (GamePoemColumnInfo) realm.getSchema().getColumnInfo(GamePoem.class);
        GamePoem object = null;
        while (objects.hasNext()) {
            // Each element is cast to GamePoem, so an iterator holding another model class throws
            // ClassCastException.
            object = (GamePoem) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this realm is only recorded with its current row index
                    // and is not written again.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                GamePoemRealmProxyInterface objectSource = (GamePoemRealmProxyInterface) object;
                String realmGet$pid = objectSource.realmGet$pid();
                if (realmGet$pid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.pidIndex, rowIndex, realmGet$pid, false);
                }
                String realmGet$model = objectSource.realmGet$model();
                if (realmGet$model != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.modelIndex, rowIndex, realmGet$model, false);
                }
                String realmGet$displayno = objectSource.realmGet$displayno();
                if (realmGet$displayno != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displaynoIndex, rowIndex, realmGet$displayno, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.scoreIndex, rowIndex, objectSource.realmGet$score(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.scoreHeartIndex, rowIndex, objectSource.realmGet$scoreHeart(), false);
                String realmGet$result = objectSource.realmGet$result();
                if (realmGet$result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
                }
                String realmGet$resultHeart = objectSource.realmGet$resultHeart();
                if (realmGet$resultHeart != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, realmGet$resultHeart, false);
                }

                RealmList<RealmInteger> mscList = objectSource.realmGet$msc();
                if (mscList != null) {
                    OsList mscOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mscIndex);
                    for (RealmInteger mscItem : mscList) {
                        Long cacheItemIndexmsc = cache.get(mscItem);
                        if (cacheItemIndexmsc == null) {
                            cacheItemIndexmsc = RealmIntegerRealmProxy.insert(realm, mscItem, cache);
                        }
                        mscOsList.addRow(cacheItemIndexmsc);
                    }
                }

                RealmList<RealmInteger> msc1List = objectSource.realmGet$msc1();
                if (msc1List != null) {
                    OsList msc1OsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msc1Index);
                    for (RealmInteger msc1Item : msc1List) {
                        Long cacheItemIndexmsc1 = cache.get(msc1Item);
                        if (cacheItemIndexmsc1 == null) {
                            cacheItemIndexmsc1 = RealmIntegerRealmProxy.insert(realm, msc1Item, cache);
                        }
                        msc1OsList.addRow(cacheItemIndexmsc1);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but each nullable string gets either its value or an explicit null, and each
     * link list is rewritten from the source, its items going through
     * RealmIntegerRealmProxy.insertOrUpdate. Objects already managed by a realm at the same path
     * return their current row index unchanged.
     */
    public static long insertOrUpdate(Realm realm, GamePoem object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(GamePoem.class);
        long tableNativePtr = table.getNativePtr();
        GamePoemColumnInfo columnInfo = (GamePoemColumnInfo) realm.getSchema().getColumnInfo(GamePoem.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        GamePoemRealmProxyInterface objectSource = (GamePoemRealmProxyInterface) object;
        String realmGet$pid = objectSource.realmGet$pid();
        if (realmGet$pid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.pidIndex, rowIndex, realmGet$pid, false);
        } else {
            // The explicit null makes the cell null whatever it held before, rather than leaving
            // it as created.
            Table.nativeSetNull(tableNativePtr, columnInfo.pidIndex, rowIndex, false);
        }
        String realmGet$model = objectSource.realmGet$model();
        if (realmGet$model != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modelIndex, rowIndex, realmGet$model, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.modelIndex, rowIndex, false);
        }
        String realmGet$displayno = objectSource.realmGet$displayno();
        if (realmGet$displayno != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displaynoIndex, rowIndex, realmGet$displayno, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.displaynoIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.scoreIndex, rowIndex, objectSource.realmGet$score(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.scoreHeartIndex, rowIndex, objectSource.realmGet$scoreHeart(), false);
        String realmGet$result = objectSource.realmGet$result();
        if (realmGet$result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.resultIndex, rowIndex, false);
        }
        String realmGet$resultHeart = objectSource.realmGet$resultHeart();
        if (realmGet$resultHeart != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, realmGet$resultHeart, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, false);
        }

        // The OsList is opened before the source list is read so the sizes can be compared. On the
        // freshly created row it has size 0, so an empty source takes the in-place branch with
        // zero iterations, and a 3-item source takes the removeAll-then-add branch.
        OsList mscOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mscIndex);
        RealmList<RealmInteger> mscList = objectSource.realmGet$msc();
        if (mscList != null && mscList.size() == mscOsList.size()) {
            // Same length: overwrite each element in place
            int objects = mscList.size();
            for (int i = 0; i < objects; i++) {
                RealmInteger mscItem = mscList.get(i);
                Long cacheItemIndexmsc = cache.get(mscItem);
                if (cacheItemIndexmsc == null) {
                    cacheItemIndexmsc = RealmIntegerRealmProxy.insertOrUpdate(realm, mscItem, cache);
                }
                mscOsList.setRow(i, cacheItemIndexmsc);
            }
        } else {
            // A null source list also lands here and leaves the column empty.
            mscOsList.removeAll();
            if (mscList != null) {
                for (RealmInteger mscItem : mscList) {
                    Long cacheItemIndexmsc = cache.get(mscItem);
                    if (cacheItemIndexmsc == null) {
                        cacheItemIndexmsc = RealmIntegerRealmProxy.insertOrUpdate(realm, mscItem, cache);
                    }
                    mscOsList.addRow(cacheItemIndexmsc);
                }
            }
        }

        // Same size comparison and either overwrite or rebuild as for msc, applied to msc1.
        OsList msc1OsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msc1Index);
        RealmList<RealmInteger> msc1List = objectSource.realmGet$msc1();
        if (msc1List != null && msc1List.size() == msc1OsList.size()) {
            // Same length: overwrite each element in place
            int objects = msc1List.size();
            for (int i = 0; i < objects; i++) {
                RealmInteger msc1Item = msc1List.get(i);
                Long cacheItemIndexmsc1 = cache.get(msc1Item);
                if (cacheItemIndexmsc1 == null) {
                    cacheItemIndexmsc1 = RealmIntegerRealmProxy.insertOrUpdate(realm, msc1Item, cache);
                }
                msc1OsList.setRow(i, cacheItemIndexmsc1);
            }
        } else {
            msc1OsList.removeAll();
            if (msc1List != null) {
                for (RealmInteger msc1Item : msc1List) {
                    Long cacheItemIndexmsc1 = cache.get(msc1Item);
                    if (cacheItemIndexmsc1 == null) {
                        cacheItemIndexmsc1 = RealmIntegerRealmProxy.insertOrUpdate(realm, msc1Item, cache);
                    }
                    msc1OsList.addRow(cacheItemIndexmsc1);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with one table pointer and column info shared across the
     * iterator. Cached objects are skipped, managed objects of this realm only register their row
     * index, and others get a new row with explicit nulls and rewritten lists.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(GamePoem.class);
        long tableNativePtr = table.getNativePtr();
        GamePoemColumnInfo columnInfo = (GamePoemColumnInfo) realm.getSchema().getColumnInfo(GamePoem.class);
        GamePoem object = null;
        while (objects.hasNext()) {
            object = (GamePoem) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                GamePoemRealmProxyInterface objectSource = (GamePoemRealmProxyInterface) object;
                String realmGet$pid = objectSource.realmGet$pid();
                if (realmGet$pid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.pidIndex, rowIndex, realmGet$pid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.pidIndex, rowIndex, false);
                }
                String realmGet$model = objectSource.realmGet$model();
                if (realmGet$model != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.modelIndex, rowIndex, realmGet$model, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.modelIndex, rowIndex, false);
                }
                String realmGet$displayno = objectSource.realmGet$displayno();
                if (realmGet$displayno != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displaynoIndex, rowIndex, realmGet$displayno, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.displaynoIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.scoreIndex, rowIndex, objectSource.realmGet$score(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.scoreHeartIndex, rowIndex, objectSource.realmGet$scoreHeart(), false);
                String realmGet$result = objectSource.realmGet$result();
                if (realmGet$result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.resultIndex, rowIndex, false);
                }
                String realmGet$resultHeart = objectSource.realmGet$resultHeart();
                if (realmGet$resultHeart != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, realmGet$resultHeart, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.resultHeartIndex, rowIndex, false);
                }

                // Same size-based choice between setRow and removeAll-then-add as the
                // single-object insertOrUpdate.
                OsList mscOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mscIndex);
                RealmList<RealmInteger> mscList = objectSource.realmGet$msc();
                if (mscList != null && mscList.size() == mscOsList.size()) {
                    // Same length: overwrite each element in place
                    int objectCount = mscList.size();
                    for (int i = 0; i < objectCount; i++) {
                        RealmInteger mscItem = mscList.get(i);
                        Long cacheItemIndexmsc = cache.get(mscItem);
                        if (cacheItemIndexmsc == null) {
                            cacheItemIndexmsc = RealmIntegerRealmProxy.insertOrUpdate(realm, mscItem, cache);
                        }
                        mscOsList.setRow(i, cacheItemIndexmsc);
                    }
                } else {
                    mscOsList.removeAll();
                    if (mscList != null) {
                        for (RealmInteger mscItem : mscList) {
                            Long cacheItemIndexmsc = cache.get(mscItem);
                            if (cacheItemIndexmsc == null) {
                                cacheItemIndexmsc = RealmIntegerRealmProxy.insertOrUpdate(realm, mscItem, cache);
                            }
                            mscOsList.addRow(cacheItemIndexmsc);
                        }
                    }
                }

                OsList msc1OsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.msc1Index);
                RealmList<RealmInteger> msc1List = objectSource.realmGet$msc1();
                if (msc1List != null && msc1List.size() == msc1OsList.size()) {
                    // Same length: overwrite each element in place
                    int objectCount = msc1List.size();
                    for (int i = 0; i < objectCount; i++) {
                        RealmInteger msc1Item = msc1List.get(i);
                        Long cacheItemIndexmsc1 = cache.get(msc1Item);
                        if (cacheItemIndexmsc1 == null) {
                            cacheItemIndexmsc1 = RealmIntegerRealmProxy.insertOrUpdate(realm, msc1Item, cache);
                        }
                        msc1OsList.setRow(i, cacheItemIndexmsc1);
                    }
                } else {
                    msc1OsList.removeAll();
                    if (msc1List != null) {
                        for (RealmInteger msc1Item : msc1List) {
                            Long cacheItemIndexmsc1 = cache.get(msc1Item);
                            if (cacheItemIndexmsc1 == null) {
                                cacheItemIndexmsc1 = RealmIntegerRealmProxy.insertOrUpdate(realm, msc1Item, cache);
                            }
                            msc1OsList.addRow(cacheItemIndexmsc1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged GamePoem holding the managed object's values and follows msc and msc1
     * down to maxDepth, the starting object being at currentDepth. The cache is keyed by managed
     * object and shared across the whole graph, so each object is detached once and shared
     * references stay shared.
     */
    public static GamePoem createDetachedCopy(GamePoem realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null source, the result is null; with maxDepth 0 the top object
        // is still copied, but its lists become null below.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        GamePoem unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new GamePoem();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Reached at the same or a greater depth than when cached, for example cached at 1
                // and now at 2, the existing copy already reaches at least as deep, so it is
                // returned untouched.
                return (GamePoem)cachedObject.object;
            }
            // Reached at a shallower depth, for example cached at 2 and now at 1, the same
            // instance is refilled below and minDepth drops to 1, letting its lists go one level
            // further; anything already holding it sees the update.
            unmanagedObject = (GamePoem)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        GamePoemRealmProxyInterface unmanagedCopy = (GamePoemRealmProxyInterface) unmanagedObject;
        GamePoemRealmProxyInterface realmSource = (GamePoemRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$pid(realmSource.realmGet$pid());
        unmanagedCopy.realmSet$model(realmSource.realmGet$model());
        unmanagedCopy.realmSet$displayno(realmSource.realmGet$displayno());
        unmanagedCopy.realmSet$score(realmSource.realmGet$score());
        unmanagedCopy.realmSet$scoreHeart(realmSource.realmGet$scoreHeart());
        unmanagedCopy.realmSet$result(realmSource.realmGet$result());
        unmanagedCopy.realmSet$resultHeart(realmSource.realmGet$resultHeart());

        // Deep copy of msc
        if (currentDepth == maxDepth) {
            // At the depth limit the lists are set to null on the copy instead of being followed.
            unmanagedCopy.realmSet$msc(null);
        } else {
            RealmList<RealmInteger> managedmscList = realmSource.realmGet$msc();
            RealmList<RealmInteger> unmanagedmscList = new RealmList<RealmInteger>();
            // The empty list is attached before it is filled; its items are detached at
            // currentDepth + 1 through the same cache.
            unmanagedCopy.realmSet$msc(unmanagedmscList);
            int nextDepth = currentDepth + 1;
            int size = managedmscList.size();
            for (int i = 0; i < size; i++) {
                // Items go through RealmIntegerRealmProxy.createDetachedCopy with the shared
                // cache, so a RealmInteger in both msc and msc1 becomes one unmanaged instance.
                RealmInteger item = RealmIntegerRealmProxy.createDetachedCopy(managedmscList.get(i), nextDepth, maxDepth, cache);
                unmanagedmscList.add(item);
            }
        }

        // Deep copy of msc1
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$msc1(null);
        } else {
            RealmList<RealmInteger> managedmsc1List = realmSource.realmGet$msc1();
            RealmList<RealmInteger> unmanagedmsc1List = new RealmList<RealmInteger>();
            // Same depth-limited detach as msc, for msc1.
            unmanagedCopy.realmSet$msc1(unmanagedmsc1List);
            int nextDepth = currentDepth + 1;
            int size = managedmsc1List.size();
            for (int i = 0; i < size; i++) {
                RealmInteger item = RealmIntegerRealmProxy.createDetachedCopy(managedmsc1List.get(i), nextDepth, maxDepth, cache);
                unmanagedmsc1List.add(item);
            }
        }

        return unmanagedObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GamePoem = proxy[");
        stringBuilder.append("{pid:");
        // A non-null value is read twice, once for the null test and once for the text, so each
        // string column costs two native reads.
        stringBuilder.append(realmGet$pid() != null ? realmGet$pid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{model:");
        stringBuilder.append(realmGet$model() != null ? realmGet$model() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{displayno:");
        stringBuilder.append(realmGet$displayno() != null ? realmGet$displayno() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{score:");
        stringBuilder.append(realmGet$score());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scoreHeart:");
        stringBuilder.append(realmGet$scoreHeart());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{result:");
        stringBuilder.append(realmGet$result() != null ? realmGet$result() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{resultHeart:");
        stringBuilder.append(realmGet$resultHeart() != null ? realmGet$resultHeart() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc:");
        stringBuilder.append("RealmList<RealmInteger>[").append(realmGet$msc().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc1:");
        stringBuilder.append("RealmList<RealmInteger>[").append(realmGet$msc1().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an unmanaged GamePoem never equals a proxy, even
        // when every value matches.
        if (o == null || getClass() != o.getClass()) return false;

        GamePoemRealmProxy aGamePoem = (GamePoemRealmProxy)o;

        String path1 = proxyState.getRealm$realm().getPath();
        String path2 = aGamePoem.proxyState.getRealm$realm().getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        String tableName1 = proxyState.getRow$realm().getTable().getName();
        String tableName2 = aGamePoem.proxyState.getRow$realm().getTable().getName();
        if (tableName1 != null ? !tableName1.equals(tableName2) : tableName2 != null) return false;

        // Checked last, after the string comparisons, because two objects with the same path and
        // table are still different rows unless their indexes match.
        if (proxyState.getRow$realm().getIndex() != aGamePoem.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
