/*
 * Shows the add-bookmark form, filled in from the launching intent's title and url extras. OK runs
 * addBookmark, which checks the edited address, normalizes it with NetworkUtil.fixUrl, stores it
 * through Bookmarks.addBookmark and closes. Cancel closes without saving. An address that fails
 * the check keeps the form open and shows a toast.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.util.NetworkUtil;
import com.draratro.seconddisplay.view.R;

/**
 * Adds a bookmark for the page given by the "title" and "url" extras, as the user edits them:
 * the location has to be a web address; an empty name takes the location.
 */
public class AddBookmarkActivity extends Activity {

	private static final String LOG_TAG = AddBookmarkActivity.class.getSimpleName();

	private EditText mTitle;
	private EditText mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catchthrow_add_bookmark_dialog);
		mTitle = (EditText) findViewById(R.id.title);
		mAddress = (EditText) findViewById(R.id.address);
		// A missing extra yields null, which leaves that field empty.
		mTitle.setText(getIntent().getStringExtra("title"));
		mAddress.setText(getIntent().getStringExtra("url"));

		findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addBookmark();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addBookmark() {
		// Trimmed so surrounding spaces neither fail the check nor end up in the stored URL.
		String url = mAddress.getText().toString().trim();
		if (!NetworkUtil.isNetworkUrl(url)) {
			DevLog.w(LOG_TAG, "not a web address: " + url);
			Toast.makeText(this, R.string.IDMR_TEXT_COMMON_URL_IS_NOT_VALID_STRING, Toast.LENGTH_LONG).show();
			return;
		}
		// Normalized only after the check passes. The name falls back to this fixed form, not to
		// what was typed.
		url = NetworkUtil.fixUrl(url);
		String title = mTitle.getText().toString().trim();
		// Bookmarks.addBookmark retitles an existing bookmark with this URL instead of adding a
		// second one.
		Bookmarks.addBookmark(getContentResolver(), url, TextUtils.isEmpty(title) ? url : title);
		Toast.makeText(this, R.string.IDMR_TEXT_COMMON_ADDED_TO_BOOKMARKS_STRING, Toast.LENGTH_LONG).show();
		finish();
	}
}
