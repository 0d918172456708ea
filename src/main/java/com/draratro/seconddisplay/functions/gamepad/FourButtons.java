/*
 * Draws a four-button pad in the lower-right corner of a canvas and turns touch points into a
 * selected button plus a normalised direction vector. setGeometory must run before touches and
 * drawing are meaningful: it places every rectangle, the pad centre, the hit box and the radii
 * from the view size and scale, and it switches to pre-scaled bitmaps when scale is not 1.
 * updatePosition picks the button from the touch angle and restarts that button's interpolator.
 * draw then lights the held button and fades the others after release. setUserColor and destroy
 * recycle old bitmaps before replacing or dropping them.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.draratro.seconddisplay.view.R;

public class FourButtons {
	
	private static final float FLT_PI_4 = 0.7853982f;		// π ÷ 4
	private static final float FLT_PI_3_4 = 2.3561945f;		// 3π ÷ 4
	/**
	 * Starting value for mMaxRadius, so that before setGeometory the divisor mMaxRadius minus a
	 * zero dead zone is positive rather than zero.
	 */
	private static final float FLT_EPSILON = 1.192092896e-07F;

	private boolean mUseRescaledBitmap = false;
	private Bitmap mRescaledBmpABCD = null;
	private Bitmap mRescaledBmpUni = null;
	private Bitmap mRescaledBmpOff = null;
	private Bitmap mRescaledBmpOn = null;
	private Bitmap mBmpABCD;
	private Bitmap mBmpUni;
	private Bitmap mBmpOff;
	private Bitmap mBmpOn;

	private RectF mRectUni;
	private RectF mRectABCD;
	private RectF mRectA;
	private RectF mRectB;
	private RectF mRectC;
	private RectF mRectD;

	private PointF mCenter = new PointF(0,0);
	/**
	 * Empty until setGeometory, so contains rejects every touch before the geometry is set.
	 */
	private RectF mHitBB = new RectF(0,0,0,0);
	private float mMaxRadius = FLT_EPSILON;
	private float mDeadZoneRadius;
	private float mDX;
	private float mDY;
	private float mValueX;
	private float mValueY;
	/**
	 * INVALID means no button is held, and draw then shows every button as off.
	 */
	private Button mButton = Button.INVALID;

	private float mHeight;

	public enum Button {
		INVALID,
		C,
		D,
		B,
		A,
	}

	/**
	 * Each button has its own non-looping interpolator, which drives the fade of that button's lit
	 * image once the button is no longer held.
	 */
	private final LinearInterpolator mInterpA = new LinearInterpolator();
	private final LinearInterpolator mInterpB;
	private final LinearInterpolator mInterpC;
	private final LinearInterpolator mInterpD;

	/**
	 * The off bitmap is loaded once without a colour mask, so setUserColor leaves it alone and
	 * only destroy recycles it. setUserColor runs here while mUseRescaledBitmap is still false, so
	 * no scaled copies exist until setGeometory.
	 */
	public FourButtons(Resources resource, int color)
	{
		mInterpA.setInterval(300);
		mInterpA.setLoop(false);
		mInterpB = new LinearInterpolator();
		mInterpB.setInterval(300);
		mInterpB.setLoop(false);
		mInterpC = new LinearInterpolator();
		mInterpC.setInterval(300);
		mInterpC.setLoop(false);
		mInterpD = new LinearInterpolator();
		mInterpD.setInterval(300);
		mInterpD.setLoop(false);
		mBmpOff = BitmapFactory.decodeResource(resource, R.drawable.gamepad_abcd_off);
		
		mRectUni = new RectF();
		mRectABCD = new RectF();
		mRectA = new RectF();
		mRectB = new RectF();
		mRectC = new RectF();
		mRectD = new RectF();
		
		setUserColor(resource, color);
	}
	
	public void destroy() {
		recycleBasicBmps();
		recycleUserColorBmps();
		recycleSmallBmps();
	}

	/**
	 * Every offset is a design-pixel value multiplied by scale and measured from the right or
	 * bottom edge. Example: with scale 1 and a 1080 by 1920 view, the centre is (878, 1698) and
	 * the hit box runs from (680, 1440) to (1080, 1920). That box is 400 wide and 480 high, so
	 * mMaxRadius is 200.
	 */
	public void setGeometory(float scale, int width, int height, float deadZoneRadius) {
		mHeight = height;
		mCenter = new PointF(width - 202*scale, height - 222*scale);
		mHitBB = new RectF(width - 800*scale /2.0f, height - 480*scale, width, height);
		mDeadZoneRadius = deadZoneRadius;
		float hw = mHitBB.width();
		float hh = mHitBB.height();
		mMaxRadius = (hw < hh ? hw : hh) / 2.0f;
		// Keeps mMaxRadius strictly above the dead zone, so the normalising division in
		// updatePosition always has a positive span. For example, a dead zone of 250 with a hit
		// radius of 200 gives the next float above 250.
		if (mMaxRadius <= mDeadZoneRadius) {
			mMaxRadius = Math.nextUp(mDeadZoneRadius);
		}
		
		float l = width - 404*scale + 58*scale;
		float b = mHeight - 77*scale;
		float t = b - 285*scale;
		float r = l + 285*scale;
		mRectUni = new RectF(l, t, r, b);

		l = width - 404*scale + 56*scale;
		b = mHeight - 80*scale;
		t = b - 289*scale;
		r = l + 286*scale;
		mRectABCD = new RectF(l, t, r, b);

		// All four button rectangles are 164 by 164 scaled units. D sits top-centre, B right, A
		// bottom-centre and C left, which matches the angle sectors in calcButton.
		l = width - 404*scale + 118*scale;
		b = mHeight - 257*scale;
		t = b - 164*scale;
		r = l + 164*scale;
		mRectD = new RectF(l, t, r, b);

		l = width - 404*scale + 236*scale;
		b = mHeight - 139*scale;
		t = b - 164*scale;
		r = l + 164*scale;
		mRectB = new RectF(l, t, r, b);

		l = width - 404*scale + 118*scale;
		b = mHeight - 21*scale;
		t = b - 164*scale;
		r = l + 164*scale;
		mRectA = new RectF(l, t, r, b);

		l = width - 404*scale;
		b = mHeight - 139*scale;
		t = b - 164*scale;
		r = l + 164*scale;
		mRectC = new RectF(l, t, r, b);
		
		// The scaled copies are sized to the rectangles, and draw uses them in place of the source
		// bitmaps. At scale 1 the source bitmaps are drawn straight into the rectangles.
		if (scale != 1.0f) {
			mUseRescaledBitmap = true;
			createSmallBitmap();
		} else {
			mUseRescaledBitmap = false;
		}
	}

	public void resetPosition() {
		mDX = 0;
		mDY = 0;
		mButton = Button.INVALID;
	}

	/**
	 * Only the interpolator of the button just selected is started; INVALID starts none.
	 */
	private void startInterpolator() {
		if (mButton == Button.A) {
			mInterpA.start();
		} else if (mButton == Button.B) {
			mInterpB.start();
		} else if (mButton == Button.C) {
			mInterpC.start();
		} else if (mButton == Button.D) {
			mInterpD.start();
		}
	}

	/**
	 * Returns true only when the touch is inside the hit box and at least mDeadZoneRadius from the
	 * centre. Angles follow screen coordinates, where y grows downward, so a touch straight below
	 * the centre gives theta π/2 and selects A.
	 */
	public boolean updatePosition(float x, float y)
	{
		if (mHitBB.contains(x, y) == false) {
			return false;
		}
		float cx = mCenter.x;
		float cy = mCenter.y;

		mDX = x - cx;
		mDY = y - cy;

		float radius = (float) Math.sqrt(mDX*mDX + mDY*mDY);
		float theta = (float) Math.atan2(mDY/radius, mDX/radius);

		if (radius >= mDeadZoneRadius)
		{
			mButton = calcButton(theta);

			// Example: with a dead zone of 20 and a max radius of 100, a touch 60 px right of
			// centre gives (60 - 20) / 80 = 0.5 and theta 0. That selects button B with a value of
			// (0.5, 0). Distances past mMaxRadius are clamped to 1.
			radius = (radius - mDeadZoneRadius) / (mMaxRadius - mDeadZoneRadius);
			radius = (radius >  1.0f) ?  1.0f 
				   : (radius < -1.0f) ? -1.0f : radius;

			mValueX = (float) Math.cos(theta) * radius;
			mValueY = (float) Math.sin(theta) * radius;
			// This runs on every accepted move, so the held button's interpolator is started again
			// on each move until release.
			startInterpolator();
			return true;
		}

		// Inside the dead zone the pad reports no button and a zero vector, and it returns false
		// just as it does for a touch outside the hit box.
		mButton = Button.INVALID;
		mValueX = mValueY = mDX = mDY = 0.0f;
		return false;
	}

	/**
	 * Layers are drawn bottom to top: the base image, then the four buttons, then the ABCD
	 * overlay. A button that is not held is drawn off, plus its lit image at alpha 255 minus 255
	 * times its interpolator value while that value lies between 0.01 and 1. For example, a value
	 * of 0.4 gives alpha 153.
	 */
	public void draw(Canvas canvas)
	{
		Bitmap bmpABCD;
		Bitmap bmpUni;
		Bitmap bmpOff;
		Bitmap bmpOn;
		if (!mUseRescaledBitmap) {
			bmpABCD = mBmpABCD;
			bmpUni = mBmpUni;
			bmpOff = mBmpOff;
			bmpOn = mBmpOn;
		} else {
			bmpABCD = mRescaledBmpABCD;
			bmpUni = mRescaledBmpUni;
			bmpOff = mRescaledBmpOff;
			bmpOn = mRescaledBmpOn;
		}
		canvas.drawBitmap(bmpUni, null, mRectUni, null);
		if (mButton == Button.D) {
			canvas.drawBitmap(bmpOn, null, mRectD, null);
		} else {
			canvas.drawBitmap(bmpOff, null, mRectD, null);
			float f = mInterpD.update();
			if (f < 1.0f && f > 0.01f) {
				Paint p = new Paint();
				int alpha = 255 - (int) (255.0f * f);
				p.setAlpha(alpha);
				canvas.drawBitmap(bmpOn, null, mRectD, p);
			}
		}
		if (mButton == Button.B) {
			canvas.drawBitmap(bmpOn, null, mRectB, null);
		} else {
			canvas.drawBitmap(bmpOff, null, mRectB, null);
			float f = mInterpB.update();
			if (f < 1.0f && f > 0.01f) {
				Paint p = new Paint();
				int alpha = 255 - (int) (255.0f * f);
				p.setAlpha(alpha);
				canvas.drawBitmap(bmpOn, null, mRectB, p);
			}
		}
		if (mButton == Button.A) {
			canvas.drawBitmap(bmpOn, null, mRectA, null);
		} else {
			canvas.drawBitmap(bmpOff, null, mRectA, null);
			float f = mInterpA.update();
			if (f < 1.0f && f > 0.01f) {
				Paint p = new Paint();
				int alpha = 255 - (int) (255.0f * f);
				p.setAlpha(alpha);
				canvas.drawBitmap(bmpOn, null, mRectA, p);
			}
		}
		if (mButton == Button.C) {
			canvas.drawBitmap(bmpOn, null, mRectC, null);
		} else {
			canvas.drawBitmap(bmpOff, null, mRectC, null);
			float f = mInterpC.update();
			if (f < 1.0f && f > 0.01f) {
				Paint p = new Paint();
				int alpha = 255 - (int) (255.0f * f);
				p.setAlpha(alpha);
				canvas.drawBitmap(bmpOn, null, mRectC, p);
			}
		}
		canvas.drawBitmap(bmpABCD, null, mRectABCD, null);
	}

	public float getValueX() {
		return mValueX;
	}

	public float getValueY() {
		return mValueY;
	}

	public Button getButton() {
		return mButton;
	}

	// Maps the touch angle to one of four quadrants centred on the axes
	private Button calcButton(float theta)
	{
		Button tmpDir = Button.INVALID;

		// A covers [π/4, 3π/4], B covers [−π/4, π/4) and D covers (−3π/4, −π/4). C takes every
		// other angle, including exactly −3π/4.
		if (theta < -FLT_PI_4)
		{
			if (theta > -FLT_PI_3_4)       tmpDir = Button.D;
			else                         tmpDir = Button.C;
		}
		else if (theta >= FLT_PI_4)
		{
			if (theta <= FLT_PI_3_4)       tmpDir = Button.A;
			else                         tmpDir = Button.C;
		}
		else                         tmpDir = Button.B;

		return tmpDir;
	}

	/**
	 * Recycles only the colour-masked bitmaps, then rebuilds them with the new colour; the on
	 * image is built from both the off and on drawables. Scaled copies derive from these bitmaps,
	 * so they are rebuilt only when scaled mode is already active.
	 */
	public void setUserColor(Resources resource, int color) {
		recycleUserColorBmps();
		mBmpUni = DrawingUtility.createBitmapWithColorMask(resource, color, R.drawable.gamepad_abcd_uni);
		mBmpOn = DrawingUtility.createBitmapWithColorMask(resource, color, R.drawable.gamepad_abcd_off, R.drawable.gamepad_abcd_on);
		mBmpABCD = DrawingUtility.createBitmapWithColorMask(resource, color, R.drawable.gamepad_abcd);
		if (mUseRescaledBitmap) {
			createSmallBitmap();
		}
	}

	/**
	 * The shared off and on copies take their size from mRectD, which works because all four
	 * button rectangles are the same size. Previous scaled copies are recycled first.
	 */
	private void createSmallBitmap() {
		recycleSmallBmps();
		mRescaledBmpABCD = Bitmap.createScaledBitmap(mBmpABCD, (int)(mRectABCD.right - mRectABCD.left), (int)(mRectABCD.bottom - mRectABCD.top), true);
		mRescaledBmpUni = Bitmap.createScaledBitmap(mBmpUni, (int)(mRectUni.right - mRectUni.left), (int)(mRectUni.bottom - mRectUni.top), true);
		mRescaledBmpOff = Bitmap.createScaledBitmap(mBmpOff, (int)(mRectD.right - mRectD.left), (int)(mRectD.bottom - mRectD.top), true);
		mRescaledBmpOn = Bitmap.createScaledBitmap(mBmpOn, (int)(mRectD.right - mRectD.left), (int)(mRectD.bottom - mRectD.top), true);
	}
	
	/**
	 * Handles only the uncoloured off bitmap and is called solely from destroy.
	 */
	private void recycleBasicBmps() {
		if (null != mBmpOff) {
			mBmpOff.recycle();
			mBmpOff = null;
		}
	}
	
	/**
	 * Each field is set to null after recycle, so a second call skips the bitmap it already
	 * recycled.
	 */
	private void recycleUserColorBmps() {
		if (null != mBmpUni) {
			mBmpUni.recycle();
			mBmpUni = null;
		}
		if (null != mBmpOn) {
			mBmpOn.recycle();
			mBmpOn = null;
		}
		if (null != mBmpABCD) {
			mBmpABCD.recycle();
			mBmpABCD = null;
		}
	}
	
	private void recycleSmallBmps() {
		if (null != mRescaledBmpABCD) {
			mRescaledBmpABCD.recycle();
			mRescaledBmpABCD = null;
		}
		if (null != mRescaledBmpUni) {
			mRescaledBmpUni.recycle();
			mRescaledBmpUni = null;
		}
		if (null != mRescaledBmpOff) {
			mRescaledBmpOff.recycle();
			mRescaledBmpOff = null;
		}
		if (null != mRescaledBmpOn) {
			mRescaledBmpOn.recycle();
			mRescaledBmpOn = null;
		}
	}
}
