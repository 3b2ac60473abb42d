/*
 * Receives the WeChat SDK's callbacks for this app. Each intent that starts or reuses the activity
 * goes to the application's shared IWXAPI, which calls back onReq or onResp. A successful login
 * answer yields a code, which webChatLogin wraps in a zero-framed JSON buffer and sends through
 * LoginInterface on a new thread. The resulting Message returns to login_handler on the main
 * thread, which opens the account-linking screen, enters the main flow or shows a failure. Denied
 * or cancelled logins go back to LoginActivity, and the ProgressUtil dialog is closed when a login
 * ends in denial, cancellation, error or a server result.
 */
package com.valdaria.sinology.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.common.LoginInterface;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.LoginRelateActivity;

import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    public IWXAPI iwxapi;
    private static final String TAG= WXEntryActivity.class.getPackage().getName()+".WXEntryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        GscsdApplication mGscsdApplication = (GscsdApplication) getApplication();
        // The IWXAPI instance is owned by the application object, so this activity shares it and
        // does not create its own.
        iwxapi = mGscsdApplication.iwxapi;
        // handleIntent calls this activity's onReq or onResp for the incoming intent.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent returns the new intent when this activity is
        // reused for a later callback.
        setIntent(intent);
        iwxapi.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.w("***********onReq", "" + req.getType());
        Toast.makeText(this, "onReq.getType = " + req.getType(), Toast.LENGTH_SHORT).show();
    }
    /***
     * 微信登陆回调
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.w("***********onResp", "" + resp.errCode);
        // errCode picks the branch: ERR_AUTH_DENIED and ERR_USER_CANCEL send a login answer back
        // to LoginActivity, ERR_OK continues with the login code, and any other code shows a
        // network error toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    Toast.makeText(this, "微信用户拒绝授权", Toast.LENGTH_SHORT).show();
                    Log.e("*******webChatLogin=", "webChatLogin(true,null); 87 ");
                    // webChatLogin(true, null) closes the dialog and finishes by itself. The
                    // closeProgress below still runs, inside a try, so any exception from
                    // ProgressUtil is only printed.
                    webChatLogin(true, null);
                }
                Log.e("AAA", "ProgressUtil.closeProgress() 88");
                try {
                    ProgressUtil.closeProgress();
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    Toast.makeText(this, "微信用户取消登录", Toast.LENGTH_SHORT).show();
                    Log.e("*******webChatLogin=", "webChatLogin(true,null); 109 ");
                    webChatLogin(true, null);
                }

                try{
                    Log.e("AAA", "ProgressUtil.closeProgress() 108");
                    ProgressUtil.closeProgress();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
            	// Only a login answer carries a code; a finished share or other request has
            	// nothing more to do here.
            	if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            	    finish();
            	    break;
            	}
            	// The cast holds only because the type check above confirmed a SendAuth answer.
            	String code = ((SendAuth.Resp) resp).code;
            	Log.e("*******WXEntryActivity=", "获取的微信的code***");
            	Log.e("*******webChatLogin=", "webChatLogin(false,code); 77 ");
                webChatLogin(false, code);
                break;
            default:
                Toast.makeText(this, "网络错误!", Toast.LENGTH_SHORT).show();
                try {
                    Log.e("AAA", "ProgressUtil.closeProgress() 119");
                    ProgressUtil.closeProgress();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private Handler login_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // getData creates an empty Bundle when the message carries none, so a missing
            // serviceCode reads as -1 and matches none of the three cases.
            Bundle result = msg.getData();
            int serviceCode = result.getInt("serviceCode",-1);
            Log.w("**********login_handler","返回的结果serviceCode=="+serviceCode);
            // LOGIN_NO_SERVICE_OK passes openid and nickname to LoginRelateActivity and closes
            // this screen; LOGIN_SERVICE_OK hands the whole result Bundle to loginSucessToMain.
            if(serviceCode == LoginInterface.LOGIN_NO_SERVICE_OK) {
                final String openid = result.getString("openid");
                Intent intent = new Intent();
                intent.putExtra("openid", result.getString("openid"));
                intent.putExtra("nickname", result.getString("nickname"));
                intent.setClass(WXEntryActivity.this, LoginRelateActivity.class);
                WXEntryActivity.this.startActivity(intent);
                WXEntryActivity.this.finish();
            }else if(serviceCode == LoginInterface.LOGIN_SERVICE_OK){
            	Log.d("--------》","skojdi9sauhud89isa");
            	LoginInterface loginInterface = new LoginInterface(WXEntryActivity.this);
				loginInterface.loginSucessToMain(result);
            }else if(serviceCode == LoginInterface.LOGIN_ERROR_NO){
            	Toast.makeText(getApplicationContext(), "微信登录失败，请用古诗词账号登录", Toast.LENGTH_LONG).show();
            	
            }
            
            // Runs for every serviceCode, including unmatched ones, so the progress dialog closes
            // whatever the result.
            try{
            	
            	ProgressUtil.closeProgress();
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
    };

    /**
     * With isSkipLogin true, the WeChat login is abandoned: the method closes the progress dialog,
     * opens LoginActivity and finishes. With false, it sends weChatCode to LoginInterface off the
     * main thread.
     */
    public void webChatLogin(final boolean isSkipLogin, final String weChatCode) {
        Log.e("*******webChatLogin=", "isSkipLogin = " + isSkipLogin);
        if (isSkipLogin) {
            Log.e("AAA", "ProgressUtil.closeProgress() 145");
            try{
                ProgressUtil.closeProgress();
            }catch (Exception e){
                e.printStackTrace();
            }
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }else{
            try {
                final JSONObject json = new JSONObject();
                json.put("code", weChatCode);
                // getBytes without a charset uses the platform's default encoding.
                byte [ ] jsonByte = json.toString().getBytes();
                // payload framed by a leading and trailing zero byte
                final byte [ ] buff = new byte[jsonByte.length +2];
                System.arraycopy(jsonByte, 0, buff, 1, jsonByte.length);
                // Example: a 14-byte JSON text gives a 16-byte buffer with the text at indexes 1
                // to 14. Index 0 is zero because new byte arrays start zeroed, and index 15 is set
                // to zero here.
                buff[jsonByte.length +1]= '\0';
                new Thread() {
                    public void run() {
                        LoginInterface loginInterface = new LoginInterface(WXEntryActivity.this);
                        // The call runs on this new thread, and its Message goes to login_handler
                        // so the result is handled on the main thread that created the handler.
                        Message msg = loginInterface.webChatLogin(buff);
                        login_handler.sendMessage(msg);
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {

        Toast.makeText(this, "onGetMessageFromWXReq " , Toast.LENGTH_SHORT).show();
        // Opens the app's own launch activity when WeChat passes a message request.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        Toast.makeText(this, "onShowMessageFromWXReq " , Toast.LENGTH_SHORT).show();
        // extInfo is shown only when the media object is a WXAppExtendObject; with any other or no
        // object, only the first toast appears.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {

            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo , Toast.LENGTH_SHORT).show();
        }
    }
}
