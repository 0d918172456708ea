/*
 * Hosts two child screens in one frame: the web service list and a BivWebFragment web view. Both
 * children are created once in the constructor and swapped with selectFragment. Tapping the list's
 * service entry moves to the web view, and back moves from the web view to the list. A requested
 * start screen is stored by the set...ToContainer methods and used up by the next onCreateView.
 * Each switch also updates the navigation bar title and button.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.ContainerFragment;
import com.draratro.seconddisplay.view.R;

public class WebServicesContainerFragment extends ContainerFragment {
	private static final String TAG = WebServicesContainerFragment.class.getSimpleName();

	private WebServiceListFragment mWebServiceListFragment;
	private BivWebFragment mBivWebFragment;
	/**
	 * One-shot request for which child onCreateView shows; NONE means the default list.
	 */
	private FRAGMENT_TYPE mNextFragmentType = FRAGMENT_TYPE.NONE;

	enum FRAGMENT_TYPE {
		WEB_SERVICE_LIST,
		BIV_LIST,
		NONE
	}

	public WebServicesContainerFragment() {
		super(R.id.web_service_fragment_frame);
		initialize();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.web_service_container_fragment;
	}

	private void initialize() {
		mBivWebFragment = new BivWebFragment();
		mWebServiceListFragment = new WebServiceListFragment(new WebServiceListFragment.WebServiceListFragmentListener() {

			@Override
			public void onBivlServiceClick() {
				if (getActivity() != null) {
					moveToBivServiceList(true);
				}
			}
		});
		// Runs during construction, so the list fragment gets whatever id is set at that time;
		// later setFunctionId calls only reach the web fragment.
		mWebServiceListFragment.setFunctionId(getFunctionId());
	}

	@Override
	public void setFunctionId(String id) {
		super.setFunctionId(id);
		mBivWebFragment.setFunctionId(id);
	}

	@Override
	protected void onInitialCreateView(View viedw, Bundle savedInstanceState) {
		DevLog.l(TAG, "onInitialCreateView()");
		super.onInitialCreateView(viedw, savedInstanceState);
		
		// Hands this container's arguments on to the web fragment each time the view is first
		// created.
		setBivWebFragmentArgumnets();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Fragment fragment = null;
		if (!mNextFragmentType.equals(FRAGMENT_TYPE.NONE)) {
			if (mNextFragmentType.equals(FRAGMENT_TYPE.BIV_LIST)) {
				fragment = mBivWebFragment;
			} else if (mNextFragmentType.equals(FRAGMENT_TYPE.WEB_SERVICE_LIST)) {
				fragment = mWebServiceListFragment;
			}
			// Reset so the request applies to a single view creation; later recreations fall back
			// to the list.
			mNextFragmentType = FRAGMENT_TYPE.NONE;
		} else {
			fragment = mWebServiceListFragment;
		}
		if (fragment != null) {
			selectFragment(fragment, false, false, false);
			// Both screens use the same title; only the web view adds a return button.
			if (getCurrentFragment() instanceof WebServiceListFragment) {
				setNavigationBarTitle(R.string.IDMR_TEXT_BIV_TITLE_CONTENTS_LIST_STRING);
			} else if (getCurrentFragment() instanceof BivWebFragment) {
				setNavigationBarTitle(R.string.IDMR_TEXT_BIV_TITLE_CONTENTS_LIST_STRING);
				setNavigationBarButton(ContainerFragment.NavigationButtonType.RETURN);
			}
		}
		return view;
	}

	@Override
	public boolean onBackPressed() {
		DevLog.l(TAG, "onBackPressed");
		boolean result = true;

		if (getCurrentFragment() instanceof BivWebFragment) {
			// The web fragment gets the back press first. Only when it reports that it did not
			// handle the press does the container return to the list. Either way, the press counts
			// as consumed.
			if (!mBivWebFragment.onBackPressed()) {
				moveToWebServiceList(true);
			}
		} else {
			result = super.onBackPressed();
		}

		return result;
	}

	public void setWebServiceListToContainer() {
		mNextFragmentType = FRAGMENT_TYPE.WEB_SERVICE_LIST;
	}

	public void setBivServiceListToContainer() {
		mNextFragmentType = FRAGMENT_TYPE.BIV_LIST;
	}

	public void showWebServiceList() {
		if (getCurrentFragment() instanceof BivWebFragment) {
			// Goes through the back logic, so the list appears only if the web fragment does not
			// use the press itself.
			onBackPressed();
		}
	}

	public void showBivServiceList() {
		if (getCurrentFragment() instanceof WebServiceListFragment) {
			moveToBivServiceList(false);
		}
	}

	private void moveToWebServiceList(boolean animation) {
		if (!(getCurrentFragment() instanceof WebServiceListFragment)) {
			if (selectFragment(mWebServiceListFragment, animation, true, false)) {
				setNavigationBarTitle(R.string.IDMR_TEXT_BIV_TITLE_CONTENTS_LIST_STRING);
				setNavigationBarButton(ContainerFragment.NavigationButtonType.FUNCTIONS);
			}
		}
	}

	private void moveToBivServiceList(boolean animation) {
		if (!(getCurrentFragment() instanceof BivWebFragment)) {
			// The reload flag and the navigation bar are set only when selectFragment reports that
			// the switch happened.
			if (selectFragment(mBivWebFragment, animation, false, true)) {
				mBivWebFragment.setReload(true);
				setNavigationBarTitle(R.string.IDMR_TEXT_BIV_TITLE_CONTENTS_LIST_STRING);
				setNavigationBarButton(ContainerFragment.NavigationButtonType.RETURN);
			}
		}
	}

	public void setCrossSearchServiceUrl(String url) {
		mBivWebFragment.setCrossSearchServiceUrl(url);
		// Marks the web fragment for reload along with the new URL, as moveToBivServiceList also
		// does.
		mBivWebFragment.setReload(true);
	}
	
	private void setBivWebFragmentArgumnets() {
		mBivWebFragment.setArguments(getArguments());
	}
	@Override
	protected void reselectFragment(Fragment fragment) {
		// Selecting the web fragment while it is already shown refreshes it; reselecting the list
		// does nothing.
		if (fragment instanceof BivWebFragment) {
			((BivWebFragment) fragment).refresh();
		}
	}
}
