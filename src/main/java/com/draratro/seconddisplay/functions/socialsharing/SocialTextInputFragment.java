/*
 * Builds the edit screen from the arguments set by newInstance: the starting text and the
 * service's length limit. A TextWatcher keeps the count of free characters current. The share
 * button hands the edited text to the hosting SocialSharingActivity's share, which checks the
 * length and posts.
 */
package com.draratro.seconddisplay.functions.socialsharing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

/**
 * The text to share, which the user may edit, with the count of characters still free and the
 * share button. Layout is defined in social_text_input_fragment.xml.
 */
public class SocialTextInputFragment extends FunctionFragment {

    private static final String KEY_TEXT = "text";
    private static final String KEY_MAX_LENGTH = "max_length";

    /** maxLength 0: the service takes any length, and no count shows. */
    static SocialTextInputFragment newInstance(String text, int maxLength) {
        SocialTextInputFragment fragment = new SocialTextInputFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_MAX_LENGTH, maxLength);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_text_input_fragment;
    }

    @Override
    public void onInitialCreateView(View view, Bundle savedInstanceState) {
        // A missing argument reads as 0, the same as no limit.
        final int maxLength = getArguments().getInt(KEY_MAX_LENGTH);
        final EditText edit = (EditText) view.findViewById(R.id.edit_text);
        final TextView count = (TextView) view.findViewById(R.id.char_count_text);
        count.setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count can go negative: a limit of 140 with 150 characters shows -10, and
                // share refuses such text.
                count.setText(String.valueOf(maxLength - s.length()));
            }
        });
        // The text is set after the watcher is added, so the count is right from the start; a
        // limit of 140 with a 20-character text shows 120.
        edit.setText(getArguments().getString(KEY_TEXT));
        // The cast in the listener requires the hosting activity to be a SocialSharingActivity.
        view.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SocialSharingActivity) getActivity()).share(edit.getText().toString());
            }
        });
    }
}
