/*
 * Starts screens either from a prepared Intent or from a class name resolved against the app's
 * package. Both routes that launch an activity call ActivityLifecycleHelper.prepare and then hand
 * an IntentLauncher to attach, in that order. A named class that is not an Activity is instead
 * instantiated reflectively, and its runIntent methods are called with the source activity. If the
 * class lookup or instantiation fails, the method returns without launching anything.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{

    public static void startIntent(final Activity sourceActivity, final Intent intent)
    {
        ActivityLifecycleHelper.prepare();
        ActivityLifecycleHelper.attach(sourceActivity, new IntentLauncher(sourceActivity, intent));
    }


    public static void launchByName(final Activity sourceActivity, final String activityClassname,
            final String activityName)
    {
        final String packageName = sourceActivity.getPackageName();

        // The name is relative to the package: with package a.b and activityClassname "ui.Main",
        // the class looked up is a.b.ui.Main.
        final String className = packageName + "." + activityClassname;

        Class<?> activityClass;
        try
        {
            activityClass = Class.forName(className);

            if (Activity.class.isAssignableFrom(activityClass))
            {
                final Intent intent = new Intent(sourceActivity, activityClass);
                // CLEAR_TOP closes the activities above an existing instance of the target in the
                // task, instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleHelper.prepare();
                ActivityLifecycleHelper.attach(sourceActivity, new IntentLauncher(sourceActivity, intent));
            }
            else
            {
                // Not an activity: instantiate it and call every declared "runIntent" method
                final Object instance = activityClass.newInstance();
                // newInstance needs an accessible no-argument constructor, and its failures are
                // caught below. Only methods declared on the class itself are scanned, not
                // inherited ones. Each method named runIntent gets sourceActivity as its only
                // argument, and any exception it throws is dropped.
                for (final Method method : activityClass.getDeclaredMethods())
                {
                    if (method.getName().equals("runIntent"))
                    {
                        try
                        {
                            method.invoke(instance, sourceActivity);
                        }
                        catch (final InvocationTargetException e)
                        {
                            // Ignore
                        }
                    }
                }
            }
        }
        catch (final ClassNotFoundException e)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append("Unknown class '");
            sb.append(className);
            sb.append("'");

            sb.append(" for '");
            sb.append(activityName);
            sb.append("' activity.");
            String message = sb.toString();
        }
        catch (final InstantiationException | IllegalAccessException e)
        {
            // Ignore
        }
    }

}
