/*
 * Shows a centred message dialog styled by the "TwoProgressDialog" style, with a title, a message,
 * a confirm button and a cancel button. Callers set the text, choose whether cancel is shown and
 * register a TwoGameDialogListener. Confirm dismisses the dialog and then calls the listener,
 * while cancel only dismisses it.
 */
package com.norvefen.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwoGameDailog extends Dialog implements View.OnClickListener {
	private TwoGameDialogListener listener;
	private TextView titleTextView;
	private TextView messageTextView;
	private Button commitBtn;
	private Button cancelBtn;
	public TwoGameDailog(Context context) {
		super(context, TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
		setContentView(TwoResourcesUtil.getLayoutId(context, "twogame_dialog"));
		// Gravity is written straight onto the window's attribute object to centre the dialog.
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.gravity=Gravity.CENTER;
		titleTextView = (TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_title"));
		messageTextView = (TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_message"));
		commitBtn = (Button) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_commint"));
		commitBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_cancel"));
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the callback, so a listener that opens another dialog does not
		// stack it on top of this one.
		if(v.getId()==commitBtn.getId()){
			this.dismiss();
			if(listener!=null){
				listener.onclick();
			}
		}
		if(v.getId()==cancelBtn.getId()){
			this.dismiss();
		}
	}
	/**
	 * Hiding uses GONE, so the layout drops the button's space and the confirm button stands
	 * alone.
	 */
	public void setCancelButtonShow(boolean isShow){
		if(isShow){
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.GONE);
		}
	}
	
	public void setDialogListener(TwoGameDialogListener listener){
		this.listener = listener;
	}
	public void setMessage(String message){
		messageTextView.setText(message);
	}
	/**
	 * Takes a String, so calls with a String pick this overload and write to the layout's title
	 * view instead of the window title.
	 */
	public void setTitle(String title){
		titleTextView.setText(title);
	}

	/**
	 * Callback for the confirm button only; cancel has no hook.
	 */
	public interface TwoGameDialogListener {
		public void onclick();
	}
}
