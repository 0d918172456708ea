/*
 * Shows an edit screen whose grid holds the movable function items; touching a cell starts a drag
 * through the shortcut bar's drag controller, so items can be dropped onto that bar. All wiring
 * happens only when mActive is true, which only the argument constructor sets; an instance made by
 * the no-argument constructor inflates an empty layout and does nothing on resume or pause. While
 * resumed, the shortcut bar is in edit mode. The navigation bar offers back and, for most help
 * types, a help dialog for the current device.
 */
package com.draratro.seconddisplay.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.ui.drag.DragController;
import com.draratro.seconddisplay.ui.drag.DragLayer;
import com.draratro.seconddisplay.ui.drag.DragSource;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

public class EditFunctionFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, FunctionAdapter.ViewInflateListener, DragSource {

    private NavigationBar mNavigationBar;
    private FunctionList mFunctionList;
    private GridView mFunctionGridView;
    private DeviceRecord mCurrentDeviceRecord;
    private DragController mDragController;
    /**
     * True only when built through the argument constructor; it guards every use of the other
     * fields.
     */
    private boolean mActive;
    private ShortcutBar mShortcutBar;
    private HelpDialogFragment.HelpType mHelpType;

    public EditFunctionFragment() { }

    /**
     * Grid positions index this filtered list, which is how onTouch maps a cell to its item.
     */
    EditFunctionFragment(FunctionList functionList, ShortcutBar shortcutBar, HelpDialogFragment.HelpType helpType) {
        // Keeps only the function items whose position is not fixed.
        mFunctionList = new FunctionList();
        for (FunctionItem item : functionList) {
            if (!item.isPositionFixed()) {
                mFunctionList.add(item);
            }
        }
        mShortcutBar = shortcutBar;
        mHelpType = helpType;
        mActive = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current device record is read once here and used for the subtitle and the help
        // dialog.
        mCurrentDeviceRecord = ((MediaRemote) getActivity().getApplication()).getUnrClient().getCurrentDeviceRecord();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_function, container, false);
        if (mActive) {
            // The drag controller is shared with the shortcut bar, so a drag started in this grid
            // can end on the bar.
            mDragController = mShortcutBar.getDragController();
            DragLayer dragLayer = (DragLayer) v.findViewById(R.id.drag_layer);
            dragLayer.setDragController(mDragController);

            mFunctionGridView = (GridView) v.findViewById(R.id.function_grid_view);
            if (mFunctionList != null) {
                mFunctionGridView.setAdapter(new FunctionAdapter(getActivity(), mFunctionList, R.layout.function_grid_item, this));
            }
            mNavigationBar = (NavigationBar) v.findViewById(R.id.navigation_bar);
            mNavigationBar.setTitle(getActivity().getString(R.string.IDMR_TEXT_SHORT_CUT_STRING));
            mNavigationBar.setButton(NavigationBar.ButtonPlace.LEFT, getActivity().getString(R.string.IDMR_TEXT_COMMON_BACK_STRING), this);
            // The help button shows only for a non-null type other than OTHER; otherwise the right
            // button is cleared by passing null.
            if (mHelpType != null && !mHelpType.equals(HelpDialogFragment.HelpType.OTHER)) {
                mNavigationBar.setImageButton(NavigationBar.ButtonPlace.RIGHT, R.drawable.ic_navibar_hint, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpDialogFragment dialog = new HelpDialogFragment(mHelpType, mCurrentDeviceRecord);
                        dialog.show(EditFunctionFragment.this.getFragmentManager(), "help_dialog");
                    }
                }, false);
            } else {
                mNavigationBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActive) {
            // Edit mode is turned on while resumed and turned back off in onPause.
            mShortcutBar.setEditMode(true);
            mNavigationBar.setSubtitle(mCurrentDeviceRecord.getName(), mCurrentDeviceRecord.isDemoDevice());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActive) {
            mShortcutBar.setEditMode(false);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        int animationId = 0;

        // Slides up when opening and down when closing; other transitions leave the id at 0 and
        // return null, so the default animation applies.
        switch (transit) {
        case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            if (enter) {
                animationId = R.anim.slide_in_up;
            }
            break;
        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
            if (!enter) {
                animationId = R.anim.slide_out_down;
            }
            break;
        default:
            break;
        }

        if (animationId > 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), animationId);
        }

        return animation;
    }


    @Override
    public void onClick(View v) {
        // The left navigation button is wired to this listener, so it acts as the back key.
        getActivity().onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The item is looked up by the touched view's position in the grid's list. Returning
            // false lets the event keep propagating.
            mDragController.startDrag(v, this, mFunctionList.get(mFunctionGridView.getPositionForView(v)), 1);
            break;
        }

        return false;
    }

    @Override
    public void onInflateView(View v) {
        // Each grid cell the adapter inflates gets this touch listener, which is how onTouch
        // receives touches on cells.
        v.setOnTouchListener(this);
    }

    /**
     * The drag controller comes from the shortcut bar in onCreateView, so the one passed here is
     * not stored.
     */
    @Override
    public void setDragController(DragController dragger) {
    }

    /**
     * The grid is not changed after a drop, whatever its outcome.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
    }
}
