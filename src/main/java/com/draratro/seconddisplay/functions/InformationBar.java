/*
 * Wraps a NowPlayingBar inflated from a layout and relays its clicks and visibility changes to an
 * InformationBarListener. The inner bar is shown when its hasContentToShow flag is set and made
 * INVISIBLE otherwise. Each change is reported to the listener first. Passing a null listener also
 * unhooks the now-playing bar and clears mNpb. After that, setNpbInfo, updateNpbByContentInfo and
 * the visibility update have no bar to work on.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.common.unr.NotifyStatus;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.view.R;

public class InformationBar extends RelativeLayout implements NowPlayingBar.NpbListener {

	private NowPlayingBar mNpb;
	private InformationBarListener mInformationBarListener = null;

	public InformationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout's root layout attributes are not applied
		// before addView.
		View layout = layoutInflater.inflate(R.layout.information_bar, null);
		addView(layout);

		mNpb = (NowPlayingBar) findViewById(R.id.npb_bar);
		mNpb.setNpbListener(this);

		// Called from the constructor, where no listener is set yet, so only the inner bar's
		// visibility changes.
		setNpbBarVisibility(View.VISIBLE);
	}

	public void setInformationBarListener(InformationBarListener listener) {
		mInformationBarListener = listener;
		if (mInformationBarListener == null) {
			mNpb.setNpbListener(null);
			mNpb = null;
		}
	}

	public void setNpbInfo(ViewingStatus viewingStatus, NotifyStatus notifyStatus) {
		mNpb.updateBar(viewingStatus, notifyStatus);
	}

	public void updateNpbByContentInfo() {
		mNpb.updateBarByContentInfo();
	}

	public void setNpbBarVisibility(int npbVisibility) {
		updateInfoBarItemVisibility();
	}

	/**
	 * INVISIBLE rather than GONE keeps the bar's space in the layout.
	 */
	private void updateInfoBarItemVisibility() {
		if (mNpb.hasContentToShow) {
			if (mInformationBarListener != null) {
				mInformationBarListener.onBarVisibleChange(View.VISIBLE);
			}
			mNpb.setVisibility(View.VISIBLE);
		} else {
			if (mInformationBarListener != null) {
				mInformationBarListener.onBarVisibleChange(View.INVISIBLE);
			}
			mNpb.setVisibility(View.INVISIBLE);
		}
	}

    @Override
    public void setVisibility(int pVisibility) {
        super.setVisibility(pVisibility);
    }

	/**
	 * The now-playing bar calls this when its content state changes, so the visibility is
	 * recomputed.
	 */
	@Override
	public void onNpbVisibilityChanged() {
		updateInfoBarItemVisibility();
	}

	/**
	 * Forwarded unchanged, and dropped when no listener is set.
	 */
	@Override
	public void onNpbClicked(NowPlayingBar.ViewSource viewSource, ViewingStatus viewingStatus, String keyword, RelatedActionDialogStatus status) {
		if (mInformationBarListener != null) {
			mInformationBarListener.onBarClicked(viewSource, viewingStatus, keyword, status);
		}
	}

	public interface InformationBarListener {
		void onBarClicked(NowPlayingBar.ViewSource viewSource, ViewingStatus viewingStatus, String keyword, RelatedActionDialogStatus status);

		void onBarVisibleChange(int visibility);
	}
}
