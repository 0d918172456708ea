/*
 * Screen that hosts the gamepad fragment. If the main screen is not running, it requests an
 * application restart and closes itself. Otherwise it reads the target address, port, name and
 * device id from the launching intent, or uses fixed defaults when the intent has no extras. It
 * then passes them under the same keys to a new GamePadFragment. The gamepad_functions menu item
 * closes the screen, and the other lifecycle callbacks only log.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class GamePadActivity extends FragmentActivity {
    private static final String LOGTAG = "GAMEPAD";

    /**
     * These keys are shared by the launching intent and the fragment's argument bundle.
     */
    public static final String INTENT_EXTRA_KEY_IP_ADDRESS = "gamepad_INTENT_EXTRA_KEY_IP_ADDRESS";
    public static final String INTENT_EXTRA_KEY_RDIS_PORT  = "gamepad_INTENT_EXTRA_KEY_RDIS_PORT";
    public static final String INTENT_EXTRA_KEY_NAME       = "gamepad_INTENT_EXTRA_KEY_NAME";
    public static final String INTENT_EXTRA_KEY_DEVICE_ID  = "gamepad_INTENT_EXTRA_KEY_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevLog.l(LOGTAG, "ACTIVITY::onCreate:  ");
        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // The check comes before setContentView, so when it fails no layout is inflated and the
        // activity finishes right after requesting the restart.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
        } else {
            setContentView(R.layout.gamepad_activity);

            boolean isExistGamePadParam = false;
            String btvIpAddress = null;
            int btvPort = -1;
            String myName = null;
            String myDeviceId = null;

            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                // Once an extras bundle exists, every string key must be present. getString yields
                // null for a missing key, and new String(null) throws NullPointerException. A
                // missing port reads as 0.
                if (extras != null) {
                    btvIpAddress = new String(extras.getString(INTENT_EXTRA_KEY_IP_ADDRESS));
                    btvPort      = extras.getInt(INTENT_EXTRA_KEY_RDIS_PORT);
                    myName       = new String(extras.getString(INTENT_EXTRA_KEY_NAME));
                    myDeviceId   = new String(extras.getString(INTENT_EXTRA_KEY_DEVICE_ID));

                    isExistGamePadParam = true;
                }
            }

            // The defaults apply only when there is no intent or no extras bundle at all, not when
            // a single key is missing.
            if (isExistGamePadParam == false) {
                btvIpAddress = new String("0.0.0.0");
                btvPort = 9999;
                myName = new String("BTV");
                myDeviceId = new String("SONY");
            }

            Bundle gamePadBundle = new Bundle();
            gamePadBundle.putString(INTENT_EXTRA_KEY_IP_ADDRESS,btvIpAddress);
            gamePadBundle.putInt(INTENT_EXTRA_KEY_RDIS_PORT,btvPort);
            DevLog.v(LOGTAG, "myName:" + myName);
            gamePadBundle.putString(INTENT_EXTRA_KEY_NAME,myName);
            gamePadBundle.putString(INTENT_EXTRA_KEY_DEVICE_ID, myDeviceId);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // After a configuration change the fragment manager can restore the earlier fragment
            // with this tag. Removing it in the same transaction as the add keeps a single gamepad
            // fragment in the container.
            Fragment prevFragment = fragmentManager.findFragmentByTag("gamepad_main");
            if (prevFragment != null) {
                fragmentTransaction.remove(prevFragment);
            }

            GamePadFragment gamePad = new GamePadFragment();
            gamePad.setArguments(gamePadBundle);
            fragmentTransaction.add(R.id.gamepadpad_view, gamePad, "gamepad_main");

            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        DevLog.l(LOGTAG, "ACTIVITY::onDestroy:  ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        DevLog.l(LOGTAG, "ACTIVITY::onPause:  ");
        super.onPause();
    }

    @Override
    protected void onResume() {
        DevLog.l(LOGTAG, "ACTIVITY::onResume:  ");

        super.onResume();
    }

    @Override
    protected void onStart() {
        DevLog.l(LOGTAG, "ACTIVITY::onStart:  ");

        super.onStart();
    }

    @Override
    protected void onStop() {
        DevLog.l(LOGTAG, "ACTIVITY::onStop:  ");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gamepad_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	
	    switch (item.getItemId()) {
        // This item closes the screen; every other item goes to the default handling.
        case R.id.gamepad_functions:
            finish();
            ret = true;
            break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }
	
	    return ret;
    }

}
