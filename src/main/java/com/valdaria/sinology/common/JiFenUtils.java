/*
 * Awards points by writing JiFen records to the Bmob backend and keeping a running total per user
 * in UserInfo. addJiFen first calls the four-condition findJiFen to sum the same user's records of
 * the same type created today. From that sum it decides whether another award is allowed, then
 * saves the record and, separately, creates or increments the user's UserInfo total through
 * getTotalIntegral. Every call is asynchronous: results arrive in Bmob listener callbacks, and the
 * only user feedback is a Snackbar on the passed view. The other findJiFen overloads and
 * getTotalIntegral are plain queries whose results go straight to the caller's listener.
 */
package com.valdaria.sinology.common;

import android.content.Intent;
import android.view.View;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.android.material.snackbar.Snackbar;
import com.valdaria.sinology.model.JiFen;
import com.valdaria.sinology.model.UserInfo;
import com.valdaria.sinology.ui.JifenDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.LogUtils;

public class JiFenUtils {

    /**
     * Looks up the UserInfo rows whose user column equals the given user. addJiFen treats an empty
     * result as no total yet and otherwise uses only the first row.
     */
    public static void getTotalIntegral(String user, FindListener<UserInfo> listener) {
        BmobQuery<UserInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("user", user);
        query.findObjects(listener);
    }

    /**
     * Only the record's user, type and integral are read here. The view must stay attached long
     * enough to show the Snackbar and to start the detail screen from its context.
     */
    public static void addJiFen(View view, JiFen jiFen) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today's date is formatted in the device's default time zone and reparsed with fixed
        // times, giving inclusive bounds from 00:00:00 to 23:59:59 of the current local day; both
        // strings come from matching patterns.
        String date =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BmobDate bmobStartDate = new BmobDate(simpleDateFormat.parse(date + " 00:00:00"));
        BmobDate bmobEndDate = new BmobDate(simpleDateFormat.parse(date + " 23:59:59"));

        JiFenUtils.findJiFen(jiFen.getUser(), jiFen.getType(), bmobStartDate, bmobEndDate, new FindListener<JiFen>() {
            @Override
            public void done(List<JiFen> list, BmobException e) {
                if (e == null) {
                    int sum = 0;
                    if (!list.isEmpty()) {
                        for (JiFen fen : list) {
                            // Sums the integral values of today's records of this type; an empty
                            // list leaves sum at 0.
                            sum += fen.getIntegral();
                        }
                    }
                    // Type 1 is allowed once per day, only when no type-1 points were recorded
                    // today. Other types keep being saved while today's sum is under 20: with
                    // three earlier records of 5 the sum is 15 and the record is saved, but after
                    // a fourth the sum is 20 and the limit message is shown instead.
                    if (jiFen.getType() == 1 && sum == 0 || jiFen.getType() != 1 && sum < 20) {
                        jiFen.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                if (e == null) {
                                    Snackbar.make(view, "积分+5", Snackbar.LENGTH_SHORT).setAction("积分详情", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            view.getContext().startActivity(new Intent(view.getContext(), JifenDetailActivity.class));
                                        }
                                    }).show();
                                } else {
                                    LogUtils.e("错误日志", e.getMessage());
                                }
                            }
                        });

                        // The total is requested as soon as the save is issued, not inside the
                        // save callback, so the two requests run independently. The total always
                        // grows by 5, whatever the record's own integral.
                        JiFenUtils.getTotalIntegral(jiFen.getUser(), new FindListener<UserInfo>() {
                            @Override
                            public void done(List<UserInfo> list, BmobException e) {
                                if (e == null) {
                                    // No UserInfo row exists yet for this user, so one is created
                                    // starting at 5.
                                    if (list.isEmpty()) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setUser(jiFen.getUser());
                                        userInfo.setTotalIntegral(5);
                                        userInfo.save(new SaveListener<String>() {
                                            @Override
                                            public void done(String s, BmobException e) {
                                                if (e != null) {
                                                    LogUtils.e("错误日志", e.getMessage());
                                                }
                                            }
                                        });
                                    } else {
                                        UserInfo userInfo = list.get(0);
                                        // increment asks the backend to add 5 to the stored column
                                        // rather than writing back a value computed on the device.
                                        userInfo.increment("totalIntegral", 5);
                                        userInfo.update(new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e != null) {
                                                    LogUtils.e("错误日志", e.getMessage());
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    LogUtils.e("错误日志", e.getMessage());
                                }
                            }
                        });
                    } else if (jiFen.getType() != 1){
                        String str = "";
                        // Types 2, 3 and 4 get a label; any other type leaves the label empty, so
                        // the message reads without a category.
                        switch (jiFen.getType()) {
                            case 2:
                                str = "练习";
                                break;
                            case 3:
                                str = "精读";
                                break;
                            case 4:
                                str = "闯关";
                                break;
                        }
                        Snackbar.make(view, "今日" +str+"积分已加满", Snackbar.LENGTH_SHORT).setAction("积分详情", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.getContext().startActivity(new Intent(view.getContext(), JifenDetailActivity.class));
                            }
                        }).show();
                    }
                } else {
                    LogUtils.e("错误日志", e.getMessage());
                }
            }
        });
    }

    /**
     * All four conditions are combined with and: same user, same type, and createdAt within the
     * inclusive range from start to end.
     */
    public static void findJiFen(String user, Integer type, BmobDate bmobStartDate, BmobDate bmobEndDate, FindListener<JiFen> listener) {
        BmobQuery<JiFen> query1 = new BmobQuery<>();
        query1.addWhereEqualTo("user", user);
        BmobQuery<JiFen> query2 = new BmobQuery<>();
        query2.addWhereEqualTo("type", type);
        BmobQuery<JiFen> query3 = new BmobQuery<>();
        query3.addWhereGreaterThanOrEqualTo("createdAt", bmobStartDate);
        BmobQuery<JiFen> query4 = new BmobQuery<>();
        query4.addWhereLessThanOrEqualTo("createdAt", bmobEndDate);

        List<BmobQuery<JiFen>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);
        queries.add(query3);
        queries.add(query4);

        BmobQuery<JiFen> mainQuery = new BmobQuery<>();
        mainQuery.and(queries);
        mainQuery.findObjects(listener);
    }

    /**
     * Same as the typed overload, but it matches records of every type for the user in the date
     * range.
     */
    public static void findJiFen(String user, BmobDate bmobStartDate, BmobDate bmobEndDate, FindListener<JiFen> listener) {
        BmobQuery<JiFen> query1 = new BmobQuery<>();
        query1.addWhereEqualTo("user", user);
        BmobQuery<JiFen> query3 = new BmobQuery<>();
        query3.addWhereGreaterThanOrEqualTo("createdAt", bmobStartDate);
        BmobQuery<JiFen> query4 = new BmobQuery<>();
        query4.addWhereLessThanOrEqualTo("createdAt", bmobEndDate);

        List<BmobQuery<JiFen>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query3);
        queries.add(query4);

        BmobQuery<JiFen> mainQuery = new BmobQuery<>();
        mainQuery.and(queries);
        mainQuery.findObjects(listener);
    }

    /**
     * Matches the user's records with no date or type condition.
     */
    public static void findJiFen(String user, FindListener<JiFen> listener) {
        BmobQuery<JiFen> query = new BmobQuery<>();
        query.addWhereEqualTo("user", user);
        query.findObjects(listener);
    }
}
