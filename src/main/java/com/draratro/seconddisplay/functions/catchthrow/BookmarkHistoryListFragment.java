/*
 * Subclasses supply an empty-state layout and the URL, title and favicon for each list position.
 * This base builds the view around that empty layout, registers the list for context menus, and
 * routes row taps and menu items to actions on the row at that position. Positions are list
 * positions, so a subclass with header rows has to subtract them in its getters, as the bookmarks
 * list does. Throws go through CatchThrowClient with this fragment as the listener.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.util.NetworkUtil;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.view.R;

/**
 * Base of the bookmark and history lists, which gives them their empty view and their shared
 * context-menu actions on the row at a position. Opening a row ends the activity with the row's
 * URL as the action of its result, which Catch & Throw then loads.
 */
public abstract class BookmarkHistoryListFragment extends ListFragment implements CatchThrowClient.ThrowListener {

	/** Log tag of the concrete list. */
	protected String mLogTag = getClass().getSimpleName();

	/**
	 * @return the layout shown when the list is empty
	 */
	protected abstract int getEmptyLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated without attaching, since the fragment manager adds it. The empty
		// view gets android.R.id.empty because ListFragment looks up its empty view by that id.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.catchthrow_bookmark_history_list,
				container, false);
		View empty = inflater.inflate(getEmptyLayoutId(), root, false);
		empty.setId(android.R.id.empty);
		root.addView(empty);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered once the list exists, so a long press raises a context menu whose choices
		// come back through onContextItemSelected.
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		open(position);
	}

	/**
	 * Ends the activity with the row's URL as the result's action.
	 */
	protected void open(int position) {
		// setResult runs before finish so the result is in place when the activity closes.
		getActivity().setResult(Activity.RESULT_OK, new Intent(getUrl(position)));
		getActivity().finish();
	}

	/**
	 * Every list of the activity is offered the item; only the one whose row was pressed acts.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Returning false lets the next fragment try the same item, so a list never acts on a
		// position that belongs to another list.
		if (info.targetView.getParent() != getListView()) {
			return false;
		}
		// Passes on the item id and the list position, header rows included.
		return onContextItemSelected(item.getItemId(), info.position);
	}

	/**
	 * Handles a context-menu item that the subclass does not handle itself: open, open in the
	 * browser, throw to the device, share and copy the row's page.
	 * 
	 * @return true if the item was handled
	 */
	protected boolean onContextItemSelected(int menuId, int itemPosition) {
		switch (menuId) {
		case R.id.menu_context_open_url:
			open(itemPosition);
			break;
		case R.id.menu_context_open_browser:
			NetworkUtil.openBrowser(getActivity(), getUrl(itemPosition));
			break;
		case R.id.menu_context_throw_url:
			// The application's UnrClient and this fragment as listener go along with the page, so
			// the outcome comes back through handleThrowResponse.
			CatchThrowClient.throwUrl(((MediaRemote) getActivity().getApplication()).getUnrClient(),
					getActivity(), getUrl(itemPosition), getTitle(itemPosition),
					getFavicon(itemPosition), this);
			break;
		case R.id.menu_context_share_url:
			NetworkUtil.shareUrl(getActivity(), getUrl(itemPosition), getTitle(itemPosition),
					getFavicon(itemPosition), getString(R.string.IDMR_TEXT_COMMON_SHARE_TOOL_STRING));
			break;
		case R.id.menu_context_copy_url:
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
			// The title becomes the clip's label and the URL its text.
			clipboard.setPrimaryClip(ClipData.newPlainText(getTitle(itemPosition),
					getUrl(itemPosition)));
			break;
		default:
			// Unknown ids return false so the caller, or another fragment, can handle them.
			return false;
		}
		return true;
	}

	/* implements ThrowListener: a throw from a list goes on only when the device took it. */
	public boolean handleThrowResponse(Context context, Response response) {
		// Any result other than OK counts as a failure: the caution toast is shown with the
		// application context and false is returned.
		boolean isThrown = response.getErrorCode() == Response.ResultCode.OK;
		if (!isThrown) {
			ToastUtil.showToast(context.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_THROW_STRING,
					Toast.LENGTH_LONG);
		}
		return isThrown;
	}

	/**
	 * Nothing to do once a throw has gone through.
	 */
	public void onThrow() {
	}

	/**
	 * Takes a list position, which counts any header rows above the data.
	 */
	protected abstract String getUrl(int position);

	protected abstract String getTitle(int position);

	protected abstract Bitmap getFavicon(int position);
}
