/*
 * TextView that cycles a sleep timer through the minute values of an integer array resource.
 * mSleepIndex points into that array, and each change rewrites the label. An entry of 0 shows the
 * off label and disables the view. setSleepValue maps a minute count onto the nearest entry at or
 * above it.
 */
package com.galtetro.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galtetro.lite.R;

public class SleepTextView extends TextView {

    /**
     * Starts at 0, which getSleepValue always reports as 0 minutes.
     */
    private int mSleepIndex;
    private int[] mSleepValues;

    public SleepTextView(Context context) {
        this(context, null);
    }

    public SleepTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            configure();
        }
    }

    public SleepTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            configure();
        }
    }

    private void configure() {
        mSleepValues = getResources().getIntArray(R.array.sleep_values);
        refreshValue();
    }

    public void changeState() {
        // Wraps around: with values {0, 15, 30}, index 2 goes back to 0.
        mSleepIndex = (mSleepIndex + 1) % mSleepValues.length;
        refreshValue();
    }

    private void refreshValue() {
        final int value = mSleepValues[mSleepIndex];
        if (value == 0) {
            setText(getContext().getString(R.string.player_sleep,
                    getContext().getString(R.string.off_label)));
            setEnabled(false);
        } else {
            // The apostrophe marks minutes, so 15 shows as "15'".
            setText(getContext().getString(R.string.player_sleep, Integer.toString(value) + "'"));
            setEnabled(true);
        }
    }

    public int getSleepValue() {
        return (mSleepIndex > 0 && mSleepIndex < mSleepValues.length) ? mSleepValues[mSleepIndex] : 0;
    }

    public void setSleepValue(int timeInMinutes) {
        // Stops at the first entry not smaller than the time. With {0, 15, 30}, 20 selects 30, and
        // 45 runs off the end, leaving the last index.
        for (int index = 0; index < mSleepValues.length; index++) {
            mSleepIndex = index;
            if (timeInMinutes <= mSleepValues[index]) {
                break;
            }
        }
        refreshValue();
    }
}
