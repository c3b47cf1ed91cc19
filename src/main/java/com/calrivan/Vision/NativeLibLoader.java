/*
 * The lifecycle hooks keep one order. onCreate stores the activity for GetInstance and then calls
 * setup, which builds the billing backend. Only after that may onResume, onActivityResult and
 * onDestroy reach LorreRel, since each of them calls into that backend.
 */
package com.calrivan.Vision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.lorrerel.common.LorreRel;

/**
 * The main activity: loads the game's native library, sets the LorreRel SDK going and hands it
 * the activity's lifecycle. GetInstance() is the activity that LorreRel's pages open over.
 */
public class NativeLibLoader extends Activity {
	
	static {
		System.loadLibrary("Vision");
	}
	
	private static NativeLibLoader instance;
	
	public static NativeLibLoader GetInstance()
	{
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LorreRel.getInstance().setup(this, new LorreRelPurchaseImpl());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LorreRel.getInstance().onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LorreRel.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// LorreRel closes its billing connection first, while the activity is still whole, and
		// only then does super.onDestroy tear the activity down.
		LorreRel.getInstance().onDestroy();
		super.onDestroy();
	}
}
