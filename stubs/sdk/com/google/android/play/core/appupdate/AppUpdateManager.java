package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's AppUpdateManager (an app-store service): the update info always says
 * "no update available", listeners are kept, and no update flow ever starts.
 */
public class AppUpdateManager {
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Task<AppUpdateInfo> task = new Task<>();
        task.complete(true, new AppUpdateInfo(), null);
        return task;
    }

    /**
     * Listeners are stored but never called, unlike Play Core, which reports install state changes
     * to them.
     */
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public List<InstallStateUpdatedListener> getListeners() {
        return listeners;
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        return false;
    }

    public Task<Void> completeUpdate() {
        Task<Void> task = new Task<>();
        task.complete(false, null, new IllegalStateException("No update was downloaded"));
        return task;
    }
}
