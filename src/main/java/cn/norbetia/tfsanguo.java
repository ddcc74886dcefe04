/*
 * Hosts the Cocos2d-x game and connects its native code to Tencent QQ login and the Unipay payment
 * plugin. onCreate stores the activity and builds both SDK clients in static fields. After that,
 * the static login, logout and buyGold entry points can use them. Login and purchase each run on a
 * Timer thread that prepares its own Looper and blocks in it. The SDK callback quits that Looper
 * and posts the outcome to a native method via queueEvent. login fills pay_token, pf and pfkey,
 * which buyGold later sends. onStart binds the payment service and installs its callback, and
 * onStop unbinds it.
 */
package cn.norbetia;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class tfsanguo extends Cocos2dxActivity {
    static {
        System.loadLibrary("game");
    }

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Created in onCreate; login, logout and both timer tasks dereference it, so they need
     * onCreate to have run.
     */
    static Tencent mTencent=null;
    private static UnipayPlugAPI unipayApi = null;

    /**
     * Set in onCreate; getContext and every static callback reach the activity through it.
     */
    public static tfsanguo tfActivity = null;
    /**
     * pay_token, pfkey and pf stay empty strings until a login response in this process has filled
     * them.
     */
    public static String pay_token = "";
    public static String pfkey = "";
    public static String pf = "";
    /**
     * Carries buyGold's arguments to GoldTask on its timer thread; a second buyGold before the
     * task runs overwrites them.
     */
    private static String res_t;
    private static String tokenUrl_t;
    /**
     * Looper of the thread running GoldTask; the Unipay callbacks quit it to let that thread
     * finish. It is null until a GoldTask has started.
     */
    private static Looper goldLooper;

    private String _saveNum;

    public static Context getContext() {
        return tfActivity;
    }

    /**
     * Timer threads have no Looper, so this prepares one, starts the login and then blocks in
     * Looper.loop until a listener method quits it.
     */
    static class LoginTask extends TimerTask {
        @Override
        public void run() {
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            String SCOPE = "all";
            mTencent.login(tfsanguo.tfActivity, SCOPE, new IUiListener() {              
                @Override
                public void onError(UiError error) {
                    Log.d("cn.norbetia.tfsanguo login", "onError:" + error.errorCode + ",msg:" + error.errorMessage);
                    looper.quit();
                    // queueEvent moves the native call onto the GL thread instead of running it on
                    // the SDK's callback thread.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        public void run() {
                            tfsanguo.tfActivity.onPlatformLoginFail();
                        }
                    });                    
                }                
                @Override
                public void onComplete(Object response) {
                    Log.d("cn.norbetia.tfsanguo login", "onComplete");
                    looper.quit();
                    // If any of the three keys is missing, getString throws. The session is then
                    // logged out and the failure path runs with code -1.
                    JSONObject argjson = (JSONObject)response;
                    try {
                        pay_token = argjson.getString("pay_token");
                        pfkey = argjson.getString("pfkey");
                        pf = argjson.getString("pf");
                    } catch(JSONException e) {
                        mTencent.logout(tfActivity);
                        // Calls this listener's own onError, which quits the looper again and
                        // reports a login failure to native code.
                        onError(new UiError(-1, e.getMessage(), null));
                        return;
                    }
                    // Success is reported from another timer thread after 500 ms rather than from
                    // inside this callback.
                    new Timer().schedule(new LoginSuccessTask(), 500);
                }
                @Override
                public void onCancel() {
                    Log.d("cn.norbetia.tfsanguo login", "onCancel");
                    looper.quit();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        public void run() {
                            tfsanguo.tfActivity.onPlatformLoginCancel();
                        }
                    });
                }

            });             
            Looper.loop();
        }
    }
    
    /**
     * Reads the openid and access token from mTencent when it runs, together with the stored pfkey
     * and pay_token.
     */
    static class LoginSuccessTask extends TimerTask {  
        @Override
        public void run() {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    tfsanguo.tfActivity.onPlatformLoginSuccess(mTencent.getOpenId(), mTencent.getAccessToken(), pfkey, pay_token);
                }
            });
        }
    }          

    /**
     * Runs on its own timer thread with a prepared Looper. That thread stays in Looper.loop until
     * a Unipay callback set in onStart quits goldLooper.
     */
    static class GoldTask extends TimerTask {
        @Override
        public void run() {
            Log.d("cn.norbetia.tfsanguo", "GoldTask run:" + tokenUrl_t);
            Looper.prepare();
            goldLooper = Looper.myLooper();
            
            // The same APP_ID value serves as both the QQ app id and the payment offer id.
            unipayApi.setOfferId(APP_ID);
            
            unipayApi.setEnv("release");       // 环境变量, 测试填"test", 正式填"release".
            unipayApi.setLogEnable(true);      // 是否开启调试信息
            
            // Exceptions from SaveGoods are caught without reporting. The thread then waits in
            // Looper.loop for a Unipay callback.
            try {
                unipayApi.SaveGoods(mTencent.getOpenId(), pay_token, "openid", "kp_actoken",
                        "1", pf, pfkey, tokenUrl_t, res_t.getBytes(), "100");                
            } catch (Exception e) {
            }
            
            Looper.loop();
        }
    }
    
    /**
     * With no valid session, LoginTask runs after 500 ms. With a valid session, success is
     * reported at once with the pfkey and pay_token kept from the last login in this process,
     * which are empty strings if none completed since start.
     */
    public static void login() {        
        Log.d("cn.norbetia.tfsanguo", "login isSessionValid:" + mTencent.isSessionValid());
        if (!mTencent.isSessionValid()){
            Log.d("cn.norbetia.tfsanguo", "mTencent.login");
            new Timer().schedule(new LoginTask(), 500); 
        } else {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    tfActivity.onPlatformLoginSuccess(mTencent.getOpenId(), mTencent.getAccessToken(), pfkey, pay_token);                    
                }
            });
        }
    }    
    
    public static void logout() {
        Log.d("cn.norbetia.tfsanguo", "logout");
        mTencent.logout(tfActivity);
    }

    /**
     * Returns at once; the outcome arrives later through onBuyGoldSucc or onBuyGoldFail.
     */
    public static void buyGold(String res, String tokenUrl) {
        Log.d("cn.norbetia.tfsanguo", "tokenUrl:" + tokenUrl);
        res_t = res;
        tokenUrl_t = tokenUrl;

        new Timer().schedule(new GoldTask(), 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before the next line, since getContext returns this field.
        tfActivity = this;      
        Log.d("cn.norbetia.tfsanguo", "onCreate");        
        mTencent = Tencent.createInstance(APP_ID, getContext());
        unipayApi = new UnipayPlugAPI(tfActivity);
    }

    @Override
    protected void onStart() {
        Log.d("cn.norbetia.tfsanguo", "onStart");
        // Binding here and unbinding in onStop ties the payment service to the activity's started
        // state.
        unipayApi.bindUnipayService();
        unipayApi.setCallBack(new IUnipayServiceCallBack.Stub(){
            @Override
            public void UnipayNeedLogin() throws RemoteException {
                Log.d("cn.norbetia.tfsanguo", "UnipayNeedLogin");
                goldLooper.quit();
                buyGoldFail();
            }
            @Override
            public void UnipayCallBack(int resultCode, int payChannel, int payState,
                    int provideState, int saveNum, String resultMsg, String extendInfo)
                    throws RemoteException {
                goldLooper.quit();
                Log.d("cn.norbetia.tfsanguo", "resultCode:" + resultCode);
                Log.d("cn.norbetia.tfsanguo", "payChannel:" + payChannel);
                Log.d("cn.norbetia.tfsanguo", "payState:" + payState);
                Log.d("cn.norbetia.tfsanguo", "provideState:" + provideState);
                Log.d("cn.norbetia.tfsanguo", "saveNum:" + saveNum);
                Log.d("cn.norbetia.tfsanguo", "resultMsg:" + resultMsg);
                Log.d("cn.norbetia.tfsanguo", "extendInfo:" + extendInfo);
                // Only resultCode 0 together with payState 0 counts as success; every other
                // combination reports failure.
                if (resultCode == 0) {
                    Log.d("cn.norbetia.tfsanguo", resultMsg);
                    // Kept in a field because the queued runnable reads it later on the GL thread.
                    _saveNum = String.valueOf(saveNum);
                    if (payState == 0) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            public void run() {
                                tfActivity.onBuyGoldSucc(_saveNum);
                            }
                        });
                    } else {
                        buyGoldFail();
                    }
                } else if (resultCode == -1) {
                    buyGoldFail();
                } else if (resultCode == 2) {
                    buyGoldFail();
                } else {
                    buyGoldFail();
                }
            }
        });
        
        super.onStart();
    }

    /**
     * Every non-success path of the Unipay callbacks reports through here.
     */
    protected void buyGoldFail() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                tfActivity.onBuyGoldFail();
            }
        });
    }

    @Override
    protected void onStop() {
        Log.d("cn.norbetia.tfsanguo", "onStop");
        unipayApi.unbindUnipayService();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("cn.norbetia.tfsanguo", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }

    /**
     * Implemented in the native library loaded in the static block; each of these is called only
     * through queueEvent on the GL thread.
     */
    public native void onPlatformLoginSuccess(String openId, String accessToken, String pfkey, String payToken);
    public native void onPlatformLoginFail();
    public native void onPlatformLoginCancel();

    public native void onBuyGoldSucc(String res);
    public native void onBuyGoldFail();
}
