/*
 * Smooths a stream of 2D points. The first valid point seeds the state, and later points are
 * blended in using a variance that grows with the speed between samples. A sigmoid of the jump
 * distance then lets large jumps snap toward the raw point. Call process for each sample and then
 * read getNewRx and getNewRy.
 */
package com.drarelio.api.iminect;

import android.util.Log;

public class KalmanFilter {
	private static final String TAG = "KalmanFilter";
	private float mVariance;//方差
	private float mLastRx;//上次经过处理的横坐标
	private float mLastRy;//上次经过处理的纵坐标
	private float mNewRx;//经过处理后的横坐标
	private float mNewRy;//经过处理后的纵坐标
	/**
	 * Compared with the plain Euclidean distance, so moves shorter than 64 units get no extra
	 * snapping.
	 */
	private final float DISTANCE_MIN = 8f * 8f;
	private final float DISTANCE_MAX = 750f;
    public static final float MIN_ACCURACY = 3.0f;
    private float mLastDuration;
    private long mLastTimeStamp;

	/**
	 * With MIN_ACCURACY 3 the variance starts at 9, and the previous duration defaults to 30.
	 */
	public void setInitState(float rx, float ry, long timeStamp, float accuracy) {
		mLastRx = rx;
		mNewRx = rx;;
		mLastRy = ry;
		mNewRy = ry;
		mLastTimeStamp = timeStamp;
        mVariance = accuracy * accuracy;
        mLastDuration = 30f;
	}
    /**
     * A negative variance marks the filter as unseeded, so the next valid sample calls
     * setInitState.
     */
    public KalmanFilter() {
        mVariance = -1;
    }

	public void process(float rx, float ry, long newTimeStamp, int other) {
		// A y outside [0, other) resets the filter and passes the raw point through, so the next
		// valid sample seeds it again.
		if (ry<0||ry>=other) {
		    mVariance = -1;
		    mNewRx = rx;
		    mNewRy = ry;
			return;    
		}else{
            if (mVariance < 0) {
                setInitState(rx, ry, newTimeStamp, MIN_ACCURACY);
                return;
            } else {
                float distance = (float) Math.sqrt(Math.pow(rx - mLastRx, 2) + Math
                        .pow(ry - mLastRy, 2));
                // A duration of zero gives a speed of NaN or infinity, but the guard below skips
                // the variance update in that case.
                float duration = newTimeStamp - mLastTimeStamp;
                float newSpeed = distance / duration;
                Log.d("ImiSdk", "[Alex]LINE_57: duration = " + duration);
                if (duration > 0) {
                    mVariance += duration * 2 * newSpeed * newSpeed
                            / (mLastDuration + duration);
                }
                // Example: variance 9 gives a gain of 9/(9+9) = 0.5, so the estimate moves halfway
                // to the sample and the variance drops to 4.5.
                float newGainRate = mVariance / (mVariance + MIN_ACCURACY * MIN_ACCURACY);
                mNewRx = mNewRx + newGainRate * (rx - mNewRx);
                mNewRy = mNewRy + newGainRate * (ry - mNewRy);
                mVariance *= (1 - newGainRate);
                float alphaX;
                if (distance < DISTANCE_MIN) {
                    alphaX = 0;
                } else if (distance > DISTANCE_MAX) {
                    alphaX = 1;
                } else{
                    // Centred at 343 with scale 11: a distance of 343 gives 0.5, and 400 gives
                    // about 0.994, so the output is nearly the raw point.
                    alphaX = (float) (1 / (1+ Math.exp(-(distance - 343f) / 11f)));
                }
                mNewRx = alphaX * rx + (1 - alphaX) * mNewRx;
                mNewRy = alphaX * ry + (1 - alphaX) * mNewRy;
                // Stores the raw inputs rather than the filtered ones, so the next distance and
                // speed are measured between raw samples.
                mLastRx = rx;
                mLastRy = ry;
                mLastTimeStamp = newTimeStamp;
                mLastDuration = duration;
            }
            
        }
	}
	
	public float getNewRx() {
		return mNewRx;
	}
	
	public float getNewRy() {
		return mNewRy;
	}
}
