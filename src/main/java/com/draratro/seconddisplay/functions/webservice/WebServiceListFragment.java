/*
 * Shows the available web services as a ListView. When its view is first created, it builds a
 * one-entry WebServiceList and binds it through a WebServiceAdapter. Row taps are routed by
 * position back to the matching WebServiceInfo, whose listener calls onBivlServiceClick on the
 * listener passed in by the container.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

public class WebServiceListFragment extends FunctionFragment {
	private final static String TAG = WebServiceListFragment.class.getSimpleName();
	private WebServiceListFragmentListener mListener;
	private ListView mWebServiceListView;
	private WebServiceAdapter mAdapter;
	private WebServiceList mWebServiceList;

	/**
	 * Listener for the WebServiceListFragment.
	 */
	public interface WebServiceListFragmentListener {
		/**
		 * This function will be called at the time user clicks network service button.
		 */
		public void onBivlServiceClick();
	}

	public WebServiceListFragment() {
	}

	public WebServiceListFragment(WebServiceListFragmentListener listener) {
		mListener = listener;
	}

	/**
	 * Uses getString, so the fragment must be attached; it is only called from
	 * onInitialCreateView.
	 */
	private WebServiceList createWebServiceList() {
		WebServiceList webServiceList = new WebServiceList();

		int resourceId = R.drawable.ic_func_contentslist;
		String name = getString(R.string.IDMR_TEXT_FUNCTION_TITLE_SERVICE_LIST_STRING);
		WebServiceInfo info = new WebServiceInfo("web.service.bivl", name, resourceId,
				new WebServiceInfo.WebServiceInfoListener() {
					@Override
					public void onClick() {
						mListener.onBivlServiceClick();
						DevLog.i(TAG, "click network service");
					}
				});
		webServiceList.add(info);
		return webServiceList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onInitialCreateView(View viedw, Bundle savedInstanceState) {
		super.onInitialCreateView(viedw, savedInstanceState);

		// The click listener reads mWebServiceList only when a tap happens, so assigning the list
		// after this point works: taps can only arrive once the adapter below is set.
		mWebServiceListView = (ListView) viedw.findViewById(R.id.web_service_list);
		mWebServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from this same list, so a row position indexes the matching
				// entry directly; position 0 is the single service entry.
				mWebServiceList.get(position).click();
			}
		});
		mWebServiceList = createWebServiceList();
		mAdapter = new WebServiceAdapter(getActivity(), mWebServiceList);
		mWebServiceListView.setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.web_service_list_fragment;
	}

	@Override
	protected void onFinalDestroyView(View viedw) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Nothing beyond the superclass call changes state here; the two checks only log which way
		// visibility went.
		if (!hidden) {
			DevLog.d(mLogTag, "onShown");
		}
		if (hidden) {
			DevLog.d(mLogTag, "onHidden");
		}
	}
}
