/*
 * Draws one arrow of the remote pad and plays its feedback animations. The constructor picks an
 * up, down, left or right layout from the arrow_way attribute and looks up the normal arrow, the
 * pressed arrow and two dots in it. Tap, flick and drag each attach alpha animations to the two
 * dots and the pressed arrow. The dot listeners toggle each dot's selected state, and the arrow
 * listener toggles the pressed arrow's visibility. Drag animations repeat until
 * finishDragAnimation() sets the shared mIsAnimCanceled flag, which the repeat callbacks check to
 * end their loop.
 */
package com.draratro.seconddisplay.functions.remote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.view.R;

public class SimpleRemoteArrow extends LinearLayout {

	/**
	 * Durations in milliseconds; FLICK_OFFSET_TIME is multiplied by each animation's offsetScale
	 * to stagger start times.
	 */
	private final long FLICK_ANIM_TIME = 800;
	private final long TAP_ANIM_TIME = 500;
	private final long FLICK_OFFSET_TIME = 150;
	private ImageView mArrowNormal;
	private ImageView mArrowPressed;
	private ImageView mDot1;
	private ImageView mDot2;
	/**
	 * True while no drag loop is running; dragAnimation() clears it, finishDragAnimation() sets
	 * it, and repeat callbacks read it to stop.
	 */
	private boolean mIsAnimCanceled = true;

	public SimpleRemoteArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteItem);

		// "way" attribute of RemoteItem
		String way = tArray.getString(R.styleable.RemoteItem_arrow_way);
		// Stays 0 for a missing or unrecognised way, in which case nothing is inflated and the
		// view fields stay null.
		int layoutId = 0;
		if (way != null) {
			if ("Up".equals(way)) {
				layoutId = R.layout.remote_simple_arrow_up_layout;
			}
			else if ("Down".equals(way)) {
				layoutId = R.layout.remote_simple_arrow_down_layout;
			}
			else if ("Left".equals(way)) {
				layoutId = R.layout.remote_simple_arrow_left_layout;
			}
			else if ("Right".equals(way)) {
				layoutId = R.layout.remote_simple_arrow_right_layout;
			}
		}

		if (layoutId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			// The inflated child is added with RelativeLayout parameters that fill this view and
			// centre it vertically.
			this.addView(inflater.inflate(layoutId, null), param);
			mArrowNormal = (ImageView) findViewById(R.id.simple_arrow_layout_arrow_normal);
			mArrowPressed = (ImageView) findViewById(R.id.simple_arrow_layout_arrow_pressed);
			mDot1 = (ImageView) findViewById(R.id.simple_arrow_layout_dot_1);
			// Dots start unselected; the animation listeners select them only while an animation
			// plays.
			mDot1.setSelected(false);
			mDot2 = (ImageView) findViewById(R.id.simple_arrow_layout_dot_2);
			mDot2.setSelected(false);
		}

		// Recycled after reading so the styled attribute array goes back to the pool.
		tArray.recycle();
	}

	/**
	 * タッチイベント受付用のviewを取得します。
	 * @return タッチイベント受付用のview
	 */
	public ImageView getArrowView() {
		return mArrowNormal;
	}

	/**
	 * タップアニメーションを実行します。
	 */
	public void tapAnimation() {
		// All three fade once over 500 ms with offset 0, so they start together.
		mDot2.setAnimation(setDotAlphaAnimation(mDot2, 0, TAP_ANIM_TIME, 0));
		mDot1.setAnimation(setDotAlphaAnimation(mDot1, 0, TAP_ANIM_TIME, 0));
		mArrowPressed.setAnimation(setArrowAlphaAnimation(0f, 0, TAP_ANIM_TIME, 0));
		mDot2.invalidate();
		mDot1.invalidate();
		mArrowPressed.invalidate();
	}

	/**
	 * フリックアニメーションを実行します。
	 */
	public void flickAnimation() {
		// Offset scales 0, 1 and 2 delay the starts by 0, 150 and 300 ms: dot 2, then dot 1, then
		// the pressed arrow, each fading over 800 ms.
		mDot2.setAnimation(setDotAlphaAnimation(mDot2, 0, FLICK_ANIM_TIME, 0));
		mDot1.setAnimation(setDotAlphaAnimation(mDot1, 0, FLICK_ANIM_TIME, 1));
		mArrowPressed.setAnimation(setArrowAlphaAnimation(0f, 0, FLICK_ANIM_TIME, 2));
		mDot2.invalidate();
		mDot1.invalidate();
		mArrowPressed.invalidate();
	}

	/**
	 * ドラッグアニメーションを開始します。
	 * 終了する時は、finishDragAnimation()を使用してください。
	 */
	public void dragAnimation() {
		// Only starts when no drag loop is running, so repeated calls during a drag don't stack
		// new animations.
		if (mIsAnimCanceled) {
			mIsAnimCanceled = false;
			mDot2.setAnimation(setDotAlphaAnimation(mDot2, Animation.INFINITE, FLICK_ANIM_TIME, 0));
			mDot1.setAnimation(setDotAlphaAnimation(mDot1, Animation.INFINITE, FLICK_ANIM_TIME, 1));
			// End alpha 1 keeps the pressed arrow fully opaque on every cycle, so it stays shown
			// while the dots blink.
			mArrowPressed.setAnimation(setArrowAlphaAnimation(1f, Animation.INFINITE, FLICK_ANIM_TIME, 0));
			mDot2.invalidate();
			mDot1.invalidate();
			mArrowPressed.invalidate();
		}
	}

	/**
	 * ドラッグアニメーションを終了します。
	 */
	public void finishDragAnimation() {
		// Stops nothing at once: each running drag animation ends after its current cycle, when
		// its repeat callback sees the flag.
		mIsAnimCanceled = true;
	}

	/**
	 * アニメーションの設定をします。
	 * @param endAlpha 透過率の終点
	 * @param repeatCount アニメーションの繰り返し数
	 * @param animTime アニメーションの生存時間(ミリ秒)
	 * @param offsetScale アニメーションの遅延の大きさ
	 * @return 設定が完了したアニメーション
	 */
	private Animation setArrowAlphaAnimation(float endAlpha,
			int repeatCount, long animTime, long offsetScale) {

		AlphaAnimation alpha = new AlphaAnimation(1.0f, endAlpha);
		alpha.setDuration(animTime);
		alpha.setRepeatCount(repeatCount);
		alpha.setInterpolator(new LinearInterpolator());
		// The start time is set ahead of now by the offset; setAnimation plus invalidate lets the
		// animation begin at that time instead of immediately.
		alpha.setStartTime(AnimationUtils.currentAnimationTimeMillis()
				+ (FLICK_OFFSET_TIME * offsetScale));
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mArrowPressed.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (mIsAnimCanceled) {
					mArrowPressed.setVisibility(View.INVISIBLE);
					// Dropping the repeat count to 0 makes the current cycle the last, after which
					// onAnimationEnd hides the arrow.
					animation.setRepeatCount(0);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mArrowPressed.setVisibility(View.INVISIBLE);
			}
		});

		return alpha;
	}

	/**
	 * アニメーションの設定をします。
	 * @param view ドットのview
	 * @param repeatCount アニメーションの繰り返し数
	 * @param animTime アニメーションの生存時間(ミリ秒)
	 * @param offsetScale アニメーションの遅延の大きさ
	 * @return 設定が完了したアニメーション
	 */
	private Animation setDotAlphaAnimation(final View view,
			int repeatCount, long animTime, long offsetScale) {

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
		alpha.setDuration(animTime);
		alpha.setRepeatCount(repeatCount);
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setStartTime(AnimationUtils.currentAnimationTimeMillis()
				+ (FLICK_OFFSET_TIME * offsetScale));
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The selected state gives the dot its highlighted look while the animation runs;
				// it is cleared at the end or on a cancelled repeat.
				view.setSelected(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (mIsAnimCanceled) {
					view.setSelected(false);
					animation.setRepeatCount(0);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setSelected(false);
			}
		});

		return alpha;
	}
}
