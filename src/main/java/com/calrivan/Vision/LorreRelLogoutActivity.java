/*
 * Bridges native code to the LorreRel logout. ShowLorreRelLogoutActivity clears the result and
 * starts this activity, and onCreate asks the channel to log out with the activity as the
 * listener. The callback stores 1 or -1 and finishes. Native code polls GetLorreRelLogoutResult,
 * which hands back a non-zero code once.
 */
package com.calrivan.Vision;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;

/**
 * Transparent activity that only hosts the LorreRel logout. nLorreRelLogoutResult is 0 while
 * pending, 1 on success and -1 on failure.
 */
public class LorreRelLogoutActivity extends Activity implements LorreRelCommonListener {
	
	public static volatile int nLorreRelLogoutResult = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	    setFinishOnTouchOutside(false);
	    
	    // Clears any stale code, so polling returns 0 until this logout reports.
	    nLorreRelLogoutResult = 0;
	    
	    LorreRelChannel.getInstance().logout(LorreRelLogoutActivity.this, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards activity results so a logout flow that opens another activity can finish and
	    // call back.
	    LorreRelChannel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onSuccess() {
	    nLorreRelLogoutResult = 1;
	    finish();
	}

	@Override
	public void onFailure(LorreRelError error) {
	    nLorreRelLogoutResult = -1;
	    finish();
	}
	
	public static void ShowLorreRelLogoutActivity(Activity activity)
	{
		nLorreRelLogoutResult = 0;
		activity.startActivity( new Intent(activity, LorreRelLogoutActivity.class));
	}
	
	public static int GetLorreRelLogoutResult(Activity activity)
	{
		// A -1, for example, is returned on the first poll, and the field is reset to 0 for later
		// polls.
		int nResult = LorreRelLogoutActivity.nLorreRelLogoutResult;
		if (nResult != 0) nLorreRelLogoutResult = 0;
		return nResult;
	}	
}
