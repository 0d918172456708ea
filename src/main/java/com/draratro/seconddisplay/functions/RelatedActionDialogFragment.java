/*
 * Presents a two-level action dialog for a keyword and reports the chosen action to the hosting
 * activity's ActionSelectListener. A ViewFlipper holds the parent action list and one child list,
 * and the title bar switches between a close and a back button as the user moves between the two
 * levels. Picking the share entry starts an asynchronous time request, then either reuses the
 * stored SN items or fetches fresh SN connect info. A fetch may first show a PIM page that the
 * user must accept. mParentAction is the shared state that decides the title, which child list is
 * built and how a child click is mapped to a RelatedAction.
 */
package com.draratro.seconddisplay.functions;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.ntp.NtpClient;
import com.draratro.seconddisplay.common.ntp.NtpClient.GetNtpTimeNotify;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.social.SNClient.GetSNConnectInfoNotify;
import com.draratro.seconddisplay.common.social.SNConnectInfo;
import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.social.SNResponse.SNResultCode;
import com.draratro.seconddisplay.common.unr.PreferencesStorage;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.functions.RelatedActionDialogConfig.ServiceItem;
import com.draratro.seconddisplay.functions.RelatedActionDialogTitleBar.ButtonType;
import com.draratro.seconddisplay.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Is created through showDialog so that its arguments bundle holds the keyword, viewing status and
 * dialog status. It also receives the asynchronous time result from NtpClient.
 */
public class RelatedActionDialogFragment extends DialogFragment implements GetNtpTimeNotify {

	private static final String LOG_TAG = RelatedActionDialogFragment.class.getSimpleName();

	/**
	 * Bundle key of Keyword information.
	 */
	public static final String KEYWORD_KEY       = "keyword";
	/**
	 * Bundle key of ViewingStatus information.
	 */
	public static final String VIEWING_STATUS_KEY = "viewing_status";
	/**
	 * Bundle key of RelatedActionDialog status information.
	 */
	public static final String RELATED_STATUS_KEY = "related_status";
	/**
	 * Bundle key of selected action.
	 */
	public static final String SELECT_ACTION_KEY = "select_action";
	/**
	 * Bundle key of SNItem information.
	 */
	public static final String SN_ITEM_KEY       = "sn_item";


	/**
	 * Records which parent entry opened the child list. NONE means the parent list is showing, and
	 * getTitle and childListClickListener branch on this value.
	 */
	private ParentAction mParentAction = ParentAction.NONE;
	private PreferencesStorage mPreferencesStorage;
	private ActionSelectListener mActionListener;
	private ListView mParentView;
	private ListView mChildView;
	private String mKeyword    = null;
	private ViewingStatus mViewingStatus = null;
	private Dialog mDialog;
	private ViewFlipper mViewFlipper;
	private RelatedActionDialogTitleBar mTitleBar;

	private SNClient mSnClient;
	private NtpClient mNtpClient;
	/**
	 * Holds the id returned by the running SN info or time request so that cancelling the loading
	 * dialog can stop it. DEFAULT_THREAD_ID means no request is running.
	 */
	private int mGetSnInfoThreadId  = DEFAULT_THREAD_ID;
	private int mGetNtpTimeThreadId = DEFAULT_THREAD_ID;
	private SNConnectInfo mSNConnectInfo;
	private Dialog mLoadingSnInfoDialog;
	private AlertDialog mShowPimDialog;

	/**
	 * Serve both as ListView ids for findViewById inside the flipper and as flipper indexes: index
	 * 1 is the first slot after the parent list.
	 */
	private static final int VIEWFLIPPER_FIRST_VIEW_ID  = 1;
	private static final int VIEWFLIPPER_SECOND_VIEW_ID = 2;
	/**
	 * Sentinel for the thread id fields, meaning there is nothing to cancel.
	 */
	private static final int DEFAULT_THREAD_ID          = -1;
	/**
	 * Number of leading decimal digits of the time value kept as Unix seconds by changeUnixSecond.
	 */
	private static final int DEFAULT_DIGIT              = 10;

	/**
	 * Display  RelatedActionDialog.
	 * @param fm - FragmentManager
	 * @param snItemList - SNItem List
	 * @param keyword - Keyword
	 * @param viewingStatus : ViewingStatus data
	 * @param status  : RelatedActionDialogStatus
	 */
	public static void showDialog(FragmentManager fm, ArrayList<SNItem> snItemList, String keyword,
			ViewingStatus viewingStatus, RelatedActionDialogStatus status) {

		DevLog.d(LOG_TAG, "showDialog()");
		// The fragment is built empty and every input travels in the arguments bundle, which
		// onCreateDialog reads back. The snItemList parameter is not put into the bundle.
		RelatedActionDialogFragment related = new RelatedActionDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEYWORD_KEY, keyword);
		bundle.putSerializable(VIEWING_STATUS_KEY, viewingStatus);
		bundle.putSerializable(RELATED_STATUS_KEY, status);
		related.setArguments(bundle);

		related.show(fm, "related_action");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DevLog.l(LOG_TAG, "onCreateDialog");

		// Without arguments or an attached activity, the plain default dialog is returned and none
		// of the fields below are set.
		Bundle bundle = getArguments();
		if (null == bundle) {
			return super.onCreateDialog(savedInstanceState);
		}

		if (getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		// Assumes the hosting activity is a LauncherActivity and the application is a MediaRemote;
		// any other host fails on these casts.
		mActionListener = ((LauncherActivity) getActivity()).getActionSelectListener();
		mPreferencesStorage = ((MediaRemote)getActivity().getApplication()).getUnrClient().getPreferencesStorage();

		mKeyword = bundle.getString(KEYWORD_KEY);
		mViewingStatus = (ViewingStatus) bundle.getSerializable(VIEWING_STATUS_KEY);
		RelatedActionDialogStatus status = (RelatedActionDialogStatus) bundle.getSerializable(RELATED_STATUS_KEY);
		// Configures RelatedActionDialogConfig for this status before initialViewFlipper asks it
		// for the action list. The matching Destroy call happens in onDestroy.
		RelatedActionDialogConfig.Initialize(getActivity(), status);

		mViewFlipper = new ViewFlipper(getActivity());
		initialViewFlipper();

		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.related_action_dialog);

		mTitleBar = (RelatedActionDialogTitleBar)mDialog.findViewById(R.id.related_action_dialog_title_bar);
		mTitleBar.initButton(ButtonType.CLOSE, getString(R.string.IDMR_TEXT_COMMON_CLOSE_STRING), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Back slides the child list out to the right, returns to the parent list and resets
		// mParentAction to NONE so that getTitle yields the generic action title again.
		mTitleBar.initButton(ButtonType.BACK, getString(R.string.IDMR_TEXT_COMMON_BACK_STRING), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.action_dialog_push_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.action_dialog_push_right_out));
				mViewFlipper.showPrevious();

				mTitleBar.showButton(ButtonType.CLOSE);
				mParentAction = ParentAction.NONE;
				mTitleBar.setTitle(getTitle());
			}
		});
		// The title starts from mParentAction, which is still NONE here, and the keyword is shown
		// beneath it as the subtitle.
		mTitleBar.setTitle(getTitle());
		mTitleBar.setSubtitle(mKeyword);

		LinearLayout contentLayout = (LinearLayout)mDialog.findViewById(R.id.related_action_dialog_content_layout);
		// The flipper is inserted into the inflated layout only after the title bar is wired,
		// filling the content area.
		contentLayout.addView(mViewFlipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return mDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DevLog.l(LOG_TAG, "onDismiss");
		super.onDismiss(dialog);
		// Dismisses the dialog it was handed after the fragment's own dismiss handling.
		dialog.dismiss();
	}

	@Override
	public void onDestroy() {
		DevLog.l(LOG_TAG, "onDestroy");
		// Releases the config set up in onCreateDialog and drops references to views, clients and
		// dialogs. Any callback that still arrives after this point finds these fields null.
		RelatedActionDialogConfig.Destroy();

		mPreferencesStorage = null;
		mActionListener = null;
		mParentView     = null;
		mChildView      = null;
		mKeyword        = null;
		mViewingStatus  = null;
		mDialog         = null;
		mViewFlipper    = null;
		mTitleBar       = null;

		mSnClient         = null;
		mNtpClient        = null;
		mSNConnectInfo    = null;
		mLoadingSnInfoDialog = null;
		mShowPimDialog    = null;
		super.onDestroy();
	}

	/**
	 * Only the parent list is added to the flipper here. The child ListView is created once and
	 * reused, with a new adapter and a fresh insertion into the flipper each time showChildView
	 * runs.
	 */
	private void initialViewFlipper() {
		CustomListAdapter parentAdapter = new CustomListAdapter(getActivity(), RelatedActionDialogConfig.getActionList());

		mParentView = new ListView(getActivity());
		mParentView.setId(VIEWFLIPPER_FIRST_VIEW_ID);
		mParentView.setAdapter(parentAdapter);
		mParentView.setOnItemClickListener(parentListClickListener);

		mViewFlipper.addView(mParentView);

		mChildView  = new ListView(getActivity());
		mChildView.setId(VIEWFLIPPER_SECOND_VIEW_ID);
	}

	/**
	 * Maps mParentAction to a title string: SEARCH, SHARE and PARTY each have their own string,
	 * and NONE falls through to the generic action title.
	 */
	private String getTitle() {
		return (ParentAction.SEARCH.equals(mParentAction)) ? getString(R.string.IDMR_TEXT_COMMON_RELATED_CONTENTS_SEARCH_STRING)
				: (ParentAction.SHARE.equals(mParentAction)) ? getString(R.string.IDMR_TEXT_COMMON_BUTTON_SHARE_STRING)
				: (ParentAction.PARTY.equals(mParentAction)) ? getString(R.string.IDMR_TEXT_COMMON_PARTY_STRING)
				: getString(R.string.IDMR_TEXT_ACTION_STRING);
	}

	/**
	 * Receives the user's answer from the PIM dialog. It gets true for the accept button and false
	 * for the decline button.
	 */
	private interface PimCheckListener {
		void onPimAgreed(boolean hasAgreed);
	}

	/**
	 * Renders ServiceItem rows with a name and an arrow, and lets only selectable items be
	 * clicked.
	 */
	private class CustomListAdapter extends ArrayAdapter<ServiceItem> {
		private LayoutInflater mInflater;
		private List<ServiceItem> mItems;

		public CustomListAdapter(Context context, ArrayList<ServiceItem> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItems = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// A recycled row view is reused as is, so only the text and arrow visibility are
				// updated below.
				convertView = mInflater.inflate(R.layout.related_action_dialog_list, null);
			}

			ServiceItem item = mItems.get(position);
			// An arrow is shown only for selectable items with a non-empty name. A null item or an
			// empty name hides the arrow and leaves the text untouched.
			if (item != null && !TextUtils.isEmpty(item.getName())) {
				TextView text = (TextView)convertView.findViewById(R.id.action_dialog_list_text);
				text.setText(item.getName());

				ImageView arrow = (ImageView)convertView.findViewById(R.id.action_dialog_list_arrow);
				if (item.isSelectable()) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.INVISIBLE);
				}
			} else {
				ImageView arrow = (ImageView)convertView.findViewById(R.id.action_dialog_list_arrow);
				arrow.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows whose item is not selectable are disabled, so the ListView never delivers
			// clicks for them.
			ServiceItem item = mItems.get(position);
			return item.isSelectable();
		}

	}

	/**
	 * Handles a tap in the parent list. An item without children dispatches DISC_INFO at once and
	 * closes the dialog. The search and party entries build their child list right away, while
	 * share waits for the asynchronous time result.
	 */
	private OnItemClickListener parentListClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ServiceItem serviceItem = (ServiceItem) parent.getItemAtPosition(position);

			if(!serviceItem.hasChild()) {
				mActionListener.onActionSelect(RelatedAction.DISC_INFO, mKeyword, mViewingStatus, null);
				mDialog.dismiss();
				return;
			}


			// Removes a child list left in the flipper by an earlier visit, so that only one child
			// list is present before a new one is added.
			ListView oldView = (ListView)mViewFlipper.findViewById(VIEWFLIPPER_SECOND_VIEW_ID);
			if (oldView != null) {
				mViewFlipper.removeView(oldView);
			}

			CustomListAdapter childAdapter = null;
			String serviceName = serviceItem.getName();
			// The parent entry is identified by comparing its display name with localized strings,
			// so config item names must match these resources exactly.
			if (getString(R.string.IDMR_TEXT_COMMON_RELATED_CONTENTS_SEARCH_STRING).equals(serviceName)) {
				childAdapter = new CustomListAdapter(getActivity(), RelatedActionDialogConfig.getRelatedList());

				mParentAction = ParentAction.SEARCH;
			} else if (getString(R.string.IDMR_TEXT_COMMON_BUTTON_SHARE_STRING).equals(serviceName)) {
				mSnClient = ((MediaRemote)(getActivity().getApplication())).getSNClient();

				// get current time; the id is kept so that cancelling the progress dialog stops it
				mNtpClient = new NtpClient(false);
				// Starts the asynchronous time request. Its result arrives in onGetTimeNotify,
				// which decides whether the stored SN data is still valid.
				mGetNtpTimeThreadId = mNtpClient.getNtpTime(RelatedActionDialogFragment.this);

				// show progress dialog
				mLoadingSnInfoDialog = new Dialog(getActivity());
				mLoadingSnInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mLoadingSnInfoDialog.setContentView(R.layout.related_action_dialog_load_info_layout);
				// Cancelling the loading dialog stops whichever request is still running and
				// resets its id to the sentinel, so a second cancel does nothing.
				mLoadingSnInfoDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DevLog.d(LOG_TAG, ">> onCancel LoadingSnInfoDialog  Thread : " + mGetSnInfoThreadId);

						if (mGetSnInfoThreadId != DEFAULT_THREAD_ID) {
							mSnClient.cancelThread(mGetSnInfoThreadId);
							mGetSnInfoThreadId = DEFAULT_THREAD_ID;
						}

						if (mGetNtpTimeThreadId != DEFAULT_THREAD_ID) {
							mNtpClient.cancelThread(mGetNtpTimeThreadId);
							mGetNtpTimeThreadId = DEFAULT_THREAD_ID;
						}
					}
				});
				// Clears the field once the loading dialog is gone, so the reference does not
				// outlive it.
				mLoadingSnInfoDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mLoadingSnInfoDialog = null;
					}
				});
				mLoadingSnInfoDialog.show();

				// Returns without calling showChildView; the child list for share is shown later
				// from onGetTimeNotify or expiredShareAction.
				return;

			} else if (getString(R.string.IDMR_TEXT_COMMON_PARTY_STRING).equals(serviceName)) {
				childAdapter = new CustomListAdapter(getActivity(), RelatedActionDialogConfig.getPartyList());

				mParentAction = ParentAction.PARTY;
			}

			// For the search and party entries this shows the child list immediately. A name
			// matching none of the three strings reaches this call with a null adapter.
			showChildView(childAdapter);
		}
	};

	/**
	 * Decides between cached and freshly fetched SN data. A time of 0 after truncation counts as
	 * expired. Otherwise the data is expired when the current time in seconds is at or past the
	 * stored PIM expire time. For example, a stored expiry of 1000 and a time of 999 reuse the
	 * stored SN items, while a time of 1000 triggers a fetch.
	 */
	@Override
	public void onGetTimeNotify(long time) {
		DevLog.d(LOG_TAG, "onGetTimeNotify  time : " + time);

		long ntpTime = changeUnixSecond(time, DEFAULT_DIGIT);
		boolean isExpired = false;
		if(ntpTime == 0) {
			isExpired = true;
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date(ntpTime * 1000L);
			DevLog.d(LOG_TAG, "NtpClient  " + df.format(date));

			// The stored expiry is read as Unix seconds, the same unit as ntpTime, and both are
			// multiplied by 1000 only to format them for the log.
			long expireTime = mPreferencesStorage.getPimExpireTime();
			Date expireDate = new Date(expireTime * 1000L);
			DevLog.d(LOG_TAG, "expireTime  " + df.format(expireDate));

			isExpired = ntpTime >= expireTime;
		}
		DevLog.d(LOG_TAG, "** isExpired : " + isExpired);

		if(isExpired) {
			expiredShareAction();
		} else {
			// On the cached path the loading dialog is closed here. On the expired path it stays
			// open until expiredShareAction's callback closes it.
			mLoadingSnInfoDialog.dismiss();

			List<SNItem> snList = mPreferencesStorage.getSNItems();
			CustomListAdapter childAdapter = new CustomListAdapter(getActivity(), RelatedActionDialogConfig.createSocialListFromSNItemList(snList,
					getString(R.string.IDMR_TEXT_CAUTION_NO_SERVICES_STRING)));

			// Wraps the stored items in a connect info object so that childListClickListener can
			// resolve a clicked position to an SNItem the same way on both paths.
			mSNConnectInfo = createTempSNConnectInfo(snList);

			mParentAction = ParentAction.SHARE;
			showChildView(childAdapter);
		}
	}

	@Override
	public void onCancelNotify() {
		DevLog.d(LOG_TAG, "onCancelNotify");
	}

	private SNConnectInfo createTempSNConnectInfo(List<SNItem> list) {
		SNConnectInfo connectInfo = new SNConnectInfo();
		connectInfo.setSNList(list);

		return connectInfo;
	}

	/**
	 * Fetches SN connect info from the server. In the callback, an SSL error shows only an alert
	 * and stops. Otherwise the share list is shown and saved directly when no PIM agreement is
	 * needed, or only after the user accepts the PIM page.
	 */
	private void expiredShareAction() {
		mGetSnInfoThreadId = mSnClient.getSNConnectInfo(new GetSNConnectInfoNotify() {
			@Override
			public void onGetSNConnectInfoNotify(SNConnectInfo connectInfo) {
				DevLog.d(LOG_TAG, ">> onGetSNConnectInfoNotify");
				mSNConnectInfo = connectInfo;
				// The loading dialog is closed before any outcome is handled, so it disappears
				// even when the SSL alert follows.
				mLoadingSnInfoDialog.dismiss();

				if(mSNConnectInfo != null && SNResultCode.SSLError.equals(mSNConnectInfo.getConfigResponse().getErrorCode())) {
					AlertDialog.Builder builder = new Builder(getActivity());
					builder.setTitle(R.string.IDMR_TEXT_CAUTION_SSL_SERVER_STRING);
					builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
					return;
				}

				if(!shouldShowPim()) {
					mParentAction = ParentAction.SHARE;
					showChildView(createSocialAdapter());
					// Saves the list and expiry without touching the stored PIM agreement or
					// version, because no PIM page was shown.
					saveSnInfo(false);
					DevLog.v(LOG_TAG, "shouldShowPim() == false ");
					return;
				}

				// A declined PIM page leaves the dialog on the parent list and saves nothing, so
				// the next share tap asks again.
				showPimCheckDialog(new PimCheckListener() {
					@Override
					public void onPimAgreed(boolean hasAgreed) {
						if(hasAgreed) {
							saveSnInfo(true);
							mParentAction = ParentAction.SHARE;
							showChildView(createSocialAdapter());
						}
					}
				});
			}

			@Override
			public void onCancelNotify() {
				DevLog.d(LOG_TAG, ">> onCancelNotify (getSNConnectInfo)");
			}
		});
	}

	/**
	 * Persists the fetched connect info: PIM version and agreement only when savePimInfo is true,
	 * and expiry and server base only when a config is present. The SN list is stored whenever
	 * connect info exists.
	 */
	private void saveSnInfo(boolean savePimInfo) {
		if(mSNConnectInfo == null) {
			DevLog.d(LOG_TAG, "saveSnInfo fail: SNConnectInfo == null");
			return;
		}

		if(mSNConnectInfo.getSNConfig() != null) {
			if(savePimInfo) {
				mPreferencesStorage.setPimVersion(mSNConnectInfo.getSNConfig().getPIMVersion());
				mPreferencesStorage.setAgreedToPIM(true);
			}
			DevLog.d(LOG_TAG, "saveSnInfo success: save SNConfig info");

			// An expires value that is not a number is stored as 0. Because every non-zero time is
			// at or past 0, the next share tap treats the data as expired and fetches it again.
			long expireTime = 0;
			try {
				expireTime = Long.valueOf(mSNConnectInfo.getSNConfig().getExpires());
			} catch (NumberFormatException e) {
				DevLog.e(LOG_TAG, "NumberFormatException: change to long for expires time");
			}
			mPreferencesStorage.setPimExpireTime(expireTime);
			mPreferencesStorage.setSssApiUrl(mSNConnectInfo.getSNConfig().getSeverBase());
		}

		mPreferencesStorage.setSNItems(mSNConnectInfo.getSNList());
	}

	/**
	 * Keeps only the first digit characters of the decimal form as Unix seconds. For example,
	 * 1700000000123 with digit 10 has 13 characters, so "1700000000" is kept and gives 1700000000.
	 * Values with at most digit characters are returned unchanged.
	 */
	private long changeUnixSecond(long time, int digit) {
		long ntpTime = 0;
		String timeString = Long.toString(time);
		if(timeString == null) {
			ntpTime = 0;
		} else if(timeString.length() > digit) {
			ntpTime = Long.valueOf(timeString.substring(0, digit));
		} else {
			ntpTime = time;
		}

		return ntpTime;
	}

	/**
	 * Returns true only when the config has a non-empty PIM URL and at least one SN item. In that
	 * case it also needs one of three conditions: the user has never agreed, no PIM version is
	 * stored, or the stored version differs from the server's.
	 */
	private boolean shouldShowPim() {
		boolean result = false;
		if((mSNConnectInfo != null) &&
				(mSNConnectInfo.getSNConfig() != null) &&
				(!TextUtils.isEmpty(mSNConnectInfo.getSNConfig().getPIMUrl())) &&
				(mSNConnectInfo.getSNList() != null) &&
				mSNConnectInfo.getSNList().size() >= 1) {

			if(!mPreferencesStorage.isAgreedToPIM()) {
				result = true;
			} else {
				String oldPimVersion = mPreferencesStorage.getPimVersion();
				if(oldPimVersion == null) {
					result = true;
				} else if(!oldPimVersion.equals(mSNConnectInfo.getSNConfig().getPIMVersion())) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Maps a child list tap to a RelatedAction according to mParentAction, reports it to the
	 * listener unless it stayed OTHER, and then closes the dialog in every case.
	 */
	private OnItemClickListener childListClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RelatedAction selectedAction = RelatedAction.OTHER;
			SNItem selectedSNItem = null;
			ServiceItem serviceItem = (ServiceItem) parent.getItemAtPosition(position);
			String itemName = serviceItem.getName();

			if (ParentAction.SEARCH.equals(mParentAction)) {
				if (getString(R.string.IDMR_TEXT_COMMON_SERVICE_YOUTUBE_STRING).equals(itemName)) {
					selectedAction = RelatedAction.SEARCH_YOUTUBE;
				} else if (getString(R.string.IDMR_TEXT_COMMON_SERVICE_WIKIPEDIA_STRING).equals(itemName)) {
					selectedAction = RelatedAction.SEARCH_WIKIPEDIA;
				} else if (getString(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING).equals(itemName)) {
					selectedAction = RelatedAction.SEARCH_TWITTER;
				} else if (getString(R.string.IDMR_TEXT_COMMON_SERVICE_IMDB_STRING).equals(itemName)) {
					selectedAction = RelatedAction.SEARCH_IMDB;
				} else if (getString(R.string.IDMR_TEXT_COMMON_CROSS_SERVICE_SEARCH_STRING).equals(itemName)) {
					selectedAction = RelatedAction.SEARCH_CROSS_SERVICE;
				}
			} else if (ParentAction.SHARE.equals(mParentAction)) {
				// For share, the clicked position is used directly as an index into the SN list,
				// which assumes the rows appear in SN list order. An out-of-range position is
				// logged and SHARE is still reported with a null SNItem.
				selectedAction = RelatedAction.SHARE;
				if (mSNConnectInfo != null) {
					List<SNItem> snItemList = mSNConnectInfo.getSNList();
					try {
						selectedSNItem = snItemList.get(position);
					} catch (IndexOutOfBoundsException e) {
						DevLog.e("RelatedActionDialogFragment: IndexOutOfBoundsException get index : " + position);
					}
				}
			} else if (ParentAction.PARTY.equals(mParentAction)) {
				if (getString(R.string.IDMR_TEXT_COMMON_PARTY_START_STRING).equals(itemName)) {
					selectedAction = RelatedAction.PARTY_START;
				} else if (getString(R.string.IDMR_TEXT_COMMON_PARTY_CLOSE_STRING).equals(itemName)) {
					selectedAction = RelatedAction.PARTY_CLOSE;
				}
			}

			// A name that matches no known service leaves OTHER, so nothing is reported, but the
			// dialog still closes below.
			if (!RelatedAction.OTHER.equals(selectedAction)) {
				mActionListener.onActionSelect(selectedAction, mKeyword, mViewingStatus, selectedSNItem);
			}

			mDialog.dismiss();
		}
	};

	/**
	 * Sets the title from the current mParentAction, attaches the adapter to the reused child
	 * list, clears the flipper back toward the parent list, then adds the child and slides it in
	 * from the left. The close button is swapped for back.
	 */
	private void showChildView(CustomListAdapter adapter) {
		mTitleBar.setTitle(getTitle());
		mChildView.setOnItemClickListener(childListClickListener);
		mChildView.setAdapter(adapter);

		int childViewCount = mViewFlipper.getChildCount();
		// Starts at index 1 so that the parent list at index 0 is always kept.
		for (int index = VIEWFLIPPER_FIRST_VIEW_ID; index < childViewCount; index ++) {
			mViewFlipper.removeViewAt(index);
		}
		mViewFlipper.addView(mChildView);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.action_dialog_push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.action_dialog_push_left_out));
		mViewFlipper.showNext();

		mTitleBar.showButton(ButtonType.BACK);
	}

	/**
	 * Builds the share list from mSNConnectInfo's items. When the info is null a null list is
	 * passed, and the config helper is given the no-services caution text to use.
	 */
	private CustomListAdapter createSocialAdapter() {
		List<SNItem> snItemList = null;
		if(mSNConnectInfo != null) {
			snItemList = mSNConnectInfo.getSNList();
		}

		CustomListAdapter childAdapter = new CustomListAdapter(
				getActivity(),
				RelatedActionDialogConfig.createSocialListFromSNItemList(
						snItemList, getString(R.string.IDMR_TEXT_CAUTION_NO_SERVICES_STRING)));


		return childAdapter;
	}

	/**
	 * Needs mSNConnectInfo with a config, which shouldShowPim has already checked. The URL is the
	 * PIM URL plus a query string built for the PIM version.
	 */
	private void showPimCheckDialog(final PimCheckListener listener) {
		String pimVersion = mSNConnectInfo.getSNConfig().getPIMVersion();
		String url = mSNConnectInfo.getSNConfig().getPIMUrl() + "?" + mSnClient.getQueryString(pimVersion);

		RelatedActionDialogPimLayout pimLayout = new RelatedActionDialogPimLayout(getActivity(), url, new PIMWebViewSetter.OnPageFinishedListener() {

			@Override
			public void onPageFinished(boolean state) {
				// Enables accept once the PIM page has finished loading successfully. A failed
				// load leaves the button disabled, so the user can only decline.
				if(mShowPimDialog != null && state) {
					Button btn = mShowPimDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if(btn != null) btn.setEnabled(true);
				}
			}
		});

		pimLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		AlertDialog.Builder builder = new Builder(getActivity());
		builder.setTitle(R.string.IDMR_TEXT_PRIVACY_POLICY_STRING);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_ACCEPT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onPimAgreed(true);
			}
		});
		builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_DO_NOTACCEPT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onPimAgreed(false);
			}
		});
		// setView is called on the created dialog before show so that the page layout fills it
		// without padding.
		mShowPimDialog = builder.create();

		mShowPimDialog.setView(pimLayout, 0, 0, 0, 0);
		mShowPimDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mShowPimDialog = null;
			}
		});
		mShowPimDialog.show();

		// The positive button can be looked up only after show has built the dialog. It starts
		// disabled until onPageFinished reports success.
		Button btn = mShowPimDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(btn != null) btn.setEnabled(false);
	}

	/**
	 * Child-Action parent category
	 */
	private enum ParentAction {
		/**
		 * Names the parent entry whose child list is showing, with NONE for the parent list
		 * itself.
		 */
		SEARCH,
		SHARE,
		PARTY,
		NONE;
	}

	/**
	 * Action type to be defined in the dialog
	 */
	public enum RelatedAction {
		/** DiscInfo Action. */
		DISC_INFO,

		/** Youtube Action. */
		SEARCH_YOUTUBE,

		/** Wikipedia Action. */
		SEARCH_WIKIPEDIA,

		/** Twitter Action. */
		SEARCH_TWITTER,

		/** IMDB Action. */
		SEARCH_IMDB,

		/** Cross Service Action. */
		SEARCH_CROSS_SERVICE,

		/** Share Action. */
		SHARE,

		/** party Start Action. */
		PARTY_START,

		/** party Close Action. */
		PARTY_CLOSE,

		/**
		 * Marks a child item that matches no known action. Selections still holding this value are
		 * not reported to the listener.
		 */
		OTHER;
	}

	/**
	 * This listener is get the action select object.
	 *
	 */
	public interface ActionSelectListener {
		/**
		 * select action.
		 * this is callback
		 * @param action - selected action
		 * @param keyword - Keyword of RelatedActionDialogFragment.
		 * @param viewingStatus - ViewingStatus of RelatedActionDialogFragment.
		 * @param snItem - SNItem of the target of the share
		 */
		void onActionSelect(RelatedAction action, String keyword, ViewingStatus viewingStatus, SNItem snItem);
	}

}
