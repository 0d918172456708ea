/*
 * Base fragment for function screens. It keeps one inflated content view across view destruction
 * and recreation, so a subclass's setup runs once and its teardown runs only when the activity
 * finishes. It supplies slide animations for open and close transitions and forwards their start
 * and end to a registered FunctionAnimListener. It also offers overridable hooks for keys, back
 * presses and animation events, and logs lifecycle callbacks under the subclass's simple name.
 */
package com.draratro.seconddisplay.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public abstract class FunctionFragment extends Fragment {

	/**
	 * getClass() gives the runtime subclass, so each screen logs under its own name.
	 */
	protected final String mLogTag = getClass().getSimpleName();

	public interface FunctionAnimListener {
		void onAnimStart();

		void onAnimEnd();
	}

	private View mContentView;
	private String mFunctionId;
	private FunctionAnimListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DevLog.l(mLogTag, "onCreateView");

		// The first call inflates and runs onInitialCreateView. Later calls reuse the view and
		// first detach it from its old parent, because a view that already has a parent cannot be
		// added to the new container.
		if (mContentView == null) {
			mContentView = inflater.inflate(getLayoutId(), container, false);
			onInitialCreateView(mContentView, savedInstanceState);
		} else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
		}
		return mContentView;
	}

	@Override
	public void onDestroyView() {
		DevLog.l(mLogTag, "onDestroyView");

		super.onDestroyView();

		// Unless the activity is finishing, the view and listener are kept for the next
		// onCreateView.
		if (getActivity().isFinishing()) {
			onFinalDestroyView(mContentView);
			mContentView = null;
			mListener = null;
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		int animId = transitToAnimationId(transit, enter);
		// Transits other than open and close yield -1, and directions without a slide yield 0, so
		// no custom animation is used.
		if (animId <= 0) {
			return null;
		}

		// The listener is read when each callback fires, so a listener set or cleared after this
		// point still applies.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mListener != null) {
					mListener.onAnimStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mListener != null) {
					mListener.onAnimEnd();
				}
			}
		});

		return anim;
	}

	/**
	 * Close slides the exiting fragment out to the right, and open slides the entering one in from
	 * the left. The other direction of each gets 0, and any other transit gets -1.
	 */
	protected int transitToAnimationId(int transit, boolean enter) {
		int animId = -1;
		switch (transit) {
		case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
			animId = enter ? 0 : R.anim.slide_out_right;
			break;
		case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
			animId = enter ? R.anim.slide_in_left : 0;
			break;
		}
		return animId;
	}

	public void setFunctionId(String id) {
		mFunctionId = id;
	}

	public String getFunctionId() {
		return mFunctionId;
	}

	public void setFunctionAnimListener(FunctionAnimListener listener) {
		mListener = listener;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onFunctionAnimStart() {
	}

	public void onFunctionAnimEnd() {
	}

	protected abstract int getLayoutId();

	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
	}

	protected void onFinalDestroyView(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DevLog.l(mLogTag, "onCreate");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		DevLog.l(mLogTag, "onStart");

		super.onStart();
	}

	@Override
	public void onResume() {
		DevLog.l(mLogTag, "onResume");

		super.onResume();
	}

	@Override
	public void onPause() {
		DevLog.l(mLogTag, "onPause");

		super.onPause();
	}

	@Override
	public void onStop() {
		DevLog.l(mLogTag, "onStop");

		super.onStop();
	}

	@Override
	public void onDestroy() {
		DevLog.l(mLogTag, "onDestroy");

		super.onDestroy();
	}
}
