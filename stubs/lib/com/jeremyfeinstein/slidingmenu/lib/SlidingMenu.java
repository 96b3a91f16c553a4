// Stand-in for the jfeinstein SlidingMenu library: a view that holds menus beside the activity's content and slides them in and out.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout content;
	private View menu, secondaryMenu;
	private int mode = LEFT, touchMode = TOUCHMODE_MARGIN;
	private int open; // 1 left menu shown, -1 right menu shown, 0 content only
	private float offset, downX, lastX;
	private boolean dragging;
	private ValueAnimator animator;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	private final int slop, margin;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (32 * getResources().getDisplayMetrics().density);
	}

	/** Moves the activity's content view into this menu's content and puts the menu in its place. */
	public void attachToActivity(Activity activity) {
		// This takes no slide style and always moves the children of the content frame, as the
		// library's SLIDING_CONTENT style does; the library's SLIDING_WINDOW style, which wraps
		// the window's whole decor, has no counterpart here.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View v = root.getChildAt(0);
			root.removeViewAt(0);
			content.addView(v);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu that toggle() shows: on the left, or on the right in mode RIGHT. */
	public void setMenu(View v) {
		menu = replace(menu, v);
	}

	/** The right menu in mode LEFT_RIGHT (opened by a swipe). */
	public void setSecondaryMenu(View v) {
		secondaryMenu = replace(secondaryMenu, v);
	}

	private View replace(View old, View v) {
		if (old != null) removeView(old);
		v.setVisibility(INVISIBLE);
		addView(v, 0);
		return v;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	public boolean isMenuShowing() {
		return open != 0;
	}

	/** Slides the menu in, or the content back; the listener runs when the slide has ended. */
	public void toggle() {
		slideTo(open != 0 ? 0 : (mode == RIGHT ? -1 : 1));
	}

	private View leftMenu() {
		return mode == RIGHT ? null : menu;
	}

	private View rightMenu() {
		return mode == LEFT ? null : mode == RIGHT ? menu : secondaryMenu;
	}

	/**
	 * The menu width is fixed here at four fifths of this view's width, whereas the library
	 * derives it from setBehindOffset or setBehindWidth.
	 */
	private int menuWidth() {
		return getWidth() * 4 / 5;
	}

	private void slideTo(final int side) {
		final boolean changed = side != open;
		open = side;
		if (animator != null) animator.cancel();
		animator = ValueAnimator.ofFloat(offset, side * menuWidth());
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Float) a.getAnimatedValue(), side);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator a) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a) {
				if (cancelled) return;
				setOffset(side * menuWidth(), side);
				if (changed && side == 0 && closedListener != null) closedListener.onClosed();
				if (changed && side != 0 && openedListener != null) openedListener.onOpened();
			}
		});
		animator.start();
	}

	/** Shifts the content by x and shows the menu on the side it uncovers (or on side while it opens). */
	private void setOffset(float x, int side) {
		offset = x;
		content.setTranslationX(x);
		show(menu, false);
		show(secondaryMenu, false);
		int s = side != 0 ? side : x > 0 ? 1 : x < 0 ? -1 : 0;
		show(s > 0 ? leftMenu() : s < 0 ? rightMenu() : null, true);
	}

	private static void show(View v, boolean visible) {
		if (v != null) v.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		int ms = MeasureSpec.makeMeasureSpec(w * 4 / 5, MeasureSpec.EXACTLY);
		if (menu != null) menu.measure(ms, hs);
		if (secondaryMenu != null) secondaryMenu.measure(ms, hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, mw = menuWidth();
		content.layout(0, 0, w, h);
		View left = leftMenu(), right = rightMenu();
		if (left != null) left.layout(0, 0, mw, h);
		if (right != null) right.layout(w - mw, 0, w, h);
		if (!dragging && (animator == null || !animator.isRunning())) setOffset(open * mw, open);
	}

	private boolean onContent(float x) {
		return x >= offset && x <= offset + getWidth();
	}

	private boolean canDrag(float dx) {
		if (Math.abs(dx) <= slop) return false;
		if (open != 0) return true;
		if (touchMode == TOUCHMODE_NONE) return false;
		boolean full = touchMode == TOUCHMODE_FULLSCREEN;
		if (dx > 0) return leftMenu() != null && (full || downX < margin);
		return rightMenu() != null && (full || downX > getWidth() - margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			return open != 0 && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev.getX());
		}
		return false;
	}

	private boolean startDrag(float x) {
		if (!dragging && canDrag(x - downX)) {
			dragging = true;
			lastX = x;
			if (animator != null) animator.cancel();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return open != 0 || touchMode != TOUCHMODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(x)) {
				int mw = menuWidth();
				float min = rightMenu() != null ? -mw : 0, max = leftMenu() != null ? mw : 0;
				setOffset(Math.max(min, Math.min(max, offset + x - lastX)), 0);
				lastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				slideTo(Math.abs(offset) > menuWidth() / 2 ? (offset > 0 ? 1 : -1) : 0);
			} else if (open != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				slideTo(0);
			}
			return true;
		}
		return true;
	}
}
