/*
 * Resends view-count URLs stored earlier: takes and clears the stored list, then starts one
 * StatisticsTask_TV per URL, which stores failures again.
 */
package com.eltevel.statistics;

import com.baseproject.utils.Logger;

import java.util.ArrayList;

public class OfflineStatistics_TV 
{
	public void sendVV()
	{
		ArrayList<String> urls = StatisticsDataManager_TV.read();
		if (urls != null && !urls.isEmpty()) 
		{
			for (String url : urls) 
			{
				Logger.d("OfflineStatistics","sendVV==urls:"+url);
				StatisticsTask_TV statisticsTask = new StatisticsTask_TV(url);
				statisticsTask.execute();
			}
		}
	}
}
