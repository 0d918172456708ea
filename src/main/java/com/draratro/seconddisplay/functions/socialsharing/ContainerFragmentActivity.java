package com.draratro.seconddisplay.functions.socialsharing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

import java.util.HashMap;

/**
 * This abstract class will be the ContainerFragmentActivity.
 */
abstract class ContainerFragmentActivity extends FragmentActivity
{
    /** Tag */
    private String TAG = ContainerFragmentActivity.class.getSimpleName();
    /** Hold the fragment that is managed by the Activity */
    private final HashMap<String, FunctionFragment> mFragmentMap = new HashMap<String, FunctionFragment>();
    /*
     * Hold information about the current fragment that is being displayed currently.
     */
    private Fragment mCurrentFragment = null;
    /*
     * Holds the ID of the parent view where all the fragments are to be added.
     */
    private int mFragmentFrameId;

    /**
     * Constructor
     */
    public ContainerFragmentActivity()
    {
        // An abstract method called from the constructor runs before the subclass's own fields are
        // initialised. Implementations must return a value that does not depend on those fields or
        // on the activity being set up.
        mFragmentFrameId = getFragmentFrameId();
    }

    /**
     * Select a running fragment.
     * @param fragment running fragment
     * @param isAnimation it is necessary animation
     * @return true select success / false select failed
     */
    protected boolean selectFragment(Fragment fragment, boolean isAnimation)
    {
        boolean fragmentSelected = false;
        DevLog.d(TAG, "select fragment");
        // A null fragment, or the one already shown, is a no-op that returns false.
        if (fragment != null && !fragment.equals(mCurrentFragment))
        {
            /* Remove old */
            if (mCurrentFragment != null)
            {
                // If the current fragment cannot be removed (not added, or no longer attached),
                // selection stops and the current fragment stays as it is.
                if (hideFragment(mCurrentFragment, isAnimation))
                {
                    // This is cleared before the new fragment is shown. If showing then fails, no
                    // fragment counts as current.
                    mCurrentFragment = null;
                }
                else
                {
                    return fragmentSelected;
                }
            }

            /* Add new */
            if (showFragment(fragment, isAnimation))
            {
                /* fragment has been successfully attached, now selected */
                mCurrentFragment = fragment;
                fragmentSelected = true;
            }
        }

        return fragmentSelected;
    }

    /**
     * Show fragment.
     * @param fragment fragment to transition
     * @param isAnimation it is necessary animation
     * @return true show success / false show  failed
     */
    private boolean showFragment(Fragment fragment, boolean isAnimation)
    {
        FragmentTransaction ft;
        boolean transitionCommitted = false;

        // A fragment that is already added counts as a failed show, so selectFragment does not
        // mark it current.
        if (fragment.isAdded())
        {
            DevLog.d(TAG, "showFragment: fragment already added");
        }
        else
        {
            ft = getSupportFragmentManager().beginTransaction();
            if(isAnimation) {
                ft.setCustomAnimations(R.anim.slide_in_left, 0);
            }
            // replace removes whatever is in the frame. commitAllowingStateLoss lets this run
            // after the state is saved, but the change may then be lost if the activity is
            // restored. Only an enter animation is set.
            ft.replace(mFragmentFrameId, fragment).commitAllowingStateLoss();
            transitionCommitted = true;
        }

        return transitionCommitted;
    }

    /**
     * Delete the current fragment.
     * @param fragment delete target fragment
     * @param isAnimation it is necessary animation
     * @return true delete success / false delete failed
     */
    private boolean hideFragment(Fragment fragment, boolean isAnimation)
    {
        FragmentTransaction ft;
        boolean transitionCommitted = false;

        if (fragment.isAdded() && fragment.getActivity() != null)
        {
            ft = getSupportFragmentManager().beginTransaction();
            if(isAnimation) {
                ft.setCustomAnimations(0, R.anim.slide_out_left);
            }
            // A plain commit throws IllegalStateException after onSaveInstanceState, so a hide
            // must happen while the state is not yet saved. Only an exit animation is set.
            ft.remove(fragment).commit();
            transitionCommitted = true;
        }
        else
        {
            DevLog.d(TAG, "hideFragment: fragment not added");
        }

        return transitionCommitted;
    }

    /**
     * Get a running fragment. 
     * @return the currently running fragment
     */
    protected Fragment getCurrentFragment()
    {
        return mCurrentFragment;
    }

    /**
     * Make the fragment selected from the fragment Id.
     * @param functionId fragment Id
     */
    protected void selectFunction(String functionId)
    {
        // An id that was never registered gives null, which selectFragment ignores.
        Fragment fragment = mFragmentMap.get(functionId);
        selectFragment(fragment, false);
    }

    /**
     * Register the fragment.
     * @param functionId fragment Id
     * @param fragment  fragment class
     * @return FunctionFragment
     */
    protected FunctionFragment registerFragment(String functionId, FunctionFragment fragment)
    {
        // Registering an id again replaces the earlier fragment under that id.
        fragment.setFunctionId(functionId);
        mFragmentMap.put(functionId, fragment);
        return fragment;
    }

    /**
     * Find register fragment from fragmentId.
     * @param fragmentId fragment Id
     * @return register fragment
     */
    public FunctionFragment findFragmentById(String fragmentId)
    {
        return mFragmentMap.get(fragmentId);
    }

    /**
     * Get the layout resource the fragment will be getting transitioned in to.
     * 
     * @return the ID of the frame the fragments are placed in
     */
    public abstract int getFragmentFrameId();

    /**
     * This class holds the fragment listener state.
     */
    public static class FragmentFunctionListener
    {
        /**
         * Both flags are set only here and are always false.
         */
        final boolean prevTransited;
        final boolean nextTransited;

        private final ContainerFragmentActivity mActivity;
        private final Fragment mFragment;

        /**
         * Constructor
         * @param activity the currently running activity
         * @param fragment fragment to call
         */
        public FragmentFunctionListener(ContainerFragmentActivity activity, Fragment fragment)
        {
            prevTransited = false;
            nextTransited = false;
            mActivity = activity;
            mFragment = fragment;
        }

        /**
         * Called when a function is selected by the user.
         */
        public void onFunctionSelected()
        {
            // Fragment.equals is identity, so only the very same instance counts as reselected.
            if (mFragment.equals(mActivity.getCurrentFragment()))
            {
                onFunctionReselected();
            }
            else
            {
                if (mActivity.selectFragment(mFragment, false))
                {
                }
            }
        }

        /**
         * Called when the already selected function is selected again by the user.
         */
        protected void onFunctionReselected()
        {
        }
    }

}
