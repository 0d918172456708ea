/*
 * Shows what a remote device is playing, in a bar whose layout has one area each for disc, net,
 * input and broadcast (RF) content. updateBar is the entry point: it reads the viewing status and
 * the current device record, picks the source, and sends it to one of four update methods. The
 * disc and RF paths fetch ContentInfo from UnrClient and fill the bar in a callback. mTitleStr,
 * mSourceStr and mCurrentSource persist between calls and are compared on each status to skip
 * redrawing unchanged content. Taps on the info area or action button become an
 * NpbListener.onNpbClicked call, and setNpbContentsExistence reports visibility changes through
 * onNpbVisibilityChanged.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.activitylog.ContentType;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.CastInfo;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.NotifyStatus;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.functions.discinfo.DiscThumbnailCache;
import com.draratro.seconddisplay.functions.discinfo.StoreContentData;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

import java.util.List;

/**
 * This class manages view of now playing bar.
 */
public class NowPlayingBar extends RelativeLayout {
    /**
     * Party notify value meaning "not ready"; updatePartyInfo turns party support on for any other
     * non-null value.
     */
    private static final String CERS_PARTY_NOT_READY = "nr";
    /**
     * Source strings compared with the viewing status source. ExtInput, Others and the empty
     * source hide the bar in every case.
     */
    private static final String CERS_SRC_EXTINPUT = "ExtInput";
    private static final String CERS_SRC_OTHERS = "Others";
    /**
     * BD, DVD and CD are the disc sources; they also pick the default thumbnail and whether actors
     * or artists fill the summary line.
     */
    private static final String CERS_SRC_BD = "BD";
    private static final String CERS_SRC_DVD = "DVD";
    private static final String CERS_SRC_CD = "CD";
    private static final String CERS_SRC_BROADCAST = "Broadcast";
    private static final String CERS_SRC_NET = "Net";

    /**
     * Which layout area the bar is showing. It is passed to the listener on click and chosen by
     * getShareString.
     */
    public enum ViewSource {
        DISC, NET, INPUT, RF
    }

    /**
     * True while the bar has something to show; it is written only in setNpbContentsExistence,
     * which notifies the listener.
     */
    public boolean hasContentToShow = false;

    public interface NpbListener {
        void onNpbVisibilityChanged();
        void onNpbClicked(ViewSource currentSourceType,
                ViewingStatus viewingStatus,
                String title,
                RelatedActionDialogStatus dialogStatus);
    }

    private final UnrClient mUnrClient;
    private final ActivityLogClient mActivityLogClient;
    /**
     * Null until setNpbListener is called; each callback checks for null, so earlier changes go
     * unreported.
     */
    private NpbListener mNpbListener = null;

    /**
     * The last shown title and source; update methods compare against them to decide whether to
     * redraw.
     */
    private String mTitleStr = null;
    private String mSourceStr = null;

    private final Context mContext;
    private final LinearLayout mBaseNpbLayout;
    private final ImageButton mActionButton;

    /**
     * Set by updatePartyInfo on each shown status and copied into the dialog status on click;
     * updateBarByContentInfo forces it off.
     */
    private boolean mIsPartySupport = false;

    // Common parts
    private FrameLayout mInformationAreaFrame;

    // Disc Info layout parts
    private ImageView mImage;
    private TextView mDiscTitle, mDiscSummary;

    // Bivl Info layout parts
    private ImageView mBivlImage;
    private TextView mBivTitle;

    // Source, Input Info layout parts
    private TextView mSource;

    // Rf Info layout parts
    private ImageView mRfImage;
    private TextView mRfTitle;

    /**
     * Null until the first update, so the first status of any kind always counts as a change.
     */
    private ViewSource mCurrentSource = null;

    private ViewingStatus mViewingStatus = null;
    /**
     * ContentInfo for the disc being shown, handed to StoreContentData on a disc click; it is null
     * after net or RF updates.
     */
    private ContentInfo mCurrentInfo = null;



    /**
     * Gets both clients by casting the application context to MediaRemote. The base layout is
     * added to this view and the upper layout is added into the base, so the findViewById calls
     * that follow can reach their children.
     */
    public NowPlayingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mUnrClient = ((MediaRemote) mContext.getApplicationContext()).getUnrClient();
        mActivityLogClient = ((MediaRemote) mContext.getApplicationContext()).getActivityLogClient();
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBaseNpbLayout = (LinearLayout) inflater.inflate(R.layout.now_playing_bar, null);

        // Do nothing when some part of now playing bar clicked.
        // The touch area is set up in setOnClickListenersForUpperArea().
        mBaseNpbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Must come before any findViewById call, because those search this view's own children.
        addView(mBaseNpbLayout);

        View npbUpper = inflater.inflate(R.layout.now_playing_bar_upper, null);
        mBaseNpbLayout.addView(npbUpper);

        // Only findable after the upper layout has been added to the base layout.
        mActionButton = (ImageButton)findViewById(R.id.npb_action_button);

        setupCommonLayoutParts();
        setupDiscInfoLayoutParts();
        setupBivlInfoLayoutParts();
        setupSourceInputInfoLayoutParts();
        setupRfInfoLayoutParts();
    }

    public void setNpbListener(NpbListener listener) {
        mNpbListener = listener;
    }

    private void setupCommonLayoutParts() {
        mInformationAreaFrame = (FrameLayout) findViewById(R.id.info_touch_area);
    }

    private void setupDiscInfoLayoutParts() {
        mImage = (ImageView) findViewById(R.id.image_icon);

        // The marquee title and summary views are created here rather than in XML, then added to
        // their placeholder containers.
        mDiscTitle = new NowPlayingBarMarqueeTextView(mContext);
        mDiscTitle.setTextAppearance(mContext, R.style.TextRule_T4_DiscTitle);
        ((RelativeLayout) findViewById(R.id.text_layout)).addView(mDiscTitle);

        mDiscSummary = new NowPlayingBarMarqueeTextView(mContext);
        mDiscSummary.setTextAppearance(mContext, R.style.TextRule_T8_DiscSummary);
        ((RelativeLayout) findViewById(R.id.sub_text_layout)).addView(mDiscSummary);
    }

    private void setupBivlInfoLayoutParts() {
        mBivlImage = (ImageView) findViewById(R.id.bivl_image_icon);
        mBivTitle = new NowPlayingBarMarqueeTextView(mContext);
        mBivTitle.setTextAppearance(mContext, R.style.TextRule_T4_BivTitle);
        ((RelativeLayout) findViewById(R.id.bivl_text_layout)).addView(mBivTitle);
    }

    private void setupSourceInputInfoLayoutParts() {
        mSource = (TextView) findViewById(R.id.input_text_layout);
    }

    private void setupRfInfoLayoutParts() {
        mRfImage = (ImageView) findViewById(R.id.rf_image_icon);
        // The RF icon is set once here; setRfContentInfo later only toggles its visibility.
        mRfImage.setImageResource(R.drawable.ic_nowplaying_rf);
        mRfTitle = new NowPlayingBarMarqueeTextView(mContext);
        mRfTitle.setTextAppearance(mContext, R.style.TextRule_T4_BivTitle);
        ((RelativeLayout) findViewById(R.id.rf_text_layout)).addView(mRfTitle);
    }

    /**
     * Check that the NPB can show information associated with current condition.
     */
    private boolean isAvailableInfoToShowBar(String title, String source, DeviceRecord deviceRecord) {
        // Starts true and is cleared in two cases. For example, source "BD" with an empty title on
        // a non-STR device gives false, while source "Broadcast" with a null title gives true,
        // because the RF path takes its title from ContentInfo. On a device whose remote type is
        // "STR", any source other than the hidden ones passes, whatever the title.
        boolean result = true;
        // Checks availability to show NPB.
        if (CERS_SRC_EXTINPUT.equals(source) ||
                CERS_SRC_OTHERS.equals(source) ||
                "".equals(source)) {
            result = false;
        } else if (!CERS_SRC_BROADCAST.equals(source) &&
                !deviceRecord.getRemoteType().equals("STR")) {
            if (title == null || "".equals(title)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Clearing both strings makes the next shown status count as a change in every update method.
     */
    private void removeNpbContents() {
        mTitleStr = null;
        mSourceStr = null;
        setNpbContentsExistence(false);
    }

    /**
     * Check party status.
     */
    private void updatePartyInfo(NotifyStatus notifyState) {
        // A missing notify status is treated the same as "not ready".
        if (notifyState == null || CERS_PARTY_NOT_READY.equals(notifyState.getValue())) {
            mIsPartySupport = false;
        } else {
            mIsPartySupport = true;
        }
    }

    private void updateDiscSourceInfo(final String title, final String source) {
        // A redraw is needed when switching from another source or when the disc title changes.
        // The title here is non-empty, because isAvailableInfoToShowBar rejects empty titles for
        // disc sources on non-STR devices.
        boolean update = !ViewSource.DISC.equals(mCurrentSource)
                || !title.equals(mTitleStr);

        // if necessary, update CURRENT DISC content
        if (update) {
            // The request is asynchronous and mTitleStr changes only in the callback. A repeated
            // status that arrives before the reply therefore still sees a different title and
            // sends another request.
            mUnrClient.getContentInformaition(new UnrClient.GetContentInformationNotify() {
                @Override
                public void onCancelNotify() {
                }

                @Override
                public void onGetContentInformationNotify(ContentInfo info) {
                    // fail-safe
                    if (info == null) {
                        return;
                    }

                    // Set before setContentInfo, because its thumbnail fallback and summary choice
                    // both read mSourceStr.
                    mSourceStr = source;
                    setContentInfo(info);
                    // After setContentInfo(), which stores the info's title: the next status
                    // compares its own title with this one.
                    mTitleStr = title;

                    // Passing the info lets a later tap store it for the related-action dialog.
                    setOnClickListenersForUpperArea(info);

                    // Add log for CURRENT DISC display.
                    mActivityLogClient.addShowContentLog(ContentType.discinfo);

                }// onGetContentInformationNotify
            });
        }
        // Set at once, before the reply, so a source switch is detected even while the request is
        // pending.
        mCurrentSource = ViewSource.DISC;
    }

    private void updateNetSourceInfo(final String title, final String source) {
        // Same change test as the disc path, but the net bar is filled synchronously from the
        // status.
        boolean update = !ViewSource.NET.equals(mCurrentSource)
                || !title.equals(mTitleStr);

        // if necessary, update CURRENT NET content
        if (update) {
            mTitleStr = title;
            mSourceStr = source;
            // showBivl is true, so the net icon is shown and the title goes to mBivTitle, or the
            // source text is shown when the title is null.
            setNpBarView(mTitleStr, mSourceStr, true, mIsPartySupport);

            // Add log for CURRENT NET display.
            mActivityLogClient.addShowContentLog(ContentType.bivl);
        }

        mCurrentSource = ViewSource.NET;
        // Runs on every net status, whether or not anything changed, so the action button is made
        // visible again each time.
        setOnClickListenersForUpperArea(null);
    }

    private void updateInputSourceInfo(final String title, final String source, DeviceRecord deviceRecord) {
        // The input path compares the source, not the title, so a title change alone does not
        // redraw it.
        boolean update = !ViewSource.INPUT.equals(mCurrentSource)
                || !source.equals(mSourceStr);

        if (update) {
            mTitleStr = title;
            mSourceStr = source;
            // showBivl is false, so the source string goes to mSource and no icon area is switched
            // on.
            setNpBarView(mTitleStr, mSourceStr, false, mIsPartySupport);
            // Hidden after setNpBarView; click listeners attached earlier are not removed.
            mActionButton.setVisibility(View.GONE);
        }
        mCurrentSource = ViewSource.INPUT;
    }

    /**
     * Every RF status sends a request. The change test runs in the callback and uses the cleaned
     * ContentInfo title, not the status title.
     */
    private void updateRfSourceInfo(final String title, final String source) {
        // CURRENT content is RF, and necessary to update.
        mUnrClient.getContentInformaition(new UnrClient.GetContentInformationNotify() {
            @Override
            public void onCancelNotify() {
            }

            @Override
            public void onGetContentInformationNotify(ContentInfo info) {
                if (info == null) {
                    return;
                }

                boolean update = false;
                String cleanTitle = cleanRfTitle(info.getTitle());

                // A title that is null, or that consists only of stripped characters, hides the
                // bar instead of showing an empty RF entry.
                if (TextUtils.isEmpty(cleanTitle)) {
                    removeNpbContents();
                } else if (!cleanTitle.equals(mTitleStr)) {
                    mTitleStr = cleanTitle;
                    mSourceStr = source;
                    // setRfContentInfo reads mTitleStr, so the title must be assigned first.
                    setRfContentInfo(info);

                    setOnClickListenersForUpperArea(null);
                    update = true;
                }
                // Add log for CURRENT RF display.
                if (update) {
                    mActivityLogClient.addShowContentLog(ContentType.broadcast);
                }

            }// onGetContentInformationNotify
        });
        // Set before the reply arrives, so getShareString switches to the RF view at once.
        mCurrentSource = ViewSource.RF;
    }

    /**
     * A null status hides the bar. Otherwise the status title and source are checked, party
     * support is refreshed, and the source chooses the update path.
     */
    public void updateBar(ViewingStatus viewingStatus, NotifyStatus notifyState) {
        // NPB update
        mViewingStatus = viewingStatus;
        if (mViewingStatus == null) {
            removeNpbContents();
        } else if (mUnrClient != null) {
            DeviceRecord deviceRecord = mUnrClient.getCurrentDeviceRecord();
            String title = mViewingStatus.getTitle();
            boolean isStr = DeviceConfig.isStrRemoteDevice(deviceRecord.getRemoteType());
            String source = null;
            // For an STR device set to Zone2, the zone-2 source is used in place of the main
            // source.
            if (deviceRecord.getRemoteType().equals("STR")
                    && deviceRecord.getStrZone().equals("Zone2")) {
                source = mViewingStatus.getZone2Source();
            } else {
                source = mViewingStatus.getSource();
            }
            if (isAvailableInfoToShowBar(title, source, deviceRecord)) {
                updatePartyInfo(notifyState);
                // STR remote devices always take the input path, whatever the source string.
                if (isDiscSource(source) && !isStr) {
                    updateDiscSourceInfo(title, source);
                } else if (isNetSource(source) && !isStr) {
                    updateNetSourceInfo(title, source);
                } else if (isBroadcastSource(source) && !isStr) {
                    updateRfSourceInfo(title, source);
                } else {
                    updateInputSourceInfo(title, source, deviceRecord);
                }
            } else {
                removeNpbContents();
            }
        }
    }

    /*
     * <pre>
     * Set OnClickListener to upper part of NPB.
     * If argument of content info is not null, OnClickListener handles content information.
     * If this argument is null, OnClickListener hanldes each resource data set to NPB itself.
     * </pre>
     */
    private void setOnClickListenersForUpperArea(final ContentInfo contentInfo) {
        // Null for net and RF, where the click handler builds the dialog status from the device
        // record instead.
        mCurrentInfo = contentInfo;
        mInformationAreaFrame.setOnClickListener(onClickToCallAction);
        mActionButton.setOnClickListener(onClickToCallAction);
        mActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Branches on mSourceStr. For any source other than disc, net or broadcast, the listener is
     * not called.
     */
    private View.OnClickListener onClickToCallAction = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNpbListener != null) {
                RelatedActionDialogStatus relatedActionDialogStatus = new RelatedActionDialogStatus();
                relatedActionDialogStatus.setIsPartySupported(mIsPartySupport);
                // The action depends on the current source string.
                if (isDiscSource(mSourceStr)) {
                    // The info is stored statically so the dialog can read it. It may be null if
                    // no disc info has been set.
                    StoreContentData.setStoredContentInfo(mCurrentInfo);
                    relatedActionDialogStatus.setHasDiscInfo(true);
                    DeviceRecord deviceRecord = mUnrClient.getCurrentDeviceRecord();
                    // Biv is offered only when the device both supports it and is not a demo
                    // device.
                    if (!deviceRecord.isDemoDevice() && deviceRecord.isBivSupport()) {
                        relatedActionDialogStatus.setIsBivSupported(true);
                    } else {
                        relatedActionDialogStatus.setIsBivSupported(false);
                    }
                    relatedActionDialogStatus.setIsSubServiceSupported(true);
                    // The title passed is the text currently displayed in the disc view.
                    mNpbListener.onNpbClicked(ViewSource.DISC,
                            mViewingStatus,
                            mDiscTitle.getText().toString(),
                            relatedActionDialogStatus);
                } else if (isNetSource(mSourceStr)) {
                    relatedActionDialogStatus.setHasDiscInfo(false);
                    relatedActionDialogStatus.setIsBivSupported(mUnrClient.getCurrentDeviceRecord().isBivSupport());
                    relatedActionDialogStatus.setIsSubServiceSupported(true);
                    mNpbListener.onNpbClicked(ViewSource.NET,
                            mViewingStatus,
                            mBivTitle.getText().toString(),
                            relatedActionDialogStatus);
                } else if (isBroadcastSource(mSourceStr)) {
                    relatedActionDialogStatus.setHasDiscInfo(false);
                    relatedActionDialogStatus.setIsBivSupported(false);
                    relatedActionDialogStatus.setIsSubServiceSupported(false);
                    mNpbListener.onNpbClicked(ViewSource.RF,
                            mViewingStatus,
                            mRfTitle.getText().toString(),
                            relatedActionDialogStatus);
                }
            }
        }
    };

    /**
     * Forces the disc view from whatever ContentInfo the client returns: party support off, source
     * taken from the category, no activity log entry, and no title or source availability checks.
     * Nothing changes if the info is null or the request is cancelled.
     */
    public void updateBarByContentInfo() {
        mUnrClient.getContentInformaition(new UnrClient.GetContentInformationNotify() {
            @Override
            public void onCancelNotify() {
            }

            @Override
            public void onGetContentInformationNotify(ContentInfo info) {
                if (info != null) {
                    mCurrentSource = ViewSource.DISC;
                    mIsPartySupport = false;
                    // The category stands in as the source, so default disc images and summaries
                    // appear only if it equals BD, DVD or CD.
                    mSourceStr = info.getCategory();
                    setContentInfo(info);

                    setOnClickListenersForUpperArea(info);
                }
            }// onGetContentInformationNotify
        });
    }

    /**
     * Switches the bar to the disc layout: sets the title, image and summary, clears the other
     * areas and marks the bar as having content. A null info only marks it empty.
     */
    private void setContentInfo(ContentInfo info) {
        if (info != null) {
            mTitleStr = info.getTitle();

            mImage.setVisibility(View.VISIBLE);
            mBivlImage.setVisibility(View.INVISIBLE);
            mRfImage.setVisibility(View.INVISIBLE);

            // The thumbnail arrives in a callback. The fallback reads mSourceStr at that moment,
            // which may differ from when the request was made.
            DiscThumbnailCache.getDrawable(info, new ImageUtil.GetDrawableListener() {

                @Override
                public void onGetDrawable(Drawable drawable) {
                    if (drawable != null) {
                        mImage.setImageDrawable(drawable);
                    } else {
                        // For a source that is not BD, DVD or CD and has no thumbnail, the
                        // previous image stays.
                        if (CERS_SRC_BD.equals(mSourceStr)) {
                            mImage.setImageResource(R.drawable.ic_nowplaying_defaultdisc_bd);
                        } else if (CERS_SRC_DVD.equals(mSourceStr)) {
                            mImage.setImageResource(R.drawable.ic_nowplaying_defaultdisc_dvd);
                        } else if (CERS_SRC_CD.equals(mSourceStr)) {
                            mImage.setImageResource(R.drawable.ic_nowplaying_defaultdisc_cd);
                        }
                    }
                }
            });

            mDiscTitle.setText(info.getTitle());

            // Actor names are joined with ", ". The first name is taken as it is, and later blank
            // or null names are skipped, so ["A", " ", "B"] gives "A, B".
            if (CERS_SRC_BD.equals(mSourceStr) || CERS_SRC_DVD.equals(mSourceStr)) {
                List<CastInfo> castList = info.getActorList();
                if (castList != null) {
                    String castStr = "";
                    for (int i = 0; i < castList.size(); i++) {
                        if (i == 0) {
                            castStr = castList.get(i).getName();
                        } else {
                            String name = castList.get(i).getName();
                            if (name != null && name.trim().length() != 0) {
                                castStr += ", ";
                                castStr += castList.get(i).getName();
                            }
                        }
                    }
                    // When the actor list is null, the summary keeps its previous text.
                    mDiscSummary.setText(castStr);
                }
            } else if (CERS_SRC_CD.equals(mSourceStr)) {
                List<CastInfo> artistList = info.getArtistList();
                if (artistList != null) {
                    // Only the first artist is shown; none shows "".
                    mDiscSummary.setText(artistList.isEmpty() ? "" : artistList.get(0).getName());
                }
            }

            // Clearing the other areas' text keeps only the disc view populated.
            mBivTitle.setText(null);
            mSource.setText(null);
            mRfTitle.setText(null);
            setNpbContentsExistence(true);
        } else {
            setNpbContentsExistence(false);
        }
    }

    /**
     * Shows the title already in mTitleStr; the info is only checked for null.
     */
    private void setRfContentInfo(ContentInfo info) {
        if (info != null) {
            mRfTitle.setText(mTitleStr);
            mImage.setVisibility(View.INVISIBLE);
            mBivlImage.setVisibility(View.INVISIBLE);
            mRfImage.setVisibility(View.VISIBLE);
            mBivTitle.setText(null);
            mSource.setText(null);
            mDiscTitle.setText(null);
            mDiscSummary.setText(null);
            setNpbContentsExistence(true);
        } else {
            setNpbContentsExistence(false);
        }
    }

    /**
     * Hiding always notifies, even when the bar was already hidden. Showing notifies only on a
     * change from hidden, so repeated show calls stay silent.
     */
    private void setNpbContentsExistence(boolean hasContent) {
        if (!hasContent) {
            hasContentToShow = hasContent;
            if (mNpbListener != null) {
                mNpbListener.onNpbVisibilityChanged();
            }
        } else if (hasContentToShow != hasContent) {
            hasContentToShow = hasContent;
            if (mNpbListener != null) {
                mNpbListener.onNpbVisibilityChanged();
            }
        }
    }

    /**
     * The static source checks use constant.equals, so a null source gives false.
     */
    public static boolean isDiscSource(String source) {
        return CERS_SRC_BD.equals(source) || CERS_SRC_DVD.equals(source) || CERS_SRC_CD.equals(source);
    }

    public static boolean isNetSource(String source) {
        return CERS_SRC_NET.equals(source);
    }

    public static boolean isBroadcastSource(String source) {
        return CERS_SRC_BROADCAST.equals(source);
    }

    /**
     * Example: ("Movie", "Net", true, ...) shows the net icon with "Movie" in mBivTitle. ("X",
     * "HDMI1", false, ...) shows "HDMI1" in mSource. When showBivl is false, the net icon's
     * visibility is left as it was.
     */
    private void setNpBarView(String titleStr, String sourceStr, boolean showBivl, boolean isPartySupport) {
        mTitleStr = titleStr;
        mSourceStr = sourceStr;

        mImage.setVisibility(View.INVISIBLE);
        mRfImage.setVisibility(View.INVISIBLE);

        if (showBivl) {
            mBivlImage.setVisibility(View.VISIBLE);
            mBivlImage.setImageResource(R.drawable.ic_nowplaying_biv);
        }

        // A title is shown only for net with a non-null title; every other case shows the source
        // string in mSource.
        if (!(showBivl && titleStr != null)) {
            mDiscTitle.setText(null);
            mDiscSummary.setText(null);
            mBivTitle.setText(null);
            mSource.setText(sourceStr);
            mRfTitle.setText(null);
        } else {
            mDiscTitle.setText(null);
            mDiscSummary.setText(null);
            mBivTitle.setText(titleStr);
            mSource.setText(null);
            mRfTitle.setText(null);
        }
        setNpbContentsExistence(true);
    }

    /**
     * A null title becomes "", which the RF path treats as nothing to show.
     */
    private String cleanRfTitle(String rfTitle) {
        if (rfTitle == null) {
            return "";
        }

        DevLog.d(">> before : " + rfTitle);
        DevLog.d(">> before dump : [" + dump(rfTitle) + "]");

        // Strip private-use characters from the broadcast title.
        String result = rfTitle;
        int start = 0xE250;
        int end = 0xE274;
        // Each character from start to end inclusive is removed by its own replace pass over the
        // whole string.
        for (int i = start; i <= end; i++) {
            final Character rfEmoji = (char) i;
            result = result.replace(Character.toString(rfEmoji), "");
        }

        DevLog.d(">> after : " + result);
        DevLog.d(">> after dump : [" + dump(result) + "]");

        return result;
    }

    /**
     * Builds a space-separated hex string of the code points for debug logging, for example "AB"
     * gives "41 42"; the final substring drops the trailing space.
     */
    private String dump(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(Integer.toHexString(str.codePointAt(i))).append(" ");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Returns the text of the view for the current source. It returns "" for the input source or
     * before any update.
     */
    public String getShareString() {
        String retStr = null;
        if (ViewSource.DISC.equals(mCurrentSource) && mDiscTitle.getText() != null) {
            retStr = mDiscTitle.getText().toString();
        } else if (ViewSource.NET.equals(mCurrentSource) && mBivTitle.getText() != null) {
            retStr = mBivTitle.getText().toString();
        } else if (ViewSource.RF.equals(mCurrentSource) && mRfTitle.getText() != null) {
            retStr = mRfTitle.getText().toString();
        } else {
            retStr = "";
        }
        return retStr;
    }
}
