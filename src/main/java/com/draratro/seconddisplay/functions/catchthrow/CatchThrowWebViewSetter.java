/*
 * Configures the catch-throw web view on top of the plane setter. It tightens the web settings,
 * listens for downloads and installs its own web and chrome clients. Downloads not marked as
 * attachments are handed to an external viewer, and URLs with the listed prefixes go to other
 * activities. Favicons are written to bookmarks when a page starts or an icon arrives, and SSL
 * errors open a warning dialog. Custom-view and video-progress requests are forwarded to the
 * CatchThrowWebViewCallback, which the fragment implements.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.webservice.PlaneWebViewSetter;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.view.R;

class CatchThrowWebViewSetter extends PlaneWebViewSetter implements DownloadListener {

	/**
	 * Implemented by the host screen; the setter checks every use for null.
	 */
	public interface CatchThrowWebViewCallback {
	    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
	    void onHideCustomView();
	    View getVideoLoadingProgressView();
	}

	private final CatchThrowWebViewCallback mCallback;

	CatchThrowWebViewSetter(Context context, WebControlBar webControlBar, ProgressBar pb, CatchThrowWebViewCallback callback) {
		super(context, webControlBar, pb);
		mCallback = callback;
	}

	@SuppressWarnings("deprecation")
	protected void applyWebSettings(WebSettings settings) {
		super.applyWebSettings(settings);

		// Pages cannot open windows on their own or request location, and passwords are not saved
		// while form data is.
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setGeolocationEnabled(false);

		settings.setSavePassword(false);
		settings.setSaveFormData(true);
	}

	protected void applyViewSettings(WebView view) {
		super.applyViewSettings(view);

		// Set download listner to mainWebView.
		view.setDownloadListener(this);

		view.setDrawingCacheEnabled(true);
	}

	protected WebViewClient createWebViewClient() {
		return new CatchThrowWebViewClient();
	}

	protected WebChromeClient createWebChromeClient() {
		return new CatchThrowWebChromeClient();
	}

	public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
		DevLog.d(mLogTag, "onDownloadStart: " + url);

		// Compares the first 10 characters without regard to case, so "Attachment; filename=x" is
		// ignored here, while a null or "inline" disposition is sent to a viewer.
		if (contentDisposition == null
				|| !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimetype);

			// Only the default handler for the URL and MIME type counts; if none exists, a toast
			// is shown.
			ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (resolveInfo == null) {
				Toast.makeText(mContext, R.string.IDMR_TEXT_COMMON_CANNOT_OPEN_THIS_PAGE_STRING, Toast.LENGTH_LONG).show();
			} else if (mContext instanceof Activity) {
				ComponentName myName = ((Activity) mContext).getComponentName();
				// Open with another activity unless it resolves to this one
				if (!myName.getPackageName().equals(resolveInfo.activityInfo.packageName)
						|| !myName.getClassName().equals(resolveInfo.activityInfo.name)) {
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						DevLog.d(mLogTag, "activity not found for " + mimetype
								+ " over " + Uri.parse(url).getScheme());
					}
				}
			}
		}
	}

	/**
	 * Matched with case-sensitive startsWith against the whole URL.
	 */
	private final static String[] OVERRIDE_URL_PREFIXES = {
		"market://search?",
		"market://details?",
		"http://market.android.com/search?",
		"http://market.android.com/details?",
		"mailto:",
		"vnd.youtube:"
	};

	protected class CatchThrowWebViewClient extends PlaneWebViewClient {
		protected CatchThrowWebViewClient() {
			super();
		}

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Hand these URLs to external activities
	    	if(url != null) {
    			for(String s : OVERRIDE_URL_PREFIXES) {
    				if(url.startsWith(s)) {
    					DevLog.d(mLogTag, "override url: " + url);
    					try {
    						mContext.startActivity(
    								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    						return true;
    					} catch(ActivityNotFoundException e) {
    						DevLog.w(mLogTag, "activity not found");
    					}
    					break;
    				}
    			}
	    	}
	    	return super.shouldOverrideUrlLoading(view, url);
	    }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the current URL is known here, so the original URL is passed as null.
            if(favicon != null) {
            		Bookmarks.updateBookmarkFavicon(mContext.getContentResolver(), null, url, favicon);
            }
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
            // Only a FragmentActivity context shows the warning dialog; the base handling is not
            // called in either case.
            if (mContext instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) mContext;
                SslWarningFragment.showDialog(activity.getSupportFragmentManager(), view, handler, error);
            }
        }
	}

	protected class CatchThrowWebChromeClient extends PlaneWebChromeClient {
		protected CatchThrowWebChromeClient() {
			super();
		}

		@Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
	    	DevLog.d(mLogTag, "onReceivedIcon");
            super.onReceivedIcon(view, icon);
            if(icon != null) {
            	// Passes both the original and the current URL so the bookmark can be matched
            	// after a redirect.
            	Bookmarks.updateBookmarkFavicon(
            			mContext.getContentResolver(), view.getOriginalUrl(), view.getUrl(), icon);
            }
        }

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			DevLog.d(mLogTag, "onShowCustomView");
	    	// The base handling runs first, then the host swaps in the view.
	    	super.onShowCustomView(view, callback);
			if(mCallback != null) {
            	mCallback.onShowCustomView(view, callback);
	    	}
	    }

		@Override
	    public void onHideCustomView() {
	    	DevLog.d(mLogTag, "onHideCustomView");
	    	super.onHideCustomView();
			if(mCallback != null) {
            	mCallback.onHideCustomView();
	    	}
	    }

		@Override
		public View getVideoLoadingProgressView() {
			DevLog.d(mLogTag, "getVideoLoadingProgressView");
			// Returns null when there is no callback, leaving the default progress view to the web
			// view.
			return (mCallback == null
				? null
				: mCallback.getVideoLoadingProgressView());
		}
	}
}
