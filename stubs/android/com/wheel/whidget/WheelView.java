// Stand-in for the wheel widget library's WheelView: a vertical list of items with the current one in the middle.
package com.wheel.whidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint band = new Paint();
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int current;
	private float downY;
	private int downItem;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		band.setColor(0x220000ff);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		current = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	// Listeners are told even when the index does not change: a new adapter starts at 0 and its
	// dependents are filled by setCurrentItem(0).
	public void setCurrentItem(int index) {
		select(index, true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void select(int index, boolean always) {
		if (index < 0 || index >= count() || (index == current && !always)) {
			return;
		}
		int old = current;
		current = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
			l.onChanged(this, old, index);
		}
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getSuggestedMinimumWidth();
		for (int i = 0; i < count(); i++) {
			w = Math.max(w, (int) paint.measureText(adapter.getItem(i)));
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float top = (getHeight() - h * visibleItems) / 2;
		int half = visibleItems / 2;
		canvas.drawRect(0, top + half * h, getWidth(), top + (half + 1) * h, band);
		float baseline = (h - paint.ascent() - paint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = current + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setFakeBoldText(i == 0);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, top + (i + half) * h + baseline, paint);
		}
	}

	// A vertical drag moves one item per item height; a tap above or below the middle moves by
	// the rows between.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = current;
			dragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragged = true;
			}
			if (dragged) {
				int target = downItem - Math.round(dy / h);
				select(Math.max(0, Math.min(count() - 1, target)), false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				float top = (getHeight() - h * visibleItems) / 2;
				int row = (int) Math.floor((event.getY() - top) / h) - visibleItems / 2;
				select(current + row, false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
