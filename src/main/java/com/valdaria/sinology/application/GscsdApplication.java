package com.valdaria.sinology.application;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdaria.sinology.model.Author;
import com.valdaria.sinology.model.Dynasty;
import com.valdaria.sinology.model.Grade;
import com.valdaria.sinology.model.Level;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyDef;
import com.valdaria.sinology.model.Theme;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.DataOperator;

/**
 * Sets up the default Realm configuration and the WeChat API, and keeps the two lists of works:
 * the 精读 list (Sinology rows whose id has SinologyDef rows) and the exercise list (every
 * Sinology row). The poem data is imported by the guide page after onCreate, so the lists are
 * built in initData, lazily.
 */
public class GscsdApplication extends Application {

    /**
     * Set in onCreate and read through the class; it is null until onCreate has run.
     */
    public static IWXAPI iwxapi;

    private DataOperator dataOperator;
    private List<Sinology> readSinologyList;
    private List<Sinology> exerciseSinologyList;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first DataOperator fixes the default configuration that the screens rely on.
        dataOperator = new DataOperator(this);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    }

    /**
     * Builds the 精读 list in the order of the SinologyDef rows, and the exercise list from every
     * Sinology row. Empty lists before the data is imported.
     */
    public void initData() {
        // A LinkedHashSet keeps the SinologyDef order of first appearance and drops repeated sids,
        // so a work with several SinologyDef rows appears once.
        Set<String> sids = new LinkedHashSet<>();
        RealmResults<SinologyDef> defs = dataOperator.queryDataAll(dataOperator.getRealm().where(SinologyDef.class));
        for (int i = 0; i < defs.size(); i++) {
            // Sids can carry line breaks or spaces, e.g. " 12\r\n" becomes "12". Null and blank
            // sids are skipped.
            String sid = defs.get(i).getSid() == null ? "" : defs.get(i).getSid().replace("\r\n", "").trim();
            if (!TextUtils.isEmpty(sid)) {
                sids.add(sid);
            }
        }
        readSinologyList = new ArrayList<>();
        for (String sid : sids) {
            // A sid that is not a whole number is logged and skipped, so one bad row does not
            // empty the list. A sid with no Sinology row of that id is also left out.
            try {
                Sinology sinology = dataOperator.queryDataFirst(dataOperator.getRealm().where(Sinology.class)
                        .equalTo("id", Integer.parseInt(sid)));
                if (sinology != null) {
                    readSinologyList.add(sinology);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        exerciseSinologyList = toList(dataOperator.queryDataAll(dataOperator.getRealm().where(Sinology.class)));
    }

    public List<Sinology> getReadSinologyList() {
        // An empty list is rebuilt on every call, so calls made before the import keep retrying.
        // Once rows are found, the list is kept and later imports are not picked up.
        if (readSinologyList == null || readSinologyList.isEmpty()) {
            initData();
        }
        return readSinologyList;
    }

    public List<Sinology> getExcerciseSinologyList() {
        if (exerciseSinologyList == null || exerciseSinologyList.isEmpty()) {
            initData();
        }
        return exerciseSinologyList;
    }

    /**
     * Whether the work is a 精读 item, which opens in RecordActivity rather than RecordReadActivity.
     */
    public boolean isRead(String pid) {
        if (pid == null) {
            return false;
        }
        // The 精读 list was matched on id, but membership here is tested on pid.
        for (Sinology sinology : getReadSinologyList()) {
            if (pid.equals(sinology.getPid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The works of a library tab: every Sinology row when filter is null (全部), otherwise the rows
     * whose level, dynasty, author, theme or grade (tab 0 to 4) is the filter row's value. With
     * read false and no filter the kept exercise list is given as it is.
     */
    public List<Sinology> getSinology(boolean read, RealmObject filter, int tab) {
        // This returns the kept list itself, so a caller that changes it changes every later
        // result.
        if (!read && filter == null) {
            return getExcerciseSinologyList();
        }
        RealmQuery<Sinology> query = dataOperator.getRealm().where(Sinology.class);
        if (filter != null) {
            // The filter must be the model class of its tab, or the cast throws
            // ClassCastException. Dynasty compares its getT value, the others getC. A tab outside
            // 0 to 4 adds no condition, so every row comes back.
            switch (tab) {
                case 0:
                    query.equalTo("level", ((Level) filter).getC());
                    break;
                case 1:
                    query.equalTo("dynasty", ((Dynasty) filter).getT());
                    break;
                case 2:
                    query.equalTo("author", ((Author) filter).getC());
                    break;
                case 3:
                    query.equalTo("theme", ((Theme) filter).getC());
                    break;
                case 4:
                    query.equalTo("grade", ((Grade) filter).getC());
                    break;
            }
        }
        return toList(dataOperator.queryDataAll(query));
    }

    /**
     * This copies the row references into a plain list that later changes to the results do not
     * affect.
     */
    private List<Sinology> toList(RealmResults<Sinology> results) {
        List<Sinology> list = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            list.add(results.get(i));
        }
        return list;
    }
}
