/*
 * Shows page indicator dots for a ScrollLayout and rebuilds all of its child images each time the
 * bound layout reports a screen change. Dots come in groups of six. Arrow images appear before or
 * after a group when earlier or later screens exist. bindScrollViewGroup must be called before
 * anything appears, since it sets the page count and installs the listener.
 */
package com.gartanor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartanor.girl.R;

public class PageControlView extends LinearLayout {
	private Context context;
	private int count;

	private void init(Context context) {
		this.context = context;
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup
				.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
					public void onScreenChange(int currentIndex) {
						generatePageControl(currentIndex);
					}
				});
	}

	/**
	 * Clears and rebuilds every child on each call. With one page or none, the count check below
	 * leaves the view empty.
	 */
	private void generatePageControl(int currentIndex) {
		this.removeAllViews();
		int _pageNum = 6;
		int _currentIndex = currentIndex + 1;
		int _sum = count;
		if (_sum > 1) {
			// Finds the zero-based group of the one-based current page, where a page that is an
			// exact multiple of six belongs to the lower group. Page 6 gives 6/6-1 = 0 and page 7
			// gives 1, so after the multiplication _currentNum is 0 or 6, the number of pages
			// before the group.
			int _currentNum = (_currentIndex % _pageNum) == 0 ? _currentIndex
					/ _pageNum - 1 : _currentIndex / _pageNum;
			_currentNum = _currentNum * _pageNum;
			if (_currentNum < 0) {
				_currentNum = 0;
			}
			if (_currentIndex > _pageNum) {
				ImageView _imageLeft = new ImageView(context);
				_imageLeft.setImageResource(R.drawable.zuo);
				this.addView(_imageLeft);
			}
			for (int i = 0; i < _pageNum; i++) {
				// Stops once the dot number passes the last page. For example, 8 pages in the
				// second group draws only dots 7 and 8.
				if (_currentNum + i + 1 > _sum || _sum < 2) {
					break;
				}
				ImageView _imageView = new ImageView(context);
				if (_currentNum + i + 1 == _currentIndex) {
					_imageView
							.setImageResource(R.drawable.page_indicator_focused);
				} else {
					_imageView.setImageResource(R.drawable.page_indicator);
				}
				this.addView(_imageView);
			}
			// Shows the right arrow when pages remain past this group. For example, 8 pages in the
			// group starting at 0 gives 8 > 6, so the arrow appears.
			if (_sum > _currentNum + _pageNum) {
				ImageView _imageRight = new ImageView(context);
				_imageRight.setImageResource(R.drawable.you);
				this.addView(_imageRight);
			}
		}
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
}
