/*
 * Keeps one child slot, the layout frame mFrameId, in which at most one fragment is shown at a
 * time, tracked in mCurrentFragment. selectFragment hides the current fragment and then adds or
 * shows the new one, each in its own transaction, with optional slide animations. The navigation
 * bar helpers require the host activity to be a LauncherActivity.
 */
package com.draratro.seconddisplay.functions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.draratro.seconddisplay.view.R;

/**
 * Basic fragment container functionality.
 * This class handles 1 fragment container identified by mFrameId.
 */
public abstract class ContainerFragment extends FunctionFragment {
    public enum NavigationButtonType {
        FUNCTIONS,
        RETURN,
    }

    /**
     * Set only by the frameId constructor; the no-argument constructor leaves it 0.
     */
    private int mFrameId;
    private Fragment mCurrentFragment;

    public ContainerFragment() {
    }
        
    public ContainerFragment(int frameId) {
        mFrameId = frameId;
        mCurrentFragment = null;
    }
    
    protected void reselectFragment(Fragment fragment) {
        // Do nothing in default. Override when necessary.
    }
    
    /**
     * Adds a fragment that is not yet added, or shows one that is hidden; if it is already
     * visible, nothing is committed and false is returned. With transit, next chooses slide-in
     * from the right, otherwise slide-in from the left; the exit animation is 0.
     */
    private boolean showFragment(Fragment f, boolean transit, boolean next) {
        boolean success = false;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (transit) {
            if (next) {
                ft.setCustomAnimations(R.anim.slide_in_right, 0);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_left, 0);
            }
        }
        if (!f.isAdded()) {
            ft.add(mFrameId, f);
            ft.commit();
            success = true;
        } else if (f.isHidden()) {
            ft.show(f);
            ft.commit();
            success = true;
        } else {
            // Do nothing
        }
        
        return success;
    }
    
    /**
     * Returns false without a transaction if the fragment is already hidden; with transit, next
     * picks slide-out to the left, otherwise to the right.
     */
    private boolean hideFragment(Fragment f, boolean transit, boolean next) {
        boolean success = false;

        if (!f.isHidden()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (transit) {
                if (next) {
                    ft.setCustomAnimations(0, R.anim.slide_out_left);
                } else {
                    ft.setCustomAnimations(0, R.anim.slide_out_right);
                }
            }
            ft.hide(f);
            ft.commit();
            success = true;
        }
        
        return success;
    }

    /**
     * Example: with A current, selecting B hides A and then shows B, making B current and
     * returning true. If A is already hidden, false is returned and A stays current. If B is
     * already visible, current becomes null and false is returned. Selecting A again only calls
     * reselectFragment and returns false, and null returns false.
     */
    protected boolean selectFragment(Fragment f, boolean transit, boolean next, boolean pop) {
        boolean success = false;
        if (f != null) {
            if (f.equals(mCurrentFragment)) {
                reselectFragment(f);
            } else {
                if (mCurrentFragment != null) {
                    // The outgoing fragment's direction comes from pop, while the incoming one
                    // uses next.
                    if (!hideFragment(mCurrentFragment, transit, pop)) {
                        return success;
                    }
                    mCurrentFragment = null;
                }
                if (showFragment(f, transit, next)) {
                    mCurrentFragment = f;
                    success = true;
                }
            }
        }
        
        return success;
    }
    
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
    
    protected void setNavigationBarTitle(int resourceId) {
        // Without an attached activity the title cannot be set, so the call does nothing.
        if (getActivity() != null) {
            NavigationBar navigationBar = ((LauncherActivity) getActivity()).getNavigationBar();
            navigationBar.setTitle(getString(resourceId), true);
        }
    }
    
    protected void setNavigationBarButton(NavigationButtonType type) {
        if (getActivity() != null) {
            NavigationBar navigationBar = ((LauncherActivity) getActivity()).getNavigationBar();
            // FUNCTIONS makes the left button open the function list; RETURN makes it act as the
            // back key.
            switch(type) {
            case FUNCTIONS:
                navigationBar.setButton(NavigationBar.ButtonPlace.LEFT,
                        getString(R.string.IDMR_TEXT_COMMON_FUNC_FUNCTIONS),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LauncherActivity) getActivity()).showFunctionList(true);
                    }
                }, true);
                break;
            case RETURN:
                navigationBar.setButton(NavigationBar.ButtonPlace.LEFT,
                        getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LauncherActivity) getActivity()).onBackPressed();
                    }
                }, true);
                break;
            }
        }
    }
}
