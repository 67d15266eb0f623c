/*
 * Shows a draggable floating button over other apps and swaps it for a left- or right-anchored
 * panel when tapped, plus a centered email/phone binding popup. creatFloatView must run first,
 * since it stores the context and obtains the WindowManager that every later add and remove call
 * uses. Dragging moves the button and the shared y of both panel parameter sets, so a panel opens
 * at the button's height. Each window is kept in a static field that is set on creation and nulled
 * on removal, and the create methods read that field to decide whether to build a new view.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwofloatView {
	public static ImageButton btn_floatView = null;
	public static WindowManager wm = null;
	public static WindowManager.LayoutParams params = null;
	/**
	 * Built once by createBigWindow and then reused; the touch handler keeps its y in step with
	 * the button.
	 */
	private static WindowManager.LayoutParams bigWindowParams = null;
	private static WindowManager.LayoutParams bigWindowbParams = null;
	private static WindowManager.LayoutParams emailWindowParams = null;
	private static Context mContext = null;
	public static float xx;
	public static float yy;
	public static float twoxx;
	private static Animation leftAnimation = null;
	private static Animation rightAnimation = null;
	/**
	 * bidy holds the button's latest y and seeds the y of a panel's parameters when they are first
	 * built.
	 */
	public static int bidx;
	public static int bidy;
	public static FloatWindowBigView bigWindow = null;
	public static FloatWindowBigViewb bigWindowb = null;
	public static FloatWindowEmailView emailWindow = null;
	/**
	 * Builds the button, places it at the left edge at half the screen height, attaches the drag
	 * and tap handling, and adds it to the window manager.
	 */
	public static void creatFloatView(Context context)
	{
		mContext = context;
		btn_floatView = new ImageButton(context);
		btn_floatView.setBackgroundResource(TwoResourcesUtil.getDrawableId(context, "xuanfuchuang"));
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = wm.getDefaultDisplay().getHeight()/2;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.type = LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Touches outside the button reach the windows below it, and the button never takes key
		// focus.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		btn_floatView.setOnTouchListener(new View.OnTouchListener() {
			// Raw touch point and window position captured on press; each move is measured against
			// them rather than the previous move.
			int lastX, lastY;
			int paramX, paramY;
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:	//按下
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x; 
					paramY = params.y;
					bidy = params.y;
					if(bigWindowParams != null)
					{
						bigWindowParams.y = paramY;
					}
					break;
				case MotionEvent.ACTION_MOVE:	//滑动
					// Example: pressed at raw (100, 500) with params at (0, 800), a move to (130,
					// 540) gives dx 30 and dy 40, so the button goes to (30, 840).
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					yy = paramY+dy;
					bidy = paramY + dy;
					if(bigWindowParams != null)
					{
						bigWindowParams.y = paramY + dy;
					}
					if(bigWindowbParams != null)
					{
						bigWindowbParams.y = paramY + dy;
					}
					// 更新悬浮球控件位置
					wm.updateViewLayout(btn_floatView, params);
					break;
				case MotionEvent.ACTION_UP:		//松手
					// 大悬浮窗活动
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					// Snaps to the nearer edge: on a 1080 px wide display, x 600 becomes 1080 and
					// x 300 becomes 0.
					if(params.x >= wm.getDefaultDisplay().getWidth()/2)
					{
						params.x = wm.getDefaultDisplay().getWidth();
					}
					else
					{
						params.x = 0;
					}
					wm.updateViewLayout(btn_floatView, params);
					// Compared after snapping, so any release that ends at the press-time position
					// counts as a tap, including a drag that snaps back to the same edge.
					if(params.x == paramX && params.y == paramY )
					{
						// Only the bigWindow field picks open versus close here; the close branch
						// removes both panels.
						if(null == bigWindow)
						{
							//左侧动画
							leftAnimation = new TranslateAnimation(-350,0,0,0);
							leftAnimation.setDuration(300);
							//右侧动画
							rightAnimation = new TranslateAnimation(350,0,0,0);
							rightAnimation.setDuration(300);
							if(params.x < wm.getDefaultDisplay().getWidth()/2)
							{
								System.out.println("lift");
								createBigWindow(mContext);
								FloatWindowBigView.view.startAnimation(leftAnimation);//开启左侧动画
							}else if (params.x >= wm.getDefaultDisplay().getWidth()/2) {
								System.out.println("right");
								createBigWindowb(mContext);
								FloatWindowBigViewb.view.startAnimation(rightAnimation);//开启右侧动画
							}
							// The button leaves the screen while a panel is shown.
							wm.removeView(btn_floatView);
						}
						else
						{
							removeBigWindow(mContext);
							removeBigWindowb(mContext);
						}
					}
					break;
				}
				return true;
			}
		});
		wm.addView(btn_floatView, params);
	}
	/**
	 * Creates the left panel view only if none exists, builds its parameters only once, then adds
	 * the view.
	 */
	public static void createBigWindow(Context context) {
		if(null == bigWindow)
		{
			bigWindow = new FloatWindowBigView(context);
			if(null == bigWindowParams)
			{
				bigWindowParams = new WindowManager.LayoutParams();
				bigWindowParams.x = 0;
				bigWindowParams.y = bidy;
				bigWindowParams.type = LayoutParams.TYPE_PHONE;
				bigWindowParams.format = PixelFormat.RGBA_8888;
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = FloatWindowBigView.viewWidth;
				bigWindowParams.height = FloatWindowBigView.viewHeight;
				bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
		}
		wm.addView(bigWindow, bigWindowParams);
	}
	public static void createBigWindowb(Context context) {
		if(null == bigWindowb)
		{
			bigWindowb = new FloatWindowBigViewb(context);
			if(null == bigWindowbParams)
			{
				bigWindowbParams = new WindowManager.LayoutParams();
				bigWindowbParams.x = 0;
				bigWindowbParams.y = bidy;
				bigWindowbParams.type = LayoutParams.TYPE_PHONE;
				bigWindowbParams.format = PixelFormat.RGBA_8888;
				// With RIGHT gravity, x counts from the right edge, so x 0 puts this panel flush
				// against it.
				bigWindowbParams.gravity = Gravity.RIGHT | Gravity.TOP;
				bigWindowbParams.width = FloatWindowBigViewb.viewWidth;
				bigWindowbParams.height = FloatWindowBigViewb.viewHeight;
				bigWindowbParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
		}
		wm.addView(bigWindowb, bigWindowbParams);
	}
	
	//绑定邮箱或手机弹窗
	public static void createEmailWindow(Context context){
		if(null == emailWindow)
		{
			emailWindow = new FloatWindowEmailView(context);
			if(null == emailWindowParams)
			{
				emailWindowParams = new WindowManager.LayoutParams();
				emailWindowParams.type = LayoutParams.TYPE_PHONE;
				emailWindowParams.format = PixelFormat.RGBA_8888;
				emailWindowParams.gravity = Gravity.CENTER;
				emailWindowParams.width = FloatWindowEmailView.viewWidthe;
				emailWindowParams.height = FloatWindowEmailView.viewHeighte;
			}
		}
		wm.addView(emailWindow, emailWindowParams);
	}
	/**
	 * Removes and nulls the left panel so a later tap or createBigWindow call builds a fresh view.
	 */
	public static void removeBigWindow(Context context) {
		if(null != bigWindow)
		{
			wm.removeView(bigWindow);
			bigWindow = null;
		}
	}
	public static void removeBigWindowb(Context context) {
		if(null != bigWindowb)
		{
			wm.removeView(bigWindowb);
			bigWindowb = null;
		}
	}
	public static void removeEmailWindow(Context context) {
		if(null != emailWindow)
		{
			wm.removeView(emailWindow);
			emailWindow = null;
		}
	}
}
