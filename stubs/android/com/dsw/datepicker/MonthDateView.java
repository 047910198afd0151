// Stand-in for the date picker library's month view: draws a month grid; a tap selects a day.
package com.dsw.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class MonthDateView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelYear, mSelMonth, mSelDay;
	private TextView tvDate, tvWeek;
	private DateClick dateClick;

	public interface DateClick {
		void onClickOnDate();
	}

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		setTodayToView();
	}

	// date shows the selected year, month and day, week its day of the week
	public void setTextView(TextView date, TextView week) {
		tvDate = date;
		tvWeek = week;
		showTexts();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	public void onLeftClick() {
		moveMonth(-1);
	}

	public void onRightClick() {
		moveMonth(1);
	}

	public void setTodayToView() {
		Calendar c = Calendar.getInstance();
		select(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public int getmSelYear() {
		return mSelYear;
	}

	// 0-based, as Calendar.MONTH
	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	private Calendar day(int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth, d);
		return c;
	}

	// the selection keeps its day in the new month, or the month's last day
	private void moveMonth(int step) {
		Calendar c = day(1);
		c.add(Calendar.MONTH, step);
		select(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				Math.min(mSelDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private void select(int year, int month, int d) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = d;
		showTexts();
		invalidate();
	}

	private void showTexts() {
		if (tvDate != null) {
			tvDate.setText(mSelYear + "年" + (mSelMonth + 1) + "月" + mSelDay + "日");
		}
		if (tvWeek != null) {
			tvWeek.setText("星期" + WEEK[day(mSelDay).get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cell = (int) (paint.getTextSize() * 2.5f);
		setMeasuredDimension(resolveSize(cell * 7, widthMeasureSpec), resolveSize(cell * 7, heightMeasureSpec));
	}

	// row 0 names the days of the week, rows 1-6 hold the month's days
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f, h = getHeight() / 7f;
		float baseline = (h - paint.ascent() - paint.descent()) / 2;
		paint.setFakeBoldText(false);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], w * (i + 0.5f), baseline, paint);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;
		int offset = day(1).get(Calendar.DAY_OF_WEEK) - 1;
		int max = day(1).getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= max; d++) {
			int pos = offset + d - 1;
			paint.setFakeBoldText(d == mSelDay);
			paint.setColor(d == mSelDay ? Color.RED
					: thisMonth && d == today.get(Calendar.DAY_OF_MONTH) ? Color.BLUE : Color.BLACK);
			canvas.drawText(String.valueOf(d), w * (pos % 7 + 0.5f), h * (pos / 7 + 1) + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			int d = row * 7 + col - (day(1).get(Calendar.DAY_OF_WEEK) - 1) + 1;
			if (row >= 0 && col >= 0 && col < 7 && d >= 1 && d <= day(1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
				select(mSelYear, mSelMonth, d);
				if (dateClick != null) {
					dateClick.onClickOnDate();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
