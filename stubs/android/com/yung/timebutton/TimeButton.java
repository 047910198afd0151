// Stand-in for the countdown button library: after its click handler runs it disables itself and counts down.
package com.yung.timebutton;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

public class TimeButton extends Button {
	// end times of countdowns whose screen was destroyed, by application, screen, button and text data
	private static final Map<String, Long> ENDS = new HashMap<String, Long>();
	// set by View's constructor when the layout names an android:onClick: no initializer here
	private OnClickListener outer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String textBefore, textAfter = "", textData;
	private long length, end;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = end - SystemClock.elapsedRealtime();
			if (left <= 0) {
				stop();
				return;
			}
			setText((left + 999) / 1000 + textAfter);
			handler.postDelayed(this, Math.min(1000, left));
		}
	};

	public TimeButton(Context context) {
		this(context, null);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textBefore = getText().toString();
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (outer != null) {
					outer.onClick(v);
				}
				if (end == 0 && length > 0) {
					start(SystemClock.elapsedRealtime() + length);
				}
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		outer = l;
	}

	// picks up a countdown that was running when this screen was last destroyed
	public void onCreate(Bundle savedInstanceState) {
		Long saved = ENDS.remove(key());
		if (end == 0 && saved != null && saved > SystemClock.elapsedRealtime()) {
			start(saved);
		}
	}

	public void onDestroy() {
		if (end != 0) {
			ENDS.put(key(), end);
		}
		handler.removeCallbacks(tick);
	}

	public TimeButton setTextAfter(String text) {
		textAfter = text;
		if (end != 0) {
			start(end);
		}
		return this;
	}

	public TimeButton setTextBefore(String text) {
		textBefore = text;
		if (end == 0) {
			setText(text);
		}
		return this;
	}

	public TimeButton setLenght(long millis) {
		length = millis;
		return this;
	}

	// the text (the phone number) a countdown belongs to
	public void setTextData(String text) {
		textData = text;
	}

	private String key() {
		return System.identityHashCode(getContext().getApplicationContext()) + "/"
				+ getContext().getClass().getName() + "/" + getId() + "/" + textData;
	}

	private void start(long endTime) {
		end = endTime;
		setEnabled(false);
		handler.removeCallbacks(tick);
		tick.run();
	}

	private void stop() {
		end = 0;
		handler.removeCallbacks(tick);
		setEnabled(true);
		setText(textBefore);
	}
}
