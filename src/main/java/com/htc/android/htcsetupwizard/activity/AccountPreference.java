/*
 * Preference row for an account entry that draws its extra icons from state set before binding.
 * Callers store a login status, an optional summary single-line mode, a radio status and up to two
 * on/off icon pairs. onBindView reads that state each time the row is bound and picks one display
 * mode in a fixed order: radio image, two feature images, one feature image, or just a connected
 * badge. Because the state is only read at bind time, later changes need invalidate() to show.
 * While logged in, the summary also serves as the user name.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

public class AccountPreference extends Preference{
	private static final String TAG = "OOBE_AccountPreference";
    private static final boolean IFDBG = false;
	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_LOGIN = 1;
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_RADIOON = 0;
	public static final int STATUS_RADIOOFF = 1;
	public static final int STATUS_SUMMARY_SINGLE_LINE_ON = 0;
    public static final int STATUS_SUMMARY_SINGLE_LINE_OFF = 1;

    
	
	/**
	 * Every status field starts as STATUS_UNKNOWN (-1), which onBindView treats as not set; the
	 * icon fields use -1 the same way to mean no resource.
	 */
	private int mloginStatus = STATUS_UNKNOWN;
	private int mRadioBtnStatus = STATUS_UNKNOWN;
    private int mSummarySinglelineStatus = STATUS_UNKNOWN;
	private int mIcon1 = -1;
	private int mIcon2 = -1;
	private int mIcon1_off = -1;
	private int mIcon2_off = -1;
	

	public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.account_preference);
    }
	
	public AccountPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public AccountPreference(Context context) {
        this(context, null);
    }
	
	@Override 
    protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView tvSummary = (TextView)view.findViewById(android.R.id.summary);
		// Single-line mode is only changed once a caller has set it, so by default the layout's
		// own setting holds.
		if( mSummarySinglelineStatus != STATUS_UNKNOWN ){
		    if( mSummarySinglelineStatus == STATUS_SUMMARY_SINGLE_LINE_ON ){
		        tvSummary.setSingleLine(true);
		    }else if( mSummarySinglelineStatus == STATUS_SUMMARY_SINGLE_LINE_OFF ){
		        tvSummary.setSingleLine(false);
		    }
		}
		
		ImageView feature1, status1, feature2, status2, Radio1;
		feature1 = (ImageView)view.findViewById(R.id.feature1);
		status1 = (ImageView)view.findViewById(R.id.status_1);
		feature2 = (ImageView)view.findViewById(R.id.feature2);
		status2 = (ImageView)view.findViewById(R.id.status_2);
		
		Radio1 = (ImageView)view.findViewById(R.id.Radio_1);
		/*================Radio Button====================================*/
		if( mRadioBtnStatus == STATUS_RADIOON && mIcon1 != -1 ){
			Radio1.setVisibility(View.VISIBLE);
			Radio1.setImageResource(mIcon1);
		}else if ( mRadioBtnStatus == STATUS_RADIOOFF && mIcon1_off != -1 ){
			Radio1.setVisibility(View.VISIBLE);
			Radio1.setImageResource(mIcon1_off);
		/*================two images====================================*/
		}else if ( mIcon1_off != -1 && mIcon2_off != -1 &&  feature1 != null && feature2 != null ){
			feature1.setImageResource(mIcon1_off);
			feature2.setImageResource(mIcon2_off);
			if( mloginStatus == STATUS_LOGIN && mIcon1 != -1 && mIcon2 != -1 && status1 != null && status2 != null){
				feature1.setImageResource(mIcon1);
				feature2.setImageResource(mIcon2);
				status1.setImageResource(R.drawable.icon_connected);
				status2.setImageResource(R.drawable.icon_connected);
			}
		/*================one image====================================*/
		}else if ( mIcon1_off != -1 && feature1 != null ){
			feature1.setImageResource(mIcon1_off);
			if( mloginStatus == STATUS_LOGIN && mIcon1 != -1 && status1 != null){
				feature1.setImageResource(mIcon1);
				status1.setImageResource(R.drawable.icon_connected);
			}
		}else if ( mloginStatus == STATUS_LOGIN && status1 != null){
            status1.setImageResource(R.drawable.icon_connected);
        }
		
    }
	
	/**
	 * Empty override: the row adds no click action of its own.
	 */
	@Override
    protected void onClick() {
    }
	
	/**
	 * The summary passed here is what getUsername later returns, as long as the status stays
	 * STATUS_LOGIN.
	 */
	public void setLoginStatus(int status, String summary){
	    mloginStatus = status;
	    setSummary(summary);
	}
	
    public void setLoginStatus(int status){
        mloginStatus = status;
    }
    
    public void setSummarySingleline(int status){
        mSummarySinglelineStatus = status;
    }
	
	
	public void setIcon(int icon1, int icon1_off){
		mIcon1 = icon1;
		mIcon1_off = icon1_off;
	}

	public void setIcon(int icon1, int icon1_off, int icon2, int icon2_off){
		mIcon1 = icon1;
		mIcon2 = icon2;
		
		mIcon1_off = icon1_off;
		mIcon2_off = icon2_off;
	}

	
	
	public void setRadioBtnStatus(int status){
		mRadioBtnStatus = status;
	}

	public int getRadioBtnStatus(){
		return mRadioBtnStatus;
	}
	
	/**
	 * Returns the stored status int as given to setLoginStatus, not a boolean.
	 */
	public int isLogin(){
		return mloginStatus;
	}
	
	/**
	 * Returns null unless the status is STATUS_LOGIN and a summary is set.
	 */
	public String getUsername(){
		String username = null;
		
		if(mloginStatus == STATUS_LOGIN){
			CharSequence chars = getSummary();
			if(chars != null){
				username = chars.toString();
			}
		}
		
		return username;
	}
	
	/**
	 * Asks the preference framework to rebind the row so that new status or icon values are drawn.
	 */
	public void invalidate(){
		super.notifyChanged();
	}
}
