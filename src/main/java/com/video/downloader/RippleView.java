/*
 * Draws two concentric stroked rings that grow outward from the centre while fading, giving a
 * pulsing effect. Each Ripple owns a radius animator and an alpha animator that play together.
 * Every animator frame calls back into the view, which only invalidates. onDraw then reads each
 * animator's current value to size and fade its ring. start makes the view visible and starts both
 * sets, and stop cancels them and hides the view.
 */
package com.video.downloader;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.webvideo.cutter.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View implements ValueAnimator.AnimatorUpdateListener {
	public List<Ripple> ripples = new ArrayList<>();


	public RippleView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// In the layout editor the constructor stops here, leaving the list empty so onDraw draws
		// nothing and no colour resources are read.
		if(isInEditMode()) {
			return;
		}
		ripples = new ArrayList<>();

		final int ripplePrimColor = ContextCompat.getColor(
				context,R.color.prim_color);
		final int rippleSecColor = ContextCompat.getColor(
				context,R.color.secondary_color);

		ripples.add(new Ripple(0.0f, 1.0f, 1.0f, 0.0f, ripplePrimColor, 0,
				2000, 5.0f, this));
		// Same 2000 ms cycle as the first ring but started 500 ms later; repeats do not reapply a
		// start delay, so this ring stays a quarter cycle behind the first.
		ripples.add(new Ripple(0.0f, 1.0f, 1.0f, 0.0f, rippleSecColor, 500,
				2000, 5.0f, this));
	}

	public void start() {
		setVisibility(VISIBLE);

		for (Ripple ripple : ripples) {
			ripple.animatorSet.start();
		}
	}

	public void stop() {
		for (Ripple ripple : ripples) {
			ripple.animatorSet.cancel();
		}
		setVisibility(GONE);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		final int middlePointX = getWidth() / 2;
		final int middlePointY = getHeight() / 2;
		// Both rings scale by half the width, so at full radius a ring touches the left and right
		// edges whatever the height; with width 200 and an animated radius of 0.5 the ring is 50
		// px.
		final int radiusFactor = getWidth() / 2;

		for (Ripple ripple : ripples) {
				// Alpha animates from 1 to 0 and is scaled to 0–255, so 0.4 gives 102.
				ripple.paint.setAlpha(
						(int) ((float) ripple.alphaAnimator.getAnimatedValue() * 255));
				canvas.drawCircle(middlePointX, middlePointY,
						(float) ripple.radiusAnimator.getAnimatedValue() * radiusFactor,
						ripple.paint);
		}
	}

	private class Ripple {
		public ValueAnimator alphaAnimator;
		public ValueAnimator radiusAnimator;
		public AnimatorSet animatorSet;
		public Paint paint;

		public Ripple(float fromRadius, float toRadius, float fromAlpha, float toAlpha,
				int rippleColor, long delay, long duration, float strokeWidth,
					  ValueAnimator.AnimatorUpdateListener updateLister) {
			radiusAnimator = ValueAnimator.ofFloat(fromRadius, toRadius);
			radiusAnimator.setDuration(duration);
			radiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
			radiusAnimator.addUpdateListener(updateLister);
			radiusAnimator.setInterpolator(new DecelerateInterpolator());
			alphaAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
			alphaAnimator.setDuration(duration);
			alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
			alphaAnimator.addUpdateListener(updateLister);
			alphaAnimator.setInterpolator(new DecelerateInterpolator());
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(radiusAnimator, alphaAnimator);
			animatorSet.setStartDelay(delay);
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(rippleColor);
			paint.setAlpha((int) (fromAlpha * 255));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(strokeWidth);
		}
	}

}
