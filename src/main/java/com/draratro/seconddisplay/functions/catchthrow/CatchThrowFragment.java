/*
 * Shows a web page and swaps its address with another device through CatchThrowClient and the
 * app's UnrClient. The catch button asks for a URL, which arrives in onCatch to be animated and
 * loaded. The throw button sends the current URL, title and favicon, and onThrow plays the throw
 * animation. handleCatchResponse and handleThrowResponse turn error codes into toasts, or into a
 * single access-error dialog whose dismissal drops the current device and reconnects. A shared
 * bundle or the initial-catch flag, set before onResume, triggers one throw or catch there.
 * Full-screen custom views from the chrome client replace the web view until onHideCustomView
 * removes them.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.webservice.PlaneWebFragment;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.functions.webservice.WebSearchActivity;
import com.draratro.seconddisplay.functions.webservice.WebViewSetter;
import com.draratro.seconddisplay.util.NetworkUtil;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.view.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CatchThrowFragment
		extends PlaneWebFragment
		implements CatchThrowClient.CatchListener, CatchThrowClient.ThrowListener, CatchThrowWebViewSetter.CatchThrowWebViewCallback {

	/**
	 * The URL-encoded keyword is appended to this prefix; for example the keyword "a b" becomes
	 * "...search?q=a+b".
	 */
	private static final String URL_GOOGLE_KEYWORD_SEARCH_PREFIX
		= "http://www.google.com/search?q=";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_WEB_SEARCH = 0;
	private static final int REQUEST_BOOKMARK_HISTORY = 1;

	private UnrClient mUnrClient;

	/**
	 * Once created it stays assigned, so the response handlers show at most one access-error
	 * dialog per fragment instance.
	 */
	private AlertDialog mAccessErrorDialog;

	/**
	 * Share data set from outside; onResume throws it once and then clears it.
	 */
	private Bundle mSharedData;

	/**
	 * One-shot flag: onResume runs a single catch and then resets it to false.
	 */
	private boolean mIsInitialCatch;

	/**
	 * The full-screen view from the chrome client; a non-null value means it is currently shown.
	 */
	private View mCustomView;
	private FrameLayout mCustomViewContainer;
	/**
	 * Must be told when the custom view is removed so the web view can restore its state.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	/**
	 * Inflated on first request and reused after that.
	 */
	private View mVideoProgressView;

	private CatchThrowAnimationView mAnimationView;

	/**
	 * Thumbnail size in pixels, computed from dp in onCreate.
	 */
	private int mThumbnailWidth;
	private int mThumbnailHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Assumes the application object is a MediaRemote, otherwise the cast throws
		// ClassCastException.
		mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();

		//Set WebControlBar buttons.
		ArrayList<WebControlBar.SettingStyleItem> webControlBarSetting = new ArrayList<WebControlBar.SettingStyleItem>();
		webControlBarSetting.add(new WebControlBar.SettingStyleItem(WebControlBar.WebActionType.BACK));
		webControlBarSetting.add(new WebControlBar.SettingStyleItem(WebControlBar.WebActionType.FORWARD));
		webControlBarSetting.add(new WebControlBar.SettingStyleItem(WebControlBar.WebActionType.RELOAD));
		setSettingStyle(webControlBarSetting);

		// Set thumbnail size to 90dp x 80dp.
		float density = getActivity().getResources().getDisplayMetrics().density;
		// The int cast truncates; at density 1.5 the result is 135 x 120 px.
		mThumbnailWidth = (int) (90 * density);
		mThumbnailHeight = (int) (80 * density);

		retainIconsOnStartup();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing also fires the dialog's dismiss listener, so the current device is deleted
        // and reconnection starts here too.
        if (mAccessErrorDialog != null && mAccessErrorDialog.isShowing()) {
            DevLog.d(mLogTag, "access error dialog remains, dismiss");
            mAccessErrorDialog.dismiss();
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.catchthrow_fragment;
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);

		view.findViewById(R.id.catchthrow_controlbar_btn_catch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes any full-screen custom view first so the caught page is visible when it
				// loads.
				onHideCustomView();
				CatchThrowClient.catchUrl(mUnrClient, getActivity(), CatchThrowFragment.this);
			}
		});

		view.findViewById(R.id.catchthrow_controlbar_btn_throw).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHideCustomView();
				// Sends whatever the web view is showing now: its URL, title and favicon.
				CatchThrowClient.throwUrl(
						mUnrClient, getActivity(), mWebView.getUrl(), mWebView.getTitle(), mWebView.getFavicon(), CatchThrowFragment.this);
			}
		});

		view.findViewById(R.id.catchthrow_controlbar_btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSearchActivity();
			}
		});

		view.findViewById(R.id.catchthrow_controlbar_btn_bookmark).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBookmarkHistoryActivity();
			}
		});

		mCustomViewContainer = (FrameLayout) view.findViewById(R.id.catchthrow_custom_content);
		mAnimationView=(CatchThrowAnimationView) view.findViewById(R.id.catchthrow_animation_view);
		mAnimationView.setWebView(mWebView);
	}

	@Override
	public void onResume() {
		// Load shared url
		if(mSharedData != null) {
			String url = mSharedData.getString(Intent.EXTRA_TEXT);
			String title = mSharedData.getString(Intent.EXTRA_SUBJECT);
			Bitmap icon = (Bitmap) mSharedData.getParcelable("share_favicon");
			setNextloadUrl(url);
			// The shared URL is thrown right away, using the subject as the title and the
			// "share_favicon" bitmap as the icon.
			CatchThrowClient.throwUrl(mUnrClient, getActivity(), url, title, icon, this);
			mSharedData = null;
		} else if(mIsInitialCatch) {
			onHideCustomView();
			CatchThrowClient.catchUrl(mUnrClient, getActivity(), this);
			mIsInitialCatch = false;
		}
		// JavaScript is on only while resumed; onPause turns it off again.
		mWebView.getSettings().setJavaScriptEnabled(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		onHideCustomView();
		mWebView.getSettings().setJavaScriptEnabled(false);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DevLog.l(mLogTag, "onActivityResult : request code = " + requestCode);

        // Cancelled or failed results are only logged.
        if (resultCode != Activity.RESULT_OK) {
            DevLog.d(mLogTag, "result is not OK");
        } else if (requestCode == REQUEST_WEB_SEARCH || requestCode == REQUEST_BOOKMARK_HISTORY) {

            if (data == null) {
                DevLog.w(mLogTag, "result data is invalid");
                return;
            }

            String action = data.getAction();
            // The returned action holds either a URL or a keyword. Network URLs are loaded from
            // both screens, but keywords become a search only for the search screen; a non-URL
            // from the bookmark screen is just logged.
            if(NetworkUtil.isNetworkUrl(action)) {
            	mWebView.loadUrl(NetworkUtil.fixUrl(action));
            } else if(requestCode == REQUEST_WEB_SEARCH) {
                mWebView.loadUrl(URL_GOOGLE_KEYWORD_SEARCH_PREFIX + URLEncoder.encode(action));
            } else {
                DevLog.w(mLogTag, "action is invalid");
            }
        } else {
            // Request codes other than these two are passed to the base class.
            DevLog.w(mLogTag, "invalid request code");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.catchthrow_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Opening in a browser and sharing make no sense for local pages, so they are disabled
		// there.
		boolean enableAction = !(NetworkUtil.isLocalUrl(mWebView.getUrl()));
		menu.findItem(R.id.menu_options_open_browser).setEnabled(enableAction);
		menu.findItem(R.id.menu_options_share_page).setEnabled(enableAction);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_options_bookmarks:
				startBookmarkHistoryActivity();
				break;
			case R.id.menu_options_open_browser:
				NetworkUtil.openBrowser(getActivity(), mWebView.getUrl());
				break;
			case R.id.menu_options_share_page:
				NetworkUtil.shareUrl(getActivity(), mWebView.getUrl(), mWebView.getTitle(), mWebView.getFavicon(), getString(R.string.IDMR_TEXT_COMMON_SHARE_TOOL_STRING));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				switch (event.getKeyCode()) {
					// Only the search key on release is consumed here; every other key goes to the
					// base class.
					case KeyEvent.KEYCODE_SEARCH:
						startSearchActivity();
						return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected WebViewSetter createWebViewSetter(Context context, WebControlBar controlBar, ProgressBar progressBar) {
		// Passes this fragment as the callback, so the chrome client's custom-view events come
		// back here.
		return new CatchThrowWebViewSetter(context, controlBar, progressBar, this);
	}

	/* implements CatchListener */
	public void onCatch(String url, String title, Bitmap icon) {
		// A local URL is animated with an empty address but is still loaded below.
		if(NetworkUtil.isLocalUrl(url)) {
			mAnimationView.execCatchAnimation("", title, icon);
		} else {
			mAnimationView.execCatchAnimation(url, title, icon);
		}
		mWebView.loadUrl(url);
	}

	/**
	 * Returns true only for OK; every error shows feedback and returns false.
	 */
	public boolean handleCatchResponse(Context context, Response response) {
		boolean isHandle = true;

		switch (response.getErrorCode()) {
		case OK:
			break;
		case UnavailableError:
			DevLog.d(mLogTag, "browser is not active");
			// Only this case uses the passed context; the others use the fragment's activity.
			ToastUtil.showToast(context.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_CATCH_BROWSER_STRING, Toast.LENGTH_LONG);
			isHandle = false;
			break;
        case WiFiError:
        		DevLog.w(mLogTag, "wifi is not enabled");
        		ToastUtil.showToast(getActivity().getApplicationContext(), R.string.IDMR_TEXT_CAUTION_WIFI_STRING,
                    Toast.LENGTH_LONG);
                isHandle = false;
                break;
        case AccessError:
        		if (mAccessErrorDialog == null) {
        			mAccessErrorDialog = showAccessErrorDialog(context, mUnrClient);
        		}
        		isHandle = false;
        		break;
		default:
			DevLog.w(mLogTag, "catch failed: error = " + response.getErrorCode());
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.IDMR_TEXT_CAUTION_CATCH_STRING,
					Toast.LENGTH_LONG);
			isHandle = false;
			break;
		}

		return isHandle;
	}

	/* implements ThrowListener */
	public void onThrow() {
		mAnimationView.execThrowAnimation();
	}

	/**
	 * Handles the same cases as catch except UnavailableError, which falls to the default branch
	 * and its throw-failure toast.
	 */
	public boolean handleThrowResponse(Context context, Response response) {
		boolean isHandle = true;

		switch (response.getErrorCode()) {
		case OK:
			break;
        case WiFiError:
    			DevLog.w(mLogTag, "wifi is not enabled");
    			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.IDMR_TEXT_CAUTION_WIFI_STRING,
                    Toast.LENGTH_LONG);
                isHandle = false;
                break;
		case AccessError:
    		if (mAccessErrorDialog == null) {
    			mAccessErrorDialog = showAccessErrorDialog(context, mUnrClient);
    		}
    		isHandle = false;
    		break;
		default:
			DevLog.w(mLogTag, "throw failed: error = " + response.getErrorCode());
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.IDMR_TEXT_CAUTION_THROW_STRING,
					Toast.LENGTH_LONG);
			isHandle = false;
			break;
		}

		return isHandle;
	}

	/**
	 * Builds a non-cancelable dialog with only an OK button; a null button listener simply
	 * dismisses it. Every dismissal deletes the current device record, clears the current device
	 * and starts a fresh connection through MainActivity.
	 */
	private static AlertDialog showAccessErrorDialog(final Context context, final UnrClient unrClient) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING));
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            		unrClient.deleteDevice(unrClient.getCurrentDeviceRecord());
            		unrClient.clearCurrentDevice();
            		MainActivity.startConnectWithClear(context);
            	}
            });

		dialog.show();
		return dialog;
	}

	@Override
	public void onWebAction(WebControlBar.WebActionType type, String value) {
		// While a custom view is shown, any control-bar action first hides it; BACK stops there,
		// other actions continue.
		if(mCustomView != null) {
			onHideCustomView();
			if(type.equals(WebControlBar.WebActionType.BACK)) {
				return;
			}
		}
		super.onWebAction(type, value);
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes a full-screen custom view and reports the press as handled.
		if(mCustomView != null) {
			onHideCustomView();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	public void setSharedData(Bundle sharedData) {
		mSharedData = sharedData;
	}

	public void setInitialCatch(boolean isEnable) {
		mIsInitialCatch = isEnable;
	}

	private void startSearchActivity() {
		Intent intent = new Intent(getActivity(), WebSearchActivity.class);
		String url = mWebView.getUrl();
		// The current URL is offered to the search screen only when it is not a local page.
		if(!NetworkUtil.isLocalUrl(url)) {
			intent.putExtra(Intent.EXTRA_TEXT, url);
		}
		startActivityForResult(intent, REQUEST_WEB_SEARCH);
	}

	private void startBookmarkHistoryActivity() {
		Intent intent = new Intent(getActivity(), CombinedBookmarkHistoryActivity.class);
		String url = mWebView.getUrl();
    	if(!NetworkUtil.isLocalUrl(url)) {
    		intent.putExtra("url", url);
    		intent.putExtra("title", mWebView.getTitle());
    		// The screenshot is scaled to the dp-based size from onCreate and sent only for
    		// non-local pages.
    		Bitmap thumbnail = NetworkUtil.createScreenshot(mWebView, mThumbnailWidth, mThumbnailHeight);
    		intent.putExtra("thumbnail", thumbnail);
    	}
    	startActivityForResult(intent, REQUEST_BOOKMARK_HISTORY);
	}

	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// A second request while one is showing is rejected at once by reporting it hidden.
		if(mCustomView != null) {
			// Only one custom view can be shown at a time
			callback.onCustomViewHidden();
		} else {
			// The view fills the container centered; the web view is hidden and the container is
			// raised above it.
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
	    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	    	mCustomViewContainer.addView(view, layout);
	    	mCustomView = view;
	    	mCustomViewCallback = callback;
	    	mWebView.setVisibility(View.GONE);
	    	mCustomViewContainer.setVisibility(View.VISIBLE);
	    	mCustomViewContainer.bringToFront();
		}
	}

	public void onHideCustomView() {
    	// Does nothing when no custom view is shown, so it can be called before each catch or
    	// throw, on pause and on back.
    	if(mCustomView != null) {
	    	mCustomView.setVisibility(View.GONE);
	    	mCustomViewContainer.removeView(mCustomView);
	    	mCustomView = null;
	    	mCustomViewContainer.setVisibility(View.GONE);
	    	// The callback is told only after the view has been detached and the field cleared.
	    	mCustomViewCallback.onCustomViewHidden();
	    	mWebView.setVisibility(View.VISIBLE);
    	}
    }

	public View getVideoLoadingProgressView() {
		if(mVideoProgressView == null) {
			mVideoProgressView = LayoutInflater.from(getActivity()).inflate(
					R.layout.catchthrow_video_loading_progress, null);
		}
		return mVideoProgressView;
	}

	private void retainIconsOnStartup() {
        // Opens the icon database in the app-private "icons" directory, then marks every bookmark
        // URL so its icon is retained.
        final WebIconDatabase db = WebIconDatabase.getInstance();
        db.open(getActivity().getDir("icons", Context.MODE_PRIVATE).getPath());
		Cursor c = null;
		try {
            c = Browser.getAllBookmarks(getActivity().getContentResolver());
            // An empty cursor skips the loop; the cursor is closed in finally even after an
            // IllegalStateException.
            if (c.moveToFirst()) {
                final int urlIndex = c.getColumnIndex("url");
                do {
                    final String url = c.getString(urlIndex);
                    db.retainIconForPageUrl(url);
                } while (c.moveToNext());
            }
        } catch (IllegalStateException e) {
        	DevLog.e(mLogTag, "retainIconsOnStartup error");
        	DevLog.stackTrace(e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }
}
