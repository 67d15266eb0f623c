/*
 * Popup for an account name and password, using the same layout as PopumycardActivity. confirm and
 * cancel are bound by the layout's click attributes. confirm stores the two entries in static
 * fields and returns result 201 with no extras, so callers read name and pass from this class. The
 * popup also finishes itself on stop.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class PopugashActivity extends Activity {
	
	private EditText textname;
	private EditText textpass;
	
	public static  String name;
	protected static String pass;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TwoResourcesUtil.getLayoutId(this,"two_activity_popu_mycard"));
		
		//设置Popu宽高
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        textname = (EditText)findViewById(TwoResourcesUtil.getViewID(this,"popu_mycardetname"));
        textpass = (EditText)findViewById(TwoResourcesUtil.getViewID(this,"popu_mycardetpass"));
	}
	
	//确定
	public void confirm(View v){
		// These statics are the only way this popup hands back its values, and they keep the last
		// confirmed entries until the next confirm.
		name = textname.getText().toString();
		pass = textpass.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, PopugashActivity.class);
		// Result 201 with an intent that carries no extras.
		PopugashActivity.this.setResult(201, intent);
		finish();
	}
	//取消
	public void cancel(View v){
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup, menu);
		return true;
	}

}
