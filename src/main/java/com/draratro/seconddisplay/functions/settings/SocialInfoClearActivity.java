/*
 * Shows a screen with one button that wipes the user's stored social sign-in data. If the
 * application reports that no main screen exists, it restarts the application and closes.
 * Otherwise it reads an optional help type from the launching intent, builds the layout and wires
 * the navigation bar. The clear button removes the stored token, sets the PIM agreement to false,
 * clears cookies and then closes the screen. A hint button that opens a help dialog is added on
 * the right only for a help type other than OTHER.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.PreferencesStorage;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.NavigationBar.ButtonPlace;
import com.draratro.seconddisplay.util.SystemUtil;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment.HelpType;
import com.draratro.seconddisplay.view.R;

import java.io.Serializable;

public class SocialInfoClearActivity extends FragmentActivity {

    private static final String TAG = SocialInfoClearActivity.class.getSimpleName();
    private PreferencesStorage mPreferencesStorage;
    private HelpType mHelpType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, because Android throws if it
        // is called after setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DevLog.l(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final MediaRemote mediaRemoteApp = (MediaRemote)getApplication();
        // Without the main screen the screen is not built at all; the application is restarted and
        // this activity is closed.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();

        } else {
            mPreferencesStorage = ((MediaRemote) getApplication()).getUnrClient().getPreferencesStorage();
            // When no preferences storage is available, no layout is set and no buttons are wired.
            if (mPreferencesStorage != null) {
                Intent intent = getIntent();
                if (intent != null) {
                	// The help type is read under the simple name of SettingsFragment, so the
                	// sender must use that same key for the hint button to appear.
                	Serializable type = intent.getSerializableExtra(SettingsFragment.class.getSimpleName());
                	if (type != null) {
                		mHelpType = (HelpType) type;
                	}
                }

                setContentView(R.layout.social_info_clear);
                TextView btn = (TextView) findViewById(R.id.social_info_clear_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The steps run in this order: token, then PIM agreement, then cookies,
                        // and the screen closes only after all three.
                        mPreferencesStorage.clearToken();
                        mPreferencesStorage.setAgreedToPIM(false);
                        SystemUtil.clearCookie(getApplicationContext());
                        finish();
                    }
                });

                NavigationBar naviBar = (NavigationBar) findViewById(R.id.navigation_bar);
                naviBar.setTitle(getString(R.string.IDMR_TEXT_RESET_USER_INFORMATION_STRING));
                naviBar.setButton((ButtonPlace.LEFT),
                        getString(R.string.IDMR_TEXT_COMMON_BACK_STRING), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                // A missing help type and OTHER both lead to the else branch, so no hint button is
                // shown.
                if (mHelpType != null && !HelpType.OTHER.equals(mHelpType)) {
                    naviBar.setImageButton((ButtonPlace.RIGHT),
                            (R.drawable.ic_navibar_hint),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The device record is fetched when the button is tapped, so
                                    // the dialog uses whichever device is current at that moment.
                                    HelpDialogFragment dialog = new HelpDialogFragment(mHelpType,
                                            ((MediaRemote) getApplication()).getUnrClient().getCurrentDeviceRecord());
                                    dialog.show(getSupportFragmentManager(), "help_dialog");
                                }
                            }, false);
                } else {
                    // The right slot gets no text and no listener when there is no help to show.
                    naviBar.setButton((ButtonPlace.RIGHT), null, null);
                }
            }
        }
    }


}
