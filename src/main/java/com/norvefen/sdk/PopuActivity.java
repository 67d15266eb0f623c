/*
 * Shows a list of currency choices for a recharge and returns the chosen currency code to the
 * caller. The Recharge extra picks which list is shown, and listview binds it and, on a tap, sets
 * result 202 with the currency code and the recharge type before closing. The screen closes itself
 * when stopped or when back is pressed, and returns no result in those cases.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * Title: PopuActivity.java(储值下拉列表项目页面)
 * Description: 
 * 1.动态添加 Button 項目选择页面
 * 2.动态添加 ListView 選擇選項
 * 3.根据不同值改变不同的用途
 * 4.呼叫TwoResourcesUtil.java类别档案
 */
public class PopuActivity extends Activity {
	
	//动态添加 Button
	private LinearLayout layout;
	private ListView listview;
	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TwoResourcesUtil.getLayoutId(this,"two_activity_popu"));
		
		//设置Popu宽高
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        listview = (ListView)findViewById(TwoResourcesUtil.getViewID(this,"popu_listview"));
        layout   = (LinearLayout)findViewById(TwoResourcesUtil.getViewID(this,"popu_buttonlayout"));
      
        //根据传入的Recharge值显示不同币种
        int rechargeType=getIntent().getIntExtra("Recharge", 0);
        Log.i("PopuActivity--",rechargeType+"");
        // Only 1 (three currencies) and 2 (two currencies) build a list; any other value,
        // including the default 0, leaves the list unbound and empty.
        switch (rechargeType) {
		case 1:
			list = new ArrayList<String>();
			list.add("MYR(林吉特)");
			list.add("SGD(新幣)");
			list.add("THB(泰國銖)");
			listview(list,1);
			break;
		case 2:
			list = new ArrayList<String>();
	        list.add("MYR(林吉特)");
	        list.add("SGD(新幣)");
	        listview(list,2);
			break;
		}

	}
	
	//动态添加 Button 區域
	public void add(List<String> list ){

		// Each button's id is its list index, 0 upward, so the shared listener can tell them apart
		// by getId.
		for (int i = 0; i < list.size(); i++) {
			Button button = new Button(this);
			button.setText(list.get(i));
			button.setId(i);
			button.setOnClickListener(onclick);
			button.setHeight(20);
			button.setPadding(2, 10, 2, 5);
			layout.addView(button);
		}
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

	};
	
	//添加ListView
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void listview(final List<String> list,final int rechargeType){
		
		// A raw adapter over the given labels; the click handler below reads the same list, not
		// the adapter.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,list);
		
		if(list.size()>5){  
			View listItems = adapter.getView(0, null, listview);  
			ViewGroup.LayoutParams params = listItems.getLayoutParams(); 
			params.height = 1;  
			listItems.setLayoutParams(params); 
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				// Finds the entry equal to the tapped label; with the distinct labels built in
				// onCreate, this is the tapped position.
				for(int i = 0; i < list.size(); i ++){   
                   if(list.get(position).equals(list.get(i))){  
                	   String text = null;
                	   Intent intent = new Intent();
           				intent.setClass(PopuActivity.this, PopumycardActivity.class);
                	   switch (rechargeType) {
					case 1:
						intent.putExtra("in", 1);
						// The first three characters are the currency code, so "SGD(新幣)" gives
						// "SGD".
						text = list.get(i).substring(0,3);			
						break;
					case 2:
						intent.putExtra("in", 2);
						text = list.get(i).substring(0,3);			
						break;
					}
                	   intent.putExtra("price", text);
   					   // Result 202 carries "in" (the recharge type) and "price" (the code); the
   					   // class set on the intent does not start anything, since it is only
   					   // returned.
   					   PopuActivity.this.setResult(202, intent);
                   		finish();
                   }   
                }   
			}
		});		
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means the popup never stays behind once it leaves the screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes without calling setResult, so the caller gets no result intent.
		finish();
	}


}
