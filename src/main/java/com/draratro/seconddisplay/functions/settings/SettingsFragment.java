/*
 * Shows the settings list for one device record inside a host activity, and the launch mode read
 * from the fragment arguments decides its layout. Each onResume adds a header view, resolves the
 * device record (falling back to the client's current device), sets the thumbnail and title bar,
 * rebuilds mListItem through the create helpers and binds a fresh SettingsItemAdapter. onPause
 * removes the header and clears the list, so the next resume starts empty. A tap maps a row's
 * string id to a sub-activity, an in-place toggle or a text-edit dialog, and later changes reach
 * the screen through updateList. The bottom button deletes the registration or reports OK or
 * register to a listener host.
 */
package com.draratro.seconddisplay.functions.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.EditShortcutActivity;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.connect.ConnectActivity;
import com.draratro.seconddisplay.functions.connect.ConnectDisplayListActivity;
import com.draratro.seconddisplay.functions.connect.DeviceThumbnailCache;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment.HelpType;
import com.draratro.seconddisplay.view.R;
import com.draratro.seconddisplay.widget.WidgetProvider;
import com.draratro.seconddisplay.widget.WidgetType;

import java.util.ArrayList;

/**
 * Rows are told apart only by their string resource id, so each stringId must be unique within
 * mListItem for onItemClick and updateList to reach the right row.
 */
public class SettingsFragment extends FunctionFragment implements OnItemClickListener {

    /**
     * Appended to the title of the delete-confirmation dialog in onClickDeleteButton.
     */
    private static final String PADDING_STRING_FOR_X10 = "            ";
    /**
     * Argument key read in getLaunchModeFromSender; a bundle without this key yields 0 from
     * getInt, which is the registered-device-info mode.
     */
    public static final String LAUNCH_MODE_KEY = "SettingsLaunchMode";
    /** Launch Mode(registered device info) */
    private static final int LAUNCH_MODE_REGISTERED_DEVICE_INFO = 0x00;
    /** Launch Mode(from launcher) */
    public static final int LAUNCH_MODE_FROM_LAUNCHER = 0x01;
    /** Launch Mode(finish registration) */
    public static final int LAUNCH_MODE_FINISH_REGISTRATION = 0x02;
    /** Launch Mode(unregistered device info) */
    public static final int LAUNCH_MODE_UNREGISTERED_DEVICE_INFO = 0x03;

    /**
     * Fixed at true, so createSocialInfoClear and createPim always append their rows.
     */
    private static final boolean IS_SOCIAL_ENABLE = true;

    /**
     * Character limit set on the alias and nickname edit boxes through an
     * InputFilter.LengthFilter.
     */
    private static final int EDIT_TEXT_MAX = 32;

    /**
     * Shared by every launchActivityForResult call; onActivityResult ignores any result that
     * carries a different request code.
     */
    private static int REQUEST_CODE_FOR_START_ACTIVITY = 0;

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Used only as the initial capacity of mListItem; the list still grows if more rows are added.
     */
    private static int MAX_LIST_ITEM = 15;

    /**
     * Bound in onInitialCreateView; its header row shifts every adapter position up by one.
     */
    private ListView mListView;
    /**
     * Inflated anew on each onResume and removed again in onPause.
     */
    private View mHeaderView;
    /**
     * Device whose settings are shown. Set by setDeviceRecord before resume, otherwise filled from
     * the client's current device; it stays null only when neither exists, and onResume then
     * builds nothing.
     */
    private DeviceRecord mDeviceRecord = null;
    /**
     * Guards SettingsConfig.initialize so it runs at most once per fragment instance even though
     * onResume repeats.
     */
    private boolean mInitAfterRegistration;
    /**
     * Reread from the arguments on each onResume; it steers the button, the title bar, the set of
     * rows and the handling of results.
     */
    private int mLaunchMode = LAUNCH_MODE_REGISTERED_DEVICE_INFO;
    private UnrClient mUnrClient;
    /**
     * Rows in display order: rebuilt by createListItem on resume, cleared on pause and edited in
     * place by updateList.
     */
    private final ArrayList<SettingsItem> mListItem = new ArrayList<SettingsItem>(MAX_LIST_ITEM);
    private SettingsItemAdapter mAdapter;
    /**
     * Assigned in setCustomTitleBar when the mode is not the launcher mode, and again by the alias
     * edit dialog.
     */
    private NavigationBar mTitleBar;
    /**
     * Stays null for any other host; the OK and register button handlers call it.
     */
    private OnClickButtonInSettingsListener mListener; // for ConnectActivity and ConnectDisplayListActivity.
    /**
     * Sent as an extra to every launched settings activity; setCustomTitleBar switches it to a
     * hint type in the two registration modes.
     */
    private HelpType mHelpType = HelpType.OTHER;

    /**
     * Host callback for the bottom button; createButton passes OK_BUTTON after registration
     * finishes and REGISTER_BUTTON for an unregistered device.
     */
    public interface OnClickButtonInSettingsListener {
        public static final int OK_BUTTON = 0;
        public static final int DELETE_BUTTON = 1;
        public static final int REGISTER_BUTTON = 2;

        public void onClickButtonInSettings(int button);
    }

    /**
     * Call before onResume to show a device other than the current one; onResume looks up the
     * current device only while this field is null.
     */
    public void setDeviceRecord(DeviceRecord record) {
        mDeviceRecord = record;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        // The application object is cast to MediaRemote to reach the shared UnrClient that every
        // later step uses.
        mUnrClient = ((MediaRemote)getActivity().getApplication()).getUnrClient();
        mListView = (ListView)view.findViewById(R.id.list);
        // Taps go to onItemClick, which subtracts one for the header row.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only these two hosts are required to implement the listener; other hosts leave mListener
        // null.
        if(activity instanceof ConnectActivity
                || activity instanceof ConnectDisplayListActivity) {
            try {
                mListener = (OnClickButtonInSettingsListener)activity;
            } catch(ClassCastException cause) {
                // A failing cast is rethrown with a message naming the host activity.
                throw new ClassCastException(activity.toString()
                        + " must implement" + " OnClickButtonInSettingsListener");
            }
        }
    }

    @Override
    public void onResume() {
        LayoutInflater inflater = (LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a non-selectable header, so it takes list
        // position 0 and never reaches onItemClick.
        mHeaderView = inflater.inflate(R.layout.settings_list_header, null);
        mListView.addHeaderView(mHeaderView, null, false);

        // The mode has to be known before the title bar, button and rows are set up below.
        getLaunchModeFromSender();

        if (mDeviceRecord == null) {
            mDeviceRecord = mUnrClient.getCurrentDeviceRecord();
            // With no device at all only the header is shown; thumbnail, title bar, rows and
            // adapter are all skipped.
            if(mDeviceRecord == null) {
                super.onResume();
                return;
            }
        }

        // Runs SettingsConfig.initialize on the first resume after registration finishes; the flag
        // keeps later resumes of the same fragment from running it again.
        if(LAUNCH_MODE_FINISH_REGISTRATION == mLaunchMode && !mInitAfterRegistration) {
            SettingsConfig.initialize(mUnrClient, mDeviceRecord);
            mInitAfterRegistration = true;
        }
        // The shown device is stored in StoreCommonInfo before the thumbnail, title bar and rows
        // are built from it.
        StoreCommonInfo.setDeviceRecord(mDeviceRecord);
        setDeviceThumbnail();
        setCustomTitleBar();
        createListItem();
        // A new adapter is made on each resume because onPause detached the previous one and
        // cleared its list.
        mAdapter = new SettingsItemAdapter(getActivity(), mListItem);
        mListView.setAdapter(mAdapter);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Paired with addHeaderView in onResume so that headers do not pile up over repeated
        // resumes.
        mListView.removeHeaderView(mHeaderView);
        // When onResume stopped early with no device, no rows or adapter were set, so there is
        // nothing to clear.
        if (mDeviceRecord != null) {
            mListItem.clear();
            mListView.setAdapter(null);
        }
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
            int position, long id) {
        DevLog.d(TAG, ": onItemClick() called position:" + position);

        // Position 0 is the header, so a row at list position n is mListItem index n-1; a tap at
        // position 3 reads index 2.
        int listIdx = position -1;
        // Dispatch goes by the row's string id, so the row order built by createListItem does not
        // affect which action runs.
        switch (mListItem.get(listIdx).stringId) {
            case R.string.IDMR_TEXT_COMMON_CONNECTED_DISPLAY_STRING:
                // Connected display, remote type and zone select start for a result, so
                // onActivityResult can restart the launcher when they report a change.
                launchActivityForResult(ConnectDisplayListActivity.class);
                break;

            case R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING:
            // Alias and nickname open a text-entry dialog instead of another screen.
            case R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING:
                editText(mListItem.get(listIdx).stringId);
                break;

            case R.string.IDMR_TEXT_SETTINGS_TITLE_FACE_TO_CONTROL_STRING:
                launchActivity(FlipControlActivity.class);
                break;
            case R.string.IDMR_TEXT_SETTINGS_TITLE_KEYBOARD_SYNC_STRING:
                launchActivity(KeyboardSyncActivity.class);
                break;
            case R.string.IDMR_TEXT_SETTINGS_TITLE_REMOTE_TYPE_STRING:
                launchActivityForResult(RemoteTypeActivity.class);
                break;
            case R.string.IDMR_TEXT_SETTINGS_TITLE_SHAKE_TO_CONTROL_STRING:
                launchActivity(ShakeControlActivity.class);
                break;
            // Sound effects toggle at once with no further screen.
            case R.string.IDMR_TEXT_SETTINGS_TITLE_SOUND_EFFECT_STRING:
                updateSoundEffects();
                break;
            case R.string.IDMR_TEXT_SETTINGS_TITLE_ZONE_SELECT_STRING:
                launchActivityForResult(ZoneSelectActivity.class);
                break;
            case R.string.IDMR_TEXT_COMMON_WIDGET_BUTTON_SELECT_STRING:
                launchActivity(WidgetTypeActivity.class);
                break;
            case R.string.IDMR_TEXT_COMMON_REMOTE_SYNC_STRING:
                launchActivity(RemoteSyncActivity.class);
                break;
            case R.string.IDMR_TEXT_RESET_USER_INFORMATION_STRING:
                launchActivity(SocialInfoClearActivity.class);
                break;
            case R.string.IDMR_TEXT_SHORT_CUT_STRING:
                DevLog.d(TAG, "click edit shortcut");
                launchActivity(EditShortcutActivity.class);
                break;

            // Model name and IP address are read-only rows with no action.
            case R.string.IDMR_TEXT_SETTINGS_MODEL_NAME_STRING:
            case R.string.IDMR_TEXT_SETTINGS_IP_ADDRESS_STRING:
                break;
            // Turning the history log on asks for confirmation; turning it off does not.
            case R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING:
                updateActivityLog();
                break;
            case R.string.IDMR_TEXT_PRIVACY_POLICY_STRING:
                launchActivity(SocialPimActivity.class);
                break;
            default:
                DevLog.e(TAG, ": onListItemClick() unknown: " + position);
                break;
        }
    }

    /**
     * Started through the host activity, so no result comes back to this fragment; the help type
     * goes along as an extra keyed by the class name.
     */
    private void launchActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(SettingsFragment.class.getSimpleName(), mHelpType);
        getActivity().startActivity(intent);
    }

    /**
     * Started from the fragment itself so that the result arrives in this fragment's
     * onActivityResult.
     */
    private void launchActivityForResult(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(SettingsFragment.class.getSimpleName(), mHelpType);
        startActivityForResult(intent, REQUEST_CODE_FOR_START_ACTIVITY);
    }

    /**
     * Acts only on an OK result with data, in the launcher or registered-info mode, and only while
     * the shown device is still the client's current device by UUID. Then any of the three change
     * flags in the extras restarts the launcher with a cleared stack. For example, a zone change
     * made for a device that is not current is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        DevLog.d(TAG, ": onActivityResult() requestCode:" + requestCode
                + " resultCode:" + resultCode );
        if ( REQUEST_CODE_FOR_START_ACTIVITY != requestCode ) {
            return;
        }
        if ( Activity.RESULT_OK != resultCode || data == null ) {
            return;
        }
        // The two registration flows return here without restarting the launcher.
        if ( LAUNCH_MODE_FINISH_REGISTRATION == mLaunchMode
                || LAUNCH_MODE_UNREGISTERED_DEVICE_INFO == mLaunchMode) {
            return;
        }
        // if current device isn't same, return;
        DeviceRecord currentDevice = mUnrClient.getCurrentDeviceRecord();
        // UUIDs are compared instead of object references, so a reloaded record for the same
        // device still matches.
        if ( currentDevice == null || !mDeviceRecord.getUuid().equals(currentDevice.getUuid()) ) {
            return;
        }
        Bundle bundle = data.getExtras();
        // A missing flag reads as false, so only an extra set to true triggers the restart.
        if ( bundle != null && (bundle.getBoolean("changed_remotetype_settings") ||
                bundle.getBoolean("changed_zone_settings") || bundle.getBoolean("changed_display_settings"))) {
            MainActivity.startLauncherWithClear(getActivity());
        }
    }

    /**
     * Demo devices get a fixed image. Others show the cached drawable at once when getDrawable
     * returns one, else a placeholder; the listener sets the drawable when it is delivered.
     */
    private void setDeviceThumbnail() {
        // Looked up through the activity, so the view is found anywhere in the host window.
        final ImageView imageView = (ImageView)getActivity().findViewById(R.id.imageView1);
        if (mDeviceRecord.isDemoDevice()) {
            imageView.setImageResource(R.drawable.ic_settings_demo_player);
        } else {
            Drawable drawable = DeviceThumbnailCache.getDrawable(
                    getActivity(),
                    mUnrClient,
                    mDeviceRecord,
                    new ImageUtil.GetDrawableListener() {
                        @Override
                        public void onGetDrawable(Drawable drawable) {
                            setDeviceThumbnailDrawable(imageView, drawable);
                        }
                    });
            if (drawable != null) {
                setDeviceThumbnailDrawable(imageView, drawable);
            } else {
                imageView.setImageResource(R.drawable.ic_settings_default_noimage);
            }
        }
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Full opacity (255) is set only in the launcher and finish-registration modes; in the other
     * modes the image keeps the alpha it already has.
     */
    private void setDeviceThumbnailDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (LAUNCH_MODE_FROM_LAUNCHER == mLaunchMode || LAUNCH_MODE_FINISH_REGISTRATION == mLaunchMode) {
            imageView.setAlpha(255);
        }
    }

    /**
     * In launcher mode the title bar is left untouched. Otherwise it sets title, subtitle and
     * buttons for the mode and records the matching HelpType that launched activities receive.
     */
    private void setCustomTitleBar() {
        if (LAUNCH_MODE_FROM_LAUNCHER != mLaunchMode) {
            mTitleBar = (NavigationBar)getActivity().findViewById(R.id.navigation_bar);
            mTitleBar.hideProgress();
            int titleStringId = R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING;
            // An unregistered device shows the information title instead of the settings title.
            if (LAUNCH_MODE_UNREGISTERED_DEVICE_INFO == mLaunchMode) {
                titleStringId = R.string.IDMR_TEXT_SETTINGS_INFORMATION_STRING;
            }
            mTitleBar.setTitle(getActivity().getString(titleStringId));
            mTitleBar.setSubtitle(mDeviceRecord.getName(), mDeviceRecord.isDemoDevice());
            if(LAUNCH_MODE_FINISH_REGISTRATION == mLaunchMode) {
                // After registration there is no back button; only the hint button on the right is
                // shown.
                mTitleBar.setButton(NavigationBar.ButtonPlace.LEFT, null, null);
                mTitleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT, R.drawable.ic_navibar_hint,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HelpDialogFragment dlg =
                                        new HelpDialogFragment(HelpType.HINT_REGI_FINISH, mDeviceRecord);
                                dlg.show(getActivity().getSupportFragmentManager(), "help_dialog");
                            }
                        }, false);
                mHelpType = HelpType.HINT_REGI_FINISH;
            } else if(LAUNCH_MODE_UNREGISTERED_DEVICE_INFO == mLaunchMode) {
                // Back pops this fragment off the back stack instead of finishing the host.
                mTitleBar.setButton(NavigationBar.ButtonPlace.LEFT,
                        getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getFragmentManager().popBackStack();
                            }
                        });
                mTitleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT, R.drawable.ic_navibar_hint,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HelpDialogFragment dlg =
                                        new HelpDialogFragment(HelpType.HINT_REGI_INFO, mDeviceRecord);
                                dlg.show(getActivity().getSupportFragmentManager(), "help_dialog");
                            }
                        }, false);
                mHelpType = HelpType.HINT_REGI_INFO;
            } else {
                mTitleBar.setButton(NavigationBar.ButtonPlace.LEFT,
                        getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getFragmentManager().popBackStack();
                            }
                        });
                // In the plain registered-info case the right button is cleared and no hint is
                // offered.
                mTitleBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null);
                mHelpType = HelpType.OTHER;
            }
        }
    }

    /**
     * A missing arguments bundle leaves mLaunchMode at its current value.
     */
    private void getLaunchModeFromSender() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLaunchMode = bundle.getInt(LAUNCH_MODE_KEY);
        }
        DevLog.d(TAG, ": mLaunchMode: " + mLaunchMode);
    }

    /**
     * An unregistered device gets only the button and two read-only rows; other modes get the full
     * list, and the call order here is the on-screen order. Each create helper appends at most one
     * row, and several skip themselves based on the device's remote type or configuration.
     */
    private void createListItem() {
        createButton();

        if(LAUNCH_MODE_UNREGISTERED_DEVICE_INFO == mLaunchMode) {
            createModelName();
            createIpAddress();
        } else {
            createAlias();
            createModelName();
            createIpAddress();
            // Edit shortcut appears only when the shown device is the client's current device.
            if(isCurrentDevice()) {
                createEditShortcut();
            }
            createDisplaySetting();
            createRemoteType();
            createShakeToControl();
            createFlipToControl();
            createKeyboardSync();
            createFreeCursorSync();
            createZoneSelect();
            createWidgetType();
            createNickName();
            createSoundEffects();
            createSocialInfoClear();
            createActivityLog();
            createPim();
        }
    }

    /**
     * Demo devices hide the button but keep its space, since INVISIBLE is used rather than GONE.
     * Otherwise the mode picks delete, OK or registration; the red delete style is set only for
     * the delete case.
     */
    private void createButton() {
        Button button = (Button)getActivity().findViewById(R.id.button1);
        if (mDeviceRecord.isDemoDevice()) {
            button.setVisibility(View.INVISIBLE);
        } else if (LAUNCH_MODE_FROM_LAUNCHER == mLaunchMode
                || LAUNCH_MODE_REGISTERED_DEVICE_INFO == mLaunchMode) {
            button.setText(R.string.IDMR_TEXT_COMMON_DELETE_STRING);
            button.setBackgroundResource(R.drawable.btn_red_navibars);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDeleteButton();
                }
            });
        } else if (LAUNCH_MODE_FINISH_REGISTRATION == mLaunchMode) {
            button.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK press is reported to the host rather than handled here.
                    mListener.onClickButtonInSettings(OnClickButtonInSettingsListener.OK_BUTTON);
                }
            });
        } else if (LAUNCH_MODE_UNREGISTERED_DEVICE_INFO == mLaunchMode) {
            button.setText(getString(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener
                    .onClickButtonInSettings(OnClickButtonInSettingsListener.REGISTER_BUTTON);
                }
            });
        }
    }

    private void createEditShortcut() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SHORT_CUT_STRING;
        mListItem.add(settingsItem);
    }

    private void createAlias() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING;
        settingsItem.value = mDeviceRecord.getName();
        // A demo device's alias is shown but cannot be selected, and editText also refuses demo
        // devices.
        if (mDeviceRecord.isDemoDevice()) {
            settingsItem.showRightArrow = false;
            settingsItem.isEnabled = false;
        }
        mListItem.add(settingsItem);
    }

    /**
     * Read-only row with the stored model name and no arrow.
     */
    private void createModelName() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_MODEL_NAME_STRING;
        settingsItem.value = mDeviceRecord.getModelName();
        settingsItem.isEnabled = false;
        settingsItem.showRightArrow = false;
        mListItem.add(settingsItem);

    }

    /**
     * Only in registered-info mode is the address fetched live: the row first shows a loading text
     * and the callback replaces it by string id through updateList. Other modes show the address
     * stored in the record.
     */
    private void createIpAddress(){
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_IP_ADDRESS_STRING;
        settingsItem.showRightArrow = false;
        if(mLaunchMode == LAUNCH_MODE_REGISTERED_DEVICE_INFO) {
            settingsItem.value = getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_LOAD_STRING);
            mUnrClient.getIpAddress(mDeviceRecord, new UnrClient.GetIpAddressNotify(){
                @Override
                public void onGetIpAddressNotify(String address){
                    DevLog.d(TAG, "address:" + address);
                    updateList(R.string.IDMR_TEXT_SETTINGS_IP_ADDRESS_STRING, address);
                }

                @Override
                public void onCancelNotify() {
                }
            });
        } else {
            settingsItem.value = mDeviceRecord.getIpAddress();
        }
        settingsItem.isEnabled = false;
        mListItem.add(settingsItem);
    }

    /**
     * Demo devices always get this row; real devices only when DeviceConfig accepts their DD model
     * name for a TV connection.
     */
    private void createDisplaySetting() {
        if (!mDeviceRecord.isDemoDevice()) {
            String ddDeviceModelName = mDeviceRecord.getDDModelName();
            if (!DeviceConfig.canConnectTvDdModelName(ddDeviceModelName)) {
                return;
            }
        }

        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_COMMON_CONNECTED_DISPLAY_STRING;
        settingsItem.value = getActivity()
                .getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
        // The value is off when the sub-device is disabled, not-selected when it is enabled
        // without a sub-device record, otherwise the sub-device's name.
        if(mDeviceRecord.isSubDeviceEnable()) {
            settingsItem.value = getActivity()
                    .getString(R.string.IDMR_TEXT_COMMON_NOT_SELECTED_STRING);
            DeviceRecord subDeviceRecord = mDeviceRecord.getSubDevice();
            if(subDeviceRecord != null) {
                settingsItem.value = subDeviceRecord.getName();
            }
        }
        mListItem.add(settingsItem);
    }

    private void createRemoteType() {
        // The row appears only for remote types SettingsConfig accepts, and its value is the
        // stored sub remote type string.
        String remoteType = mDeviceRecord.getRemoteType();
        if(SettingsConfig.needRemoteType(remoteType)) {
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_REMOTE_TYPE_STRING;
            settingsItem.value = mDeviceRecord.getSubRemoteType();
            mListItem.add(settingsItem);
        }
    }

    private void createShakeToControl() {
        String remoteType = mDeviceRecord.getRemoteType();
        if(SettingsConfig.needShakeToControl(remoteType)) {
            // Loads this device's command list into the shared config before a command is turned
            // into display text.
            ShakeControlConfig.getInstance().setCommandList(mDeviceRecord);
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_SHAKE_TO_CONTROL_STRING;
            settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            if(mDeviceRecord.isShakeEnable()) {
                settingsItem.value = getActivity()
                        .getString(R.string.IDMR_TEXT_COMMON_NOT_SELECTED_STRING);
                // An empty command keeps the not-selected text; any other command is shown through
                // the config's text for it.
                String command = mDeviceRecord.getShakeCommand();
                if (!"".equals(command)) {
                    ShakeControlConfig.getInstance().isShowJapaneseString(
                            mDeviceRecord.getRemoteType(),
                            mDeviceRecord.getSubRemoteType());
                    settingsItem.value =
                            ShakeControlConfig.getInstance().getStringFromCommand(command, mDeviceRecord);
                }
            }
            mListItem.add(settingsItem);
        }
    }

    private void createFlipToControl() {
        String remoteType = mDeviceRecord.getRemoteType();
        if (SettingsConfig.needFlipToControl(remoteType)) {
            // Loads this device's flip command list into the shared config before a command is
            // mapped to display text.
            FlipControlConfig.getInstance().setCommandList(mDeviceRecord);
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_FACE_TO_CONTROL_STRING;
            settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            if(mDeviceRecord.isFlipEnable()){
                settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_NOT_SELECTED_STRING);
                // Off when flip is disabled, not-selected for an empty command, else the config's
                // text for the command.
                String command = mDeviceRecord.getFlipCommand();
                if(!"".equals(command)){
                    FlipControlConfig.getInstance().isShowJapaneseString(
                            mDeviceRecord.getRemoteType(), mDeviceRecord.getSubRemoteType());
                    settingsItem.value =
                            FlipControlConfig.getInstance().getStringFromCommand(command, mDeviceRecord);
                }
            }
            mListItem.add(settingsItem);
        }
    }

    private void createKeyboardSync() {
        // Shown only when SettingsConfig allows keyboard sync for this device; the value is on or
        // off from the record.
        if (SettingsConfig.needKeyboardSync(mDeviceRecord)) {
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_KEYBOARD_SYNC_STRING;
            settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            if(mDeviceRecord.isKeyboardSyncEnable()) {
                settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
            }
            mListItem.add(settingsItem);
        }
    }

    private void createFreeCursorSync() {
        // The remote sync row is gated by needRemoteSync and labelled with the remote sync string,
        // so onItemClick opens RemoteSyncActivity.
        if (SettingsConfig.needRemoteSync(mDeviceRecord)) {
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_COMMON_REMOTE_SYNC_STRING;
            settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            if(mDeviceRecord.isRemoteSyncEnable()) {
                settingsItem.value = getActivity().getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
            }
            mListItem.add(settingsItem);
        }
    }

    private void createZoneSelect(){
        String remoteType = mDeviceRecord.getRemoteType();
        if(SettingsConfig.needZoneSelect(remoteType)) {
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_ZONE_SELECT_STRING;

            // Exact, case-sensitive match on Zone2 gives the Zone 2 label; every other value shows
            // main zone.
            if(mDeviceRecord.getStrZone().equals("Zone2")) {
                settingsItem.value = getString(R.string.IDMR_TEXT_SETTINGS_STR_ZONE2_STRING);
            } else {
                settingsItem.value = getString(R.string.IDMR_TEXT_SETTINGS_STR_MAIN_ZONE_STRING);
            }
            mListItem.add(settingsItem);
        }
    }

   private void createWidgetType() {
       // The widget type list is filled for this device before needWidgetTypeSelect is checked;
       // when the row is shown, placed widgets are also told to refresh.
       WidgetTypeConfig.setWidgetTypeList(mDeviceRecord);
       if(SettingsConfig.needWidgetTypeSelect()) {
           updateWidget();
           SettingsItem settingsItem = new SettingsItem();
           settingsItem.stringId = R.string.IDMR_TEXT_COMMON_WIDGET_BUTTON_SELECT_STRING;
           settingsItem.value = WidgetType.getString(mDeviceRecord.getWidgetTypeId(),
                   getActivity().getApplicationContext());
           mListItem.add(settingsItem);
       }
    }

    /**
     * A null nickname falls back to the device model, which is also saved to the client so later
     * reads return it.
     */
    private void createNickName() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING;
        settingsItem.value = mUnrClient.getName();
        if (settingsItem.value == null) {
            settingsItem.value = Build.MODEL;
            mUnrClient.setName(settingsItem.value);
        }
        mListItem.add(settingsItem);
    }

    /**
     * Shows on when no preferences storage exists, otherwise the stored sound flag; no arrow since
     * a tap toggles it in place.
     */
    private void createSoundEffects() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_SETTINGS_TITLE_SOUND_EFFECT_STRING;
        settingsItem.value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
        settingsItem.showRightArrow = false;
        if (null != mUnrClient.getPreferencesStorage()) {
            boolean soundEffect = mUnrClient.getPreferencesStorage().getSoundEnable();
            if(!soundEffect) {
                settingsItem.value = getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            }
        }
        mListItem.add(settingsItem);
    }

    /**
     * Same rule as sound effects: on without storage, otherwise the stored activity-log flag.
     */
    private void createActivityLog() {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING;
        settingsItem.value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
        settingsItem.showRightArrow = false;
        if (mUnrClient.getPreferencesStorage() != null) {
            boolean isActivityLogEnable = mUnrClient.getPreferencesStorage().getActivityLogEnable();
            if (!isActivityLogEnable) {
                settingsItem.value = getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            }
        }
        mListItem.add(settingsItem);
    }

    /**
     * Always added while IS_SOCIAL_ENABLE is true; opens SocialInfoClearActivity when tapped.
     */
    private void createSocialInfoClear(){
        if(!IS_SOCIAL_ENABLE) {
            return;
        }
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_RESET_USER_INFORMATION_STRING;
        settingsItem.showRightArrow = true;

        mListItem.add(settingsItem);
    }

    /**
     * Always added while IS_SOCIAL_ENABLE is true; opens SocialPimActivity when tapped.
     */
    private void createPim(){
        if(!IS_SOCIAL_ENABLE) {
            return;
        }
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.stringId = R.string.IDMR_TEXT_PRIVACY_POLICY_STRING;
        settingsItem.showRightArrow = true;

        mListItem.add(settingsItem);
    }


    /**
     * Reads the stored flag, saves its inverse, mirrors it to SoundEffect and shows the new state;
     * stored true becomes false and the row reads off. Without storage nothing is saved and the
     * row is set to on.
     */
    private void updateSoundEffects() {
        String value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
        if (mUnrClient.getPreferencesStorage() != null) {
            boolean soundEffect = mUnrClient.getPreferencesStorage().getSoundEnable();
            mUnrClient.getPreferencesStorage().setSoundEnable(!soundEffect);
            if(!soundEffect) {
                value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
            } else {
                value = getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            }
            SoundEffect.setSoundEffect(!soundEffect);
        }
        updateList(R.string.IDMR_TEXT_SETTINGS_TITLE_SOUND_EFFECT_STRING, value);
    }

    /**
     * Without storage nothing happens. Turning off is immediate, while turning on waits for OK in
     * the confirmation dialog.
     */
    private void updateActivityLog() {
        if (mUnrClient.getPreferencesStorage() != null) {
            boolean isActivityLogEnable = mUnrClient.getPreferencesStorage().getActivityLogEnable();
            if (!isActivityLogEnable) {
                showActivityLogCheckDialog();
            } else {
                ((MediaRemote)getActivity().getApplicationContext())
                .getActivityLogClient().setActivityLogEnable(false);
                updateList(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING,
                        getString(R.string.IDMR_TEXT_COMMON_OFF_STRING));
            }
        }
    }

    /**
     * Cancel leaves both the log setting and the row unchanged.
     */
    private void showActivityLogCheckDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING))
        .setMessage(getString(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_MESSAGE_STRING))
        .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((MediaRemote)getActivity().getApplicationContext())
                .getActivityLogClient().setActivityLogEnable(true);
                updateList(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING,
                        getString(R.string.IDMR_TEXT_COMMON_ON_STRING));
            }
        }
                )
        .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
            .create();
        alertDialog.show();
    }

    /**
     * Sets only the first row whose id matches, then hands the whole list to the adapter; an
     * unknown id changes no row but still refreshes. mAdapter must exist, which onResume ensures
     * before any row can be tapped.
     */
    private void updateList(int id, String value) {
        for(SettingsItem settingsItem : mListItem) {
            if(id == settingsItem.stringId) {
                settingsItem.value = value;
                break;
            }
        }
        mAdapter.updateData(mListItem);
    }

    /**
     * Builds a single-line box limited to 32 characters, filled with the current nickname or alias
     * and hinted with its fallback. OK with an empty entry stores that fallback: Build.MODEL for
     * the nickname, the model name for the alias.
     */
    private void editText(final int stringId){
        final EditText editText = new EditText(getActivity());
        final AlertDialog alertDialog;
        editText.setSingleLine(true);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(EDIT_TEXT_MAX);
        editText.setFilters(filters);
        if(R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING == stringId){
            editText.setHint(Build.MODEL);
            editText.setText(mUnrClient.getName());
        } else if(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING == stringId){
            // Demo devices cannot be renamed, so no dialog opens.
            if (mDeviceRecord.isDemoDevice()) {
                return;
            }

            editText.setHint(mDeviceRecord.getModelName());
            editText.setText(mDeviceRecord.getName());
        }
        alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(stringId)
        .setView(editText)
        .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String inputStr = editText.getText().toString();
                if(R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING == stringId){
                    if("".equals(inputStr)){
                        inputStr = Build.MODEL;
                    }
                    mUnrClient.setName(inputStr);
                }else if(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING == stringId){
                    if("".equals(inputStr)){
                        inputStr = mDeviceRecord.getModelName();
                    }
                    // An alias change updates the record, then the title bar subtitle, then saved
                    // storage, then the widgets.
                    mDeviceRecord.setName(inputStr);

                    // change custom title bar name
                    mTitleBar = (NavigationBar)getActivity().findViewById(R.id.navigation_bar);
                    mTitleBar.setSubtitle(mDeviceRecord.getName(), mDeviceRecord.isDemoDevice());

                    mUnrClient.saveDeviceRecord(mDeviceRecord);

                    // Update widget at once.
                    updateWidget();
                }
                // The row shows the value actually stored, so an empty entry displays the
                // fallback.
                updateList(stringId, inputStr);
            }
        }
                )
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .create();
        // Requests the soft keyboard whenever the box gains focus, so it opens together with the
        // dialog.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Nothing happens unless deleteDevice succeeds. Then the current device is cleared if it is
     * this same object, launcher mode restarts at the connect screen and registered-info mode pops
     * back; any other mode stays on this screen.
     */
    private void onClickDeleteButton() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(getResources().getString(R.string.IDMR_TEXT_SETTINGS_DELETE_REGISTRATION_STRING)
                + PADDING_STRING_FOR_X10)
        .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if ( mUnrClient.deleteDevice(mDeviceRecord) ) {
                    // clear current device if needed
                    if ( mDeviceRecord == mUnrClient.getCurrentDeviceRecord() ) {
                        mUnrClient.clearCurrentDevice();
                    }
                    if(LAUNCH_MODE_FROM_LAUNCHER == mLaunchMode) {
                        MainActivity.startConnectWithClear(getActivity());
                    } else if(LAUNCH_MODE_REGISTERED_DEVICE_INFO == mLaunchMode) {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        }
                )
        .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
        .create();
        alertDialog.show();
    }

    /**
     * Sends the update broadcast only when at least one WidgetProvider widget is placed; with
     * none, nothing is sent.
     */
    private void updateWidget(){
        Context context = getActivity();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(
                context, WidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        if ( widgetIds.length > 0 ) {
            Intent widgetUpdateIntent = new Intent("com.draratro.seconddisplay.view.UPDATE_WIDGET");
            context.sendBroadcast(widgetUpdateIntent);
        }
    }

    /**
     * False when either record is null; otherwise true only when the UUIDs of the shown and
     * current devices match.
     */
    private boolean isCurrentDevice() {
        boolean isCurrent = false;
        if(mDeviceRecord == null) return isCurrent;
        DeviceRecord currentDevice = mUnrClient.getCurrentDeviceRecord();
        if(currentDevice != null) {
            String uuid = currentDevice.getUuid();
            if (uuid.equals(mDeviceRecord.getUuid())) {
                isCurrent = true;
            }
        }
        return isCurrent;
    }

}
