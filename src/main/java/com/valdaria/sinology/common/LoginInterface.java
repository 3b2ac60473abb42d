/*
 * Turns login server replies into Android Messages whose Bundle carries a serviceCode and the
 * account fields, and finishes a successful login by storing the account locally and opening the
 * main screen. The network methods get raw reply bytes from NetUtil, parse them as JSON and
 * dispatch on the ret field to doLoginService, doLoginServiceNo or doRelateService. A missing
 * reply or bad JSON becomes LOGIN_ERROR_NO. The Bundle written by doLoginService is the input
 * loginSucessToMain expects, since it reads the same keys back.
 */
package com.valdaria.sinology.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.Model;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.MainActivity;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

import util.DataOperator;
import util.LogUtils;

public class LoginInterface {
    /**
     * serviceCode values put in each result Bundle; LOGIN_ERROR_NO covers a missing reply,
     * unparsable JSON or a missing field.
     */
    public static int LOGIN_ERROR_NO = -1;
    public static int LOGIN_SERVICE_OK = 1;
    /**
     * Set for a WeChat user who has an openid but no linked account.
     */
    public static int LOGIN_NO_SERVICE_OK = 2;

    /**
     * REGISTER_USER_EXIST and LOGIN_USER_IS_WRONG stand for server ret -2 and -1 in the relate and
     * login parsers.
     */
    public static int REGISTER_USER_EXIST = -2;
    public static int LOGIN_SUCESS = 0;
    public static int LOGIN_USER_IS_WRONG = -3;
    /**
     * Used for DataOperator, progress dialogs and starting activities; loginSucessToMain finishes
     * it.
     */
    private Activity activity;
    public LoginInterface(Activity activity) {
        this.activity = activity;
    }
    /**
     * 使用微信登录
     */
    public Message webChatLogin(byte[] data){
        // data.toString() logs the array identity, not its contents.
        LogUtils.e("*******webChatLogin", data.toString());
        Message msgMain = null;
        NetUtil netUtil = new NetUtil();
        // The reply comes back as the return value, so the call holds this thread until NetUtil
        // returns; null means no usable reply.
        byte[] reply = netUtil.webChatLogin(data);
        if(reply != null){
            String result = new String(reply);
            LogUtils.e("调用服务器返回的结果******", "result===" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                LogUtils.e("**********webChatLogin", "返回的结果=="+ret);

                LoginInterface loginInterface = new LoginInterface(activity);
                // Any ret other than 0 or -1 is a WeChat user not yet linked to an account.
                if(ret == 0) {
                    // ret 0 is a linked account: the full profile is read and tagged with state 2,
                    // the value used for WeChat logins.
                    msgMain = loginInterface.doLoginService(jsonObject,2);
                }else if(ret == -1)
                {
                    // Here ret -1 is reported as a generic error, unlike in doLoginService, where
                    // -1 means a wrong user.
                    msgMain = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("serviceCode", LOGIN_ERROR_NO);
                    msgMain.setData(bundle);
                }else {
                    msgMain = loginInterface.doLoginServiceNo(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msgMain = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("serviceCode", LOGIN_ERROR_NO);
                msgMain.setData(bundle);
            }
        }else
        {
            msgMain = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("serviceCode", LOGIN_ERROR_NO);
            msgMain.setData(bundle);
        }
        // The connection is closed on every path, parse failures included, before the message is
        // returned.
        netUtil.close();
        return  msgMain;
    }
    ////////////////////////账号登录//////////////////
    public Message login(byte[] data,String password){
        Message msgMain = null;
        NetUtil netUtil = new NetUtil();
        byte[] reply = netUtil.login(data);
        if(reply != null){
            String result = new String(reply);
            LogUtils.w("调用服务器返回的结果******", "result===" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Account login tags the result with state 1.
                msgMain = doLoginService(jsonObject,1);
            } catch (JSONException e) {
                e.printStackTrace();
                msgMain = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("serviceCode", LOGIN_ERROR_NO);
                msgMain.setData(bundle);
            }
        }else
        {
            msgMain = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("serviceCode", LOGIN_ERROR_NO);
            msgMain.setData(bundle);
        }
        netUtil.close();
        return  msgMain;
    }
    /////////////获得登录信息//////////
    public Message doLoginService(JSONObject jsonObject, int state) {
        // Needs ret plus msg, token, best, study_count, i, si, nickname and username; any missing
        // or mistyped field throws, and the whole result becomes LOGIN_ERROR_NO.
        Message msgMain = new Message();
        Bundle bundle = new Bundle();
        int serviceCode;
        try {
            int ret = jsonObject.getInt("ret");
            // ret -1 returns early with only serviceCode set.
            if (ret == -1) {
                serviceCode = LOGIN_USER_IS_WRONG;
                bundle.putInt("serviceCode", serviceCode);
                msgMain.setData(bundle);
                return msgMain;
            }
            String info = jsonObject.getString("msg");
            String tempToken = jsonObject.getString("token");
            int tempBest = jsonObject.getInt("best");
            int sc = jsonObject.getInt("study_count");
            int ti = jsonObject.getInt("i");
            int tsi = jsonObject.getInt("si");
            String nickname = jsonObject.getString("nickname");
            String user = jsonObject.getString("username");
            // Only ret 0 pulls history, favourites and likes for the token into the store named by
            // the nickname; any other ret except -1 still gives LOGIN_SERVICE_OK with the profile
            // but no sync.
            if(ret == 0){

                DataOperator mOperator = new DataOperator(activity, nickname);
                Model.getHistory(tempToken, 0, mOperator);
                Model.getFavorite(tempToken, 0, mOperator);
                Model.getMylike(tempToken, mOperator);

                mOperator.closeRealm();
            }

            // Server names change in the Bundle: username becomes user, study_count becomes
            // studyCount, i becomes taskIndex and si becomes taskSubIndex; loginSucessToMain reads
            // these names.
            bundle.putInt("ret", ret);
            bundle.putString("info", info);
            bundle.putString("token", tempToken);
            bundle.putString("user", user);
            bundle.putString("nickname", nickname);
            bundle.putInt("best", tempBest);
            bundle.putInt("serviceCode", LOGIN_SERVICE_OK);
            bundle.putInt("studyCount", sc);
            bundle.putInt("taskIndex", ti);
            bundle.putInt("taskSubIndex", tsi);
            bundle.putInt("state", state);
            msgMain.setData(bundle);

        } catch (JSONException e) {
            e.printStackTrace();
            // A new Message and Bundle drop any fields added before the failure.
            msgMain = new Message();
            bundle = new Bundle();
            serviceCode = LOGIN_ERROR_NO;
            bundle.putInt("serviceCode", serviceCode);
            msgMain.setData(bundle);
        }
        return msgMain;
    }
    /**
     *仅仅获得OPENID
     */
    public Message doLoginServiceNo(JSONObject jsonObject) {
        // For a WeChat user with no linked account, only msg, openid and nickname are kept; no
        // token is expected.
        Message msgMain = new Message();
        Bundle bundle = new Bundle();
        int serviceCode;
        try {
            int ret = jsonObject.getInt("ret");
            // Here ret -1 maps to LOGIN_ERROR_NO, not LOGIN_USER_IS_WRONG.
            if (ret == -1) {
                serviceCode = LOGIN_ERROR_NO;
                bundle.putInt("serviceCode", serviceCode);
                msgMain.setData(bundle);
                return msgMain;
            }
            String info = jsonObject.getString("msg");
            String openid = jsonObject.getString("openid");
            String nickname = jsonObject.getString("nickname");
            bundle.putInt("serviceCode", LOGIN_NO_SERVICE_OK);
            bundle.putInt("ret", ret);
            bundle.putString("info", info);
            bundle.putString("openid", openid);
            bundle.putString("nickname", nickname);
            msgMain.setData(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            serviceCode = LOGIN_ERROR_NO;
            bundle.putInt("serviceCode", serviceCode);
            msgMain.setData(bundle);
        }
        return msgMain;
    }

    ////注册账号和微信账号关联/////////////
    public Message relate(byte[] data, int state) {
        NetUtil netUtil = new NetUtil();
        Message msgMain = null;

        // Linking an account to WeChat goes through the register endpoint.
        byte[] reply = netUtil.webChatRegister(data);
        if (reply != null) {
            String result = new String(reply);
            LogUtils.w("调用服务器返回的结果******", "result===" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                msgMain = doRelateService(jsonObject, state);
            } catch (JSONException e) {
                e.printStackTrace();
                msgMain = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("serviceCode", LOGIN_ERROR_NO);
                msgMain.setData(bundle);
            }
        } else {
            msgMain = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("serviceCode", LOGIN_ERROR_NO);
            msgMain.setData(bundle);
        }
        netUtil.close();
        return msgMain;
    }
    //////用户名和微信关联的情况的具体过程///////////
    public Message doRelateService(JSONObject jsonObject, int state) {
        Message msgMain = new Message();
        Bundle bundle = new Bundle();
        // Starts as LOGIN_ERROR_NO so the catch block can report it unchanged.
        int serviceCode = LOGIN_ERROR_NO;
        try {
            int ret = jsonObject.getInt("ret");
            if (ret == -1) {
                serviceCode = LOGIN_USER_IS_WRONG;
                bundle.putInt("serviceCode", serviceCode);
                msgMain.setData(bundle);
                return msgMain;
            }
            if (ret == -2) {
                serviceCode = REGISTER_USER_EXIST;
                bundle.putInt("serviceCode", serviceCode);
                msgMain.setData(bundle);
                return msgMain;
            }
            // Any other ret is parsed as a full login reply tagged with state 2.
            msgMain = doLoginService(jsonObject,2);
        } catch (JSONException e) {
            e.printStackTrace();
            bundle.putInt("serviceCode", serviceCode);
            msgMain.setData(bundle);
        }
        return msgMain;
    }
    /**
     * 正常的登录成功的导入数据并且跳转MAIN
     */
    public void loginSucessToMain(Bundle data) {

        try {
            // Dialog failures are caught so they cannot stop the login from finishing.
            ProgressUtil.showProgress(activity, "古诗词诵读", "正在处理,请耐心等待....");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The Bundle must come from doLoginService, since getInt gives 0 and getString gives
            // null for a missing key; bestScore is stored as a string while the counters stay
            // numbers.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", data.getString("user"));
            jsonObject.put("nickname", data.getString("nickname"));
            jsonObject.put("token", data.getString("token"));
            jsonObject.put("bestScore", String.valueOf(data.getInt("best")));
            jsonObject.put("studyCount", data.getInt("studyCount"));
            jsonObject.put("taskIndex", data.getInt("taskIndex"));
            jsonObject.put("taskSubIndex", data.getInt("taskSubIndex"));
            jsonObject.put("state", data.getInt("state"));
            // setAccount leaves exactly one account in the store.
            setAccount(jsonObject.toString(), data.getString("user"));
            ///导入游戏数据/////////
            LoadData(Game.class, "poem/game.txt", data.getString("user"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        /////////////初始化用户的目录///////////////
        OKUtil.createUserPath(data.getString("user"));
        // The like and picture directories follow the user directory, all keyed by user name.
        OKUtil.createLikePath(data.getString("user"));
        OKUtil.createUserPicPath(data.getString("user"));

        try {
            ProgressUtil.closeProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 跳转主界面操作
        Intent intent = new Intent();
        // MainActivity receives only user and token as extras.
        intent.putExtra("user", data.getString("user"));
        intent.putExtra("token", data.getString("token"));
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        try {
            ProgressUtil.closeProgress();
        } catch (Exception e) {
        }

        // Finishing takes the login screen off the back stack.
        activity.finish();
    }

    /**
     * 装载数据操作
     */
    private <E extends RealmObject> boolean LoadData(Class<E> modelClass, String jsonpath, String user) {
        try {
            ////加载数据  ////////////////////////////////////////////
            DataOperator mOperator = new DataOperator(activity, user);
            // Both the target class and GamePoem are cleared before import, so data from an
            // earlier load does not mix with the new one.
            mOperator.clearRealmObj(modelClass, GamePoem.class);
            mOperator.createOrUpdateAllFromJson(modelClass, jsonpath);
            mOperator.closeRealm();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and reported as false.
            return false;
        }
    }
    /**
     * Opens the store without a user, unlike LoadData, and replaces every SinologyAccount with the
     * one parsed from accountJson.
     */
    void setAccount(String accountJson, String ac){
        DataOperator mOperator = new DataOperator(activity);
        mOperator.clearRealmObj(SinologyAccount.class);
        mOperator.saveOrUpdateFromJsonAuto(SinologyAccount.class, accountJson);
        mOperator.closeRealm();

    }
}
