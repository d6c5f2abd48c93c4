/*
 * Job factory for the job library: the daily notification tag and the news tag both create a
 * DailyNotificationJob.
 */
package com.weather.forecast.weatherchannel.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if (DailyNotificationJob.TAG.equals(tag) || WeatherNewsHelper.JOB_TAG.equals(tag)) {
            return new DailyNotificationJob();
        }
        // Other tags get null, meaning no job.
        return null;
    }
}
