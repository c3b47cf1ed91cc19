/*
 * Bridges native code to the LorreRel login. ShowLorreRelLoginActivity records the login type and
 * starts this activity, and onCreate then starts a guest or Google login with the activity as the
 * listener. The callbacks store the user info and a result code in static fields. Native code
 * polls GetLorreRelLoginResult and then reads the user through the static getters. Update and
 * maintenance popups either continue the login or end the client through the native exit callback.
 */
package com.calrivan.Vision;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppCloseListener;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;

/**
 * Transparent, title-less activity that only hosts the LorreRel login and leaves its outcome in
 * static fields for native code to poll. nLorreRelLoginResult is 0 while pending, 1 on success, -1
 * on failure and -2 on cancel.
 */
public class LorreRelLoginActivity extends Activity implements LorreRelAppStatusChannelListener<LorreRelUserInfo> {
	
	//Native exit callback
	public static native void OnLorreRelExitClient();
	
	/**
	 * Only onSuccess sets this, and nothing clears it, so after a later failed login it still
	 * holds the previous user.
	 */
	public static LorreRelUserInfo lorreRelUserInfo;
	/**
	 * Volatile, so a code written by a callback is visible to a poller on another thread.
	 */
	public static volatile int nLorreRelLoginResult = 0;
	/**
	 * Compared case-sensitively against "GUEST". Any other value, including the empty default or
	 * "guest", selects Google.
	 */
	public static String strLoginType = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before any content is added to the window, so it stays ahead of
        // anything that sets a view.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The cleared dim and the transparent background keep the screen underneath visible while
        // the login UI is up.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Touching outside does not close the activity, so it ends only through a listener
        // callback or the exit path.
        setFinishOnTouchOutside(false);
        
        // Clears any code left from an earlier attempt, so a poller sees 0 until this login's
        // callback fires.
        nLorreRelLoginResult = 0;
        
        if(strLoginType.equals("GUEST") == true)
        {
        	LorreRelChannel.getInstance().login(LorreRelLoginActivity.this, LorreRelChannelType.GUEST, this);
        	
        }else{
        	LorreRelChannel.getInstance().login(LorreRelLoginActivity.this, LorreRelChannelType.GOOGLE, this);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every activity result is forwarded to the channel. A login flow that launches another
	    // activity reaches its callbacks only through this forwarding.
	    LorreRelChannel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Tells native code first and then finishes. The result code is left at 0, so a poller gets no
	 * result for this attempt.
	 */
	protected void LorreRelExitClient()
	{
		OnLorreRelExitClient();
		LorreRelLoginActivity.this.finish();
	}

	@Override
	public void onNeedUpdate(LorreRelAppStatus lorreRelAppStatus) {
		// On the popup's next action, its object is cast to LorreRelUserInfo and passed to
		// onSuccess, so the login completes. Closing the popup exits the client.
		LorreRel.getInstance().showAppStatusPopup(LorreRelLoginActivity.this, lorreRelAppStatus, new LorreRelAppCloseListener()
        {
			@Override
			public void onClose() {
				LorreRelExitClient();
			}
			@Override
			public void onNext(Object object) {
				onSuccess((LorreRelUserInfo)object);
			}
		});
	}
	
	@Override
	public void onMainternance(LorreRelAppStatus lorreRelAppStatus) {
		// Both popup actions exit the client, so login never completes during maintenance.
		LorreRel.getInstance().showAppStatusPopup(LorreRelLoginActivity.this, lorreRelAppStatus, new LorreRelAppCloseListener()
        {
			@Override
			public void onClose() {
				LorreRelExitClient();
			}
			@Override
			public void onNext(Object object) {
				LorreRelExitClient();
			}
		});
	}
	
	@Override
	public void onSuccess(LorreRelUserInfo lorreRelUserInfo) {
		// The user is stored before the volatile write of 1, so a poller that reads 1 also sees
		// this user.
		LorreRelLoginActivity.lorreRelUserInfo = lorreRelUserInfo;
		nLorreRelLoginResult = 1;
		LorreRelLoginActivity.this.finish();
	}

	@Override
	public void onFailure(LorreRelError error) {
		nLorreRelLoginResult = -1;
		LorreRelLoginActivity.this.finish();
	}

	@Override
	public void onCancel() {
		nLorreRelLoginResult = -2;
		LorreRelLoginActivity.this.finish();
	}
	
	//static function
	public static void ShowLorreRelLoginActivity(Activity activity, String in_strLoginType)
	{
		strLoginType = in_strLoginType;			
		nLorreRelLoginResult = 0;
		
		activity.startActivity( new Intent(activity, LorreRelLoginActivity.class));
	}
	
	//static function
	public static int GetLorreRelLoginResult(Activity activity)
	{
		// Read then reset. A result of 1 is returned once, and later calls return 0 until a new
		// callback writes again.
		int nResult = LorreRelLoginActivity.nLorreRelLoginResult;
		if (nResult != 0) nLorreRelLoginResult = 0;
		return nResult;
	}	
	
	/**
	 * This and the getters below need a prior successful login; lorreRelUserInfo stays null until
	 * onSuccess runs.
	 */
	public static String GetLorreRelLoginMemberID(Activity activity  )
	{
		return lorreRelUserInfo.getMemberid();
	}	
	
	public static String GetLorreRelLoginUserID(Activity activity  )
	{
		return lorreRelUserInfo.getUserId();
	}
	
	public static String GetLorreRelLoginToken(Activity activity)
	{
		return lorreRelUserInfo.getToken();
	}
	
	public static String GetLorreRelLoginName(Activity activity)
	{
		return lorreRelUserInfo.getName();
	}
	
	public static String GetLorreRelLoginProfileUrl(Activity activity)
	{
		return lorreRelUserInfo.getProfileUrl();
	}
	
	public static String GetLorreRelLastLoginType(Activity activity)
	{
		// Asks the channel rather than strLoginType, so this reflects what the channel last
		// recorded.
		return LorreRelChannel.getInstance().getLastLoginType().toString();
	}
}
