/*
 * Hosts the simple remote and a text input screen as child fragments, switching between them
 * through the base container. Both children are built during initial view creation. onCreateView
 * shows the remote and sets the bar title and buttons for whichever child is current, and Back
 * returns from text input to the remote.
 */
package com.draratro.seconddisplay.functions.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class SimpleRemoteContainerFragment extends RemoteContainerFragment {

	private final static String TAG = SimpleRemoteContainerFragment.class.getSimpleName();

	private Fragment mSimpleRemoteFragment;

	public SimpleRemoteContainerFragment() {

		// Passes the frame id that the base class uses to hold the child fragments.
		super(R.id.remote_fragment_frame);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.remote_container_fragmene;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * 初期化処理を行います。
	 */
	private void initialize() {
		mSimpleRemoteFragment	= new SimpleRemoteFragment();

		// The text input child is built with a fixed service identifier string.
		super.setFunctions(mSimpleRemoteFragment,
				new TextInputFragment("service:sony.com:mediaremote:simpleremote"));
		super.setTextInputChangeListener(this);
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {

		DevLog.l(TAG, "onInitialCreateView()");
		super.onInitialCreateView(view, savedInstanceState);
		// initialize() runs after the base setup and assigns mSimpleRemoteFragment, which
		// onCreateView then selects.
		initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		selectFragment(mSimpleRemoteFragment, false, false, false);
			// The title and bar buttons follow the fragment that is current after selection, not
			// the one just requested.
			if (getCurrentFragment() instanceof SimpleRemoteFragment) {
				setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_SIMPLE_REMOTE_STRING);
				setRemoteNavigationBarButtons(RemoteContainerFragment.FRAGMENT_TYPE.REMOTE);
			} else if (getCurrentFragment() instanceof TextInputFragment) {
				setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_TEXT_INPUT_STRING);
				setRemoteNavigationBarButtons(RemoteContainerFragment.FRAGMENT_TYPE.TEXT_INPUT);
			}

		return view;
	}

	@Override
	public boolean onBackPressed() {

		boolean ret = true;

		DevLog.l(TAG, "onBackPressed");

		// From text input, Back animates back to the remote and reports the event as handled;
		// otherwise the base class decides.
		if (getCurrentFragment() instanceof TextInputFragment) {
			moveToRemote(true);
		} else {
			ret = super.onBackPressed();
		}

		return ret;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	public void moveToTextInputWithoutAnim() {
		super.moveToTextInput(false);
	}

}
