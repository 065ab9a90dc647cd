/*
 * Runnable that records one analytics event and then reports selected events to third-party
 * trackers. With the batching operation it builds a record, appends it to AnalyticsUtil's shared
 * list, and lets sendAnalytics decide whether to upload. Afterwards, Kochava gets a flag for asset
 * sends and installs when it is enabled, and R1 gets asset sends when the isR1 resource is set.
 * Fields that a constructor leaves unset stay null and go into the record as such.
 */
package com.welvario.android.swyftapi.analytics;

import android.content.Context;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.util.R1Utilities;
import com.welvario.android.swyftapi.util.Util;

/**
 * Represents a thread for registering analytics to R1 and kochava
 *
 */
public class AnalyticsThread implements Runnable
{
	private Context applicationContext = null;
	private String event = null;
    private String stickerID = null;
	private int operationNumber;
    private String from;
    private  String teamName;
    private  String teamId;
    private String assetType;
    private String feedback;
    private String interactionType;

    /**
     * Used for events with no asset, such as feedback, so stickerID, assetType, from and the team
     * fields stay null.
     */
    public AnalyticsThread(Context _appContext,String _event,int _opNumber,String feedback,String interactionType)
    {
        applicationContext = _appContext;
        event = _event;
        operationNumber = _opNumber;
        this.feedback = feedback;
        this.interactionType = interactionType;
    }

    public AnalyticsThread(Context _appContext,String _event,String _stickerID,int _opNumber,String interactionType)
    {
        applicationContext = _appContext;
        event = _event;
        stickerID = _stickerID;
        operationNumber = _opNumber;
        this.interactionType = interactionType;
    }

    /**
     * teamId becomes the pack serial and the price lookup key in createDataObject, and an
     * assetType of MIS adds the charLength meta.
     */
    public AnalyticsThread(Context _appContext,String _event,String _stickerID,int _opNumber,String _assetType,String _from,String teamName,String teamId,String interactionType)
	{
		applicationContext = _appContext;
		event = _event;
		stickerID = _stickerID;
		operationNumber = _opNumber;
        assetType = _assetType;
        from = _from;
        this.teamName =teamName;
        this.teamId = teamId;
        this.interactionType = interactionType;
	}

	/**
	 * Any exception, including a failed upload, is printed and swallowed, so when batching throws,
	 * the Kochava and R1 steps that follow are skipped for this event.
	 */
	@Override
	public synchronized void run() 
	{
		try
		{
			// Only operation number 1 queues the record; any other number goes straight to
			// third-party reporting.
			if(operationNumber==AnalyticsConst.SEND_BATCH_ANALYTICS)
			{
                AnalyticsUtil.addAnalyticsInList(applicationContext,event,stickerID, assetType,from,teamName,teamId,feedback,interactionType);
				AnalyticsUtil.sendAnalytics(applicationContext,event,interactionType,AnalyticsUtil.analyticsList);
			}

            if (Util.isKochavaEnabled(applicationContext)) {
				
				if (event == AnalyticsEvent.SEND_ASSET)
                    KochavaUtilities.SendEvent(applicationContext, "asset_sent", "true");
				else if (event == AnalyticsEvent.DOWNLOAD_APP)
                    KochavaUtilities.SendEvent(applicationContext, "app_installed", "true");		
			}

			// R1 reporting is switched by a boolean resource, not by a runtime setting.
			if(applicationContext.getResources().getBoolean(R.bool.isR1))
			{
				if (event == AnalyticsEvent.SEND_ASSET)
                    R1Utilities.SendShareEvent(applicationContext);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
