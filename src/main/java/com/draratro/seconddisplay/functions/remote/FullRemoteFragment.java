/*
 * Drives a vertically flicked full remote screen. When active, it removes pages whose buttons are
 * all hidden, maps each remaining page's remote category to its index, and scrolls to a requested
 * category, to the last saved position, or through a first-time intro. Scrolling goes through
 * runnables posted on one Handler, which retry setCurrentScreen every 300 ms until the layout
 * accepts the screen. The scroll position and the intro-done flag are stored in the activity's
 * RemoteManager, so they outlive this fragment. Volume keys go over RDIS for BTV devices and as
 * IRCC commands for other devices.
 */
package com.draratro.seconddisplay.functions.remote;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.ui.flick.ArrowIndicator;
import com.draratro.seconddisplay.ui.flick.VerticalFlickLayout;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full remote fragment.
 * 
 */
public class FullRemoteFragment
    extends FunctionFragment
    implements VerticalFlickLayout.OnScrollLimitChangeListener {

    /** Tag name. */
    private static final String TAG = FullRemoteFragment.class.getSimpleName();
    /** Scroll start position. */
    private static final int INITIAL_ANIM_START_POSITION = 4;
    /** Scroll start waiting time(ms). */
    private static final int INITIAL_ANIM_WAIT_TIME = 50;
    /** Scroll move interval(ms). */
    private final int REPEAT_INTERVAL = 300;
    /** FlickLayout's child index and RemoteCategory mapping table. */
    private HashMap<RemoteManager.RemoteCategory, Integer> mCategoryMap;
    /**
     * Created in onCreate on the calling thread's looper. Every scroll runnable is posted here,
     * and onDestroy clears all its posts before nulling it.
     */
    private Handler mHandler;
    /**
     * Holds only the most recently created scroll runnable. The removeCallbacks call in
     * stopRunnalbe matches this instance alone, not earlier runnables that may still be reposting
     * themselves.
     */
    private Runnable mRunnable;
    private VerticalFlickLayout mFlickLayout;
    private ArrowIndicator mIndicator;
    private UnrClient mUnrClient;
    /** BTV devices send volume keys via RDIS. */
    private boolean mIsBtvDevice = false;
    /**
     * Defaults to true, so without a RemoteManager the layout goes to the saved position instead
     * of running the intro from screen 4.
     */
    private boolean mIsInitialAnimed = true;
    private RdisClient mRdisClient;
    /**
     * Set only by the one-argument constructor. While false, the fragment skips layout pruning,
     * scrolling and the intro, though dispatchKey still runs.
     */
    private boolean mIsActive = false;

    /**
     * Instantiates a new full remote fragment.
     */
    public FullRemoteFragment() {
        // Leaves mIsActive false, which gives an instance that never builds its category map or
        // scrolls.
        super();
        DevLog.d(TAG, "FullRemoteFragment");
    }

    /**
     * Instantiates a new full remote fragment.
     * 
     * @param isActive
     *            true if the full remote is active
     */
    public FullRemoteFragment(boolean isActive) {
        super();
        DevLog.d(TAG, "FullRemoteFragment  isActivity: " + isActive);
        mIsActive = isActive;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.d(TAG, "onCreate");

        // The flag lives in RemoteManager, so the intro runs once per RemoteManager rather than
        // once per fragment instance.
        if (getActivity() != null && ((LauncherActivity) getActivity()).getRemoteManager() != null) {
            mIsInitialAnimed = ((LauncherActivity) getActivity()).getRemoteManager()
                .isFullRemoteInitialAnimed();
        }

        // Device setup runs only when a UNR client exists. Otherwise mIsBtvDevice stays false and
        // dispatchKey takes the IRCC path.
        mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
        if (mUnrClient != null) {
            DeviceRecord record = mUnrClient.getCurrentDeviceRecord();
            mIsBtvDevice = DeviceConfig.isBtvRemoteType(record.getRemoteType());
            mRdisClient = ((LauncherActivity)getActivity()).getRdisClient();
            // Records volume support statically from the device's remote type and demo flag, for
            // use by VolumeControlConfig.getIrccVolumeCommand.
            VolumeControlConfig.setIsSupported(record.getRemoteType(), record.isDemoDevice());
        }
        mHandler = new Handler();
        // Filled by refreshFickLayout, so moveTo finds no category until the view has been
        // created.
        mCategoryMap = new HashMap<RemoteManager.RemoteCategory, Integer>();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draratro.seconddisplay.functions.FunctionFragment#onInitialCreateView
     * (android.view.View, android.os.Bundle)
     */
    @Override
    protected void onInitialCreateView(final View v, Bundle savedInstanceState) {
        super.onInitialCreateView(v, savedInstanceState);
        DevLog.d(TAG, "onInitialCreateView   mIsActive: " + mIsActive);
        mFlickLayout = (VerticalFlickLayout) v.findViewById(R.id.fullremote_flick_layout);
        // Inactive instances leave the layout as inflated: no pages are removed, no category map
        // is built and no listeners are attached.
        if (mIsActive && mFlickLayout != null) {
            // Runs before any scroll is scheduled, so the indexes in mCategoryMap match the pruned
            // page order that setCurrentScreen uses.
            refreshFickLayout();

            ImageView upArrow = (ImageView) v.findViewById(R.id.scroll_up_arrow);
            ImageView downArrow = (ImageView) v.findViewById(R.id.scroll_down_arrow);
            if (upArrow != null && downArrow != null) {
                mIndicator = new ArrowIndicator(upArrow, downArrow);
            }

            if (mFlickLayout != null) {
                mFlickLayout.setIndicator(mIndicator);
                mFlickLayout.setOnScrollLimitChangeListener(this);
                mFlickLayout.setOnPositionChangeListner(new VerticalFlickLayout.OnPositionChangeListener() {
                    @Override
                    public void onPositionChange(int position) {
                        ((LauncherActivity) getActivity()).getRemoteManager()
                            .setFullRemotePosition(position);
                    }
                });
            }
            // On the first showing the layout is parked at screen 4 so that onFunctionAnimEnd can
            // step it back up as an intro. Later showings restore the position last saved in
            // RemoteManager.
            if (!mIsInitialAnimed) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A false return means the layout did not take the screen yet, so the
                        // runnable reposts itself every 300 ms until it succeeds. On success,
                        // removeCallbacks drops any duplicate post of it.
                        if (mFlickLayout.setCurrentScreen(INITIAL_ANIM_START_POSITION)) {
                            mHandler.removeCallbacks(this);
                        } else {
                            mHandler.postDelayed(this, REPEAT_INTERVAL);
                        }
                    }
                };
                mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
            } else {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The saved position is read when the runnable runs, so a position
                        // recorded by the listener before the post fires is the one used.
                        if (mFlickLayout.setCurrentScreen(((LauncherActivity) getActivity())
                            .getRemoteManager().getFullRemoteLastPosition())) {
                            mHandler.removeCallbacks(this);
                        } else {
                            mHandler.postDelayed(this, REPEAT_INTERVAL);
                        }
                    }
                };
                mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        DevLog.d(TAG, "onResume  mIsActive: " + mIsActive);
        if (mIsActive && getActivity() != null) {
            // A pending category scrolls the layout to its screen, while NONE keeps the current
            // position; the first showing's scroll from screen 4 gives way to it.
            RemoteManager.RemoteCategory category = ((LauncherActivity)getActivity()).getRemoteManager().getCategory();
            if (!RemoteManager.RemoteCategory.NONE.equals(category)) {
                stopRunnalbe();
                // Setting the flag makes any runnable posted by onFunctionAnimEnd skip its four
                // scrollUp calls.
                mIsInitialAnimed = true;
                moveTo(category);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.draratro.seconddisplay.functions.FunctionFragment#onFunctionAnimStart()
     */
    @Override
    public void onFunctionAnimStart() {
        DevLog.d(TAG, ">>> onFunctionAnimStart");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.draratro.seconddisplay.functions.FunctionFragment#onFunctionAnimEnd()
     */
    @Override
    public void onFunctionAnimEnd() {
        DevLog.d(TAG, ">>> onFunctionAnimEnd  mIsActive: " + mIsActive);
        if (mIsActive) {
            // Runs 300 ms after the open animation ends. If the intro is still pending, it waits
            // another 50 ms on the handler's thread, steps up four screens and records in
            // RemoteManager that the intro is done. The local mIsInitialAnimed is not changed
            // here.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mIsInitialAnimed) {
                        try {
                            Thread.sleep(INITIAL_ANIM_WAIT_TIME);
                        } catch (InterruptedException e) {
                            DevLog.e("InterruptedException: FullRemote scroll wait");
                        }
                        // The number of steps equals INITIAL_ANIM_START_POSITION, the screen the
                        // layout was parked on.
                        for (int i = 0; i < INITIAL_ANIM_START_POSITION; i++) {
                            mFlickLayout.scrollUp();
                        }
                        ((LauncherActivity) getActivity()).getRemoteManager()
                            .setIsFullRemoteInitialAnimed();
                    }
                }
            };
            mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        DevLog.d(TAG, "onPause");
        if (mIsActive) {
            // Cancels the pending scroll in mRunnable so it does not fire while the fragment is
            // paused or hidden.
            stopRunnalbe();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.draratro.seconddisplay.functions.FunctionFragment#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        DeviceRecord record = null;
        if (mUnrClient != null) {
            record = mUnrClient.getCurrentDeviceRecord();
        }
        // A zero id means no layout matched the record, including a null record when no UNR client
        // exists, so the default layout is used instead.
        int layoutId = RemoteLayoutConfig.getFullRemoteLayoutId(getActivity(), record);
        if (layoutId == 0) {
            layoutId = R.layout.remote_default_layout;
        }
        return layoutId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        DevLog.d(TAG, "onDestroy");
        // Pending posts are removed before the fields are nulled, because every runnable
        // dereferences mHandler and mFlickLayout.
        mCategoryMap.clear();
        mCategoryMap = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mRunnable = null;
        mRdisClient = null;
        mUnrClient = null;
        mFlickLayout = null;
        mIndicator = null;
        mIsActive = false;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draratro.seconddisplay.ui.flick.VerticalFlickLayout.OnScrollLimitChangeListener
     * #onScrollLimitChanged(int)
     */
    @Override
    public void onScrollLimitChanged(int scrollLimitScreen) {
        if (mIndicator != null) {
            // The arrow indicator treats the scroll limit screen as its last index.
            mIndicator.setLastIndex(scrollLimitScreen);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);        
        // Showing and hiding reuse the resume and pause paths, so a pending category is applied on
        // show and scrolls are cancelled on hide.
        if(!hidden) {
            DevLog.d(TAG, "onShown");
            onResume();
        }
        if(hidden) {
            DevLog.d(TAG, "onHidden");
            onPause();
        }
    }
    
    /**
     * Returns false for keys it does not consume. BTV devices forward only volume down and up over
     * RDIS, for both press and release. Other devices act only on ACTION_DOWN with a key that has
     * an IRCC volume command: a VOLUME_DOWN press with a configured command sends one HIT and
     * returns true, while a release or an unmapped key returns false.
     */
    public boolean dispatchKey(KeyEvent event) {
        boolean dispatched = true;
        if (mIsBtvDevice) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                mRdisClient.sendKeyEvent(event.getKeyCode(), event.getAction());
            } else {
                dispatched = false;
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                String command = VolumeControlConfig.getIrccVolumeCommand(event.getKeyCode());
                if (!TextUtils.isEmpty(command)) {
                    mUnrClient.sendKey(mUnrClient.getCurrentDeviceRecord(),
                            command, UnrClient.Control.HIT, 1);
                } else {
                    dispatched = false;
                }
            } else {
                dispatched = false;
            }
        }
        return dispatched;
    }

    /**
     * Controls FullRemote's scroll position. Move to position(category) delay
     * 300ms.
     * 
     * @param category
     *            RemoteCategory
     */
    protected void moveTo(RemoteManager.RemoteCategory category) {
        DevLog.d(TAG, "moveTo  category: " + category + "  mIsActive: " + mIsActive);
        if (mIsActive) {
            // Categories missing from the map, such as pages removed for being all hidden, cause
            // no scroll.
            final Integer value = mCategoryMap.get(category);
            if (value != null) {
                repeatToMove(value);
            }
        }
    }

    /**
     * Scroll to move desired target position.
     * 
     * @param value
     *            target positon
     */
    private void repeatToMove(final Integer value) {
        // Replaces mRunnable, so a later stopRunnalbe cancels this move.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mFlickLayout.setCurrentScreen(value.intValue())) {
                    mHandler.removeCallbacks(this);
                } else {
                    mHandler.postDelayed(this, REPEAT_INTERVAL);
                }
            }
        };
        mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
    }

    /**
     * Stop scroll move.
     */
    private void stopRunnalbe() {
        DevLog.d(TAG, ">> stopRunnable");
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Hidden invalid functional category. Correct scroll position.
     */
    private void refreshFickLayout() {
        // Removes each LinearLayout page whose children are all GONE and maps each kept page's
        // category to its index among the kept pages. For example, pages A visible, B all GONE and
        // C visible give A→0 and C→1, and B is removed. Children that are not LinearLayouts are
        // not counted. Removal happens after the loop so that getChildAt indexes stay valid while
        // iterating.
        ArrayList<View> deleteViewList = new ArrayList<View>();
        int index = 0;
        int count = mFlickLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = mFlickLayout.getChildAt(i);
            if(child instanceof LinearLayout) {
                boolean categoryAllGone = true;
                String categoryName = null;
                int grandsonCount = ((LinearLayout) child).getChildCount();
                for(int j = 0; j < grandsonCount; j++) {
                    View grandson = ((LinearLayout) child).getChildAt(j);
                    if(grandson.getVisibility() != View.GONE) {
                        categoryAllGone = false;
                    }
                    // The category comes from the first RemoteButton and is replaced by later
                    // buttons only while it resolves to NONE.
                    if(grandson instanceof RemoteButton 
                            && (categoryName == null || RemoteManager.RemoteCategory.NONE.equals(RemoteManager.getCategoryFromId(categoryName)))) {
                        categoryName = ((RemoteButton) grandson).getCategory();
                    }
                }
                if(categoryAllGone) {
                    deleteViewList.add(child);
                } else {
                    // If two pages resolve to the same category, the put for the later page
                    // overwrites the earlier one, so that category maps to the later index.
                    mCategoryMap.put(RemoteManager.getCategoryFromId(categoryName), index);
                    index = index + 1;
                }
            }
        }
        for(View view : deleteViewList) {
            mFlickLayout.removeView(view);
        }
    }
}
