/*
 * Stand-in for Tencent MSDK's WeChat entry Activity (the MSDK can't be had here): it takes the
 * intent WeChat hands in and closes, as the real entry does once it has passed the intent on.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MSDK", "WeChat entry: " + getIntent());
		finish();
	}
}
