/*
 * JobService whose job only starts TimerDetectionService.
 */
package com.taltedex.droidzou.alarmcolck.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * Runs every few minutes and (re)starts TimerDetectionService so the alarm checks keep running.
 */
public class JobScheduleService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, TimerDetectionService.class));
        // Returning false reports that the work is done on return, so the job finishes at once and
        // onStopJob has nothing to stop.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
