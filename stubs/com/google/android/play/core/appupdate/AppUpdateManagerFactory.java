// Stand-in for Play Core's update manager factory: there is no store here, so the store's version
// is taken to be the installed one. The update info reports UPDATE_NOT_AVAILABLE, and an update
// flow never starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.CompletedTask;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        if (context == null) throw new NullPointerException("context");
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return CompletedTask.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            /** No store to update from: the flow never starts, which the false return tells. */
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                    Activity activity, int requestCode) {
                if (appUpdateInfo == null || activity == null) {
                    throw new NullPointerException("appUpdateInfo or activity");
                }
                return false;
            }
        };
    }
}
