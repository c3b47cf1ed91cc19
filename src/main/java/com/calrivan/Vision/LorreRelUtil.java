/*
 * Static entry points that let native code open LorreRel's support web view, notice, terms and
 * privacy screens, and enable push. Each screen call is posted to the passed activity's UI thread.
 * The screen itself is shown on the object returned by NativeLibLoader.GetInstance(), not on the
 * passed activity.
 */
package com.calrivan.Vision;

import android.app.Activity;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelNoticeDialog;

public class LorreRelUtil {
	
	public static void LorreRelShowCSWebView(Activity activity)
    {
        // runOnUiThread runs the task at once when called on the UI thread, and otherwise queues
        // it there.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LorreRel.getInstance().showCSWebView(NativeLibLoader.GetInstance());
          }
        });
    }

    public static void LorreRelShowNotice(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The scheme listener is empty, so any scheme the notice reports is ignored.
            LorreRel.getInstance().showNotice(NativeLibLoader.GetInstance(), new LorreRelNoticeDialog.onSchemeListener() {
                  @Override
                  public void onReceive(String strScheme) {
                  }
                } );
          }
        });
    }

    public static void LorreRelShowTerms(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LorreRel.getInstance().showTerms(NativeLibLoader.GetInstance());
          }
        });
    }
    
    public static void LorreRelShowPrivacy(Activity activity)
    {
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LorreRel.getInstance().showPrivacy(NativeLibLoader.GetInstance());
            }
          });
    }
    
    public static void LorreRelSetPushEnable(Activity activity)
    {
    	 // Called directly on the caller's thread with all three flags true. Both outcomes are
    	 // dropped, so the caller gets no sign of whether enabling worked.
    	 LorreRel.getInstance().setPushEnable(true, true, true, new LorreRelCommonListener() {
             @Override
             public void onSuccess() {
             }
             @Override
             public void onFailure(LorreRelError error) {
             }
          });
    	 
    }
    
}
