/*
 * Starts other screens of the app, either from a ready Intent or from a class name built from the
 * app package. Both paths reset LaunchCoordinator before handing it an IntentLaunchAction, so each
 * launch begins from a cleared coordinator. A named class that is not an Activity is instead
 * instantiated and its runIntent methods are called with the activity.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launchIntent(final Activity context, final Intent intent) {
        // Reset comes before launch so state left by an earlier launch is cleared before the new
        // action is queued.
        LaunchCoordinator.reset();
        LaunchCoordinator.launch(context, new IntentLaunchAction(context, intent));
    }

    public static void launchByName(final Activity context, final String activityShortName, final String fullqualifiedActivityClassBase64) {
        // The name is the app package name, a dot and the short name: with package p and short
        // name X the class looked up is p.X.
        final String fullqualifiedActivityClassName = context.getPackageName() + "." + activityShortName;
        try {
            Class cls = Class.forName(fullqualifiedActivityClassName);
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(context, cls);
                // If the activity already runs in this task, the activities above it are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LaunchCoordinator.reset();
                LaunchCoordinator.launch(context, new IntentLaunchAction(context, intent));
            } else {
                // Other classes are run through their "runIntent" method
                Object obj = cls.newInstance();
                // Every declared method named runIntent is invoked with the activity as its only
                // argument, on an instance made with the no-argument constructor.
                for (Method method : cls.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(obj, context);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e2) {
            // No class with that name: nothing to launch
        } catch (IllegalAccessException e3) {
        } catch (InstantiationException e4) {
        }
    }
}
