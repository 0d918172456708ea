/*
 * Runs a one-field entry screen. onCreate fills in and selects the given text so that typing
 * replaces it. The editor action hands the trimmed text to search, which turns a bare address into
 * a full URL and returns it as the action of the result intent.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Lets the user type a URL or keywords (initial text in EXTRA_TEXT) and returns it as the result:
 * the result's action is the URL, made whole ("example.com" gives "http://example.com/"), or the
 * keywords as typed. A tap below the box closes the screen with no result.
 */
public class WebSearchActivity extends Activity {

	private EditText mOmnibox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_search);
		mOmnibox = (EditText) findViewById(R.id.web_search_omnibox);
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (text != null) {
			mOmnibox.setText(text);
			mOmnibox.selectAll();
		}
		mOmnibox.requestFocus();
		mOmnibox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The enter key comes down then up; the search goes once, on the way down.
				if (actionId != EditorInfo.IME_NULL || event.getAction() == KeyEvent.ACTION_DOWN) {
					search(v.getText().toString().trim());
				}
				return true;
			}
		});
		findViewById(R.id.web_search_blank_area).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void search(String text) {
		// Empty input keeps the screen open with no result.
		if (text.length() == 0) {
			return;
		}
		if (!URLUtil.isNetworkUrl(text) && text.indexOf(' ') < 0
				&& Patterns.WEB_URL.matcher(text).matches()) {
			text = URLUtil.guessUrl(text);
		}
		setResult(RESULT_OK, new Intent(text));
		finish();
	}
}
