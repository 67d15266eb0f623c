/*
 * A test screen that initialises the platform in onCreate and then drives each platform call from
 * a handler method. Every handler writes the call's immediate return code into the single status
 * view, and the shared listener later overwrites it with the asynchronous outcome, so only the
 * latest message is visible. paymentViews loads the payment configuration through a Handler, then
 * showPaymentViews parses it by position and shows three payment views in a dialog.
 */
package com.zaldanex.org;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvefen.sdk.R;
import com.norvefen.sdk.adapter.TwoQudao;
import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.widget.TwoGameCardPaymentView;
import com.norvefen.sdk.widget.TwoGamePaymentView;
import com.norvefen.sdk.widget.TwoGooglePaymentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The game's start: initialises the platform from the app's settings and offers one button per
 * platform job; what the platform answers is shown below the buttons.
 */
public class StartActivity extends Activity {

	/**
	 * Fixed role and server ids, shared by the account-centre, payment and game-event calls so
	 * they all refer to the same role.
	 */
	private static final String ROLE_ID = "role1";
	private static final String SERVER_ID = "s1";

	private final TwoPlatform platform = TwoPlatform.getInstance();
	private TextView status;

	/**
	 * One listener is reused for every call, so a result can come from any request; each callback
	 * only replaces the status text.
	 */
	private final TwoPlatformListener listener = new TwoPlatformListener() {
		@Override
		public void loginResult(int code, TwoUser user) {
			show("loginResult " + code + (user == null ? "" : " " + user.name));
		}

		@Override
		public void logout() {
			show("logout");
		}

		@Override
		public void leavePlatform() {
			show("leavePlatform");
		}

		@Override
		public void paymentResult(int code, String message) {
			show("paymentResult " + code);
		}

		@Override
		public void googlepaymentResult(int code, String message, Purchase purchase) {
			show("googlepaymentResult " + code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// status is set before the first show call here; every later show writes into it.
		status = (TextView) findViewById(R.id.tips);
		GeneraryUsing.readChannelId(this);
		// The platform is initialised before the listener is registered, and the init code is
		// shown once both are done.
		int code = TwoPlatform.initTwoPlatform(this, getString(R.string.game_id),
				TwoMobileStatus.soapUser, TwoMobileStatus.soapPwd);
		platform.setListener(listener);
		show("initTwoPlatform " + code);
	}

	private void show(String text) {
		status.setText(text);
	}

	/**
	 * Like the other public methods that take a View, this has the signature Android requires of a
	 * layout onClick handler; the view itself is not used.
	 */
	public void login(View view) {
		show("TwoLogin " + platform.TwoLogin(this, listener));
	}

	public void guestLogin(View view) {
		show("TwoGeustLogin " + platform.TwoGeustLogin(this, listener));
	}

	public void accountCenter(View view) {
		show("TwoAccountCenter " + platform.TwoAccountCenter(this, ROLE_ID, SERVER_ID, listener));
	}

	public void payment(View view) {
		// Every listed channel name is entered with the value 1; TwoPayment receives the product
		// id "gold100", the app name, the amount "10" and this map.
		Map<String, Integer> channels = new HashMap<String, Integer>();
		for (String channel : new String[] { "MCD", "MCDCARD", "FUN", "PALPAY", "GOOGLEPLAY", "MOL", "MOL_WALLET" }) {
			channels.put(channel, 1);
		}
		show("TwoPayment " + platform.TwoPayment(this, "gold100", getString(R.string.app_name), "10",
				channels, ROLE_ID, SERVER_ID, listener));
	}

	/** Loads the SDK's built-in payment configuration and shows its channels in the SDK's payment views. */
	public void paymentViews(View view) {
		// Without a logged-in user the configuration is never requested, and only the refusal text
		// is shown.
		if (!LoginService.isLogin()) {
			show("paymentViews 儲值前請先登錄");
			return;
		}
		// The game's rates and unit, which the configuration takes in when it is loaded.
		TwoPaymetManager.MYCARD_BI_PER = "30";
		TwoPaymetManager.FUN_BI_PER = "1";
		TwoPaymetManager.OUT_GAMEPOINT_UNIT = "金幣";
		// A Handler created without a looper binds to the calling thread's looper, which is the UI
		// thread for a click, so handleMessage may build views; messages other than PAYMENT_CONFIG
		// are ignored.
		TwoPaymetManager.loadingPaymentType(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TwoPaymetManager.PAYMENT_CONFIG) {
					showPaymentViews(TwoPaymetManager.getPaymentConfig(StartActivity.this));
				}
			}
		});
	}

	/** The configuration's channels in order: MyCard points, the MyCard card list (czk), Fun points, ... */
	private void showPaymentViews(String config) {
		// Reads the array by position: element 0 feeds the points view, element 1 must hold a
		// "czk" array that becomes the card list, and element 2 feeds the third view. A
		// configuration of only two elements makes getJSONObject(2) throw JSONException, so no
		// dialog appears and the status shows the exception message.
		try {
			JSONArray channels = new JSONArray(config);
			TwoGamePaymentView points = new TwoGamePaymentView(this, null);
			points.initViewWithQudao(new TwoQudao(channels.getJSONObject(0)), 0, "gold100");
			List<TwoQudao> cards = new ArrayList<TwoQudao>();
			JSONArray czk = channels.getJSONObject(1).getJSONArray("czk");
			for (int i = 0; i < czk.length(); i++) {
				cards.add(new TwoQudao(czk.getJSONObject(i)));
			}
			TwoGameCardPaymentView card = new TwoGameCardPaymentView(this, null);
			card.initWithQudaoList(cards, 0, "gold100");
			TwoGooglePaymentView fun = new TwoGooglePaymentView(this, null);
			fun.initViewWithQudao(new TwoQudao(channels.getJSONObject(2)), 0, "gold100");

			// A ScrollView holds only one direct child, so the three views are stacked in one
			// vertical LinearLayout first.
			LinearLayout views = new LinearLayout(this);
			views.setOrientation(LinearLayout.VERTICAL);
			views.addView(points);
			views.addView(card);
			views.addView(fun);
			ScrollView scroll = new ScrollView(this);
			scroll.addView(views);
			Dialog dialog = new Dialog(this);
			dialog.setContentView(scroll);
			dialog.show();
			// Reports the full element count, even though only the first three elements are used.
			show("paymentViews " + channels.length());
		} catch (JSONException e) {
			show("paymentViews " + e.getMessage());
		}
	}

	public void changeAccount(View view) {
		show("TwoChangeAccount " + platform.TwoChangeAccount(this, listener));
	}

	public void logout(View view) {
		show("TwoLogout " + platform.TwoLogout(listener));
	}

	public void checkUpdate(View view) {
		// The shown value is the call's return code; the callback replaces it later with the
		// result code and the game_version, or "-" when no version info comes back.
		show("updateAppVersionCheck " + TwoPlatform.updateAppVersionCheck(this,
				new UpdateAppCallBackListener<TwoNewAppVersionInfo>() {
					@Override
					public void asynCallBack(int code, TwoNewAppVersionInfo result) {
						show("update check " + code + " " + (result == null ? "-" : result.game_version));
					}
				}));
	}

	public void update(View view) {
		show("updateAppVersion " + TwoPlatform.updateAppVersion(this, new UpdateAppCallBackListener<Integer>() {
			@Override
			public void asynCallBack(int code, Integer result) {
				show("update " + code + " " + result);
			}
		}));
	}

	public void gameEvents(View view) {
		// Java evaluates the operands left to right, so the role and server ids are set before
		// createRole, enterGame and startGame run, in that order, and the four codes are shown
		// space-separated.
		show("events " + platform.setRoleIdAndServerId(ROLE_ID, SERVER_ID) + " "
				+ TwoPlatform.createRole(this, SERVER_ID) + " " + TwoPlatform.enterGame(this, SERVER_ID) + " "
				+ TwoPlatform.startGame(this));
	}

	public void showFloat(View view) {
		TwoPlatform.showFloatWindow(this, listener);
	}

	public void hideFloat(View view) {
		TwoPlatform.dismissFloatWindow(this);
	}
}
