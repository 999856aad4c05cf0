/*
 * Shows a row or column of dot views and marks the current one. There is one dot per page of a
 * ViewPager backed by TutorialPagerAdapter, or one per item of a RecyclerView. The constructor
 * settles sizes, drawables and four animators, and rebuildDots recreates the dots from the adapter
 * count. selectItem and updateSelection swap the drawables and play the unselected animator on the
 * old dot and the selected animator on the new one. selectedPosition links these steps and is
 * reset to -1 when a pager is attached.
 */
package com.video.downloader;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.webvideo.cutter.R;

import app.cutter.ui.PageIndicatorDataObserver;
import app.cutter.ui.PageIndicatorPageListener;
import app.cutter.ui.PageIndicatorScrollListener;
import app.cutter.ui.Styleable;
import app.cutter.ui.TutorialPagerAdapter;

public class PageIndicator
	extends LinearLayout {
	
	/**
	 * -1 means unset; the constructor replaces it with 5 dp.
	 */
	public int dotSpacing = -1;
	public int dotWidth = -1;
	public int dotHeight = -1;
	public int defaultAnimatorRes = R.anim.scale_with_alpha;
	/**
	 * When this is 0, unselected dots play defaultAnimatorRes in reverse instead.
	 */
	public int animatorRes = 0;
	public int selectedDrawableRes = R.drawable.white_radius;
	public int unselectedDrawableRes = R.drawable.white_radius;
	public ViewPager viewPager;
	public RecyclerView recyclerView;
	public int selectedPosition;
	public Animator selectedAnimator;
	/**
	 * The instant copies run with duration 0, so rebuilt dots take their end state without a
	 * visible animation.
	 */
	public Animator selectedAnimatorInstant;
	public Animator unselectedAnimator;
	public Animator unselectedAnimatorInstant;
	/**
	 * The configured spacing and width are kept so rebuildDots can restore them after shrinking
	 * dots to fit.
	 */
	public int defaultSpacing;
	public int defaultDotWidth;
	public final ViewPager.OnPageChangeListener pageChangeListener;
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedPosition = -1;
		this.pageChangeListener = new PageIndicatorPageListener(this);
		if (attrs != null) {
			// Indices into Styleable.PageIndicator are 0 default animator, 1 unselected animator,
			// 2 and 3 drawables, 4 gravity, 5 height, 6 spacing, 7 orientation and 8 width.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.PageIndicator);
			dotWidth =
				typedArray.getDimensionPixelSize(8, -1);
			dotHeight =
				typedArray.getDimensionPixelSize(5, -1);
			dotSpacing =
				typedArray.getDimensionPixelSize(6, -1);
			defaultAnimatorRes =
				typedArray.getResourceId(0,
					R.anim.scale_with_alpha);
			animatorRes = typedArray.getResourceId(1, 0);
			selectedDrawableRes =
				typedArray.getResourceId(2,
					R.drawable.white_radius);
			unselectedDrawableRes = typedArray
				.getResourceId(3,
					this.selectedDrawableRes);
			setOrientation(
				typedArray.getInt(7, -1) == 1 ? 1 : 0);
			int val = typedArray.getInt(4, -1);
			setGravity(val < 0 ? Gravity.CENTER : val);
			typedArray.recycle();
		}
		
		dotWidth = dotWidth < 0 ? dpToPx(5) : dotWidth;
		dotHeight = dotHeight < 0 ? dpToPx(5) : dotHeight;
		dotSpacing = dotSpacing < 0 ? dpToPx(5) : dotSpacing;
		defaultAnimatorRes =
			defaultAnimatorRes == 0 ? R.anim.scale_with_alpha : defaultAnimatorRes;
		// This runs after defaultAnimatorRes is settled, because the animators are inflated from
		// it.
		selectedAnimator = createDefaultAnimator(context);
		selectedAnimatorInstant = createDefaultAnimator(context);
		selectedAnimatorInstant.setDuration(0L);
		unselectedAnimator = createUnselectedAnimator(context);
		unselectedAnimatorInstant = createUnselectedAnimator(context);
		unselectedAnimatorInstant.setDuration(0L);
		selectedDrawableRes =
			selectedDrawableRes == 0 ? R.drawable.white_radius : selectedDrawableRes;
		unselectedDrawableRes =
			unselectedDrawableRes == 0 ? selectedDrawableRes : unselectedDrawableRes;
		this.defaultSpacing = dotSpacing;
		this.defaultDotWidth = dotWidth;
	}
	
	public static void refresh(PageIndicator indicator) {
		indicator.rebuildDots();
	}
	
	public static ViewPager getViewPager(PageIndicator pageIndicator) {
		return pageIndicator.viewPager;
	}
	
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (this.viewPager != null && this.viewPager.getAdapter() != null) {
			this.selectedPosition = -1;
			this.rebuildDots();
			// Removing the listener first keeps a repeated call from adding it twice.
			this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
			this.viewPager.addOnPageChangeListener(this.pageChangeListener);
			// Syncs the dots to the pager's current page right away.
			this.pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
		}
	}
	
	public void setupRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(new PageIndicatorScrollListener(this));
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		adapter.registerAdapterDataObserver(new PageIndicatorDataObserver(this));
	}
	
	public static int setPosition(PageIndicator indicator, int position) {
		return indicator.selectedPosition = position;
	}
	
	public final Animator createDefaultAnimator(Context context) {
		return AnimatorInflater.loadAnimator(context, this.defaultAnimatorRes);
	}
	
	public final Animator createUnselectedAnimator(Context context) {
		Animator animator;
		if (this.animatorRes == 0) {
			animator = AnimatorInflater.loadAnimator(context, this.defaultAnimatorRes);
			animator.setInterpolator(new ReverseInterpolator());
		} else {
			animator = AnimatorInflater.loadAnimator(context, this.animatorRes);
		}
		return animator;
	}
	
	public void selectItem(int itemPosition) {
		// end() jumps a running animator to its final values, so the dot it was animating is not
		// left half-way before the animator is retargeted.
		if (unselectedAnimator.isRunning()) {
			unselectedAnimator.end();
			unselectedAnimator.cancel();
		}
		
		if (selectedAnimator.isRunning()) {
			selectedAnimator.end();
			selectedAnimator.cancel();
		}
		
		View currentView;
		if (this.selectedPosition >= 0) {
			currentView = this.getChildAt(this.selectedPosition);
			if (currentView != null) {
				currentView.setBackgroundResource(this.unselectedDrawableRes);
				this.unselectedAnimator.setTarget(currentView);
				this.unselectedAnimator.start();
			}
		}
		
		currentView = this.getChildAt(itemPosition);
		if (currentView != null) {
			currentView.setBackgroundResource(this.selectedDrawableRes);
			this.selectedAnimator.setTarget(currentView);
			this.selectedAnimator.start();
		}
		
		// Stored so the next call knows which dot to deselect.
		this.selectedPosition = itemPosition;
	}
	
	public final void rebuildDots() {
		this.removeAllViews();
		int itemCount;
		if (this.recyclerView != null) {
			itemCount = this.recyclerView.getAdapter().getItemCount();
			// With one item or none, no dots are shown.
			if (itemCount <= 1) {
				return;
			}
			// Dots shrink when the default layout would overflow. With width 300, default width 14
			// and spacing 14, each dot takes 41; 10 dots need 410 > 300, so width and spacing
			// become 300/30 = 10, and each dot fills exactly 30 px.
			if (getWidth() > 0 && (this.defaultDotWidth + this.defaultSpacing * 2 - 1) * itemCount > getWidth()) {
				this.dotWidth = getWidth() / (3 * itemCount);
				this.dotSpacing = this.dotWidth;
			} else {
				this.dotWidth = this.defaultDotWidth;
				this.dotSpacing = this.defaultSpacing;
			}
		} else {
			itemCount = 0;
		}
		
		// When both are attached, the pager's page count replaces the RecyclerView count.
		if (this.viewPager != null) {
			PagerAdapter pagerAdapter = this.viewPager.getAdapter();
			if (pagerAdapter == null) {
				return;
			}
			itemCount = ( (TutorialPagerAdapter) pagerAdapter).pages.size();
			if (itemCount <= 0) {
				return;
			}
		}
		
		int orientation = this.getOrientation();
		
		for (int i = 0; i < itemCount; ++i) {
			if (this.selectedPosition == i) {
				this.addDot(orientation, this.selectedDrawableRes, this.selectedAnimatorInstant);
			} else {
				this.addDot(orientation, this.unselectedDrawableRes, this.unselectedAnimatorInstant);
			}
		}
	}
	
	public final void addDot(int orientation, int backgroundDrawableResId, Animator animator) {
		// One animator is reused for every dot of its kind, so each call ends the previous run
		// before retargeting it to the new dot.
		if (animator.isRunning()) {
			animator.end();
			animator.cancel();
		}
		
		View dot = new View(this.getContext());
		dot.setBackgroundResource(backgroundDrawableResId);
		this.addView(dot, this.dotWidth, this.dotHeight);
		LayoutParams lp = (LayoutParams) dot.getLayoutParams();
		// Margins follow the layout axis: left and right when horizontal (0), top and bottom when
		// vertical.
		if (orientation == 0) {
			lp.leftMargin = this.dotSpacing;
			lp.rightMargin = this.dotSpacing;
		} else {
			lp.topMargin = this.dotSpacing;
			lp.bottomMargin = this.dotSpacing;
		}
		
		dot.setLayoutParams(lp);
		animator.setTarget(dot);
		animator.start();
	}
	
	/**
	 * Takes the same steps as selectItem but leaves selectedPosition unchanged, so a later call
	 * still deselects the previously stored dot.
	 */
	public void updateSelection(int newSelectedPosition) {
		if (this.unselectedAnimator.isRunning()) {
			this.unselectedAnimator.end();
			this.unselectedAnimator.cancel();
		}
		
		if (this.selectedAnimator.isRunning()) {
			this.selectedAnimator.end();
			this.selectedAnimator.cancel();
		}
		
		View currentView;
		if (this.selectedPosition >= 0) {
			currentView = this.getChildAt(this.selectedPosition);
			if (currentView != null) {
				currentView.setBackgroundResource(this.unselectedDrawableRes);
				this.unselectedAnimator.setTarget(currentView);
				this.unselectedAnimator.start();
			}
		}
		
		currentView = this.getChildAt(newSelectedPosition);
		if (currentView != null) {
			currentView.setBackgroundResource(this.selectedDrawableRes);
			this.selectedAnimator.setTarget(currentView);
			this.selectedAnimator.start();
		}
	}
	
	public int dpToPx(float dpValue) {
		Resources resources = this.getResources();
		float px = resources.getDisplayMetrics().density * dpValue;
		// Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, which gives 14.
		return (int) (px + 0.5F);
	}
	
	private class ReverseInterpolator
		implements Interpolator {
		
		public float getInterpolation(float value) {
			// Maps 0 to 1 and 1 to 0, so the animation plays backwards and ends at its start
			// values.
			return Math.abs(1.0F - value);
		}
	}
}
