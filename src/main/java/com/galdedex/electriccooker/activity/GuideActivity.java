/*
 * Runs the intro: a ViewPager of three full images, a row of gray dots and an indicator dot that
 * follows the scroll. The last page shows a button that opens ConnectHistoryActivity when the
 * stored "isLogin" flag is true, or LoginActivity otherwise. The button then stores "isFirst" as
 * true and finishes. Because onCreate clicks that button itself once "isFirst" is set, later
 * launches pass straight through.
 */
package com.galdedex.electriccooker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity
{

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;

	@ViewInject(R.id.ll_dot)
	private LinearLayout ll_dot;

	@ViewInject(R.id.iv_dot)
	private ImageView iv_dot;

	@ViewInject(R.id.btn_guide)
	private Button btn_guide;
	/**
	 * One ImageView per entry of imgs, built once in onCreate and handed out by the adapter as
	 * pages.
	 */
	private List<ImageView> mImgLists = new ArrayList<ImageView>();

	private int[] imgs = { R.drawable.intro_01, R.drawable.intro_02, R.drawable.intro_03 };

	private GuideAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this, this);
		for(int i = 0; i < imgs.length; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imgs[i]);
			mImgLists.add(imageView);

			ImageView dotImg = new ImageView(this);
			dotImg.setImageResource(R.drawable.gray_dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 15 px gap to the right of each dot; together with the dot width it makes up mDotX.
			params.rightMargin = 15;
			dotImg.setLayoutParams(params);
			ll_dot.addView(dotImg);
		}
		iv_dot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Measured once after the first layout as the spacing between the first two
				// children of ll_dot, so imgs must keep at least two entries.
				mDotX = ll_dot.getChildAt(1).getLeft() - ll_dot.getChildAt(0).getLeft();
				iv_dot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		adapter = new GuideAdapter();
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(mOnPageChangeListener);

		btn_guide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent;
				if(WzhSpUtil.getSp().getBoolean("isLogin", false) == true)
				{
					intent = new Intent(GuideActivity.this, ConnectHistoryActivity.class);
				} else 
				{ 
					intent = new Intent(GuideActivity.this, LoginActivity.class); 
				}
				startActivity(intent);
				WzhSpUtil.putSp("isFirst", true);
				finish();
			}
		});
		// later starts skip the guide pages and go where its button leads
		if(WzhSpUtil.getSp().getBoolean("isFirst", false)) btn_guide.performClick();
	}

	private class GuideAdapter extends PagerAdapter
	{

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages come from mImgLists instead of being created, so destroyItem has to remove a
			// view before it can be added again.
			ImageView imgView = mImgLists.get(position);
			container.addView(imgView);
			return imgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Horizontal distance in pixels between neighbouring dots; zero until the first layout pass
	 * sets it.
	 */
	private int mDotX;

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{
			// Index 2 is the last of the three pages, so the enter button only shows there.
			if(position == 2)
			{
				btn_guide.setVisibility(View.VISIBLE);
			} else
			{
				btn_guide.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// The indicator offset is mDotX times the fractional page position; with mDotX 40,
			// position 1 and offset 0.5, the dot sits 60 px from the left.
			int moveX = (int) (mDotX * positionOffset + mDotX * position);
			System.out.println("positionOffset:" + positionOffset + "-----positionOffsetPixels:" + positionOffsetPixels);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_dot.getLayoutParams();
			params.leftMargin = moveX;
			iv_dot.requestLayout();
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

}
