/*
 * Shows a month/day/year wheel picker and lets the user continue only when the chosen birth date
 * is at least age_limit years before today. onCreate builds the three wheels. setCurrentDate then
 * sets the month and year wheels to today and calls updateDays, which rebuilds the day wheel for
 * the chosen month. The shared listener reruns updateDays whenever the month or year wheel turns.
 * On Continue, updateDays turns the wheels into a Calendar and isValidAge compares it with now. On
 * a pass the code stores a preference, starts the chat head service and opens either the tutorial
 * or the home screen.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;
import com.welvario.android.swyftapi.wheel.ArrayWheelAdapter;
import com.welvario.android.swyftapi.wheel.NumericWheelAdapter;
import com.welvario.android.swyftapi.wheel.OnWheelChangedListener;
import com.welvario.android.swyftapi.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgeGateActivity extends Activity {

	Typeface face;
	WheelView month, year, day;
	/**
	 * How far back the year wheel reaches. Index NoOfYear is the current year, so updateDays maps
	 * a wheel index i to currentYear + (i - 60).
	 */
	private int NoOfYear = 60;
	TextView hdr1, hdr2;
	Button btn_continue;
	Calendar dateandtime;
	public final int age_limit = 13;
	/**
	 * Milliseconds in one hour (1000 * 60 * 60 = 3,600,000). getAge divides by it, then by 24 and
	 * 365, to get years.
	 */
	public final long hours_converter = 1000 * 60 * 60;
	OnWheelChangedListener listener;

	@Override
	public void onBackPressed() {
		// Closes the gate with an exit animation instead of the default back transition.
		finish();
		overridePendingTransition(0, R.anim.slide_in_down); 

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.age_gate);
		// Starts as today so setCurrentDate can place the wheels on today's date. The Continue
		// handler later overwrites its year, month and date with the picked date.
		dateandtime = Calendar.getInstance(Locale.US);
		LinearLayout datepicker=(LinearLayout) findViewById(R.id.date_container);
		
		btn_continue=(Button) findViewById(R.id.btn_continue);
		
		hdr1=(TextView) findViewById(R.id.hdr1);
		hdr2=(TextView) findViewById(R.id.hdr2);
		
		/**
		 * SETTING FONTS
		 */
		face = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");
		// face must be loaded before setCurrentDate builds the adapters, because both adapter
		// classes apply it to every item view they configure.
		hdr1.setTypeface(face);
		btn_continue.setTypeface(face);
		hdr2.setTypeface(face);
		
		month = new WheelView(this);
		year = new WheelView(this);
		day = new WheelView(this);
		
		
		// The wheels are added in month, day, year order and share the container by weight (0.8,
		// 1.2, 1).
		datepicker.addView(month, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
		datepicker.addView(day, new TableLayout.LayoutParams(	
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
		datepicker.addView(year, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		
		
		// Attached to the month and year wheels only. Turning either one rebuilds the day wheel so
		// its range matches the new month's length, for example 29 days for February 2012.
		listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}

			
		};
		
		
		btn_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads the wheels through updateDays, which also clamps the day wheel, so the
				// date checked is always a real calendar date.
				Calendar c = updateDays(year, month, day);
				dateandtime.set(Calendar.YEAR, c.get(Calendar.YEAR));
				dateandtime.set(Calendar.MONTH, c.get(Calendar.MONTH));
				dateandtime.set(Calendar.DATE, c.get(Calendar.DATE));
				
				Calendar current_date = Calendar.getInstance(Locale.US);
				getAge(c.getTimeInMillis(), current_date.getTimeInMillis());
				
				if(isValidAge(c, current_date)){
					PreferenceUtil.set(getApplicationContext(), "KEY_AGEGATECROSSED", "true");
					//start chat head service
					Util.startChatHeadService(getApplicationContext());
					// The tutorial opens only while the stored value for
					// KEY_HOMEPAGE_APP_FIRSTTIME equals the key name itself. Any other value goes
					// straight to HomeScreen.
					if(PreferenceUtil.get(getApplicationContext(), "KEY_HOMEPAGE_APP_FIRSTTIME").equals("KEY_HOMEPAGE_APP_FIRSTTIME")){
						Intent intent =  new Intent(getApplicationContext(), TutorialScreen.class);
						intent.putExtra("openText", "Start using the app");
						startActivity(intent);
					}else {
						Intent in= new Intent(getApplicationContext(),HomeScreen.class);
						startActivity(in);
						// This second start goes through the local method, which also checks the
						// isServiceOn preference (default true).
						startChatHeadService();
					}

					// Runs on both branches, so the gate never stays on the back stack after a
					// pass.
					finish();

				}
				else{
					Toast.makeText(AgeGateActivity.this, R.string.agegate_messsage, Toast.LENGTH_LONG).show();
				}

			}
			
			

		});
		
		setCurrentDate();
				
	}
	
	/**
	 * Compares year, then month, then day against the date age_limit years ago. Example, today 10
	 * May 2024, so the threshold year is 2011: 11 May 2011 gives the same year and month with 11 >
	 * 10, so false. 10 May 2011 gives true. Any date in 2010 gives true, and any date in 2012
	 * gives false.
	 */
	private boolean isValidAge(Calendar c, Calendar current_date) {
		boolean result = true;
		if(c.get(Calendar.YEAR) <= current_date.get(Calendar.YEAR)- age_limit){	
			if(c.get(Calendar.YEAR) == current_date.get(Calendar.YEAR)- age_limit){
				if(c.get(Calendar.MONTH) <= current_date.get(Calendar.MONTH)){
					if((c.get(Calendar.MONTH) == current_date.get(Calendar.MONTH)) && (c.get(Calendar.DATE) > current_date.get(Calendar.DATE))){
							result = false;
						}
				}
				else{
					result = false;
				}
			}
		}
		else{
			result = false;
		}
		return result;
	}

	/**
	 * Starts the floating service only when the isServiceOn default preference is true. A missing
	 * preference counts as true.
	 */
	public void startChatHeadService(){
		Boolean isServiceOn = PreferenceManager.getDefaultSharedPreferences
				(getApplicationContext()).getBoolean("isServiceOn", true);
		if(isServiceOn){
			startService(new Intent(getApplicationContext(), ServiceFloating.class));
		}
			
		
	}
	
	 /**
	  * Builds the picked date from the wheels, resets the day wheel's range to that month and
	  * returns the Calendar.
	  */
	 Calendar updateDays(WheelView year, WheelView month, WheelView day) {
         Calendar calendar = Calendar.getInstance();
         // Day 1 first, so today's 29th-31st cannot roll a shorter month over into the next.
         calendar.set(Calendar.DATE, 1);
         calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + (year.getCurrentItem()-NoOfYear));
         calendar.set(Calendar.MONTH, month.getCurrentItem());
         int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
         day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DATE) - 1));
         // Keeps the previous day selection but caps it at the month length. Example: the day
         // wheel is on index 30 (the 31st) and the user picks February 2011, so maxDays is 28,
         // curDay = min(28, 31) = 28 and the wheel moves to index 27.
         int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
         day.setCurrentItem(curDay - 1, true);
         calendar.set(Calendar.DATE,curDay);
         return calendar;
	 }
	 
	 
	 
	 /**
	  * Returns today's month and date, age_limit years earlier. The year wheel argument is not
	  * read.
	  */
	 Calendar getThresholdBirthDate(WheelView year, Calendar currentCalendar) {
		 Calendar calendar = Calendar.getInstance();
		 calendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR)-age_limit);
		 calendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
		 calendar.set(Calendar.DATE, currentCalendar.get(Calendar.DATE));
		 return calendar;
	 }
	 
	/**
	 * Fills the month wheel with twelve names, indexed 0 to 11 to match Calendar.MONTH. It fills
	 * the year wheel from 60 years back up to the current year, selects today on all three wheels,
	 * then attaches the listener.
	 */
	private void setCurrentDate() {
		int curMonth = dateandtime.get(Calendar.MONTH);
		String months[] = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September",
		                                        "October", "November", "December" 
		};
		
		ArrayList<String> valid_months = new ArrayList<String>();
		for(int i=0;i<months.length;i++)
			valid_months.add(months[i]);
		
		month.setViewAdapter(new DateArrayAdapter(this, valid_months,curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		
		
		Calendar cal = Calendar.getInstance();
		int curYear = dateandtime.get(Calendar.YEAR);
		int Year = cal.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(this, Year-NoOfYear, Year, NoOfYear));
		// When dateandtime is still today this gives index 60, the last year on the wheel.
		year.setCurrentItem(curYear - (Year-NoOfYear));
		year.addChangingListener(listener);
		
		updateDays(year, month, day);
		// Set after updateDays, because updateDays replaces the day adapter and would otherwise
		// leave the wheel on its prior index.
		day.setCurrentItem(dateandtime.get(Calendar.DATE) - 1);
		
	}
	
	/**
	 * Age in 365-day years from the millisecond gap. Example: a gap of 31,536,000,000 ms divided
	 * by 3,600,000, then 24, then 365 gives 1.0. A DOB after current_date shows a toast and
	 * returns 0.0.
	 */
	private double getAge(long DOB, long current_date) {
		double age;

		if(DOB <= current_date){
			age= ((current_date-DOB)/hours_converter/24.0/365.0);
		}
		else{
			Toast.makeText(this, "You must be of legal drinking age to use this app.", Toast.LENGTH_LONG).show();
			age = 0.0;
		}
		return age;
	}

	/**
	 * Whole years between two dates. The year difference drops by one when last falls earlier in
	 * the year than first. Example: first 15 Aug 2000, last 10 May 2024 gives 24, and month 7 > 4,
	 * so 23.
	 */
	public int getDiffYears(Calendar first, Calendar last) {
		int diff = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
		if (first.get(Calendar.MONTH) > last.get(Calendar.MONTH) || 
		    (first.get(Calendar.MONTH) == last.get(Calendar.MONTH) && first.get(Calendar.DATE) > last.get(Calendar.DATE))) {
		    diff--;
		}
		return diff;
	}
	public static Calendar getCalendar(Date date) {
	    Calendar cal = Calendar.getInstance(Locale.US);
	    cal.setTime(date);
	    return cal;
	}
	

    /**
     * Adapter for numeric wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        int currentValue;

       
        /**
         * current is stored but not used by the base adapter calls shown here. The text size is
         * fixed at 20 for every numeric wheel.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        	view.setTextColor(getResources().getColor(R.color.theme_secondary_color));
        	view.setTypeface(face);
            
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the last index rendered, which is not necessarily the selected one.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    } 
	
	
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        int currentValue;

        /**
         * Constructor
         */
         public DateArrayAdapter(Context context, ArrayList<String> items, int current){
            // Same styling as DateNumericAdapter, so the month names match the day and year
            // numbers.
            super(context, items);
            currentValue = current;
            setTextSize(20);
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextColor(getResources().getColor(R.color.theme_secondary_color));
            view.setTypeface(face);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

	
	
}
