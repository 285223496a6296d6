package bribevan.android.watchface.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports a value once it has stopped changing: each new value restarts the delay, and the
 * listener gets the last value when the delay passes without a newer one. Runs on the main
 * thread.
 */
public class ValueChangeThrottler {

    public interface OnValueChangedFinishedListener {
        void onValueChangedFinished(int reqId, int value);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mDelayMillis;
    private final OnValueChangedFinishedListener mListener;
    private final int mRequestCode;
    private int mLastValue;

    private final Runnable mFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            mListener.onValueChangedFinished(mRequestCode, mLastValue);
        }
    };

    public ValueChangeThrottler(int delayMillis, OnValueChangedFinishedListener listener, int requestCode) {
        mDelayMillis = delayMillis;
        mListener = listener;
        mRequestCode = requestCode;
    }

    public void setLastIntValue(int value) {
        mLastValue = value;
        mHandler.removeCallbacks(mFinishedRunnable);
        mHandler.postDelayed(mFinishedRunnable, mDelayMillis);
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
