/*
 * Presents an account menu made of two rounded lists, plus the signed-in user's name and avatar.
 * list1 holds the recharge row, unless TwoPaymetManager.isHiddenPruchase drops it, followed by the
 * change-account row. list2 holds customer care and then about us. A single
 * OnItemListSelectedListener serves both lists and tells them apart by parent id, so click
 * positions must match the order the getListData methods build. onResume refreshes the header each
 * time the screen comes to the front, and leaving by the back button or back key first calls the
 * platform listener's leavePlatform.
 */
package com.norvefen.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvefen.sdk.adapter.TwoCornerAdapter;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.AsyncImageLoader;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountCenterActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private ListView list1;
	private ListView list2;
	private OnItemListSelectedListener listViewListener;
	private TextView userNameText;
	private ImageView userImage;

	/**
	 * Row order matters to onItemClick. With purchases shown, recharge is at 0 and change account
	 * is at 1; with them hidden, the change-account row alone sits at 0. The change-account map
	 * gets no image entry.
	 */
	private ArrayList<HashMap<String, Object>> getListData1() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		if (!TwoPaymetManager.isHiddenPruchase) {
			map.put("title", "充值中心");
			map.put("image", TwoResourcesUtil.getDrawableId(this, "two_arrow"));
			list.add(map);
		}
		map1.put("title", "更換賬號");
		list.add(map1);
		return list;
	}

	/**
	 * Always two rows, customer care at 0 and about us at 1, each with the arrow drawable;
	 * onItemClick relies on these positions.
	 */
	private ArrayList<HashMap<String, Object>> getListData2() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", "客服中心");
		map.put("image", TwoResourcesUtil.getDrawableId(this, "two_arrow"));
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "關于我們");
		map.put("image", TwoResourcesUtil.getDrawableId(this, "two_arrow"));
		list.add(map);
		return list;
	}

	/**
	 * The listener is checked for null before leavePlatform is called, and the activity finishes
	 * whether or not a listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			if (TwoPlatform.getInstance().getListener() != null) {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_accountcenter"));
		listViewListener = new OnItemListSelectedListener();
		list1 = (ListView) findViewById(TwoResourcesUtil.getViewID(this,
				"list1"));
		list2 = (ListView) findViewById(TwoResourcesUtil.getViewID(this,
				"list2"));

		TwoCornerAdapter adapter = new TwoCornerAdapter(this,
				getListData1());
		list1.setAdapter(adapter);
		list1.setOnItemClickListener(listViewListener);
		// This must run after setAdapter, because the helper returns without resizing when the
		// list has no adapter.
		setListViewHeightBasedOnChildren(list1);

		TwoCornerAdapter adapter1 = new TwoCornerAdapter(this,
				getListData2());
		list2.setAdapter(adapter1);
		list2.setOnItemClickListener(listViewListener);
		setListViewHeightBasedOnChildren(list2);

		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"accountcenter_back"));
		backBtn.setOnClickListener(this);

		userNameText = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"accountcenter_username"));
		userImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,
				"accountcenter_face"));
	}

	/**
	 * leavePlatform is called before the default key handling, which is what closes the screen on
	 * back; every other key passes straight through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if (TwoPlatform.getInstance().getListener() != null) {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on every return to the screen, so the header picks up changes made in the charge or
	 * change-account flows. When nobody is logged in, the header is left untouched.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (LoginService.isLogin()) { // 用户已登入

			if (TwoGuestSignInService.GUESTISLOGIN) {
				userNameText.setText("遊客");
			} else {
				TwoUser user = LoginService.getUser();
				// A blank name falls back to the email. A name of "  " trims to length 0, so the
				// email shows instead, or an empty string if the email is null too.
				if (user.name == null || user.name.trim().length() <= 0) {
					userNameText.setText(user.email == null ? "" : user.email);
				} else {
					userNameText.setText(user.name);
				}
			}

			// The default avatar is set as the background first, so a picture is in place even
			// when offline and no face URL is requested.
			userImage.setBackgroundResource(TwoResourcesUtil.getDrawableId(this,
					"two_touxiang"));
			if (GeneraryUsing.isNetworkAvailable(AccountCenterActivity.this)) {
				AsyncImageLoader.setImageViewFromUrl(LoginService.getUser().face,
						userImage);
			} else {
				GeneraryUsing.showToast(AccountCenterActivity.this, "當前網絡不可用,請檢查網絡設置");
			}
		}
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		/**
		 * The same dialog serves both the logout confirmation and the log-in-first message. In
		 * both cases, confirming calls TwoChangeAccount with a listener that toasts on
		 * leavePlatform and only prints login results to standard output. Touching outside the
		 * dialog does not close it.
		 */
		private void showChangeAccountDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountCenterActivity.this);
			builder.setTitle("提示");
			builder.setMessage(msg);
			builder.setPositiveButton("確認",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							TwoPlatform.getInstance().TwoChangeAccount(
									AccountCenterActivity.this,
									new TwoPlatformListener() {
										@Override
										public void leavePlatform() {
											super.leavePlatform();
											Toast.makeText(AccountCenterActivity.this,
													"回到游戏", Toast.LENGTH_LONG)
													.show();
										}

										@Override
										public void loginResult(int resultCode,
												TwoUser user) {
											super.loginResult(resultCode, user);
											// 游戏相关处理
											if (resultCode == TwoResultCode.SUCCESSLOGIN) {
												System.out.println("成功登入TWO 遊戲聯運平台");
											}
											if (resultCode == TwoResultCode.ERRORLOGIN) {
												System.out.println("登入Two 遊戲聯運平台失敗");
											}

										}
									});
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (list1.getId() == parent.getId()) {
				if (!TwoPaymetManager.isHiddenPruchase) {
					if (position == 0) {
						// Recharge needs a logged-in, non-guest user; guests and logged-out users
						// get a toast and no charge screen.
						if (TwoPlatform.getInstance().isLogin()) {
							if(TwoGuestSignInService.GUESTISLOGIN){
								GeneraryUsing.showToast(AccountCenterActivity.this, "遊客充值前需綁定賬號");
								
							} else {
								Intent intent = new Intent(
										AccountCenterActivity.this,
										ChargeCenterActivity.class);
								// The extras isLeavePlatform=false and the current user's uid go
								// to ChargeCenterActivity.
								intent.putExtra("isLeavePlatform", false);
								intent.putExtra("uid", LoginService.getUser().uid);
								startActivity(intent);
							}
						} else {
							GeneraryUsing.showToast(AccountCenterActivity.this, "充值前請先登錄");
						}
					}
					if (position == 1) {
						showChangeAccountDialog(TwoPlatform.getInstance()
								.isLogin() ? "妳確定要注銷當前賬號嗎？" : "請您先登錄");
					}
				} else {
					// With recharge hidden, list1 has only the change-account row, so any click
					// here opens the dialog.
					showChangeAccountDialog(TwoPlatform.getInstance().isLogin()
							? "妳確定要注銷當前賬號嗎？" : "請您先登錄");
				}
				list1.setSelection(0);
			}
			if (list2.getId() == parent.getId()) {
				if (position == 0) {
					Intent intent = new Intent(AccountCenterActivity.this,
							CustomerCareActivity.class);
					startActivity(intent);
				}
				if (position == 1) {
					Intent intent = new Intent(AccountCenterActivity.this,
							AboutTwoActivity.class);
					startActivity(intent);
				}
				list2.setSelection(0);
			}
		}
	}

	/**
	 * Sets the list's layout height to the sum of every row's measured height plus one divider
	 * between each pair, so the whole list shows without inner scrolling. Example: two rows
	 * measuring 60 px with a 1 px divider give 60 + 60 + 1 × (2 − 1) = 121 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()
															// 返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem != null) {
				// measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so each row reports
				// its natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
		// The cast needs the parent layout to supply margin-capable params. The margins are 10 raw
		// pixels, not density-scaled, and they land on the same params object that is set back
		// below.
		mlp.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

}
