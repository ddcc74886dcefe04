/*
 * Wraps a Tencent SDK client in static state so login can be called without an instance. init must
 * run first, after tfsanguo has set its activity, because it builds the client from tfsanguo's
 * context. login then uses tfsanguo's activity to show the QQ login. It starts a login only when
 * the session is not valid. Its listener just logs the result, so nothing is reported to callers.
 */
package cn.norbetia;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class TencentYYB extends Activity implements View.OnClickListener {
    private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Returned by getInstance; each call to init replaces it with a new instance.
	 */
	private static TencentYYB _mainActivity = null;
    private static Tencent mTencent = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls until
	 * init replaces it.
	 */
	public static TencentYYB getInstance() {
		if (_mainActivity == null) {
			_mainActivity = new TencentYYB();
		}
		return _mainActivity;
	}

	/**
	 * Must run before login, because login dereferences mTencent without a null check.
	 */
	public static void init() {
		Log.d("cn.norbetia.TencentYYB", "init");
		_mainActivity = new TencentYYB();
        mTencent = Tencent.createInstance(APP_ID, tfsanguo.getContext());
	}
	
	public TencentYYB() {
		Log.d("cn.norbetia.TencentYYB", "TencentYYB");
	}
	
	public void test() {
		Log.d("cn.norbetia.TencentYYB", "test");
	}

    @Override
    public void onClick(View v) {
    }
    
    public static void login() {
        String SCOPE = "get_user_info,add_topic";
        // When the session is already valid, only the final log line runs.
        if (!mTencent.isSessionValid()){
            Log.d("cn.norbetia.TencentYYB", "login2");
            mTencent.login(tfsanguo.tfActivity, SCOPE, new IUiListener() {              
                @Override
                public void onError(UiError error) {
                    Log.d("cn.norbetia.TencentYYB login", "onError");
                }                
                @Override
                public void onComplete(Object response) {
                    Log.d("cn.norbetia.TencentYYB login", "onComplete");
                }
                @Override
                public void onCancel() {
                    Log.d("cn.norbetia.TencentYYB login", "onCancel");
                }
            }); 
        }
        Log.d("cn.norbetia.TencentYYB", "login3");
    }    

}
