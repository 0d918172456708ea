/*
 * Loads four slide animations once, when the object is constructed, and hands them to the connect
 * flow: a next-step pair for moving forward and a previous-step pair for moving back, each with
 * one animation for the entering view and one for the leaving view.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.seconddisplay.view.R;

/**
 * 接続フローで使用するAnimationのセットクラス
 */
public class AnimationSetter {

	/** Context */
	private Context mContext;
    /** 右→左 のIn用Animation */
	private Animation mInFromRightAnimation;
	/** 左→右 のIn用Animation */
	private Animation mInFromLeftAnimation;
	/** 右→左 のOut用Animation */
	private Animation mOutToLeftAnimation;
	/** 左→右 のOut用Animation */
	private Animation mOutToRightAnimation;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public AnimationSetter(Context context) {
		this.mContext = context;
		// All loading happens here, so the context must already be able to resolve resources at
		// construction.
		setAnimations();
	}

	/**
	 * Animationをセットする
	 */
	private void setAnimations(){

		mInFromRightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
		mInFromLeftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
	}

	/**
	 * 右→左のIn用Animationを取得する
	 * @return  Animation
	 */
	public Animation getNextHorizontalInAnimation() {
		// Each getter returns the instance loaded at construction, so every call gives the same
		// Animation object and nothing is reloaded.
		return mInFromRightAnimation;
	}

	/**
	 * 右→左のOut用Animationを取得する
	 * @return  Animation
	 */
	public Animation getNextHorizontalOutAnimation() {
		return mOutToLeftAnimation;
	}

	/**
	 * 左→右のIn用Animationを取得する
	 * @return  Animation
	 */
	public Animation getPrevHorizontalInAnimation() {
		return mInFromLeftAnimation;
	}

	/**
	 * 左→右のOut用Animationを取得する
	 * @return  Animation
	 */
	public Animation getPrevHorizontalOutAnimation() {
		return mOutToRightAnimation;
	}
}
