/*
 * Implements a remote-control key as an image button. The constructor reads the layout attributes
 * and checks the current device record; if the key is shown and enabled, it chooses a controller
 * from the type attribute and registers this view as its own touch, click and long-click listener.
 * The first onLayout fits the label text and places the label bitmap, and onDraw then paints them.
 * onTouch treats a release within 150 ms as a tap and a held finger as a repeating press. The
 * mIsPress flag is shared by the touch handling, a timer reset, focus loss and drawing, and it
 * decides when the pressed effect appears.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.irccip.IrccBookmarkButtonController;
import com.draratro.seconddisplay.functions.remote.irccip.IrccButtonController;
import com.draratro.seconddisplay.functions.remote.rdis.RdisButtonController;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.RdisKeyConfig;
import com.draratro.seconddisplay.functions.remote.rdis.RdisKeyboardButtonController;
import com.draratro.seconddisplay.functions.remote.rdis.RdisMicButtonController;
import com.draratro.seconddisplay.functions.remote.rdis.RdisSearchButtonController;
import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.util.SystemUtil;
import com.draratro.seconddisplay.view.R;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteButton extends ImageButton
        implements  View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * How long, in milliseconds, the pressed effect stays visible after a short tap.
     * showClickEffect schedules the reset with this delay.
     */
    private static final int TAP_ANIM_DELAY_TIME = 100;
    /**
     * Threshold in milliseconds between ACTION_DOWN and a later event. An up at or below it counts
     * as a tap; a move after it starts a repeating press.
     */
    private static final int SCROLL_JUDGE_TIME = 150;
    /**
     * The type values below are compared against the type attribute to decide which controller is
     * created.
     */
    private static final String BOOKMARK_TYPE = "FREEPAD_BOOKMARK";
    private static final String BROWSER_RELOAD = "BrowserReload";
    private static final String RDIS_SEARCH_TYPE  = "RDIS_SEARCH";
    private static final String RDIS_KEYBOARD_TYPE  = "RDIS_KEYBOARD";
    private static final String RDIS_MIC_TYPE  = "RDIS_MIC";
    /**
     * This type is rewritten in the constructor to RDIS or IRCC, depending on the sub device's
     * remote type.
     */
    private static final String IRCC_RDIS_TYPE = "IRCC-RDIS";
    private static final String IRCC_TYPE = "IRCC";
    private static final String RDIS_TYPE = "RDIS";
    /**
     * Pixel shifts used only when two label lines are drawn. The second baseline becomes y1 + 6 -
     * 1 + y2.
     */
    private static final int TWO_LINE_TOP_MARGIN = 6;
    private static final int TWO_LINE_OFFSET = -1;
    private static final int DEFAULT_SILK_ALPHA = 255;
    /**
     * The default colour is used for label text and for tinting label bitmaps that
     * isColorMaskImage does not exclude.
     */
    private static final int MASK_COLOR_DEFAULT = Color.rgb(22, 155, 255);
    private static final int MASK_COLOR_WHITE = Color.WHITE;
    private static final int MASK_COLOR_GREEN = Color.rgb(28, 189, 85);

    /**
     * Values of the device attribute. A missing or empty value is treated as Main.
     */
    private static final String MAIN_DEVICE = "Main";
    private static final String SUB_DEVICE = "Sub";

    /**
     * The timer runs its tasks on its own background thread. Its task therefore posts the
     * pressed-state reset through this Handler, which belongs to the thread that built the view.
     */
    private final Handler mHandler = new Handler();
    private final Timer mTimer = new Timer();

    /**
     * Stays null when the button is hidden, disabled or has an unknown type. Every use is
     * null-checked.
     */
    private OnRemoteButtonListener mController;

    private String mType;
    /**
     * When true, onDraw paints the effect drawable. It is cleared by the tap timer, by a long
     * release, by cancel and by focus loss.
     */
    private boolean mIsPress = false;
    private boolean mIsDisable = false;
    /**
     * Becomes true once the first synthetic ACTION_DOWN of a held press has been sent, so later
     * moves are forwarded unchanged. It is reset on up and on cancel.
     */
    private boolean mIsRepeatStart = false;
    private Bitmap mSilkBitmap;
    /**
     * The resource id is kept so onAttachedToWindow can decode the bitmap again after
     * onDetachedFromWindow recycled it.
     */
    private int mSilkBitmapId;

    private int mSilkPositionX;
    private int mSilkPositionY;

    /**
     * Event time of the last ACTION_DOWN, on the same clock as MotionEvent.getEventTime.
     */
    private long mActionDownTime;
    private NinePatchDrawable mEffectDrawable;
    private Rect mBitmapRect;

    private String mCategory;

    private TimerTask mTapAnimTask;

    private String mSilkStr1 = "";
    private String mSilkStr2 = "";
    private int mBaseFontSize;
    private int mTextSilkAlpha;

    private PointF mTextPoint1;
    private PointF mTextPoint2;
    private Paint mTextPaint1;
    private Paint mTextPaint2;

    private int mWidth;
    private int mHeight;
    /**
     * Guards onLayout so the text fitting and positioning run only on the first layout. Later size
     * changes reuse the first results.
     */
    private boolean mLayouted = false;

    private final Paint mSilkPaint = new Paint();
    private boolean mIsColorMaskImg = false;

    private MaskColor mMaskColor = MaskColor.NORMAL;

    /**
     * The context must be an Activity whose application is MediaRemote, and RDIS-based types also
     * cast it to LauncherActivity. Hidden and disabled buttons get no controller or listeners.
     */
    public RemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray tArray = context.obtainStyledAttributes(attrs,
                R.styleable.RemoteItem);

        boolean isToBeVisible = true;
        String cmd = tArray.getString(R.styleable.RemoteItem_command_string);
        DeviceRecord record = ((MediaRemote)((Activity)context).getApplication())
                .getUnrClient().getCurrentDeviceRecord();
        // The BrowserReload key is shown only if the device supports the command. Demo devices
        // skip the check and always show it.
        if (!record.isDemoDevice() && BROWSER_RELOAD.equals(cmd)) {
            isToBeVisible = record.isCommandSupport(cmd);
        }

        String deviceType = tArray.getString(R.styleable.RemoteItem_device);
        if (deviceType == null || "".equals(deviceType)) {
            deviceType = MAIN_DEVICE;
        }
        // A key bound to the sub device is hidden when the sub device is disabled or absent.
        if (SUB_DEVICE.equals(deviceType)
                && (!record.isSubDeviceEnable() || record.getSubDevice() == null)) {
            isToBeVisible = false;
        }

        if (!isToBeVisible) {
            setVisibility(GONE);
        } else {
            // A disabled key only gets its disabled background. It has no text, label bitmap,
            // effect or listeners.
            mIsDisable = tArray.getBoolean(R.styleable.RemoteItem_disable, false);
            if (mIsDisable) {
                setBackgroundResource(tArray.getResourceId(R.styleable.RemoteItem_disable_background_image, 0));
            } else {
                // 背景指定
                setBackgroundResource(tArray.getResourceId(R.styleable.RemoteItem_background_image, 0));
                // A resource id of 0 gives a null bitmap, and then no pressed effect is drawn.
                // Otherwise the bitmap's own nine-patch chunk lets the effect stretch to the view
                // size.
                Bitmap bitmap = createBitmap(getResources(), tArray.getResourceId(R.styleable.RemoteItem_effect_image, 0));
                if (bitmap != null) {
                    mEffectDrawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), null, null);
                }

                // Missing attributes come back as null and are set to "", because onLayout tests
                // for "" to choose between zero, one and two text lines.
                mSilkStr1 = tArray.getString(R.styleable.RemoteItem_silk_text_1);
                mSilkStr2 = tArray.getString(R.styleable.RemoteItem_silk_text_2);
                if (mSilkStr1 == null) {
                    mSilkStr1 = "";
                }
                if (mSilkStr2 == null) {
                    mSilkStr2 = "";
                }
                // Only the first line decides the text colour.
                mMaskColor = getTextMaskColor(mSilkStr1);
                // Starting size for the label text. onLayout lowers it until the text fits.
                mBaseFontSize = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.remote_button_text_silk_size);
                mTextSilkAlpha = DEFAULT_SILK_ALPHA;

                mSilkBitmapId = tArray.getResourceId(R.styleable.RemoteItem_silk_image, 0);
                mSilkBitmap = createBitmap(getResources(), mSilkBitmapId);
                mIsColorMaskImg = isColorMaskImage(mSilkBitmapId);
                mType = tArray.getString(R.styleable.RemoteItem_type);
                if (IRCC_RDIS_TYPE.equals(mType)) {
                    // 子装置がRDISかどうかに基づいて挙動を変える必要がある
                    DeviceRecord sub = record.getSubDevice();
                    if (DeviceConfig.isBtvRemoteType(sub.getRemoteType())) {
                        mType = RDIS_TYPE;
                    } else {
                        mType = IRCC_TYPE;
                    }
                }
                if (IRCC_TYPE.equals(mType)) {
                    mController = new IrccButtonController(getContext(),
                            ((MediaRemote)((Activity)context).getApplication())
                            .getUnrClient(), cmd, deviceType);
                } else if (RDIS_TYPE.equals(mType)) {
                    RdisClient rClient;
                    if (MAIN_DEVICE.equals(deviceType)) {
                        rClient = ((LauncherActivity) getContext()).getRdisClient();
                    } else {
                        rClient = ((LauncherActivity) getContext()).getSubRdisClient();
                    }
                    // The rdis_id resource id is translated to an RDIS key code by RdisKeyConfig.
                    int keyCode = RdisKeyConfig.getRdisKeyCode(tArray.getResourceId(
                            R.styleable.RemoteItem_rdis_id, 0));
                    mController = new RdisButtonController(getContext(),
                            rClient ,keyCode);
                } else if (BOOKMARK_TYPE.equals(mType)) {
                    mController = new IrccBookmarkButtonController(getContext(),
                            ((MediaRemote)((Activity)context).getApplication()).getUnrClient());
                } else if (RDIS_SEARCH_TYPE.equals(mType)) {
                    int keyCode = RdisKeyConfig.getRdisKeyCode(tArray.getResourceId(
                            R.styleable.RemoteItem_rdis_id, 0));
                    // The search controller always uses the main RDIS client, whatever the device
                    // attribute says.
                    mController = new RdisSearchButtonController(getContext(), 
                            ((LauncherActivity) getContext()).getRdisClient(), keyCode);
                } else if (RDIS_MIC_TYPE.equals(mType)) {
                    mController = new RdisMicButtonController(getContext());
                } else if (RDIS_KEYBOARD_TYPE.equals(mType)) {
                    mController = new RdisKeyboardButtonController(getContext());
                }

                mCategory = tArray.getString(R.styleable.RemoteItem_category);

                // リスナーの登録
                setOnTouchListener(this);
                setOnClickListener(this);
                setOnLongClickListener(this);
            }
        }

        // The TypedArray is recycled only after every attribute has been read. The button is made
        // non-focusable so touching it does not take focus.
        tArray.recycle();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /***************************** Override メソッド ****************************/
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mLayouted) {
            return;
        }

        mWidth = right - left;
        mHeight = bottom - top;

        mBitmapRect = new Rect(0, 0, mWidth, mHeight);

        // 背景文字の設定
        if (!"".equals(mSilkStr1)) {
            if ("".equals(mSilkStr2)) {
                // Single line: the text is centred on the view and the font shrinks by 1 until its
                // left edge is at least 8 px in. For example, with width 100 and text measuring 90
                // px, x = 50 - 45 = 5, which is too close, so the loop tries the next smaller
                // size. After the loop, mBaseFontSize is one below the size used.
                do {
                    mTextPaint1 = setPaint(mBaseFontSize);
                    mTextPoint1 = getTextPoint(mTextPaint1, mSilkStr1,
                            mWidth / 2, mHeight / 2);
                    mBaseFontSize--;
                } while (mTextPoint1 != null && mTextPoint1.x < 8);
            } else {
                int fontSize1 = mBaseFontSize;
                int fontSize2 = mBaseFontSize;
                do {
                    mTextPaint1 = setPaint(fontSize1);
                    mTextPoint1 = getTextPoint(mTextPaint1, mSilkStr1,
                            mWidth / 2, mHeight / 4);
                    fontSize1--;
                } while (mTextPoint1 != null && mTextPoint1.x < 8);
                do {
                    mTextPaint2 = setPaint(fontSize2);
                    mTextPoint2 = getTextPoint(mTextPaint2, mSilkStr2,
                            mWidth / 2, mHeight / 4);
                    fontSize2--;
                } while (mTextPoint2 != null && mTextPoint2.x < 8);
                if (fontSize1 >= fontSize2) {
                    mBaseFontSize = fontSize2;
                } else {
                    mBaseFontSize = fontSize1;
                }
                mTextPaint1 = setPaint(mBaseFontSize);
                mTextPoint1 = getTextPoint(mTextPaint1, mSilkStr1,
                        mWidth / 2, mHeight / 4);
                mTextPaint2 = setPaint(mBaseFontSize);
                mTextPoint2 = getTextPoint(mTextPaint2, mSilkStr2,
                        mWidth / 2, mHeight / 4);
            }
        }

        if (mSilkBitmap != null) {
            int width = mSilkBitmap.getWidth();
            int height = mSilkBitmap.getHeight();

            // Centres the bitmap. For example, a 40x40 bitmap in a 120x80 view lands at (40, 20).
            mSilkPositionX = (mWidth - width)/2;
            mSilkPositionY = (mHeight - height)/2;

            if (mIsColorMaskImg) {
                // SRC_ATOP recolours only the bitmap's non-transparent pixels and keeps its alpha,
                // so the shape stays and takes the default colour.
                final PorterDuffColorFilter cf = new PorterDuffColorFilter(
                        MASK_COLOR_DEFAULT, PorterDuff.Mode.SRC_ATOP);
                mSilkPaint.setColorFilter(cf);
            }
        }
        mLayouted = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // ボタンの背景画像を描く
        if (mEffectDrawable != null && this.mIsPress && !this.mIsDisable) {
            mEffectDrawable.setBounds(mBitmapRect);
            mEffectDrawable.draw(canvas);
        }

        // 文字を描く
        if (mTextPoint1 != null) {
            if (mTextPoint2 != null) {
                canvas.drawText(mSilkStr1, mTextPoint1.x, mTextPoint1.y + TWO_LINE_TOP_MARGIN, mTextPaint1);
                canvas.drawText(mSilkStr2, mTextPoint2.x, mTextPoint1.y + (TWO_LINE_TOP_MARGIN + TWO_LINE_OFFSET) + mTextPoint2.y, mTextPaint2);
            } else {
                canvas.drawText(mSilkStr1, mTextPoint1.x, mTextPoint1.y, mTextPaint1);
            }
        }

        // シルク画像を描く
        if (mSilkBitmap != null) {
            canvas.drawBitmap(mSilkBitmap, mSilkPositionX, mSilkPositionY, mSilkPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When no controller is called, this returns true and consumes the event. Per the View
        // contract, a true result also stops onTouchEvent, so onClick and onLongClick only fire if
        // the controller returns false.
        boolean ret = true;
        long nowTime = event.getEventTime();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A down only records the time. The controller hears nothing yet and no pressed effect
            // is shown.
            mActionDownTime = nowTime;
            break;
        case MotionEvent.ACTION_UP:
            if (mController != null) {
                ret = mController.onTouchEvent(v, event);
            }

            // 時間に合わせて押された判定
            if ((nowTime - mActionDownTime) <= SCROLL_JUDGE_TIME) {
                showClickEffect(v);
                SoundEffect.PlaySound(SoundEffect.SID_SELECT);
            } else {
                mIsPress = false;
            }
            mIsRepeatStart = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if ((nowTime - mActionDownTime) > SCROLL_JUDGE_TIME) {
                if (!mIsRepeatStart) { // 連続動作の為の動作
                    // アクションの呼び出し
                    if (mController != null) {
                        // The first late move has its action rewritten in place to ACTION_DOWN, so
                        // the controller sees a press start before the moves that follow.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        ret = mController.onTouchEvent(v, event);
                        SoundEffect.PlaySound(SoundEffect.SID_SELECT);
                        mIsPress = true;
                    }
                    // 以降はこれを呼び続ける
                    mIsRepeatStart = true;
                    mIsPress = true;
                } else {
                    // アクションの呼び出し
                    if (mController != null) {
                        // Later moves reach the controller with their real action.
                        ret = mController.onTouchEvent(v, event);
                    }
                    mIsPress = true;
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mController != null) {
                ret = mController.onTouchEvent(v, event);
            }
            mIsPress = false;
            mIsRepeatStart = false;
            break;
        default:
            break;
        }
        // Redraws after every event so any change to mIsPress shows.
        v.invalidate();
        return ret;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = true;
        if (mController != null) {
            // A missing controller reports the long click as handled.
            result = mController.onLongClick(v);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (mController != null) {
            mController.onClick(v);
        }
    }

    // フォーカスを失ったときに押下表示を解除する
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus mid-press, for example when a dialog opens, would otherwise leave
        // the pressed effect drawn.
        if (!hasWindowFocus) {
            mIsPress = false;

            invalidate();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onAttachedToWindow() {
        // Bitmap の再生成
        if (mSilkBitmap != null) {
            // The bitmap recycled on detach is decoded again from mSilkBitmapId, so a view that is
            // reattached still has its label.
            if (mSilkBitmap.isRecycled()) {
                mSilkBitmap = createBitmap(getResources(), mSilkBitmapId);
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmap の破棄
        if (mSilkBitmap != null) {
            // Frees the pixel memory. onAttachedToWindow must decode it again before the next
            // draw, because drawing a recycled bitmap throws.
            mSilkBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    public String getCategory() {
        return mCategory;
    }

    /*********************** ButtonController との結合用 *************************/
    private void showClickEffect(final View view) {
        // Cancels any pending reset first, so an earlier task cannot clear this new press before
        // its 100 ms are up.
        stopAutoInvisible();

        // 一定時間後にtapエフェクトのimageを消す
        mTapAnimTask = new TimerTask() {
            public void run() {
                // The timer thread cannot touch the view directly, so the reset runs through the
                // Handler's thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        mIsPress = false;

                        view.invalidate();
                    }
                });
            }
        };
        mTimer.schedule(mTapAnimTask, TAP_ANIM_DELAY_TIME);

        mIsPress = true;
        view.invalidate();
    }

    private void stopAutoInvisible() {
        if (mTapAnimTask != null) {
            mTapAnimTask.cancel();
            // purge drops the cancelled task from the timer's queue.
            mTimer.purge();
            mTapAnimTask = null;
        }
    }

    /************************** View生成用メソッド **************************/
    /**
     * テキスト描画用Paintオブジェクトの作成
     * @param fontPoint フォントサイズ
     * @return Paintオブジェクト
     */
    private Paint setPaint(int fontPoint) {
        // Builds a new Paint on each call, with its colour taken from mMaskColor. The alpha is set
        // after the colour because setColor also sets alpha.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (MaskColor.WHITE.equals(mMaskColor)) {
            p.setColor(MASK_COLOR_WHITE);
        } else if (MaskColor.GREEN.equals(mMaskColor)) {
            p.setColor(MASK_COLOR_GREEN);
        } else { // MaskColor.NORMAL.equals, default
            p.setColor(MASK_COLOR_DEFAULT);
        }
        p.setTextSize(fontPoint);
        p.setAntiAlias(true);
        p.setTextScaleX(1.0f);
        p.setAlpha(mTextSilkAlpha);
        return p;
    }

    /**
     * シルク文字の描画座標を取得する
     * @param textPaint ペイント情報
     * @param text 描画する文字列
     * @param targetViewWidth 描画の中心となるX座標
     * @param targetViewHeight 描画の中心となるY座標
     * @return シルクの座標
     */
    private static PointF getTextPoint(Paint textPaint, String text
            , int targetViewWidth, int targetViewHeight) {
        // ベースになる座標の変換
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Returns the left x and baseline y that centre the text on the given point. Ascent is
        // negative, so -(ascent + descent)/2 moves the baseline down. For example, with ascent
        // -12, descent 3 and centre y 20, the baseline is 20 + 4.5 + 1 = 25.5.
        float textWidth = textPaint.measureText(text);
        float baseX = targetViewWidth - textWidth/2;
        float baseY = targetViewHeight - (fm.ascent + fm.descent) / 2 + 1;

        return new PointF(baseX, baseY);
    }

    private static Bitmap createBitmap(Resources resource, int resId) {
        Bitmap bitmap = null;
        // An id of 0 yields null. The pixel format depends on the SystemUtil version check.
        if (resId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            if (SystemUtil.isNewerThanJellyBean()) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeResource(resource, resId, options);
        }
        return bitmap;
    }

    /** カラーマスクを適用しないシルク画像の判定 */
    private static boolean isColorMaskImage(int resourceId) {
        // The listed ids return false and keep their own colours. Every other id, including 0,
        // returns true and gets tinted, though id 0 has no bitmap to tint.
        boolean ret = true;
        switch (resourceId) {
        case R.drawable.ic_remote_colorkey_blue:         // シルクボタン(カラーキー(青))
        case R.drawable.ic_remote_colorkey_blue_btv:     // シルクボタン(カラーキー(青)BTVリモコン)
        case R.drawable.ic_remote_colorkey_blue_jp:      // シルクボタン(カラーキー(青)JPリモコン)
        case R.drawable.ic_remote_colorkey_green:        // シルクボタン(カラーキー(緑))
        case R.drawable.ic_remote_colorkey_green_btv:    // シルクボタン(カラーキー(緑)BTVリモコン)
        case R.drawable.ic_remote_colorkey_green_jp:     // シルクボタン(カラーキー(緑)JPリモコン)
        case R.drawable.ic_remote_colorkey_red:          // シルクボタン(カラーキー(赤))
        case R.drawable.ic_remote_colorkey_red_btv:      // シルクボタン(カラーキー(赤)BTVリモコン)
        case R.drawable.ic_remote_colorkey_red_jp:       // シルクボタン(カラーキー(赤)JPリモコン)
        case R.drawable.ic_remote_colorkey_yellow:       // シルクボタン(カラーキー(黄))
        case R.drawable.ic_remote_colorkey_yellow_btv:   // シルクボタン(カラーキー(黄)BTVリモコン)
        case R.drawable.ic_remote_colorkey_yellow_jp:    // シルクボタン(カラーキー(黄)JPリモコン)
        case R.drawable.ic_remote_display:               // シルクボタン(ディスプレイ)
        case R.drawable.ic_remote_input:                 // シルクボタン(INPUT)
        case R.drawable.ic_remote_input_amp_btv:         // シルクボタン(INPUT_AMP)
        case R.drawable.ic_remote_miteroku_jp:
        case R.drawable.ic_remote_power:                 // シルクボタン(電源)
        case R.drawable.ic_remote_power_amp_btv:         // シルクボタン(電源_アンプ)
        case R.drawable.ic_remote_power_amp_ch_btv:      // シルクボタン(電源_アンプ)(4×3)
        case R.drawable.ic_remote_power_box:             // シルクボタン(電源/待機)
        case R.drawable.ic_remote_power_onoff:           // シルクボタン(電源ON/OFF)
        case R.drawable.ic_remote_power_tv:              // シルクボタン(電源（TV）)
        case R.drawable.ic_remote_power_tv_ch_btv:       // シルクボタン(電源（TV）)(4×3)
        case R.drawable.ic_remote_prog_minus:            // シルクボタン(Prog-)
        case R.drawable.ic_remote_prog_plus:             // シルクボタン(Prog+)
        case R.drawable.ic_remote_rec:                   // シルクボタン(REC)
        case R.drawable.ic_remote_teletext:              // シルクボタン(TeleText)
        case R.drawable.ic_remote_tv_input:              // シルクボタン(TV/Input)
            ret = false;
            break;
        default:
            break;
        }
        return ret;
    }

    /** 指定文字の色を表す */
    private enum MaskColor {
        /** 白 */
        WHITE,
        /** 緑(待受) */
        GREEN,
        /** 水色 */
        NORMAL
    };

    /** 色分けが必要な場合の色とそのラベルマッピング */
    private static MaskColor getTextMaskColor(String text) {
        // The text must match one of these strings exactly; anything else uses NORMAL.
        MaskColor ret = MaskColor.NORMAL;
        if ("SEN".equals(text)) {
            ret = MaskColor.WHITE;
        } else if ("电源".equals(text) || "电源/待机".equals(text) || "电视电源".equals(text)) {
            ret = MaskColor.GREEN;
        }
        return ret;
    }

}
