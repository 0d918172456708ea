/*
 * Shows a row of up to five shortcut tabs for the functions of one device id, inside a drag layer
 * whose controller treats each tab as a drop target. initialize builds one tab view per function
 * and asks the database manager for the saved order. onLoadOrderedFunctions then rebuilds the row
 * from that order, fills gaps from the function list and pads the rest with disabled placeholders.
 * replaceTab swaps or substitutes tabs after a drag. When updating is allowed, each of these
 * layout changes is written back as an order position.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.ui.drag.DragController;
import com.draratro.seconddisplay.ui.drag.DragLayer;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.HashMap;

class ShortcutBar extends DragLayer implements FunctionDatabaseManager.FunctionDatabaseListener {
    /**
     * Fixed width of the row: after each rebuild in onLoadOrderedFunctions the bar holds exactly
     * this many tabs, real or placeholder.
     */
    private static final int MAX_SHORTCUT_ITEM_NUM = 5;

    private final DragController mDragController;
    private final LinearLayout mTabBar;
    /**
     * Tab views keyed by function, built once in initialize and reused across rebuilds; a function
     * missing from it gets a fresh placeholder in addTab.
     */
    private final HashMap<FunctionItem, ShortcutTabView> mTabViewMap = new HashMap<FunctionItem, ShortcutTabView>();
    private final FunctionDatabaseManager mDatabaseManager;

    private FunctionList mFunctionList;
    private boolean mIsEditMode;
    private String mUuid;
    /**
     * When false, order changes are shown in the row but nothing is written to the database.
     */
    private boolean mIsAllowedUpdateDb;

    public ShortcutBar(Context context) {
        this(context, null);
    }

    public ShortcutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragController = new DragController(context);
        setDragController(mDragController);

        mTabBar = new LinearLayout(context);
        mTabBar.setPadding(context.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_margin), 0, 0, 0);
        this.addView(mTabBar);

        // Requires the application object to be MediaRemote, otherwise the cast fails.
        mDatabaseManager = ((MediaRemote) context.getApplicationContext()).getFunctionDatabaseManager();
    }

    /**
     * Must run before update or replaceTab, since those rely on the id, the list and the tab views
     * set here.
     */
    void initialize(String uuid, FunctionList functionList, boolean updateDb) {
        mUuid = uuid;
        mFunctionList = functionList;
        for( FunctionItem item : functionList ) {
            mTabViewMap.put(item, createTabView(item));
        }
        // Set before the request below so the callback already sees it if it runs straight away.
        mIsAllowedUpdateDb = updateDb;
        mDatabaseManager.getOrderedFunctions(mUuid, this);
    }

    /**
     * Re-reads the saved order and rebuilds the row, reusing the existing tab views.
     */
    void update() {
        mDatabaseManager.getOrderedFunctions(mUuid, this);
    }

    private ShortcutTabView createTabView(FunctionItem item) {
        ShortcutTabView tabView = (ShortcutTabView) LayoutInflater.from(getContext())
            .inflate(R.layout.shortcut_tab, mTabBar, false);
        // A null item yields a disabled placeholder with no icon, function or drag wiring.
        if( item != null ) {
            ((ImageView) tabView.findViewById(R.id.shortcut_tab_icon)).setImageDrawable(item.getIcon());
            tabView.setFunctionItem(item);
            tabView.setShortcutBar(this);
            tabView.setDragController(mDragController);
        } else {
            tabView.setEnabled(false);
        }
        return tabView;
    }

    private void addTab(FunctionItem item) {
        addTab(item, -1);
    }

    @Override
    public void onLoadOrderedFunctions(ArrayList<String> loadedFunctions) {
        // Only existing functions can fill tabs, so a list of 3 functions gives 3 real tabs and 2
        // placeholders.
        final int tabNum = Math.min(mFunctionList.size(), MAX_SHORTCUT_ITEM_NUM);
        FunctionList tabItemList = new FunctionList();

        for( String functionId : loadedFunctions ) {
            FunctionItem item = mFunctionList.findItemById(functionId);
            // Saved ids that no longer match a function, or that come after the row is full, are
            // written back with position -1 so they drop out of the order.
            if( item == null || tabItemList.size() >= tabNum ) {
                if( mIsAllowedUpdateDb ) {
                    mDatabaseManager.addFunctionOrder(mUuid, functionId, -1);
                }
                continue;
            }
            tabItemList.add(item);
        }

        // Old tabs are unregistered as drop targets before removal so the controller keeps no
        // stale views.
        for( int i=0; i<mTabBar.getChildCount(); i++ ) {
            mDragController.removeDropTarget(mTabBar.getChildAt(i));
        }
        mTabBar.removeAllViews();
        // For example, 7 functions with 3 valid saved ids give tabNum 5 and emptyTabNum 2, so the
        // first 2 unused functions in list order are appended.
        int emptyTabNum = tabNum - tabItemList.size();
        // When the saved order already fills the row, nothing is written back.
        if( emptyTabNum == 0 ) {
            for( FunctionItem item : tabItemList ) {
                addTab(item);
            }
        } else if( 0 < emptyTabNum ) {
            for( int i=0; i<emptyTabNum; i++ ) {
                for( FunctionItem item : mFunctionList ) {
                    if( !tabItemList.contains(item) ) {
                        tabItemList.add(item);
                        break;
                    }
                }
            }

            // With no saved order at all, the last default slot goes to the settings function if
            // it exists and was not already chosen.
            if( loadedFunctions.isEmpty() ) {
                FunctionItem settingsItem = mFunctionList.findItemById(
                        "service:sony.com:mediaremote:settings" );
                if( settingsItem != null && ! tabItemList.contains(settingsItem)) {
                    tabItemList.remove(tabItemList.size()-1);
                    tabItemList.add(settingsItem);
                }
            }

            final int updateItemNum = tabItemList.size();
            // Positions are written from 0 for every tab, so the completed order is saved in full.
            for( int i=0; i<updateItemNum; i++ ) {
                FunctionItem item = tabItemList.get(i);
                addTab(item);
                if( mIsAllowedUpdateDb ) {
                    mDatabaseManager.addFunctionOrder(mUuid, item.getId(), i);
                }
            }
        }

        // Pads the row to five entries with disabled placeholders.
        final int dummyTabNum = MAX_SHORTCUT_ITEM_NUM - tabItemList.size();
        for( int i=0; i<dummyTabNum; i++ ) {
            addTab(null);
        }
    }

    /**
     * Swaps the two tabs when both are shown; if newItem has no tab in the row, it takes oldItem's
     * slot and oldItem leaves the row.
     */
    void replaceTab(FunctionItem oldItem, FunctionItem newItem) {
        if( newItem == oldItem ) {
            return;
        }
        ShortcutTabView oldTabView = mTabViewMap.get(oldItem);
        ShortcutTabView newTabView = mTabViewMap.get(newItem);
        final int oldPos = mTabBar.indexOfChild(oldTabView);
        final int newPos = mTabBar.indexOfChild(newTabView);
        // Trace with [A,B,C], old A, new C: removing A gives [B,C], inserting A at 2 gives
        // [B,C,A], removing C gives [B,A], inserting C at 0 gives [C,B,A].
        if( 0 <= newPos ) {
            mTabBar.removeView(oldTabView);
            mTabBar.addView(oldTabView, newPos);
            mTabBar.removeView(newTabView);
            mTabBar.addView(newTabView, oldPos);
        } else {
            removeTab(oldItem);
            addTab(newItem, oldPos);
        }
        if( mIsAllowedUpdateDb ) {
            // When newItem was not shown, newPos is -1, so oldItem is recorded as out of the
            // order.
            mDatabaseManager.addFunctionOrder(mUuid, oldItem.getId(), newPos);
            mDatabaseManager.addFunctionOrder(mUuid, newItem.getId(), oldPos);
        }
    }

    /**
     * A negative position appends. Every tab added here, placeholder or not, becomes a drop
     * target.
     */
    private void addTab(FunctionItem item, int position) {
        ShortcutTabView tabView = mTabViewMap.get(item);
        if( tabView == null ) {
            tabView = createTabView(null);
        }
        if( 0 <= position ) {
            mTabBar.addView(tabView, position);
        } else {
            mTabBar.addView(tabView);
        }
        mDragController.addDropTarget(tabView);
    }

    private void removeTab(FunctionItem item) {
        ShortcutTabView tabView = mTabViewMap.get(item);
        mTabBar.removeView(tabView);
        mDragController.removeDropTarget(tabView);
    }

    void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    boolean isEditMode() {
        return mIsEditMode;
    }

    DragController getDragController() {
        return mDragController;
    }

    /**
     * After clearing, addTab finds no view for any function and adds placeholders instead.
     */
    void clearTabViewMap() {
        mTabViewMap.clear();
    }

}
