package com.alsadex.countdownstatusbarpro;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Foreground service showing one ongoing notification per countdown saved to run (models 1 to 5)
 * and refreshing them at local midnight. Commands come from shared preferences, not from the
 * intent.
 */
public class CountdownStatusBarService extends Service {

	/**
	 * Base notification id: each model posts under this value plus its model id, so the five
	 * notifications never share an id.
	 */
	private static int COUNTDOWN_NOTIFICATIONS_ID = R.layout.countdown_icon_selection;
	// in case the service is already running
	// at the same time, first cancel the pending intent 
	// before creating a new one in below setAlarm method
	private PendingIntent pendingIntent; 
	private NotificationManager mNM;
	private Context context;
	private SharedPreferences settings;
	int textColour = 0;
	private boolean shouldSetAlarm = false;

    @Override
 	public int onStartCommand(Intent intent, int flags, int startId)
 	{
    	super.onStartCommand(intent, flags, startId);
    	System.out.println("CountdownStatusBarService: onStartCommand");
    	context =   getApplicationContext();
    	
    	// get settings
    	settings = context.getSharedPreferences(CountdownList.PREFS_NAME, MODE_MULTI_PROCESS);
    	
    	// The command is read from preferences, so with no saved command all countdowns saved to
    	// run are started. Any value other than StartModel or StopModel takes the all-models
    	// branch, where anything but StartAll stops every model.
    	String startStopCountdown = settings.getString(CountdownList.STARTSTOP_COUNTDOWN, CountdownList.START_ALL);
    	CountdownModel model = null;
    	// Set by startDateDisplay when a notification is shown, and by a single stop while other
    	// countdowns still run; the midnight alarm is scheduled only then.
    	shouldSetAlarm = false;
    	
    	// a request for a single model to START or STOP also carries the modelID in "ModelToStartStop"
    	if(!startStopCountdown.equals(CountdownList.STOP_MODEL) && !startStopCountdown.equals(CountdownList.START_MODEL))
		{
	    	System.out.println("CountdownStatusBarService:  CountdownList.START_ALL");
			// start or stop all countdowns
    		for(int i = 1; i < (CountdownList.NUMBER_OF_COUNTDOWNS + 1); i++)
    		{
    			model = new CountdownModel(i);
                // Key is "<id>serviceRunning". It defaults to false, so models never started by
                // the user are skipped.
                model.setServiceSavedToRun(getSharedPref().getBoolean(model.getIdAsString() + CountdownList.SERVICE_RUNNING, false));
                System.out.println("onReceive = model.isServiceSavedToRun() == " + model.getIdAsString()+" == " + model.isServiceSavedToRun());
    			if(startStopCountdown.equals(CountdownList.START_ALL))
        		{
    				// only start services that have been started by user
    				if(model.isServiceSavedToRun())
    				{
						model.setStartOnBoot(getSharedPref().getBoolean(CountdownHelper.getStartOnBootId(model), false));
				        model.setIntTextColor(getSharedPref().getInt(CountdownHelper.getTextColorId(model), 0));
						model.setTitle(getSharedPref().getString(CountdownHelper.getTitleId(model), ""));
						model.setCalCountdown(getSharedPref().getLong(CountdownHelper.getTargetDateId(model), 0));
						model.setUseMaxPriorityFlag(getSharedPref().getBoolean(CountdownHelper.getMaxPriorityId(model), true));
				
						startDateDisplay(context,  model);
    				}
        			
        		}
        		else
        		{
					stopNotification(context, model.getId());
    				shouldSetAlarm = false;
        		}
    		}
		}
		else
		{
			int modelID = getSharedPref().getInt(CountdownList.MODEL_STARTSTOP_COUNTDOWN, -1);
			
			if(CountdownHelper.isModelIdValid(modelID))
			{
				model = new CountdownModel(modelID);
			}
			model = CountdownHelper.LoadModel(model, settings);
			
			if(startStopCountdown.equals(CountdownList.START_MODEL))
    		{
				startDateDisplay(context,  model);
    		}
    		else if(startStopCountdown.equals(CountdownList.STOP_MODEL))
    		{
    			stopNotification(context, model.getId());
    			shouldSetAlarm = false;
    			// stopNotification also cancelled the shared midnight alarm, so it is set again
    			// while another countdown is still saved to run
    			for(int i = 1; i < (CountdownList.NUMBER_OF_COUNTDOWNS + 1); i++)
    			{
    				if(i != model.getId() && CountdownHelper.LoadModel(new CountdownModel(i), settings).isServiceSavedToRun())
    				{
    					shouldSetAlarm = true;
    				}
    			}
    		}
		}
    	
		// schedule the refresh at the next midnight
		if(shouldSetAlarm)
			setAlarm(context);
		
    	// The intent is never read, so a sticky restart with a null intent rebuilds everything
    	// from preferences.
    	return START_STICKY; // Run until explicitly stopped.
 	}
 	
 	private SharedPreferences getSharedPref()
	{
		return settings;
	}
	
	@Override
    public void onDestroy() {
		// Each call also cancels the shared midnight alarm.
		stopNotification(context, 1);
		stopNotification(context, 2);
		stopNotification(context, 3);
		stopNotification(context, 4);
		stopNotification(context, 5);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    
    private void startDateDisplay(Context context, CountdownModel countdownModel)
    {
    	// Saved Countdown Target Moment 
    	Calendar calCountdownDate = countdownModel.getCalCountdown();
    	CountdownHelper.printDate(calCountdownDate, "Saved Model Date:  ");
    	
    	// Current Date
    	Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
    	CountdownHelper.printDate(CountdownHelper.initializeDate(currentDate), "CURRENT Date:  ");
    	
        long diffinDays = CountdownHelper.getDiffinDays(countdownModel);
        
        System.out.println("DIFF IN DAYS : " + diffinDays);
        System.out.println("countdownModel.isServiceSavedToRun() : " + countdownModel.isServiceSavedToRun());
        System.out.println("CountdownHelper.isDateValid(countdownModel) : " + CountdownHelper.isDateValid(countdownModel));
        // A countdown saved to run whose date is no longer valid has its notification removed and
        // is stopped through CountdownHelper.
        if(CountdownHelper.isDateValid(countdownModel) && countdownModel.isServiceSavedToRun())
    	{
        	int iconId = getIconId(context, String.valueOf(diffinDays), countdownModel);
        	String title = statusTitleBuilder(context, countdownModel, diffinDays);
        	String status = statusBuilder(context, countdownModel);
	    	showNotification(context, iconId, title, status, countdownModel);
	    	shouldSetAlarm = true;
    	}
        else if(countdownModel.isServiceSavedToRun())
	    {
	    	stopNotification(context, countdownModel.getId());
	    	countdownModel.setServiceSavedToRun(false);
	    	CountdownHelper.stopCountDown(countdownModel, settings);
	    	
	    	System.out.println("STOPPING --- stopNotification");
	    }
    }
	
	/**
	 * Example: at 15:30 on day 100 the alarm is set for 00:00:00.000 on day 101. On the last day
	 * of the year the lenient Calendar rolls day+1 into the next year.
	 */
	public void setAlarm(Context context)
    {
    	Calendar timeOff = Calendar.getInstance(TimeZone.getDefault());
		int day =timeOff.get(Calendar.DAY_OF_YEAR);
		timeOff.set(Calendar.DAY_OF_YEAR, day+1);
		timeOff.set(Calendar.HOUR_OF_DAY, 0);
		timeOff.set(Calendar.MINUTE, 0);
		timeOff.set(Calendar.SECOND, 0);
		timeOff.set(Calendar.MILLISECOND, 0);
		 
		Intent intent = new Intent(context, CountdownStatusBarChanged.class);

		pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Same component and request code 0 match any earlier PendingIntent, so this cancel drops
		// a previous alarm and only one stays pending.
		alarm.cancel(pendingIntent);
		
		// RTC does not wake the device; the broadcast arrives once it is next awake after
		// midnight.
		alarm.set( AlarmManager.RTC, timeOff.getTimeInMillis(), pendingIntent );  
        
        System.out.println("SETTING ALARM 1.7.4-----------------");
    }
    
    //Build the In title
    private String statusTitleBuilder(Context context, CountdownModel countdownModel, long diffInDays)
    {
    	StringBuilder status = new StringBuilder();
    	// Zero days left uses the "is" wording, any other count "to".
    	if(diffInDays == 0)
    	{
    		// make the string translatable that is why we are getting from resource
        	String is = context.getResources().getString(R.string.is);
        	
    		status.append(is + " " + countdownModel.getTitle());
    	}
    	else
    	{
    		String to = context.getResources().getString(R.string.to);
    		status.append(to + " " + countdownModel.getTitle());
    	}
    	
    	return status.toString();
    }
    
    //Build the notification text
    private String statusBuilder(Context context, CountdownModel countdownModel)
    {
    	DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, context.getResources().getConfiguration().locale);
		df.setTimeZone(TimeZone.getDefault());
    	return df.format(countdownModel.getCalCountdown().getTime());
    }
    
	@SuppressLint("NewApi")
	private void showNotification(Context context, int icon, String statusTitle, String status, CountdownModel countdownModel)
    {
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(icon, "", System.currentTimeMillis());
		int countdownModelId = countdownModel.getId();
        
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent intentItem = PendingIntent.getActivity(context, 0, new Intent(context, CountdownList.class), 0);
        // Set the info for the views that show in the notification panel.
        notification.contentIntent = intentItem;
        notification.setLatestEventInfo(context, statusTitle, status, intentItem);

        // ongoing event
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        
        int sdkVersion = Build.VERSION.SDK_INT;
        // The priority field exists only from Jelly Bean on, hence the NewApi suppression above.
        if((sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) && countdownModel.isUseMaxPriorityFlag())
        {
        	notification.priority = Notification.PRIORITY_MAX;
        }
        else if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	notification.priority = Notification.PRIORITY_DEFAULT;
        }
        
        // Only one countdown can hold the service's foreground notification; its model id is saved
        // under this key, -1 meaning none.
        int forgroundCountDown = getSharedPref().getInt(CountdownList.FORGROUND_COUNTDOWN, -1);
        
        // Models other than the foreground one are posted as ordinary notifications.
        if(forgroundCountDown == -1 || forgroundCountDown == countdownModelId)
		{
        	// we don't have a notification running allready on the forground that we have set
        	
        	stopForeground(true);
        	startForeground(COUNTDOWN_NOTIFICATIONS_ID + countdownModelId, notification);
        	forgroundCountDown = countdownModelId;
        	CountdownHelper.saveForgroundCountdown(settings, forgroundCountDown);
		}
		else
		{
			// we already have a forground notication running so just start a standard notification to suffice 
			mNM = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
			mNM.cancel(COUNTDOWN_NOTIFICATIONS_ID + countdownModelId);

			mNM.notify(COUNTDOWN_NOTIFICATIONS_ID + countdownModelId, notification);
		}
    }
    
	/**
	 * Looks up drawable c<colour>_<days>: colour 2 with 14 days gives c2_14. For colours 0 to 5 a
	 * missing drawable (identifier 0) falls back to that colour's 500plus image.
	 */
	private int getIconId(Context context, String diffDays, CountdownModel countdownModel)
	{
		// switch on colour
		int resID = 0;
		
		switch(countdownModel.getIntTextColor())
		{
			case CountdownList.WHITE:
			{
				resID = context.getResources().getIdentifier("c0_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c0_500plus;
				}
				
			}
			
			break;
			case CountdownList.GREY:
			{
				resID = context.getResources().getIdentifier("c1_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c1_500plus;
				}
			}
			
			break;
			
			case CountdownList.BLUE:
			{
				resID = context.getResources().getIdentifier("c2_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c2_500plus;
				}
			}
			
			break;
			
			case CountdownList.GREEN:
			{
				resID = context.getResources().getIdentifier("c3_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c3_500plus;
				}
			}
			
			break;
			
			case CountdownList.RED:
			{
				resID = context.getResources().getIdentifier("c4_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c4_500plus;
				}
			}
			
			break;
			
			case CountdownList.YELLOW:
			{
				resID = context.getResources().getIdentifier("c5_" + diffDays, "drawable", context.getPackageName());
				if(resID <= 0)
				{
					resID = R.drawable.c5_500plus;
				}
			}
			
			break;
			
			default:
				resID = context.getResources().getIdentifier("c0_" + diffDays, "drawable", context.getPackageName());
		}
		
		return resID;
	}
    
    /**
     * The foreground model leaves the foreground state and its saved id is cleared; any other
     * model's notification is cancelled. The midnight alarm is cancelled either way.
     */
    public void stopNotification(Context context, int countdownModelId) 
    {
    	int forgroundCountDown = getSharedPref().getInt(CountdownList.FORGROUND_COUNTDOWN, -1);
		if(forgroundCountDown == countdownModelId)
		{
			stopForeground(true);
			forgroundCountDown = -1;
			CountdownHelper.saveForgroundCountdown(settings, forgroundCountDown);
		}
		else
		{
			// we don't have a notification running allready on the forground that we have set
	    	// so no need to call stop foreground
			if(mNM == null)
				mNM = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

	        // Cancel the persistent notification.
	        mNM.cancel(COUNTDOWN_NOTIFICATIONS_ID + countdownModelId);
		}
		
		// Cancel the alarm, recreating the pending intent if none has been made yet
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		if(pendingIntent != null)
		{
	        alarmManager.cancel(pendingIntent);
		}
		else
		{
			Intent intent = new Intent(context, CountdownStatusBarChanged.class);

			// Built exactly as in setAlarm, so it matches an alarm set by an earlier instance of
			// this service.
			pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			
			alarmManager.cancel(pendingIntent);
		}
    }
}
