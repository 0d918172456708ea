/*
 * Builds one row of the disc play-history list, either a known disc with title, cast summary and
 * thumbnail, or a placeholder row carrying an unknown-disc or no-history message. The constructor
 * fixes the row kind, layout and message from the ContentInfo title and the history type. Each
 * render binds the row's views from a recycled layout and fills them from cached fields. The first
 * render also starts loading details: an asynchronous UnrClient lookup by URL for Video and Music,
 * or the stored ContentInfo for InsertDisc. setDiscInformation then fills the image and summary,
 * applying them at once to views bound by the latest render.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.CastInfo;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class DiscHistoryTitleItem implements DiscHistoryItemInterface {
    private final Context mContext;

    private final String mTitleStr;

    private final String mInfoUrl;

    /**
     * Cast summary built by createSummary, or null until details arrive.
     */
    private String mSummaryStr;

    /**
     * Last thumbnail or fallback image; render reuses it so a recycled view doesn't have to wait
     * for a reload.
     */
    private Drawable mImageDrawable;

    private int mLayoutType;

    /**
     * View references are replaced on every render, so callbacks write into whichever layout the
     * row was last bound to.
     */
    private TextView mTitleView;

    private TextView mSummaryView;

    private ImageView mImageView;

    private RelativeLayout mLoadingLayout;

    /**
     * True only when the title is non-empty; render chooses between title text and mErrorText with
     * it.
     */
    private boolean isKnownDisc = false;

    /**
     * Guards render so details are requested once; it is reset only by a cancelled content
     * request, which lets the next render retry.
     */
    private boolean isUpdated = false;

    /**
     * Id of the pending UnrClient request, kept so cancelGetContentInfoThread can stop it.
     */
    private Integer mUnrThreadId;

    /**
     * Message shown in the title view for unknown rows; Title rows and the default branch leave it
     * null.
     */
    private String mErrorText;

    private DiscHistoryItemType mItemType;

    private ContentInfo mInfo;

    private final UnrClient.HistoryType mHistoryType;

    /**
     * historyType must be non-null; errorCode is read only for an untitled NoHistory row.
     */
    public DiscHistoryTitleItem(Context context, ContentInfo info,
            UnrClient.HistoryType historyType, Response.ResultCode errorCode) {
        mContext = context;
        if (info != null) {
            mTitleStr = info.getTitle();
            mInfoUrl = info.getUrl();
        } else {
            mTitleStr = null;
            mInfoUrl = null;
        }
        // Other types get mInfo later from the content lookup, so the constructor keeps it only
        // for InsertDisc, where it is the data itself.
        if (historyType.equals(UnrClient.HistoryType.InsertDisc)) {
            mInfo = info;
        }
        mHistoryType = historyType;

        // An empty or null title makes the row unknown, whatever URL the info carries.
        if (!TextUtils.isEmpty(mTitleStr)) {
            isKnownDisc = true;
            mItemType = DiscHistoryItemType.Title;
            mLayoutType = R.layout.dischistory_title_item;
        } else {
            isKnownDisc = false;
            switch (mHistoryType) {
                case Video:
                    mItemType = DiscHistoryItemType.UnknownTitle;
                    mLayoutType = R.layout.dischistory_title_unknown_item;
                    mErrorText = mContext.getString(R.string.IDMR_TEXT_DISC_UNKNOWN_DISC_STRING);
                    break;

                case Music:
                    mItemType = DiscHistoryItemType.UnknownTitle;
                    mLayoutType = R.layout.dischistory_title_unknown_item;
                    mErrorText = mContext.getString(R.string.IDMR_TEXT_DISC_UNKNOWN_DISC_STRING);
                    break;

                // With an OK result, an empty history reads as "no playback history"; any other
                // code reads as failing to get it.
                case NoHistory:
                    mItemType = DiscHistoryItemType.NoDiscTitle;
                    mLayoutType = R.layout.dischistory_no_disc_item;
                    mErrorText =
                            (errorCode.equals(Response.ResultCode.OK)) ?
                                    mContext.getString(R.string.IDMR_TEXT_DISC_NO_PLAYBACK_HISTORY_STRING) :
                                    mContext.getString(R.string.IDMR_TEXT_DISC_NOT_GET_PLAYBACK_HISTORY_STRING);
                    break;

                case InsertDisc:
                    mItemType = DiscHistoryItemType.NoDiscTitle;
                    mLayoutType = R.layout.dischistory_no_disc_item;
                    mErrorText = mContext.getString(R.string.IDMR_TEXT_DISC_NOT_GET_DISC_INFO_STRING);
                    break;

                // No message is set here, so the title view will show null text.
                default:
                    mItemType = DiscHistoryItemType.NoDiscTitle;
                    mLayoutType = R.layout.dischistory_no_disc_item;
                    break;
            }
        }
    }

    @Override
    public boolean isClickable() {
        return mItemType.equals(DiscHistoryItemType.Title);
    }

    @Override
    public int getLayout() {
        return mLayoutType;
    }

    /**
     * Adapter entry point, called for every bind, including recycled views.
     */
    @Override
    public void render(View view) {
        // Rebinds and resets the views first, so stale content from another row never shows.
        initLayout(view);
        if (null != mTitleView) {
            if (isKnownDisc) {
                mTitleView.setText(mTitleStr);
                mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mTitleView.setText(mErrorText);
            }
        }
        if (null != mSummaryView) {
            if (isKnownDisc) {
                mSummaryView.setText(mSummaryStr);
            } else {
                mSummaryView.setVisibility(View.GONE);
            }
        }
        if (null != mImageView) {
            if (isKnownDisc) {
                // While the drawable is still null, the loading frame stays visible until
                // setDiscInformation supplies one.
                if (null != mImageDrawable) {
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                    mImageView.setImageDrawable(mImageDrawable);
                }
            } else {
                // Unknown rows for InsertDisc or NoHistory keep the image cleared by initLayout.
                if (mHistoryType.equals(UnrClient.HistoryType.Video)) {
                    mImageView.setImageResource(R.drawable.ic_dischistory_unknown_image_video);
                } else if (mHistoryType.equals(UnrClient.HistoryType.Music)) {
                    mImageView.setImageResource(R.drawable.ic_dischistory_unknown_image_music);
                }
            }
        }
        // Runs after the views are bound so that a synchronous result, as with InsertDisc, lands
        // in them immediately.
        if (!isUpdated) {
            updateDiscHistoryItemInfo();
        }
    }

    @Override
    public DiscHistoryItemType getItemViewType() {
        return mItemType;
    }

    public String getInfoUrl() {
        return mInfoUrl;
    }

    public ContentInfo getInfo() {
        return mInfo;
    }

    public UnrClient.HistoryType getHistoryType() {
        return mHistoryType;
    }

    /**
     * The context must be a MediaRemote, otherwise the cast fails.
     */
    private void updateDiscHistoryItemInfo() {
        // Set before the request so a re-render while it is pending does not start another.
        isUpdated = true;
        UnrClient unrClient = ((MediaRemote) mContext).getUnrClient();
        switch (mHistoryType) {
            case Video:
            case Music:
                // A null URL skips the lookup entirely, leaving the row without a summary and with
                // the loading frame showing.
                if (mInfoUrl != null) {
                    mUnrThreadId = unrClient.getContentInformaition(mInfoUrl, new UnrClient.GetContentInformationNotify() {
                        @Override
                        public void onGetContentInformationNotify(ContentInfo info) {
                            setDiscInformation(info);
                        }

                        @Override
                        public void onCancelNotify() {
                            // Allows the next render to request the details again.
                            isUpdated = false;
                        }
                    });
                }
                break;

            case InsertDisc:
                setDiscInformation(mInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the details and fills the image and summary, updating bound views when present.
     */
    private void setDiscInformation(ContentInfo info) {
        mInfo = info;
        String category;
        if (info != null) {
            category = info.getCategory();
            // --- Set Disc image ---
            DiscThumbnailCache.getDrawable(info, new ImageUtil.GetDrawableListener() {
                @Override
                public void onGetDrawable(Drawable drawable) {
                    // A missing thumbnail falls back to a per-category disc image; other
                    // categories keep the previous mImageDrawable.
                    if (null == drawable) {
                        if ("BD".equals(category)) {
                            mImageDrawable =
                                    mContext.getResources().getDrawable(R.drawable.ic_discinfo_defaultdisc_bd);
                        } else if ("DVD".equals(category)) {
                            mImageDrawable =
                                    mContext.getResources().getDrawable(R.drawable.ic_discinfo_defaultdisc_dvd);
                        } else if ("CD".equals(category)) {
                            mImageDrawable =
                                    mContext.getResources().getDrawable(R.drawable.ic_discinfo_defaultdisc_cd);
                        }
                    } else {
                        mImageDrawable = drawable;
                    }
                    // Set thumb nail image
                    if (mImageView != null) {
                        mImageView.setImageDrawable(mImageDrawable);
                        if (mLoadingLayout != null) {
                            mLoadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // --- Make Summary string ---
            mSummaryStr = createSummary(info, category);
            if (mSummaryView != null) {
                mSummaryView.setText(mSummaryStr);
            }
        } else {
            // With no info only Video and Music rows get a placeholder image; an InsertDisc row is
            // left unchanged.
            if (mHistoryType.equals(UnrClient.HistoryType.Video)) {
                // --- Set image : video ---
                mImageDrawable =
                        mContext.getResources().getDrawable(R.drawable.ic_dischistory_unknown_image_video);
                if (mImageView != null) {
                    mImageView.setImageDrawable(mImageDrawable);
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            if (mHistoryType.equals(UnrClient.HistoryType.Music)) {
                // --- Set image : music ---
                mImageDrawable =
                        mContext.getResources().getDrawable(R.drawable.ic_dischistory_unknown_image_music);
                if (mImageView != null) {
                    mImageView.setImageDrawable(mImageDrawable);
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Actors are used for BD and DVD, artists for CD, and any other category yields an empty
     * string.
     */
    private String createSummary(ContentInfo info, String category) {
        StringBuffer summary = new StringBuffer("");
        List<CastInfo> list = null;
        if ("BD".equals(category) || "DVD".equals(category)) {
            list = info.getActorList();
        } else if ("CD".equals(category)) {
            list = info.getArtistList();
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            // The first name is appended without the blank check the rest receive. Example: names
            // "A", " ", "B" give "A, B".
            if (i == 0) {
                summary.append(list.get(i).getName());
            } else {
                String name = list.get(i).getName();
                if (!TextUtils.isEmpty(name.trim())) {
                    summary.append(", ");
                    summary.append(name);
                }
            }
        }
        return summary.toString();
    }

    /**
     * Looks up the row's views in the inflated layout; any may be absent, since the three layouts
     * differ.
     */
    private void initLayout(View view) {
        mTitleView = (TextView) view.findViewById(R.id.dischistory_item_title);
        if (null != mTitleView) {
            mTitleView.clearComposingText();
        }
        mSummaryView = (TextView) view.findViewById(R.id.dischistory_item_summary);
        if (null != mSummaryView) {
            mSummaryView.clearComposingText();
        }
        mImageView = (ImageView) view.findViewById(R.id.dischistory_item_image);
        if (null != mImageView) {
            // Clears an image left by a previous row in a recycled view.
            mImageView.setImageDrawable(null);
        }
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.dischistory_item_imageframe);
        if (mLoadingLayout != null) {
            // Loading frame stays visible until an image is set.
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the pending content request, if any, and forgets its id so a second call does nothing.
     */
    public void cancelGetContentInfoThread() {
        DevLog.l("DiscTitle", "cancelGetContentInfoThread");
        if (mUnrThreadId != null) {
            DevLog.l("DiscTitle", String.valueOf(mUnrThreadId));
            UnrClient unrClient = ((MediaRemote) mContext).getUnrClient();
            unrClient.cancelThread(mUnrThreadId);
            mUnrThreadId = null;
        }
    }
}
