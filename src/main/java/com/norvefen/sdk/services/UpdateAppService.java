/*
 * Checks a remote JSON descriptor for a newer build of the running app and, if the user agrees,
 * downloads the APK and opens the system installer. updateAppVersion sets the shared context and
 * install listener, then calls updateAppVersionCheck, which fetches and parses the descriptor. The
 * parsed info passes through an internal check listener to downloadAndInstall. That method shows
 * the prompt dialog, and download runs an AsyncTask whose result goes to installApk. A single
 * lazily created instance holds the context, dialogs and both listeners, so each new call replaces
 * the state of the previous one.
 */
package com.norvefen.sdk.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏自動更新站內服務
 */
public class UpdateAppService {

	/**
	 * Base of the version-check address; updateAppVersionCheck appends the game id, a fixed suffix
	 * and a timestamp to it.
	 */
	private final String UPDATEURL = "http://updates.example/gameguide/appupgrade/";

	/**
	 * Replaced on every download call and read later by the AsyncTask callbacks on the UI thread,
	 * so it belongs to the most recent download.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * AlertDialog
	 */
	private Dialog dialog;

	private final int UPDATE = 0;

	/**
	 * Created on the first getInstance call; every caller then shares the same context, dialog and
	 * listener fields.
	 */
	private static UpdateAppService instance = null;

	/**
	 * 回傳結果監聽(檢查更新)
	 */
	private UpdateAppCallBackListener<TwoNewAppVersionInfo> checkUpdateCallBackListener;

	/**
	 * 回傳結果監聽(安裝更新)
	 */
	private UpdateAppCallBackListener<Integer> installUpdateCallBackListener;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private UpdateAppService() {
	}

	/**
	 * 下載
	 * 
	 * @throws Exception
	 */
	private void download(String downloadUrl) throws Exception {
		// Only http and https addresses are accepted; anything else throws, and the
		// positive-button handler turns that into a toast plus a CHECK_FAILURE callback.
		if (URLUtil.isHttpUrl(downloadUrl) || URLUtil.isHttpsUrl(downloadUrl)) {
			progressDialog = new ProgressDialog(context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("下載中");
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			// Takes the URL and the target file path, in that order, and publishes (current MB,
			// total MB) pairs; a total of 0 means "leave the maximum as it is".
			AsyncTask<String, Integer, File> downloadTask = new AsyncTask<String, Integer, File>() {
				@Override
				protected File doInBackground(String... params) {
					String url = params[0];
					String path = params[1];

					HttpGet httpget = new HttpGet(url);

					BasicHttpParams httpParameters = new BasicHttpParams();
					// Only the connection timeout is set, in milliseconds; reads have no timeout
					// here.
					int timeoutConnection = 30000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);

					DefaultHttpClient httpclient = new DefaultHttpClient(
							httpParameters);
					try {
						HttpResponse resp = httpclient.execute(httpget);

						// Any status other than 200 yields null, which onPostExecute reports as a
						// failed download.
						if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return null;
						}

						HttpEntity entity = resp.getEntity();

						InputStream is = entity.getContent();
						// Integer division to whole megabytes, e.g. 5,242,880 bytes gives 5; a
						// body under 1 MB, or an unknown length of -1, gives 0, and the dialog
						// maximum is then left unchanged.
						int total_size = (int) (entity.getContentLength() / 1024 / 1024);

						publishProgress(0, total_size);

						// An earlier file at the same path is deleted and recreated, so the
						// download always starts from an empty file.
						File file = new File(path);
						if (file.exists())
							file.delete();
						file.createNewFile();

						FileOutputStream fos = new FileOutputStream(file);

						int nRead = 0;
						int total_read = 0;
						byte[] buf = new byte[1024];

						while ((nRead = is.read(buf)) != -1) {
							fos.write(buf, 0, nRead);
							total_read += nRead;

							// Passing 0 as the total makes onProgressUpdate move only the bar
							// position, keeping the maximum set by the first publish.
							publishProgress(total_read / 1024 / 1024, 0);
						}

						is.close();
						fos.close();

						return file;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Reached after any of the caught exceptions; the null result leads to the
					// same toast as a non-200 response.
					return null;
				}

				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					
					// The progress dialog is closed in both outcomes before the result is handled.
					progressDialog.dismiss();
					
					if (result != null) {
						installApk(result);
					} else {
						Toast.makeText(context, "更新包下載失敗", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);

					int current = values[0];
					int total = values[1];

					// Only a positive total changes the maximum, so the 0 sent with each chunk
					// keeps the value set at the start.
					if (total > 0) {
						progressDialog.setMax(total);
					}

					progressDialog.setProgress(current);
				}
			};
			
			// The target path is <external storage>/2twotwo/<app label>.apk; the directory is
			// created if it is missing.
			File externalStorageDirectory = Environment
					.getExternalStorageDirectory();
			File fileDirectory = new File(externalStorageDirectory.getPath()
					+ "/2twotwo");

			if (!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}

			// The app label becomes the file name, so a label of "Game" gives
			// .../2twotwo/Game.apk.
			CharSequence label = context.getApplicationInfo().loadLabel(
					context.getPackageManager());

			downloadTask.execute(new String[] { downloadUrl,
					fileDirectory.getPath() + "/" + label + ".apk" });
		} else
			throw new Exception("更新鏈接異常");
	}

	/**
	 * 下載安裝
	 */
	private void downloadAndInstall(TwoNewAppVersionInfo twoNewAppVersionInfo) {
		// Nothing happens, and no callback is made, unless an install listener is set and the
		// descriptor status is 1.
		if (installUpdateCallBackListener != null
				&& twoNewAppVersionInfo.status == 1) {
			// 版本號大於程式版本號才執行更新
			if (verifyAppVersion(twoNewAppVersionInfo.game_version)) {
				// Requires external storage in the mounted state, since the APK is written there.
				if (verifyUnmountedSDCard()) {
					final String fileUrl = twoNewAppVersionInfo.tip_url;
					final int forceUpdate = twoNewAppVersionInfo.force_update;

					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(twoNewAppVersionInfo.tip_title);
					builder.setMessage(twoNewAppVersionInfo.tip_content);
					// The "later" button appears only when force_update is 0. Because the dialog
					// cannot be cancelled, a forced update leaves the user only the update button.
					if (forceUpdate == 0) {
						builder.setNegativeButton("以後更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										installUpdateCallBackListener
												.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_CANCEL_UPDATE);
									}
								});
					}

					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									try {
										// download returns once the AsyncTask is started, so the
										// callbacks below report that loading has begun, not that
										// it has finished.
										download(fileUrl);

										if (forceUpdate == 0) {
											// 1為強制更新
											/**
											 * 檢查更新結果Code：開始更新
											 */
											installUpdateCallBackListener
													.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_RECOMMEND_LOADING);
										} else {
											/**
											 * 檢查更新結果Code：開始更新(強制更新)
											 */
											installUpdateCallBackListener
													.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_FORCES_LOADING);
										}
									} catch (Exception e) {
										e.printStackTrace();

										Toast.makeText(context, "更新鏈接異常",
												Toast.LENGTH_LONG).show();
										installUpdateCallBackListener
												.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_CHECK_FAILURE);
									}
								}
							});

					// Kept in the dialog field; it is non-cancelable so the user must pick one of
					// the buttons.
					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					/**
					 * 檢查更新結果Code：無此權限，無法更新
					 */
					this.installUpdateCallBackListener.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_UNMOUNTED_SDCARD);
				}

			} else {
				/**
				 * 檢查更新結果Code：後台更新版本號與客戶端一致，不可更新
				 */
				this.installUpdateCallBackListener.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, TwoResultCode.TWOUPDATESTATUS_NONE);
			}
		}
	}

	/**
	 * Lazily creates the shared instance on first use; later calls return the same object.
	 */
	public static UpdateAppService getInstance() {
		if (instance == null) {
			instance = new UpdateAppService();
		}

		return instance;
	}

	@SuppressLint("NewApi")
	private void installApk(File file) {
		String archiveFilePath = file.getPath();

		PackageManager packageManager = context.getPackageManager();

		// Reads the downloaded archive's manifest and signatures without installing it.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				archiveFilePath,
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
		// The installer is opened only when the archive parses and is signed like the running app;
		// otherwise the same toast as a failed download is shown.
		if (packageInfo != null && packageInfo.applicationInfo != null
				&& hasSameSignatureAsInstalledApp(packageInfo)) {
			Intent intent = new Intent();
			// NEW_TASK lets startActivity work even when the stored context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);

			// The notification reuses the install intent, so tapping it opens the installer again.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.icon = TwoResourcesUtil.getDrawableId(this.context,
					"two_touxiang");
			notification.tickerText = "下載完成";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_SOUND;

			CharSequence label = context.getApplicationInfo().loadLabel(
					context.getPackageManager());

			notification.setLatestEventInfo(context, "下載完成", label
					+ "-下載完成", contentIntent);

			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(0, notification);

			// When the context is an Activity, it is finished once the installer has been
			// launched.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else {
			Toast.makeText(context, "更新包下載失敗", Toast.LENGTH_LONG).show();
		}
	}

	private boolean hasSameSignatureAsInstalledApp(PackageInfo archiveInfo) {
		// The archive must carry this app's own package name before signatures are compared.
		if (!context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature[] archiveSignatures = archiveInfo.signatures;
			Signature[] installedSignatures = installedInfo.signatures;
			// Missing signature arrays or an unsigned archive count as a mismatch.
			if (archiveSignatures == null || installedSignatures == null
					|| archiveSignatures.length == 0) {
				return false;
			}
			// Set equality ignores order and duplicates, so both sides must have exactly the same
			// distinct signers.
			return new HashSet<Signature>(Arrays.asList(archiveSignatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installedSignatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 取得本地游戏版本号，並與最新版本號做比對
	 * 
	 * @param latestGameVersion
	 *            更新版本
	 * @return
	 */
	private boolean verifyAppVersion(String latestGameVersion) {
		boolean result = false;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);

			String currentGameVersion = packageInfo.versionName;

			// A null latest version is never newer. An example: latest "1.10" against installed
			// "1.9" gives a positive compare, so the result is true.
			if (latestGameVersion != null
					&& compareVersion(latestGameVersion, currentGameVersion) > 0) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 逐段比較版本號，數字段按數值比較（1.10 新於 1.9）
	 */
	private static int compareVersion(String a, String b) {
		// Splits on dots and compares segment by segment, returning the first nonzero result.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing segment counts as "0", so "1.2" and "1.2.0" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Numeric segments compare by value (10 > 9), with BigInteger so long digit runs
			// cannot overflow. If either segment is not all digits, plain string order is used, so
			// "10" sorts before "9a".
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * 判斷有沒有裝置空間與權限可供更新
	 * 
	 * @return
	 */
	private boolean verifyUnmountedSDCard() {
		// Only MEDIA_MOUNTED counts as usable; read-only or removed states return false.
		String sdCardStatus = Environment.getExternalStorageState();

		if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/**
	 * 取得「檢查更新」的回傳結果監聽
	 * 
	 * @return
	 */
	public UpdateAppCallBackListener<TwoNewAppVersionInfo> getCheckUpdateCallBackListener() {
		return checkUpdateCallBackListener;
	}

	/**
	 * 取得「安裝更新」的回傳結果監聽
	 * 
	 * @return
	 */
	public UpdateAppCallBackListener<Integer> getInstallUpdateCallBackListener() {
		return installUpdateCallBackListener;
	}

	/**
	 * 設定「檢查更新」的回傳結果監聽
	 * 
	 * @param checkUpdateCallBackListener
	 */
	public void setCheckUpdateCallBackListener(
			UpdateAppCallBackListener<TwoNewAppVersionInfo> checkUpdateCallBackListener) {
		this.checkUpdateCallBackListener = checkUpdateCallBackListener;
	}

	/**
	 * 設定「安裝更新」的回傳結果監聽
	 * 
	 * @param installUpdateCallBackListener
	 */
	public void setInstallUpdateCallBackListener(
			UpdateAppCallBackListener<Integer> installUpdateCallBackListener) {
		this.installUpdateCallBackListener = installUpdateCallBackListener;
	}

	/**
	 * 檢查、更新遊戲版本
	 * 
	 * @param context
	 *            上下文
	 * @param installUpdateCallBackListener
	 *            回傳結果監聽
	 */
	public void updateAppVersion(Context context,
			UpdateAppCallBackListener<Integer> installUpdateCallBackListener) {
		// Context and install listener are stored before the check, since downloadAndInstall and
		// the dialogs read these fields later.
		this.installUpdateCallBackListener = installUpdateCallBackListener;
		this.context = context;

		// This internal listener replaces any check listener set earlier, so a separately
		// registered one receives nothing during this flow.
		updateAppVersionCheck(context,
				new UpdateAppCallBackListener<TwoNewAppVersionInfo>() {

					@Override
					public void asynCallBack(int flag,
							TwoNewAppVersionInfo result) {
						// A null result with a success flag means a network or parse failure, and
						// is reported as CHECK_FAILURE. A non-success flag is reported the same
						// way, but with its own flag.
						if (flag == TwoResultCode.TWOPLATFORM_SUCCESS) {
							if (result == null) {
								/**
								 * 檢查更新結果Code：檢查更新的URL解析結果為null
								 */
								if (UpdateAppService.this.installUpdateCallBackListener != null)
									UpdateAppService.this.installUpdateCallBackListener
										.asynCallBack(flag, TwoResultCode.TWOUPDATESTATUS_CHECK_FAILURE);
							} else {
								downloadAndInstall(result);
							}
						} else if (UpdateAppService.this.installUpdateCallBackListener != null) {
							/**
							 * 檢查更新結果Code：更新異常
							 */
							UpdateAppService.this.installUpdateCallBackListener
									.asynCallBack(flag, TwoResultCode.TWOUPDATESTATUS_CHECK_FAILURE);
						}

					}
				});
	}

	/**
	 * 檢查更新遊戲版本
	 * 
	 * @param context
	 *            上下文
	 * @param checkUpdateCallBackListener
	 *            回傳結果監聽
	 */
	public void updateAppVersionCheck(Context context,
			UpdateAppCallBackListener<TwoNewAppVersionInfo> checkUpdateCallBackListener) {
		// Also serves as a standalone check: the caller receives the parsed info, or null, without
		// any download taking place.
		this.checkUpdateCallBackListener = checkUpdateCallBackListener;
		this.context = context;

		final TwoProgressDialog progressDialog = TwoProgressDialog
				.createDialog(context, "two_payment_progress_dialog");
		progressDialog.setMessage("版本檢測中...");
		progressDialog.show();

		// The current time in milliseconds is appended as a query parameter, which makes every
		// request URL unique.
		String url = UPDATEURL + TwoUserManager.GAME_ID
				+ "_two_GAME.html?time="
				+ System.currentTimeMillis();

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				// Network failure is passed on as a success flag with a null result; callers tell
				// it apart by the null.
				progressDialog.dismiss();

				if (UpdateAppService.this.checkUpdateCallBackListener != null)
					/**
					 * 檢查更新結果Code：無法更新
					 */
					UpdateAppService.this.checkUpdateCallBackListener
							.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, null);
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				progressDialog.dismiss();

				Log.e("UPDATE", response);
				try {
					// Every key is required; a missing key or a wrong type throws JSONException
					// and produces the same null result as a network failure.
					JSONObject jsonObject = new JSONObject(response);

					TwoNewAppVersionInfo twoNewAppVersionInfo = new TwoNewAppVersionInfo();
					twoNewAppVersionInfo.tip_title = jsonObject
							.getString("tip_title");
					twoNewAppVersionInfo.tip_content = jsonObject
							.getString("tip_content");
					twoNewAppVersionInfo.tip_url = jsonObject
							.getString("tip_url");
					twoNewAppVersionInfo.force_update = jsonObject
							.getInt("force_update");
					twoNewAppVersionInfo.game_version = jsonObject
							.getString("game_version");
					twoNewAppVersionInfo.status = jsonObject.getInt("status");

					if (UpdateAppService.this.checkUpdateCallBackListener != null)
						/**
						 * 取得版本檢查結果TwoNewAppVersionInfo
						 */
						UpdateAppService.this.checkUpdateCallBackListener
								.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, twoNewAppVersionInfo);
				} catch (JSONException e) {
					e.printStackTrace();

					if (UpdateAppService.this.checkUpdateCallBackListener != null)
						/**
						 * 檢查更新結果Code：無法更新
						 */
						UpdateAppService.this.checkUpdateCallBackListener
								.asynCallBack(TwoResultCode.TWOPLATFORM_SUCCESS, null);
				}
			}

		});
	}
}
