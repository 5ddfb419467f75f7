/*
 * Two-child layout whose open flag only changes where the content child sits. onLayout puts the
 * sidebar at the left edge and, when open, shifts the content right by the sidebar's measured
 * width. openSidebar and closeSidebar set the flag and the sidebar's visibility, then
 * requestLayout so the content moves.
 */
package com.selvotro.carbreakrule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selvotro.carbreakrule.R;

/**
 * 侧边栏布局：侧边栏在下，内容在上；打开时内容右移侧边栏的宽度，露出侧边栏
 */
public class AnimationLayout extends ViewGroup {
	private View mSidebar;
	private View mContent;
	private boolean mOpened = false;

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must carry these ids, or the later layout and visibility calls fail on
		// null.
		mSidebar = findViewById(R.id.animation_layout_sidebar);
		mContent = findViewById(R.id.animation_layout_content);
		mSidebar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mSidebar.layout(0, 0, mSidebar.getMeasuredWidth(), b - t);
		// With a 200 px sidebar in a 720 px wide layout, the open content spans 200 to 920, so its
		// right part runs past the edge.
		int left = mOpened ? mSidebar.getMeasuredWidth() : 0;
		mContent.layout(left, 0, left + r - l, b - t);
	}

	public boolean isOpening() {
		return mOpened;
	}

	public void openSidebar() {
		mOpened = true;
		mSidebar.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void closeSidebar() {
		mOpened = false;
		mSidebar.setVisibility(View.INVISIBLE);
		requestLayout();
	}
}
