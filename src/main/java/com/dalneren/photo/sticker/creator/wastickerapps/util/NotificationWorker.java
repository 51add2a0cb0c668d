/*
 * Background WorkManager job that calls p_2.d with the application context, unless notification
 * posting permission is missing on newer Android, returning o_2.a_2.e() either way.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.util;

import G3.p_2;

import android.content.Context;
import android.os.Build;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.o_2;

import y6.d_2;

public class NotificationWorker extends CoroutineWorker {
    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Object doWork(d_2<? super o_2.a_2> continuation) {
        // On Android 13+ notifications need the runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !com.zipoapps.permissions.a_2.b(getApplicationContext(), "android.permission.POST_NOTIFICATIONS")) {
            // Skips p_2.d; the returned value matches the normal path, so a missing permission is
            // not reported differently.
            return o_2.a_2.e();
        }
        p_2.d(getApplicationContext());
        return o_2.a_2.e();
    }
}
