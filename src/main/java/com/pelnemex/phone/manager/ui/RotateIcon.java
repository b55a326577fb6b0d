package com.pelnemex.phone.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelnemex.phone.manager.R;

public class RotateIcon extends ImageView{
	
	Animation animation;

	public RotateIcon(Context context) {
		super(context);
		initIcon();
		initAnimation();
	}

	public RotateIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIcon();
		initAnimation();
	}

	public void startRotate() {
		startAnimation(animation);
	}

	public void stopRotation() {
		clearAnimation();
	}

	public void initIcon() {
		setImageResource(R.drawable.video_loading_bar);
	}
	
	/**
	 * The animation is loaded once per instance. startRotate replays this same object, and
	 * stopRotation clears it from the view.
	 */
	public void initAnimation() {
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotation_icon);
	}
}
