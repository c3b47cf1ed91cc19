/*
 * Starts LorreRel in-app purchases for native code and reports the outcome through a static code
 * that native code polls: 1 success, -1 failure, -2 cancel, 0 pending. It also pushes every store
 * item's product id and price to native code through a native callback.
 */
package com.calrivan.Vision;

import android.app.Activity;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelPurchaseDetailList;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;

public class LorreRelPurchaseImpl implements LorreRelPurchaseListener<LorreRelPurchaseInfo> {
	
	//Native SKU detail callback
	public static native void onSkuDetailListed(String productId, String price);
	
	public static volatile int nLorreRelPurchaseResult = 0;
	public static String strProductID;
	
	
	@Override
	public void onSuccess(LorreRelPurchaseInfo purchaseInfo) {
		nLorreRelPurchaseResult = 1;
	}

	@Override
	public void onFailure(LorreRelError error) {
		nLorreRelPurchaseResult = -1;
	}

	@Override
	public void onCancel() {
		nLorreRelPurchaseResult = -2;
	}
	
	//static function
	public static void ShowLorreRelPurchaseImpl(Activity activity, String in_strProdid)
	{
		strProductID = in_strProdid; 		
		nLorreRelPurchaseResult = 0;
		
		// The purchase call is posted to the activity's UI thread, because this entry point may be
		// called from another thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LorreRel.getInstance().purchase(strProductID);
			}
		});
	}
	
	//static function
	public static int GetLorreRelPurchaseResult(Activity activity)
	{
		// A non-zero code is returned once and then reset to 0.
		int nResult = LorreRelPurchaseImpl.nLorreRelPurchaseResult;
		if (nResult != 0) nLorreRelPurchaseResult = 0;
		return nResult;
	}
	
	//static function
	public static void GetLorreRelSkuDetails(Activity activity)
	{
		String packageName = activity.getPackageName();
		// Loads the native library named after the last package segment, for example "Vision" for
		// com.calrivan.Vision. This lets onSkuDetailListed resolve before the loop calls it.
		System.loadLibrary(packageName.substring(packageName.lastIndexOf(".") + 1));
		 
		for(LorreRelPurchaseDetailList.NChargeItem detail : LorreRel.getInstance().getPurchaseDetailList())
		{
			onSkuDetailListed(detail.getProductId() , detail.getPrice());
		}
	}
}
