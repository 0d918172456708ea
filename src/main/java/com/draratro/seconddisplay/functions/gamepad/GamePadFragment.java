/*
 * Draws a game pad on a SurfaceView and turns touches into RDIS key and joystick events.
 * onLayoutChange scales the 800 x 480 layout to the view and hands the geometry to FourButtons. A
 * Handler loop redraws every FRAME_MILLIS while the surface exists, and each touch also redraws.
 * Touches are routed by pointer id, so one finger may own the steering and another the buttons.
 * Each part sends a key up for what it held before a key down for what it holds now. The
 * connection opens in onResume and closes in onPause, after everything held is released.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.SessionRdisClient;
import com.draratro.seconddisplay.view.R;

/**
 * Game pad screen, connected to the device given by the GamePadActivity.INTENT_EXTRA_KEY_*
 * arguments. The pad's left side steers, digital (four direction keys) or analog (a stick), and
 * its right side holds the four buttons (FourButtons); a finger takes the part it lands or
 * slides on. Over RDIS the device gets each direction and button as a held key with the code
 * assigned to it (Registry), and the stick as its position.
 */
public class GamePadFragment extends Fragment implements SurfaceHolder.Callback,
        View.OnTouchListener, View.OnLayoutChangeListener {

    private static final String LOG_TAG = "GAMEPAD";
    /** The colour that tints the pad's controls. */
    private static final int PAD_COLOR = 0xFF3090FF;
    /** The pad is laid out in 800 x 480 units, scaled to fit its view. */
    private static final float PAD_WIDTH = 800.0f;
    private static final float PAD_HEIGHT = 480.0f;
    /**
     * About 30 frames a second: the redraw loop reposts itself this many milliseconds apart.
     */
    private static final long FRAME_MILLIS = 33;
    /**
     * Length of the buzz on each new direction or button press.
     */
    private static final long VIBRATION_MILLIS = 30;

    /** The steering's directions: up, down, left, right, as indices of the arrays below. */
    private static final int NO_DIRECTION = -1;
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    private static final Registry.ID[] DIRECTION_KEYS = {Registry.ID.KEY_UP,
        Registry.ID.KEY_DOWN, Registry.ID.KEY_LEFT, Registry.ID.KEY_RIGHT};
    private static final int[] DIRECTION_OFF = {R.drawable.gamepad_dpad_up_off,
        R.drawable.gamepad_dpad_down_off, R.drawable.gamepad_dpad_left_off,
        R.drawable.gamepad_dpad_right_off};
    private static final int[] DIRECTION_ON = {R.drawable.gamepad_dpad_up_on,
        R.drawable.gamepad_dpad_down_on, R.drawable.gamepad_dpad_left_on,
        R.drawable.gamepad_dpad_right_on};
    /**
     * Unit offsets of the four direction keys from the steering centre, in screen axes where y
     * grows downward; draw scales them by 100 units.
     */
    private static final float[][] DIRECTION_VECTORS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    private String mIpAddress;
    private int mPort;
    private String mName;
    private String mDeviceId;
    /**
     * The shared session client; onResume points it at this device and connects it, and onPause
     * disconnects it.
     */
    private RdisClient mRdisClient;
    private Vibrator mVibrator;

    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; drawPad and the frame loop draw only while
     * it holds.
     */
    private boolean mHasSurface = false;
    /**
     * Handler() binds to the looper of the thread that creates the fragment, so frames run on that
     * same thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            drawPad();
            if (mHasSurface) {
                // Reposts itself only while the surface exists; surfaceDestroyed and onDestroyView
                // also remove any pending post.
                mHandler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    private FourButtons mFourButtons;
    /**
     * Indexed by UP, DOWN, LEFT, RIGHT; each on image is its off image with the tinted on mask
     * laid over it.
     */
    private Bitmap[] mDirectionOff = new Bitmap[4];
    private Bitmap[] mDirectionOn = new Bitmap[4];
    private Bitmap mDpadUni;
    private Bitmap mDpadArrow;
    private Bitmap mStickUni;
    private Bitmap mStickWall;
    private Bitmap mStickOff;
    private Bitmap mStickOn;
    private Bitmap mStickArrow;

    /** The steering's geometry, set from the view's size. */
    private float mScale = 0.0f;
    /**
     * Centre of the steering, in view pixels.
     */
    private final PointF mSteeringCenter = new PointF();
    private final RectF mSteeringHitBox = new RectF();
    /**
     * 200 units: the analog stick is fully deflected at this distance from the centre.
     */
    private float mSteeringRadius;
    /**
     * 40 units; the same radius is handed to FourButtons.
     */
    private float mDeadZoneRadius;

    /**
     * Both are read from Registry by loadSettings.
     */
    private boolean mIsAnalog = false;
    private boolean mIsVibration = true;
    /** The fingers on the steering and on the buttons; -1 for none. */
    private int mSteeringPointerId = -1;
    private int mButtonsPointerId = -1;
    /** What is held now, and the key codes it went down with. */
    private int mDirection = NO_DIRECTION;
    /**
     * Saved at key down, so the matching key up carries the same code even if Registry changes in
     * between.
     */
    private int mDirectionKeyCode;
    private FourButtons.Button mButton = FourButtons.Button.INVALID;
    private int mButtonKeyCode;
    /**
     * The last position sent, each axis from -1 to 1 and rounded to hundredths.
     */
    private float mStickX = 0.0f;
    private float mStickY = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "FRAGMENT::onCreate:  ");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must carry the GamePadActivity extras read below.
        Bundle args = getArguments();
        mIpAddress = args.getString(GamePadActivity.INTENT_EXTRA_KEY_IP_ADDRESS);
        mPort = args.getInt(GamePadActivity.INTENT_EXTRA_KEY_RDIS_PORT);
        mName = args.getString(GamePadActivity.INTENT_EXTRA_KEY_NAME);
        mDeviceId = args.getString(GamePadActivity.INTENT_EXTRA_KEY_DEVICE_ID);
        mRdisClient = SessionRdisClient.getInstance();
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamepad_main, container, false);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView1);
        // The fragment serves as surface callback, touch listener and layout listener, so drawing,
        // touches and geometry all come through its own methods.
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnTouchListener(this);
        mSurfaceView.addOnLayoutChangeListener(this);

        Resources resources = getResources();
        mFourButtons = new FourButtons(resources, PAD_COLOR);
        // The off images are used untinted; each on image is built from its off image as base and
        // its on image as mask.
        for (int i = 0; i < 4; i++) {
            mDirectionOff[i] = BitmapFactory.decodeResource(resources, DIRECTION_OFF[i]);
            mDirectionOn[i] = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                    DIRECTION_OFF[i], DIRECTION_ON[i]);
        }
        mDpadUni = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_dpad_uni);
        mDpadArrow = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_dpad_arrow);
        mStickUni = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_astick_uni);
        mStickWall = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_astick_wall);
        mStickOff = BitmapFactory.decodeResource(resources, R.drawable.gamepad_astick_off);
        mStickOn = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_astick_off, R.drawable.gamepad_astick_on);
        mStickArrow = DrawingUtility.createBitmapWithColorMask(resources, PAD_COLOR,
                R.drawable.gamepad_astick_arrow);
        return view;
    }

    @Override
    public void onResume() {
        DevLog.l(LOG_TAG, "FRAGMENT::onResume:  ");
        super.onResume();
        // Settings may have changed while paused, so they are read again, which also releases
        // anything still held.
        loadSettings();
        DevLog.d(LOG_TAG, "game pad of " + mName + " on " + mIpAddress + ":" + mPort);
        // Set before every connect, since onPause disconnects the shared client.
        mRdisClient.setConnectionInfo(mDeviceId, mPort, mIpAddress);
        mRdisClient.connect(getActivity());
    }

    @Override
    public void onPause() {
        DevLog.l(LOG_TAG, "FRAGMENT::onPause:  ");
        // Key ups go out while the client is still connected, so the device is not left with a key
        // held.
        releaseAll();
        mRdisClient.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The frame loop stops first, so no posted frame draws with the bitmaps recycled below.
        mHasSurface = false;
        mHandler.removeCallbacks(mFrame);
        mFourButtons.destroy();
        // Every bitmap made in onCreateView; they are built again there when the view is
        // recreated.
        for (Bitmap bitmap : new Bitmap[] {mDirectionOff[0], mDirectionOff[1], mDirectionOff[2],
                mDirectionOff[3], mDirectionOn[0], mDirectionOn[1], mDirectionOn[2],
                mDirectionOn[3], mDpadUni, mDpadArrow, mStickUni, mStickWall, mStickOff, mStickOn,
                mStickArrow}) {
            bitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamepad_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.gamepad_settings) {
            return super.onOptionsItemSelected(item);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(SettingsDialog.FRAGMENT_TAG);
        // A dialog left under the same tag is removed in the same transaction, so two are not
        // stacked.
        if (null != prev) {
            ft.remove(prev);
        }
        SettingsDialog dialog = new SettingsDialog();
        // The settings apply when the dialog closes.
        dialog.setCloseListener(new SettingsDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // loadSettings also lets go of whatever is held, as the keys assigned to it may
                // have changed.
                loadSettings();
            }
        });
        dialog.show(ft, SettingsDialog.FRAGMENT_TAG);
        return true;
    }

    /**
     * Reads the steering mode and vibration; what is held is let go first, as the keys it went
     * down with may have changed.
     */
    private void loadSettings() {
        releaseAll();
        // Digital steering unless set, and vibration on unless set.
        mIsAnalog = Registry.getBoolean(getActivity(), Registry.ID.IS_ANALOG, false);
        mIsVibration = Registry.getBoolean(getActivity(), Registry.ID.VIBRARTION, true);
    }

    // Geometry and drawing

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        // A zero-size layout would give a zero scale, so it is skipped and the old geometry is
        // kept.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The steering mirrors the buttons: its hit box is the bottom left 400 x 480 units.
        mScale = Math.min(width / PAD_WIDTH, height / PAD_HEIGHT);
        // The smaller ratio keeps the whole pad inside the view, anchored to the bottom left. For
        // example, a 1920 x 1080 view gives scale min(2.4, 2.25) = 2.25, centre (454.5, 580.5), a
        // hit box 900 wide and 1080 tall, radius 450 and dead zone 90.
        mSteeringCenter.set(202 * mScale, height - 222 * mScale);
        mSteeringHitBox.set(0, height - 480 * mScale, 400 * mScale, height);
        mSteeringRadius = 200 * mScale;
        mDeadZoneRadius = 40 * mScale;
        // The buttons share the scale and the dead zone.
        mFourButtons.setGeometory(mScale, width, height, mDeadZoneRadius);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // Starts the frame loop, which runs until surfaceDestroyed clears the flag.
        mHandler.post(mFrame);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Redraws at once at the new size, without waiting for the next frame.
        drawPad();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        mHandler.removeCallbacks(mFrame);
    }

    private void drawPad() {
        // Nothing is drawn before the first layout has set a scale, or without a surface.
        if (!mHasSurface || mScale <= 0) {
            return;
        }
        SurfaceHolder holder = mSurfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas can return null, for example while the surface is going away; the frame is
        // then skipped.
        if (canvas == null) {
            return;
        }
        try {
            draw(canvas);
        } finally {
            // Posted in finally, so the surface is unlocked even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** Draws the steering of the current mode, then the buttons, on black. */
    private void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        float x = mSteeringCenter.x;
        float y = mSteeringCenter.y;
        if (mIsAnalog) {
            // Layers go back to front: base, wall and arrow first, then the knob on top.
            drawCentered(canvas, mStickUni, x, y, 143 * mScale);
            drawCentered(canvas, mStickWall, x, y, 190 * mScale);
            drawCentered(canvas, mStickArrow, x, y, 143 * mScale);
            // The knob moves up to 120 units from the centre; stick (1, 0) puts it 120 units to
            // the right. It shows its on image while a finger holds the steering.
            float reach = 120 * mScale;
            drawCentered(canvas, mSteeringPointerId >= 0 ? mStickOn : mStickOff,
                    x + mStickX * reach, y + mStickY * reach, 70 * mScale);
        } else {
            drawCentered(canvas, mDpadUni, x, y, 143 * mScale);
            for (int i = 0; i < 4; i++) {
                // Each key sits 100 units from the centre along its DIRECTION_VECTORS entry, and
                // the held one shows its on image.
                drawCentered(canvas, i == mDirection ? mDirectionOn[i] : mDirectionOff[i],
                        x + DIRECTION_VECTORS[i][0] * 100 * mScale,
                        y + DIRECTION_VECTORS[i][1] * 100 * mScale, 60 * mScale);
            }
            // The arrow is drawn last, over the four keys.
            drawCentered(canvas, mDpadArrow, x, y, 143 * mScale);
        }
        mFourButtons.draw(canvas);
    }

    private static void drawCentered(Canvas canvas, Bitmap bitmap, float x, float y,
            float halfSize) {
        // Stretches the bitmap to a square of side twice halfSize around (x, y), whatever its own
        // size.
        canvas.drawBitmap(bitmap, null,
                new RectF(x - halfSize, y - halfSize, x + halfSize, y + halfSize), null);
    }

    // Touches

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Every pointer is tracked on each of these events, since a MOVE carries all the
            // fingers, not just one.
            for (int i = 0; i < event.getPointerCount(); i++) {
                track(event.getPointerId(i), event.getX(i), event.getY(i));
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Only the lifted finger's part is let go; the other finger keeps what it holds.
            int id = event.getPointerId(event.getActionIndex());
            if (id == mSteeringPointerId) {
                releaseSteering();
            } else if (id == mButtonsPointerId) {
                releaseButtons();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // UP is the last finger leaving and CANCEL ends the gesture, so both let everything
            // go.
            releaseAll();
            break;
        default:
            break;
        }
        // Redrawn after every touch, so a press shows without waiting for the frame loop.
        drawPad();
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Moves the part that the finger holds; a finger that holds none takes the steering or the
     * buttons once it is on one that no other finger holds.
     */
    private void track(int id, float x, float y) {
        // Before the first layout the geometry is all zero, so touches are ignored.
        if (mScale <= 0) {
            return;
        }
        // A finger that owns a part keeps it wherever it slides, until it is lifted.
        if (id == mSteeringPointerId) {
            steer(x, y);
        } else if (id == mButtonsPointerId) {
            mFourButtons.updatePosition(x, y);
            pressButton(mFourButtons.getButton());
        } else if (mSteeringPointerId < 0 && mSteeringHitBox.contains(x, y)) {
            mSteeringPointerId = id;
            steer(x, y);
        } else if (mButtonsPointerId < 0 && mFourButtons.updatePosition(x, y)) {
            mButtonsPointerId = id;
            pressButton(mFourButtons.getButton());
        }
    }

    /**
     * Digital steering holds the direction the finger points to from the centre; analog
     * steering moves the stick by the finger's distance beyond the dead zone, in full at the
     * hit box's half width. Within the dead zone nothing is held.
     */
    private void steer(float x, float y) {
        float dx = x - mSteeringCenter.x;
        float dy = y - mSteeringCenter.y;
        float radius = (float) Math.sqrt(dx * dx + dy * dy);
        // Distances are in view pixels; at scale 1 the dead zone is 40 and the full radius 200.
        if (radius < mDeadZoneRadius) {
            setDirection(NO_DIRECTION);
            setStick(0.0f, 0.0f);
        } else if (mIsAnalog) {
            // For example, at scale 1 a finger 120 units right of centre gives r = (120 - 40) /
            // (200 - 40) = 0.5, so the stick goes to (0.5, 0). At 200 units or beyond, r stops at
            // 1.
            float r = Math.min(1.0f,
                    (radius - mDeadZoneRadius) / (mSteeringRadius - mDeadZoneRadius));
            setStick(dx / radius * r, dy / radius * r);
        } else if (Math.abs(dx) > Math.abs(dy)) {
            setDirection(dx > 0 ? RIGHT : LEFT);
        } else {
            setDirection(dy > 0 ? DOWN : UP);
        }
    }

    private void setDirection(int direction) {
        // A repeat of the held direction sends nothing, so a finger held still does not resend
        // keys.
        if (direction == mDirection) {
            return;
        }
        if (mDirection != NO_DIRECTION) {
            // The key up uses the code saved at key down, not a fresh Registry read.
            mRdisClient.sendKeyEvent(mDirectionKeyCode, KeyEvent.ACTION_UP);
        }
        mDirection = direction;
        if (direction != NO_DIRECTION) {
            // Read from Registry at each press, so a changed assignment applies from the next
            // press.
            mDirectionKeyCode = Registry.getKeyCode(getActivity(), DIRECTION_KEYS[direction]);
            mRdisClient.sendKeyEvent(mDirectionKeyCode, KeyEvent.ACTION_DOWN);
            vibrate();
        }
    }

    /** Sends the stick's position when it has moved by a hundredth or more. */
    private void setStick(float x, float y) {
        // Rounding keeps small finger jitter from sending events; for example 0.503 and 0.498 both
        // become 0.5.
        x = Math.round(x * 100) / 100.0f;
        y = Math.round(y * 100) / 100.0f;
        if (x == mStickX && y == mStickY) {
            return;
        }
        mStickX = x;
        mStickY = y;
        mRdisClient.sendJoystickEvent(x, y);
    }

    private void pressButton(FourButtons.Button button) {
        if (button == mButton) {
            return;
        }
        if (mButton != FourButtons.Button.INVALID) {
            mRdisClient.sendKeyEvent(mButtonKeyCode, KeyEvent.ACTION_UP);
        }
        mButton = button;
        if (button != FourButtons.Button.INVALID) {
            // The setting depends on the mode at press time; for example A uses KEY_A_ANALOG while
            // analog steering is on.
            mButtonKeyCode = Registry.getKeyCode(getActivity(), getButtonKey(button));
            mRdisClient.sendKeyEvent(mButtonKeyCode, KeyEvent.ACTION_DOWN);
            vibrate();
        }
    }

    /** The setting of the button's key in the current steering mode. */
    private Registry.ID getButtonKey(FourButtons.Button button) {
        switch (button) {
        case A:
            return mIsAnalog ? Registry.ID.KEY_A_ANALOG : Registry.ID.KEY_A_DIGITAL;
        case B:
            return mIsAnalog ? Registry.ID.KEY_B_ANALOG : Registry.ID.KEY_B_DIGITAL;
        case C:
            return mIsAnalog ? Registry.ID.KEY_C_ANALOG : Registry.ID.KEY_C_DIGITAL;
        // Takes D and anything else; pressButton calls this only when the button is not INVALID.
        default:
            return mIsAnalog ? Registry.ID.KEY_D_ANALOG : Registry.ID.KEY_D_DIGITAL;
        }
    }

    private void releaseSteering() {
        // The finger is forgotten first; the two calls after it send nothing when nothing was held
        // or the stick is already centred.
        mSteeringPointerId = -1;
        setDirection(NO_DIRECTION);
        setStick(0.0f, 0.0f);
    }

    private void releaseButtons() {
        mButtonsPointerId = -1;
        mFourButtons.resetPosition();
        pressButton(FourButtons.Button.INVALID);
    }

    private void releaseAll() {
        // Sends key ups only for what is held, so with nothing held it sends nothing.
        releaseSteering();
        releaseButtons();
    }

    private void vibrate() {
        if (mIsVibration) {
            // The vibration lasts VIBRATION_MILLIS, given in milliseconds; the app needs the
            // VIBRATE permission for this call.
            mVibrator.vibrate(VIBRATION_MILLIS);
        }
    }
}
