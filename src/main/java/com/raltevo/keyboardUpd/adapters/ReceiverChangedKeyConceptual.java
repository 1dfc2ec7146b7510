/*
 * A TimerTask that, on each run, works out which app is in the foreground. When that app is the
 * system settings app and this package appears among the enabled input methods, it launches the
 * keyboard chooser activity in a new, cleared task. It then cancels itself, so the chooser opens
 * only once per timer. If the foreground lookup fails, settings is assumed, and the enabled check
 * alone decides.
 */
package com.raltevo.keyboardUpd.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.raltevo.keyboardUpd.activities.ChooseKeyBoardDialogActivty;

import java.util.List;
import java.util.TimerTask;

public class ReceiverChangedKeyConceptual extends TimerTask {

    Context context;
    boolean isfromapp;
    ActivityManager activityManager;


    public ReceiverChangedKeyConceptual(Context context, boolean isfromapp) {
        this.context = context;
        Log.e("iamin", "called");
        // Looked up once here and reused by every run.
        activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        String curRunningActivityName;

        try {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {
                runningTaskInfo.get(1).topActivity.getPackageName().equals(context.getPackageName());
            }

            curRunningActivityName = activityManager.getRunningAppProcesses().get(0).processName;

        } catch (Exception e) {
            // Fallback order: if the first lookup throws, the top task's package is tried. If that
            // also throws, the settings package is assumed, so the enabled check still decides.
            try {
                curRunningActivityName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            } catch (Exception e1) {
                curRunningActivityName = "com.android.settings";
            }
        }

        if (curRunningActivityName.equals("com.android.settings")) {
            if (KeyboardIsEnabled(context)) {

                Intent intent = new Intent(context, ChooseKeyBoardDialogActivty.class);
                // NEW_TASK lets the activity start from a context that is not an activity;
                // CLEAR_TASK clears any existing task the chooser would join before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

                // Stops further runs on this task's Timer. While the keyboard is not enabled, this
                // line is not reached and polling continues.
                cancel();
            }
        }
    }

    private boolean KeyboardIsEnabled(Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> objList = im.getEnabledInputMethodList();
        // Looks for this package's name inside the joined string form of the enabled input
        // methods, rather than comparing each entry's package.
        return objList.toString().contains(context.getPackageName());
    }
}
