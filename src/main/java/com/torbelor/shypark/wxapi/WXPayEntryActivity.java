/*
 * Hosts the app's bundled web UI in a WebView and connects it to native features: payment results,
 * photo upload, QR scanning, phone calls and a startup image carousel. onCreate builds the views,
 * popups, WebView settings and JavaScript bridge, then loads baseUrl and starts the ad fetch and a
 * delayed version check. Request classes and the bridge report back through mHandler, whose
 * message codes move the page with loadUrl (including "javascript:" calls), show dialogs and drive
 * the carousel. File-chooser callbacks from the chrome client are held in mUploadMessage or
 * mUploadCallbackAboveL until onActivityResult or clearUploadCallBack answers them. Back presses
 * and edge swipes are routed by the hash route in the current URL.
 */
package com.torbelor.shypark.wxapi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zxing.CaptureActivity;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.shypark.R;
import com.torbelor.shypark.adapter.ViewPagerAdapter;
import com.torbelor.shypark.javascript.JavaScriptBadge;
import com.torbelor.shypark.model.AdModel;
import com.torbelor.shypark.model.AliPayModel;
import com.torbelor.shypark.model.CustomWebChromeClient;
import com.torbelor.shypark.model.Location;
import com.torbelor.shypark.model.PayResult;
import com.torbelor.shypark.model.WechatPayModel;
import com.torbelor.shypark.request.AdRequest;
import com.torbelor.shypark.request.BusRequest;
import com.torbelor.shypark.request.TokeGoodsRequest;
import com.torbelor.shypark.request.VerifyVisitorRequest;
import com.torbelor.shypark.request.VersionRequest;
import com.torbelor.shypark.util.CommonUtil;
import com.torbelor.shypark.util.GlobalSetting;
import com.torbelor.shypark.util.ImageUtils;
import com.android.zxing.util.SoundManager;
import com.torbelor.shypark.util.SpUtil;
import com.torbelor.shypark.view.CustomProgressDialog;
import com.torbelor.shypark.view.CustomViewPager;
import com.torbelor.shypark.view.PhotoPopupWindow;
import com.torbelor.shypark.view.SharePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * WeChat SDK results reach this class through api.handleIntent in onCreate and onNewIntent, which
 * dispatch to onReq and onResp; file-chooser requests arrive through the CustomWebChromeClient
 * callback interface.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler, CustomWebChromeClient.OpenFileChooserCallBack {
	/**
	 * 微信支付
	 */
	private static final int WECHAT_PAY_FLAG = 2;
	/**
	 * 微信API
	 */
	private IWXAPI api;
	/**
	 * 3秒内再次按返回键退出程序
	 */
	public static final int APP_EXIT_DELAY = 3000;
	/**
	 * 捕获回退事件，防止程序直接退出
	 */
	private long preExit = 0;
	/**
	 * webView设置
	 */
	private WebView webView;
	/**
	 * Bridge exposed to page scripts under the name "android"; it receives mHandler so page
	 * actions come back as handler messages, and setStop is called on pause, stop and destroy.
	 */
	private JavaScriptBadge javaScript;
	/**
	 * 微信支付
	 */
	private WechatPayModel wechatPayModel;
	/**
	 * 支付宝支付
	 */
	private AliPayModel aliPayModel;
	/**
	 * sdk支付码
	 */
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * 微信支付码
	 */
	public static final int WECHAT_FLAG = 3;
	/**
	 * 相册/拍照请求码
	 */
	private static final int REQUEST_IMAGE_ALBUM = 0x1211;
	/**
	 * onActivityResult switches on these request codes, so each of REQUEST_IMAGE_ALBUM,
	 * REQUEST_IMAGE_CAMERA, REQUEST_SCAN and GET_UNKNOWN_APP_SOURCES must stay distinct.
	 */
	private static final int REQUEST_IMAGE_CAMERA = 0x1212;
	/**
	 * 分享窗体
	 */
	private SharePopupWindow sharePopupWindow;
	/**
	 * 加载过渡动画
	 */
	private CustomProgressDialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * 获取版本信息
	 */
	private VersionRequest versionRequest;
	/**
	 * 扫描二维码
	 */
	private static final int REQUEST_SCAN = 0x1313;
	/**
	 * 启动界面
	 */
	private ImageView imageView;
	private ImageView titleImageView;
	private LinearLayout layout;
	/**
	 * 启动界面轮播图片
	 */
	private CustomViewPager viewPager;
	/**
	 * Stays null until message 130 delivers a non-empty ad list, and message 110 checks for null
	 * before paging.
	 */
	private ViewPagerAdapter adapter;
	/**
	 * 选择摄像头或图片
	 */
	private PhotoPopupWindow photoPopupWindow;
	/**
	 * Holds the call-confirmation dialog from builder.show() so its own button handlers can
	 * dismiss it.
	 */
	private AlertDialog alertDialog;
	/**
	 * 上传图片文件回调
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * 上传图片文件回调（高版本）
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * 文件选择请求码
	 */
	private static final int FILE_SELECT_CODE = 0;
	/**
	 * 获取未知渠道应用权限
	 */
	private static final int GET_UNKNOWN_APP_SOURCES = 0x1414;
	/**
	 * 广告层
	 */
	private FrameLayout adLayout;
	private TextView secondTextView;
	/**
	 * Countdown value for message 120; each message lowers it by one, and the ad layer hides when
	 * a message arrives with it at 1.
	 */
	private int seconds = 4;
	/**
	 * Becomes true the first time message 100 starts the carousel, so later page loads do not
	 * restart it.
	 */
	private boolean isSend = false;
	private ImageView adImageView;
	private List<AdModel> ads;
	private TextView jumpTextView;
	/**
	 * Raw screen coordinates of the last touch-down, compared with the touch-up point to detect a
	 * back swipe.
	 */
	private float xDown;
	private float yDown;

	private float xUp;
	private float yUp;
	private float xMove;
	private String title = "";
	/**
	 * Set by message 160 and passed to BusRequest on a bus scan; it stays null until that message
	 * arrives.
	 */
	private Location location;
	/**
	 * Taken from the third "_" field of a scanned payment code and later passed, escaped, into the
	 * page's goTo call after payment.
	 */
	private String companyName;
	private SoundManager soundManager;
	/**
	 * Shared by the photo popup's permission callbacks and message 90, so each use overwrites the
	 * previous intent.
	 */
	private Intent intent = null;
	private int payType;

	/**
	 * Order matters here: dialogs and views must exist before init, because the WebViewClient uses
	 * dialog and imageView. sharePopupWindow must also exist before init, because init hands it to
	 * JavaScriptBadge.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing translucent status and requesting a fullscreen layout lets page content draw
		// under the status bar.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// On Android N and later, sets a DecorView field through reflection so the status bar tint
		// becomes fully transparent; any failure is swallowed and the default tint stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
				Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
				field.setAccessible(true);
				field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
			} catch (Exception e) {

			}
		}

		setContentView(R.layout.content_webview);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// If WeChat launched this activity with a result, handleIntent delivers it to onResp right
		// away.
		api.handleIntent(getIntent(), this);
		findViewById();
		sharePopupWindow = new SharePopupWindow(WXPayEntryActivity.this);
		photoPopupWindow = new PhotoPopupWindow(this);
		// Position 0 picks from the album and position 1 takes a photo. Each branch asks for
		// permissions first and launches its activity from onGranted.
		photoPopupWindow.setOnItemClickListener(new PhotoPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

				intent = new Intent();
				if (position == 0) {
					// The grant library calls onGranted at once when the permissions are already
					// held; otherwise it calls onGranted or onDenied after
					// onRequestPermissionsResult forwards the user's answer.
					PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(WXPayEntryActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {

						@Override
						public void onGranted() {
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_IMAGE_ALBUM);
						}

						@Override
						public void onDenied(String permission) {
							// A denial answers the pending file input with null, so the page is
							// not left waiting for a file.
							clearUploadCallBack();
							if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								Toast.makeText(WXPayEntryActivity.this, "请开启写存储权限", Toast.LENGTH_SHORT).show();
							} else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Toast.makeText(WXPayEntryActivity.this, "请开读存储权限", Toast.LENGTH_SHORT).show();
							}
						}
					});

					// This check runs right after the request, so while the system prompt is still
					// open the toast appears as well.
					if (!PermissionsManager.getInstance().hasAllPermissions(WXPayEntryActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
						Toast.makeText(WXPayEntryActivity.this, "请到开启读写存储权限", Toast.LENGTH_SHORT).show();
					}

					photoPopupWindow.dismiss();
				} else if (position == 1) {
					PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(WXPayEntryActivity.this, new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {

						@Override
						public void onGranted() {

							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, REQUEST_IMAGE_CAMERA);
						}

						@Override
						public void onDenied(String permission) {
							clearUploadCallBack();
							if (permission.equals(Manifest.permission.CAMERA)) {
								Toast.makeText(WXPayEntryActivity.this, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
							} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								Toast.makeText(WXPayEntryActivity.this, "请开启写存储权限", Toast.LENGTH_SHORT).show();
							} else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Toast.makeText(WXPayEntryActivity.this, "请开读存储权限", Toast.LENGTH_SHORT).show();
							}
						}
					});
					if (!PermissionsManager.getInstance().hasAllPermissions(WXPayEntryActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
						Toast.makeText(WXPayEntryActivity.this, "请开启读写存储和摄像头权限", Toast.LENGTH_SHORT).show();
					}
					photoPopupWindow.dismiss();
				}
			}

			// Closing the chooser answers any pending upload callback with null.
			@Override
			public void onDismiss() {
				clearUploadCallBack();
			}
		});
		// init assigns webView, so it must run before loadUrl below.
		init();
		initMta();
		webView.loadUrl(baseUrl);

		new AdRequest(mHandler).getAd();
		// Posts message 50, which runs the new-version check eight seconds after creation.
		mHandler.sendEmptyMessageDelayed(50, 8000);
	}

	public static final String TOKEN = "token";

	@Override
	protected void onResume() {
		super.onResume();
		// When the activity resumes, any upload callback still pending is answered with null and
		// dropped.
		StatService.onResume(this);
		clearUploadCallBack();
	}

	/**
	 * Id绑定
	 */
	private void findViewById() {
		// Both loading dialogs are created here, not in init, because the WebViewClient relies on
		// dialog existing.
		progressDialog = new ProgressDialog(this);
		dialog = new CustomProgressDialog(this);
		imageView = (ImageView) findViewById(R.id.content_imageview);
		titleImageView = (ImageView) findViewById(R.id.content_title_imageview);
		layout = (LinearLayout) findViewById(R.id.content_layout);
		viewPager = (CustomViewPager) findViewById(R.id.content_viewpager);
	}

	/**
	 * 初始化WebView
	 */
	private void init() {
		soundManager= SoundManager.getInstance();
		webView = (WebView) findViewById(R.id.content_webview);
		// Detects a swipe that starts near the left edge and goes back in web history; it always
		// returns false, so the WebView still gets every touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						xDown = event.getRawX();
						yDown = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						xUp = event.getRawX();
						yUp = event.getRawY();
						// Example: down at x=30, up at x=400 with a vertical drift of 40 gives
						// xDistance 370 > 300 and |40| < 100, so the page goes back.
						int xDistance = (int) (xUp - xDown);
						int yDistance = (int) (yUp - yDown);
						// 从左边缘向右滑动时回退
						if (xDown < 50) {
							if (xDistance > 300 && Math.abs(yDistance) < 100) {
								String url = webView.getUrl();
								// On these hash routes a swipe triggers no back navigation.
								if (url.indexOf("#/?") > -1 || url.indexOf("#/serviceNewHome?") > -1 || url.indexOf("#/activity?") > -1 || url.indexOf("#/my?") > -1 || url.indexOf("#/personInfo/1") > -1) {
									return false;
								}
								if (webView.canGoBack()) {
									webView.goBack();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						xMove = event.getRawX();
						break;
				}
				return false;
			}
		});
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the "android" bridge and for the "javascript:" calls that
		// mHandler makes into the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(false);
		webSettings.setAppCachePath(GlobalSetting.IMAGE_CACHE);
		webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
		// Together with the disabled app cache, this makes pages load from source each time
		// instead of from cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBlockNetworkImage(false);
		webView.setDrawingCacheEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		javaScript = new JavaScriptBadge(this, webView, sharePopupWindow, mHandler);
		webView.addJavascriptInterface(javaScript, "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Always returns true, so the WebView never follows a link by itself; each branch
				// chooses what happens.
				if (url.startsWith("android")) {
					String local = url.replaceFirst("android", "file");
					if (isLocalPage(local)) {
						webView.loadUrl(local);
					}
				} else if (url.toLowerCase().startsWith("tel:") && url.length() > 4) {
					// Bare "tel:" fails the length test and falls through to the external-view
					// branch. A longer tel: link asks for confirmation before calling.
					AlertDialog.Builder builder = new AlertDialog.Builder(WXPayEntryActivity.this);
					builder.setTitle("拨打");
					// Takes everything after the first colon, so "tel:123" shows "123".
					String number = url.substring(url.indexOf(":") + 1);
					builder.setMessage(number);
					builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							// ACTION_CALL needs CALL_PHONE at runtime; the SecurityException catch
							// covers a start without that permission.
							PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(WXPayEntryActivity.this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionsResultAction() {

								@Override
								public void onGranted() {
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse(url));
									try {
										startActivity(callIntent);
									} catch (SecurityException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onDenied(String permission) {
									Toast.makeText(WXPayEntryActivity.this, "请开启拨打电话权限", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog = builder.show();
				} else if (isLocalPage(url)) {
					// Local pages load in place. Every other URL goes to an outside app through
					// ACTION_VIEW, and an ActivityNotFoundException is caught when no app can
					// handle it.
					webView.loadUrl(url);
				} else {
					// 外部链接交给浏览器，不在带JS接口的WebView中打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shows the loading dialog only after the startup imageView is gone, so it never
				// covers the splash image.
				if (!dialog.isShowing() && imageView.getVisibility() == View.GONE) {
					dialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished load, passing the device id to the page's setDeviceID
				// function.
				webView.loadUrl("javascript:" + "setDeviceID('" + CommonUtil.getDeviceId(WXPayEntryActivity.this) + "')");
				// Message 100 also follows every load, but isSend lets the carousel start only
				// once.
				mHandler.sendEmptyMessageDelayed(100, 500);

			}

			@Override
			public void onLoadResource(WebView webView, String s) {
				super.onLoadResource(webView, s);

			}
		});
		// The chrome client calls back into openFileChooserCallBack or showFileChooserCallBack
		// when the page opens a file input.
		webView.setWebChromeClient(new CustomWebChromeClient(this, this));
	}

	/**
	 * 初始化MTA
	 */
	private void initMta() {
		try {
			// A failed start of the statistics service is only logged, so the app keeps running
			// without statistics.
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.3.1");
			Log.d("MTA", "MTA初始化成功");
		} catch (MtaSDkException e) {
			// MTA初始化失败
			Log.d("MTA", "MTA初始化失败" + e);
		}
	}

	/**
	 * 显示广告
	 */
	private void showAds() {
		// Goes through every ad and shows each one whose date window includes today. After each
		// shown ad it sleeps 3 s on the calling thread, and it hides the layer after the loop.
		adLayout.setVisibility(View.VISIBLE);
		for (AdModel ad : ads) {
			// Keeps the part before "T" of each timestamp. String comparison gives date order only
			// when these parts and CommonUtil.getNow use the same zero-padded layout.
			String startTime = ad.getAdvertChild().getStartTime().split("T")[0];
			String endTime = ad.getAdvertChild().getEndTime().split("T")[0];
			String now = CommonUtil.getNow();
			if (startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0) {
				ImageLoader.getInstance().displayImage(ad.getAdvertImage(), adImageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						adImageView.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
			}
		}
		adLayout.setVisibility(View.GONE);
	}

	/**
	 * 创建轮播图片视图
	 */
	private ImageView getImageView(String url) {
		// Returns a full-size FIT_XY view at once. Universal Image Loader loads the image
		// asynchronously and the listener sets the bitmap when loading completes.
		final ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
		return imageView;
	}

	/**
	 * Activity不在前台时
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		javaScript.setStop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		javaScript.setStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		javaScript.setStop();
		// Removes every pending message, so delayed carousel, countdown or version messages cannot
		// touch views after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// On a login URL, or after a successful payment result set isFinish, back closes the
		// activity instead of going back in web history.
		if (webView.getUrl().indexOf("login") > -1 || isFinish) {
			finish();
		} else {
			goBack();
		}
	}

	/**
	 * 回退
	 */
	private void goBack() {
		String url = webView.getUrl();
		// These hash routes go through the double-press exit. On other routes back goes one
		// history step when there is one, and does nothing otherwise.
		if (url.indexOf("#/?") > -1 || url.indexOf("#/serviceNewHome?") > -1 || url.indexOf("#/activity?") > -1 || url.indexOf("#/my?") > -1) {
			exit();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}

	}

	/**
	 * 退出程序
	 */
	private void exit() {
		// preExit of 0 means no press is pending. Example: first press at t shows the toast, and a
		// second press at t+2000 finishes the activity, since 2000 < 3000.
		if (preExit == 0) {
			preExit = System.currentTimeMillis();
			Toast.makeText(WXPayEntryActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
		} else {
			if (System.currentTimeMillis() - preExit < APP_EXIT_DELAY) {
				finish();
			} else {
				// A second press after 3 s only resets preExit, so the next press shows the toast
				// again.
				preExit = 0;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, and handleIntent sends a WeChat
		// result that arrives while the activity already exists to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * 选择摄像头或图片
	 */
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		// The callback stays stored until onActivityResult delivers a file or clearUploadCallBack
		// answers null; the popup choice decides which happens.
		mUploadMessage = uploadMsg;

		photoPopupWindow.showAtLocation(findViewById(R.id.content_content), Gravity.CENTER, 0, 0);
	}

	/**
	 * 上传图片文件回调（高版本）
	 */
	@Override
	public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
		mUploadCallbackAboveL = filePathCallback;

		photoPopupWindow.showAtLocation(findViewById(R.id.content_content), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * 处理微信支付回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Only a successful pay-type response posts WECHAT_PAY_FLAG. Errors, cancellations and
		// other response types all show the failure toast.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			mHandler.sendEmptyMessage(WECHAT_PAY_FLAG);
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理相册、拍照和扫码结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result answers the pending upload with null.
		// GET_UNKNOWN_APP_SOURCES has no case below, so a return from that settings screen does
		// nothing further here.
		if (resultCode != RESULT_OK) {
			clearUploadCallBack();
			return;
		}

		switch (requestCode) {
			case REQUEST_IMAGE_ALBUM:
				Uri uri = data.getData();

				ContentResolver cr = this.getContentResolver();
				// Turns the picked content Uri into a file path through the DATA column. A null
				// cursor or an empty result leaves imagePath null.
				Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				String imagePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					cursor.close();
				}
				try {
					if (mUploadMessage != null || mUploadCallbackAboveL != null) {
						if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
							Log.w("BIPark", "path empty or not exists.");
							// With no usable file, this break leaves the callback unanswered here;
							// clearUploadCallBack answers it later.
							break;
						}

						Uri fileUri = Uri.fromFile(new File(imagePath));
						// A non-null single-Uri callback means the older chooser path, and it is
						// used before the array callback. Each is set to null after delivery so it
						// is answered only once.
						if (mUploadMessage != null) //5.0以下
						{
							mUploadMessage.onReceiveValue(fileUri);
							mUploadMessage = null;
						} else {
							mUploadCallbackAboveL.onReceiveValue(new Uri[]{fileUri});
							mUploadCallbackAboveL = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_IMAGE_CAMERA:
				// Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
				// extra, which ImageUtils.saveImage writes to a file whose path is uploaded.
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");
				String path = ImageUtils.saveImage(bitmap);
				try {
					if (mUploadMessage != null || mUploadCallbackAboveL != null) {
						if (TextUtils.isEmpty(path) || !new File(path).exists()) {
							Log.w("BIPark", "path empty or not exists.");
							break;
						}

						Uri fileUri = Uri.fromFile(new File(path));
						if (mUploadMessage != null) //5.0以下
						{
							mUploadMessage.onReceiveValue(fileUri);
							mUploadMessage = null;
						} else {
							mUploadCallbackAboveL.onReceiveValue(new Uri[]{fileUri});
							mUploadCallbackAboveL = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_SCAN:
				// CaptureActivity returns the decoded text in the "data" extra.
				String result = data.getStringExtra("data");
				if (!TextUtils.isEmpty(result)) {
					// http(s) results are matched in a fixed order: "?playsound", then
					// "codeShowFirst", "classBus" and "SinceCode"; the first match wins, and a URL
					// that matches none does nothing.
					if (result.startsWith("http:") || result.startsWith("https")) {
						if (result.indexOf("?playsound") > -1){
							soundManager.playSound(R.raw.bc);
							break;
						}
						if (result.indexOf("codeShowFirst") > -1) {
							// Each verification branch needs a stored "Token"; without one it
							// shows the login route instead of sending a request.
							if (TextUtils.isEmpty(SpUtil.getString("Token"))) {
								Toast.makeText(this, "请先登录员工账号", Toast.LENGTH_SHORT).show();
								webView.loadUrl(baseUrl+"#/login");
								break;
							}
							String str = result.substring(result.indexOf("?") > -1 ? result.indexOf("?") : result.length());
							VerifyVisitorRequest verifyVisitorRequest = new VerifyVisitorRequest(this, mHandler);
							verifyVisitorRequest.verifyVisitor(str);
							break;
						}
						if (result.indexOf("classBus") > -1) {
							if (TextUtils.isEmpty(SpUtil.getString("Token"))) {
								Toast.makeText(this, "请登录后进行扫码验证", Toast.LENGTH_SHORT).show();
								soundManager.playSound(R.raw.login);
								webView.loadUrl(baseUrl+"#/login");
								break;
							}
							String str = result.substring(result.indexOf("?") > -1 ? result.indexOf("?") : result.length());
							BusRequest busRequest = new BusRequest(this, mHandler);
							busRequest.bus(location, str);
							break;
						}
						if (result.indexOf("SinceCode") > -1) {
							if (TextUtils.isEmpty(SpUtil.getString("Token"))) {
								Toast.makeText(this, "请登录后进行扫码验证", Toast.LENGTH_SHORT).show();
								soundManager.playSound(R.raw.login);
								webView.loadUrl(baseUrl+"#/login");
								break;
							}
							String str = result.substring(result.indexOf("?") > -1 ? result.indexOf("?") : result.length());
							TokeGoodsRequest tokeGoodsRequest = new TokeGoodsRequest(this, mHandler);
							tokeGoodsRequest.toke(str);
							break;
						}

					} else {
						String[] str = result.split("_");
						// Example: "A12_34_Foo" splits into ["A12","34","Foo"]. substring(1, 3)
						// gives "12", so the route becomes "#/payfor/12/34/Foo" and companyName
						// becomes "Foo". Codes with fewer than three parts are ignored.
						if(str.length>=3){
							companyName=str[2];
							webView.loadUrl(baseUrl+"#/payfor/" + result.substring(1,
									result.indexOf("_")) + "/" + str[1] + "/" + str[2]);
						}

					}
				}
				break;
		}
	}

	/**
	 * 菜单栏设置
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// "My" and "home" both start a fresh instance of this activity and finish the current one.
		Intent intent = new Intent(WXPayEntryActivity.this, WXPayEntryActivity.class);
		switch (item.getItemId()) {
			case R.id.menu_item_my:
				startActivity(intent);
				finish();
				break;
			case R.id.menu_item_home:
				startActivity(intent);
				finish();
				break;
			case R.id.menu_item_message:
				// The message page opens only with a stored token; otherwise the login route
				// loads.
				if (!TextUtils.isEmpty(SpUtil.getString("Token"))) {
					webView.loadUrl(baseUrl+"#/information");
					break;
				}
				webView.loadUrl(baseUrl+"#/login");
				break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 清空上传文件回调
	 */
	private void clearUploadCallBack() {
		// Answers only the callback type that matches the running API level: the single-Uri one
		// below Lollipop and the array one otherwise. Null tells the WebView the choice was
		// cancelled, so the file input can be used again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		} else {
			if (mUploadCallbackAboveL != null) {
				mUploadCallbackAboveL.onReceiveValue(null);
				mUploadCallbackAboveL = null;
			}
		}
	}

	/**
	 * 权限请求结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the results to the grant library, which then calls the pending onGranted or
		// onDenied actions.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * 是否为本地页面目录（dist）内的页面
	 */
	private boolean isLocalPage(String url) {
		String path = Uri.parse(url).getPath();
		return url.startsWith("file:///android_asset/dist/") && path != null && !path.contains("..");
	}

	/**
	 * 转义JS单引号字符串中的反斜杠和单引号
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again: it's becomes it\'s. A null input returns null, which string concatenation turns
		// into the text "null".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Set after a successful payment SDK result; it makes the next back press finish the activity.
	 */
	private boolean isFinish = false;
	private boolean isBack = false;
	/**
	 * Entry page of the bundled UI; every route is built by appending a "#/..." hash to it.
	 */
	private final String baseUrl = "file:///android_asset/dist/index.html";
	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread while the activity is built, so every message,
		// including those from request classes and the bridge, runs on the UI thread where WebView
		// calls must happen.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WECHAT_PAY_FLAG:
					// Reads the static model the bridge stored when payment began; if there is
					// none, the failure toast shows instead of the page call.
					wechatPayModel = JavaScriptBadge.wechatPayModel;
					if (wechatPayModel != null) {
						webView.loadUrl("javascript:goTo('" + wechatPayModel.payType + "','" + wechatPayModel.id + "','" + wechatPayModel.totalPrice + "','"+escapeJs(companyName)+"')");

					} else {
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case SDK_PAY_FLAG:
					// msg.obj is the payment SDK's result map. Only resultStatus "9000" takes the
					// success path, which calls goTo and sets isFinish.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						aliPayModel = JavaScriptBadge.aliPayModel;
						webView.loadUrl("javascript:goTo('" + aliPayModel.payType + "','" + aliPayModel.id + "','" + aliPayModel.totalPrice +"','"+escapeJs(companyName)+"')");
						isFinish = true;
						Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 40:
					// 显示分享窗体
					sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
					break;
				case 30:
					// 取消分享
					sharePopupWindow.dismiss();
					break;
				case 20:
					// 网页回退
					String url = webView.getUrl();
					// Three cases: a URL with "_key=home" reloads the entry page, "major/account"
					// jumps to a "shoppings" history entry, and any other URL goes back one step.
					if (url.indexOf("_key=home") > -1) {
						webView.loadUrl(baseUrl);
					}else if(url.indexOf("major/account")>-1){
						WebBackForwardList list=webView.copyBackForwardList();
						if(list!=null){
							//历史列表存在的情况下，遍历查找
							for(int i=0;i<list.getSize();i++)
							{
								System.out.println("history:"+list.getItemAtIndex(i));
								// The loop keeps going after a match, so with several "shoppings"
								// entries the last one loaded wins; clearHistory does not affect
								// the loop because it iterates a copied list.
								if(list.getItemAtIndex(i).getUrl().indexOf("shoppings")>-1){
									//列表中存在则，返回前进
									webView.loadUrl(list.getItemAtIndex(i).getUrl());
									webView.clearHistory();
								}
							}
						}
					}else {
						webView.goBack();
					}
					break;
				case 50:
					// 检查新版本
					versionRequest = new VersionRequest(WXPayEntryActivity.this, findViewById(R.id.content_content), webView, mHandler);
					// Version checking gets the root content view, the WebView and this handler to
					// show its result.
					versionRequest.getNewVersion();
					break;
				case 60:
					// 扫描二维码
					startActivityForResult(new Intent(WXPayEntryActivity.this, CaptureActivity.class), REQUEST_SCAN);
					// The scan result comes back to onActivityResult under REQUEST_SCAN.
					break;
				case 70:
					// 显示加载框
					if (!dialog.isShowing() && imageView.getVisibility() == View.GONE) {
						dialog.show();
					}
					break;
				case 80:
					// 关闭加载框
					dialog.dismiss();
					break;
				case 90:
					// 获取未知渠道应用权限
					intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
					// Opens this app's unknown-sources settings page.
					startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
					break;
				case 10:
					// 退出
					finish();
					break;
				case 100:
					// 页面加载完成，开始轮播
					layout.setVisibility(View.GONE);
					// layout was just hidden, so this test reduces to !isSend and the carousel
					// starts only once.
					if (!isSend && layout.getVisibility() == View.GONE) {
						viewPager.setVisibility(View.VISIBLE);
						isSend = true;
						mHandler.sendEmptyMessageDelayed(110, 1000);
					}
					break;
				case 110:
					// 轮播下一张
					int item = viewPager.getCurrentItem();
					// Moves one page per second. With 3 pages it shows 0→1→2, then 2+1 < 3 fails
					// and the pager hides; a null adapter hides it at once.
					if (adapter != null && item + 1 < adapter.getCount()) {
						viewPager.setCurrentItem(item + 1);
						mHandler.sendEmptyMessageDelayed(110, 1000);
					} else {
						viewPager.setVisibility(View.GONE);
					}
					break;
				case 120:
					// 广告倒计时
					if (seconds == 1) {
						// Trace from 4: three messages show "3s", "2s" and "1s", and the fourth
						// finds seconds at 1 and hides the ad layer.
						adLayout.setVisibility(View.GONE);
						break;
					}
					seconds--;
					secondTextView.setText(seconds + "s");
					mHandler.sendEmptyMessageDelayed(120, 1000);
					break;
				case 130:
					// 获取广告
					ads = (List<AdModel>) msg.obj;
					// Builds one carousel page per ad image; ads is also kept for showAds.
					if (ads != null && ads.size() > 0) {
						List<View> views = new ArrayList<View>();
						for (AdModel ad : ads) {
							views.add(getImageView(ad.getAdvertImage()));
						}
						adapter = new ViewPagerAdapter(views);
						viewPager.setAdapter(adapter);
					}
					break;
				case 140:
					// 访客验证结果
					webView.loadUrl(baseUrl + "#/code_result/" + msg.obj.toString() + "/2017");
					// msg.obj is placed into the code_result route as a path segment.
					break;
				case 150:
					// 跳转登录
					String param = "";
					// The login route gets an optional suffix from msg.obj; without one the plain
					// login route loads.
					if (msg != null && msg.obj != null) {
						param = msg.obj.toString();
					}
					webView.loadUrl(baseUrl + "#/login" + param);
					break;
				case 160:
					// 定位结果
					location = (Location) msg.obj;
					// The stored location is used by later bus-code scans.
					break;
				case 170:
					// 班车验证成功
					webView.loadUrl(baseUrl + "#/busSuccess");
					break;
				case 180:
					// 订单码详情
					if (msg.obj != null) {
						webView.loadUrl(baseUrl + "#/myorderCodeDetail/" + msg.obj.toString());
					}
					break;
			}
		}
	};
}
