/*
 * Shows a FunctionList in a ListView and, when an item is tapped, passes the selection to that
 * item's listener with the launcher execute type. Its slides run in the direction opposite to the
 * base fragment's.
 */
package com.draratro.seconddisplay.functions;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.seconddisplay.common.activitylog.ExecuteType;
import com.draratro.seconddisplay.view.R;

public class FunctionListFragment extends FunctionFragment implements AdapterView.OnItemClickListener {

	private FunctionList mFunctionList;

	/**
	 * Leaves mFunctionList null, so the list view gets no adapter.
	 */
	public FunctionListFragment() { // default constructor for fragment container
    }

    FunctionListFragment(FunctionList functionList) {
		mFunctionList = functionList;
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		// The adapter is set only when a list was supplied.
		if (mFunctionList != null) {
			lv.setAdapter(new FunctionAdapter(getActivity(), mFunctionList, R.layout.function_list_item, null));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.function_list;
	}

	@Override
	protected int transitToAnimationId(int transit, boolean enter) {
		// Mirrors the base class: close exits to the left, and open enters from the right.
		int animId = -1;
		switch (transit) {
		case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
			animId = enter ? 0 : R.anim.slide_out_left;
			break;
		case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
			animId = enter ? R.anim.slide_in_right : 0;
			break;
		}
		return animId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes the same FunctionList the adapter was built from.
		FunctionItem item = mFunctionList.get(position);
		if (item != null) {
			FunctionListener listener = item.getListener();
			if (listener != null) {
				listener.onFunctionSelected(ExecuteType.launcher);
			}
		}
	}
}
