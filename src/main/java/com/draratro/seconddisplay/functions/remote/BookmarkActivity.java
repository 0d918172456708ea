/*
 * Lists bookmarks fetched from the connected device and, when one is tapped, sends its URL back to
 * the device and finishes with RESULT_OK. onCreate puts a spinner in the loading area, onResume
 * asks UnrClient for the list, and onGetBookmarkListNotify then shows a "no information" text,
 * fills the ListView through BookmarkAdapter, or opens an error dialog. Every error dialog's OK
 * button finishes with RESULT_CANCELED and an extra telling the caller whether an access error
 * occurred. If the application reports that its main activity is gone, the activity restarts the
 * app and finishes immediately.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.BookmarkInfo;
import com.draratro.seconddisplay.common.unr.BookmarkList;
import com.draratro.seconddisplay.common.unr.ContentUrlInfo;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryItem;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to show a bookmark.
 *
 */
public class BookmarkActivity extends Activity
    implements AdapterView.OnItemClickListener, UnrClient.GetBookmarkListNotify {

    private UnrClient mUnrClient;
    /**
     * Holds the title and URL copied from each BookmarkInfo; nothing in this file assigns mIcon,
     * so getIcon returns null and the adapter passes a null favicon.
     */
    private static class BookmarkItem {
        private String mUrl;
        private String mTitle;
        private Bitmap mIcon;
        public void setUrl(final String url) {
            mUrl = url;
        }
        public String getUrl() {
            return mUrl;
        }
        public void setTitle(final String title) {
            mTitle = title;
        }
        public String getTitle() {
            return mTitle;
        }
        public Bitmap getIcon() {
            return mIcon;
        }
    }

    private ListView mBookmarkListView;
    /**
     * Built in onGetBookmarkListNotify and null until a non-empty list arrives; onItemClick
     * indexes it by position, which stays in range because the adapter is backed by this same
     * list.
     */
    private List<BookmarkItem> mBookmarkList;
    private Dialog mSendingUrlDialog;
    private AlertDialog mErrorDialog;
    /**
     * Set by createErrorDialog when an AccessError dialog is built; it is never reset, and its
     * value is returned to the caller when the error dialog's OK is pressed.
     */
    private boolean mIsAccessError = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // The early return after finish keeps the rest of onCreate from setting up views and the
        // client for an activity that is closing.
        if (!mediaRemoteApp.isMainExisting()) {
            // MainActivity was killed by OS.
            // Restart MainActivity and this activity will be killed.
            MainActivity.restartApplication(this);

            finish();
            return;
        }

        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.remote_freepad_bookmark_layout);

        mBookmarkListView = (ListView) findViewById(android.R.id.list);
        mBookmarkListView.setOnItemClickListener(this);

        mUnrClient = ((MediaRemote) getApplication()).getUnrClient();

        // Show loading
        showLoading();
    }

    /**
     * The list is requested on every resume, so returning to this activity refetches it and a
     * success replaces mBookmarkList and the adapter.
     */
    @Override
    public void onResume() {

        //get bookmark list
        mUnrClient.getBookmarkList(this);

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Both dialogs are dismissed here so none stays attached to the destroyed activity window.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

        if (mSendingUrlDialog != null) {
            mSendingUrlDialog.dismiss();
        }

        super.onDestroy();
    }

    //----- interface of UnrClient.GetBookmarkListNotify -----//

    @Override
    public void onGetBookmarkListNotify(final BookmarkList bookmarkList, final Response response) {

        Response.ResultCode resultCode = response.getErrorCode();
        if (Response.ResultCode.OK.equals(resultCode)) {

            // For a null or empty list the spinner is removed and a centered text is placed in the
            // same loading area instead of the list.
            if (bookmarkList == null || bookmarkList.size() == 0) {
                //show no contents
                hideLoading();
                TextView text = new TextView(this);
                text.setText(R.string.IDMR_TEXT_COMMON_NO_INFORMATION_STRING);
                RelativeLayout relativeLayout =
                    (RelativeLayout) findViewById(R.id.freepad_bookmark_loading);
                RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                prm.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(text, prm);
                return;
            }
            //keep in memory
            mBookmarkList = new ArrayList<BookmarkItem>();
            // Only title and URL are copied; the list order from the device becomes the display
            // order.
            int listSize = bookmarkList.size();
            for (int i = 0; i < listSize; i++) {
                BookmarkInfo info = bookmarkList.get(i);
                BookmarkItem item = new BookmarkItem();
                item.setTitle(info.getTitle());
                item.setUrl(info.getUrl());
                mBookmarkList.add(item);
            }

            hideLoading();

            //show the list
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this,
                    R.layout.catchthrow_bookmark_history_item, mBookmarkList);
            mBookmarkListView.setAdapter(bookmarkAdapter);
        } else {
            //show error dialog
            if (mErrorDialog != null) {
                // The previous error dialog is dismissed before the reference is replaced, so
                // repeated failures, such as on each resume, do not stack dialogs.
                mErrorDialog.dismiss();
            }
            // Passing true selects the "cannot get information" text for errors that are not
            // Wi-Fi, network or access errors.
            mErrorDialog = createErrorDialog(response.getErrorCode(), true);
            mErrorDialog.show();
        }
    }

    @Override
    public void onCancelNotify() {
        // Nothing to do.
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

        BookmarkItem item = mBookmarkList.get(position);
        if (null != item) {
            String url = item.getUrl();
            // A null or empty URL is ignored without any feedback.
            if (null != url && !"".equals(url)) {

                ContentUrlInfo info = new ContentUrlInfo();
                info.setTitle(item.getTitle());
                info.setUrl(url);

                //show loading
                mSendingUrlDialog = new Dialog(this);
                mSendingUrlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSendingUrlDialog.setContentView(R.layout.catchthrow_video_loading_progress);
                mSendingUrlDialog.setCancelable(false);
                mSendingUrlDialog.show();

                mUnrClient.sendContentUrl(info, new UnrClient.SendContentUrlNotify() {
                    @Override
                    public void onSendContentUrlNotify(final boolean isSuccess, final Response response) {
                        // finish activity
                        if (isSuccess) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            //show error dialog
                            mErrorDialog = createErrorDialog(response.getErrorCode(), false);
                            mErrorDialog.show();
                        }
                    }
                    @Override
                    public void onCancelNotify() {
                        return;
                    }
                }
                );
            }
        }
    }

    //----- internal method -----//

    private void showLoading() {
        // Loading area
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.freepad_bookmark_loading);

        //create ProgressBar
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        prm.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(prm);
        // A new spinner is added on each call; onCreate is the only caller.
        relativeLayout.addView(bar);

        relativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Clear the loading area
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.freepad_bookmark_loading);
        // removeAllViews clears whatever the area holds, spinner or text, while the area itself
        // stays visible.
        relativeLayout.removeAllViews();
    }

    /**
     * Create error dialog.
     * @param resultCode Invoke result code
     * @param isGetBookmarkAction flag
     * @return dialog to be shown
     */
    private AlertDialog createErrorDialog(final Response.ResultCode resultCode, final boolean isGetBookmarkAction) {

        int messageId;
        // WiFiError, NetworkError and AccessError each get their own message; any other code,
        // including null, falls to the last branch, chosen by isGetBookmarkAction.
        if (Response.ResultCode.WiFiError.equals(resultCode)) {
            // The Wi-Fi dropped.
            messageId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
        } else if (Response.ResultCode.NetworkError.equals(resultCode)) {
            // The Network dropped.
            messageId = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
        } else if (Response.ResultCode.AccessError.equals(resultCode)) {
            // A dialog for access error.
            mIsAccessError = true;
            messageId = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
        } else {
            // A dialog for the unexpected error.
            if (isGetBookmarkAction) {
                messageId = R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING;
            } else {
                messageId = R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING;
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(getResources().getText(R.string.IDMR_TEXT_COMMON_OK_STRING),
                onErrorDialogClickListener);
        // Not cancelable, so only the OK button closes it and the result intent is always set
        // before finishing.
        dialog.setCancelable(false);

        return dialog.create();
    }

    // Error dialog listener.
    private final DialogInterface.OnClickListener onErrorDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            // Send the back information if access error occurred.
            Intent intent = new Intent();
            // The extra is keyed by this class name; the caller must read it with the same key,
            // defaulting to false when it is absent.
            intent.putExtra(BookmarkActivity.class.getName(), mIsAccessError);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Adapter that renders each BookmarkItem as a BookmarkHistoryItem row.
     */
    private class BookmarkAdapter extends ArrayAdapter<BookmarkItem> {
        private final List<BookmarkItem> mList;

        public BookmarkAdapter(final Context context,
                final int resourceId,
                final List<BookmarkItem> dataList) {
            super(context, resourceId, dataList);
            mList = dataList;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            BookmarkHistoryItem view;

            // convertView is reused only when it is already a BookmarkHistoryItem; otherwise a new
            // row view is created.
            if (convertView != null && convertView instanceof BookmarkHistoryItem) {
                view = (BookmarkHistoryItem)convertView;
            } else {
                view = new BookmarkHistoryItem(BookmarkActivity.this);
            }

            BookmarkItem item = mList.get(position);
            view.setUrl(item.getUrl());
            view.setName(item.getTitle());
            view.setFavicon(item.getIcon());
            return view;
        }
    }
}
