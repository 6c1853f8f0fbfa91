/*
 * Draws a countdown timer or a progress bar over a cross promo ad by inflating the matching layout
 * into a given parent. initialize must run first: it stores the parent, type and duration and
 * builds only the view for the chosen type. update, pause and stop then act on that view. Before
 * initialize the type is null, so those three calls do nothing.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.mobileads.model.AdContent;

/**
 * This class represents the progress indicators that are overlaid on the cross promo ad.
 * 
 */
public class ProgressIndicator {
	
	private RelativeLayout mParent;
	private AdContent.ProgressType mProgressType;
	
	//timer property
	private Animation mTimerAnimation;
    private View mAnimatedView;
    private TextView mTimerLabel;
    private Context mContext;
    private int mDuration;
    
    //power bar property
    private ProgressBar mPowerBar;
	
    
    @SuppressWarnings("deprecation")
	private void setBackgroundUniversal(View view, Drawable drawable) {
	    // setBackground exists only from API 16; older versions fall back to the deprecated
	    // setter.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        view.setBackground(drawable);
	    } else {
	        view.setBackgroundDrawable(drawable);
	    }
	}
	
	private void setTimerLabel(int seconds) {
		// Pads to two digits, so 7 shows as 07; values of 100 or more print with three digits.
		mTimerLabel.setText(String.format("%02d", seconds));
	}
	
	
	private void setupPowerBar () {
		LayoutInflater inflater = LayoutInflater.from(mContext);
    	
    	int layoutId = AdResource.layout.power_bar.id(mContext);
        // Inflating with attachToRoot true adds the layout to mParent and returns mParent itself,
        // so the id lookups search the parent's whole tree.
        RelativeLayout view = (RelativeLayout) inflater.inflate(layoutId, mParent, true);
		
        int powerBarId = AdResource.id.powerBar.id(mContext);
        mPowerBar = (ProgressBar) view.findViewById(powerBarId);
	}
	
	private void setupTimer() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
    	
    	int layoutId = AdResource.layout.timer.id(mContext);
        RelativeLayout view = (RelativeLayout) inflater.inflate(layoutId, mParent, true);
		
        int labelId = AdResource.id.timerLabel.id(mContext);
        mTimerLabel = (TextView) view.findViewById(labelId);
        
        // Duration is in milliseconds and integer division truncates, so 4500 shows 04. Anything
        // under 1000 leaves the label at its layout default.
        int seconds = mDuration / 1000;
        
        if (seconds > 0) {
	        setTimerLabel(seconds);
        }
        
        //setup timer animation
        Drawable animationDrawable = mContext.getResources().getDrawable(AdResource.drawable.timer_circle.id(mContext));
        int viewId = AdResource.id.timerAnimationView.id(mContext);
        mAnimatedView = view.findViewById(viewId);
        setBackgroundUniversal(mAnimatedView, animationDrawable);
        int animationId = AdResource.anim.timer_rotate.id(mContext);
        mTimerAnimation = AnimationUtils.loadAnimation(mContext, animationId);
        // The rotation starts here at setup and does not depend on update calls.
        mAnimatedView.startAnimation(mTimerAnimation);
        
	}
	
	/**
     * This method initializes the progress indicator on the cross promo ad.
     * 
     * @param parent
     * @param progressType
     * @param duration
     */
    public void initialize(RelativeLayout parent, AdContent.ProgressType progressType, int duration) {
		mParent = parent;
		mProgressType = progressType;
		mDuration = duration;
		mContext = mParent.getContext();
		
		// Any other progress type builds no view, and update then matches neither branch and does
		// nothing.
		if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
			setupTimer();
		}
		else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
			setupPowerBar();
		}
	}
    
    /**
     * method to handle event when ad player is paused
     */
    public void pause() {
    	if (mProgressType != null && mProgressType.equals(AdContent.ProgressType.TIMER)) {
    		// Pausing and stopping both reset the rotation, while the label keeps its last value.
    		mTimerAnimation.reset();
    	}
    }
    
    
    /**
     * method to handle event when ad player is stopped
     */
    public void stop() {
    	if (mProgressType != null && mProgressType.equals(AdContent.ProgressType.TIMER)) {
    		mTimerAnimation.reset();
    	}
    }
	
	/**
	 * This method updates the progress indicator on the cross promo ad.
	 * 
	 * @param time current time of the ad in milliseconds
	 */
	public void update(float time) {
		
		if (mProgressType == null) {
			return;
		}
	
		if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
			// Remaining whole seconds, truncated: a duration of 15000 at time 3200 gives 11800 /
			// 1000 = 11.
			int normalizedTime = (mDuration - (int) time) / 1000;
			setTimerLabel(normalizedTime);
		}
		else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
			// Elapsed share as a percent, truncated by the cast: time 2550 of a 10000 duration
			// gives 25.5, which is set as 25.
			float newPercent = (time / mDuration) * 100;
			mPowerBar.setProgress((int) newPercent);
		}
	}	
}
