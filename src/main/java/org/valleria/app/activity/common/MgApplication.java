/*
 * Keeps the running Application as a static instance. It also holds activities and fragments in
 * maps keyed by a caller-chosen name, so other code can look one up by that name.
 */
package org.valleria.app.activity.common;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class MgApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MgApplication instance;

    /**
     * Adding under an existing name replaces the earlier activity, and removeActivity drops the
     * entry.
     */
    private Map<String, Activity> activityMap = new HashMap<>();
    private Map<String, Fragment> fragmentMap = new HashMap<>();

    public static MgApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity, String name) {
        activityMap.put(name, activity);
    }

    public Activity getActivity(String name) {
        return activityMap.get(name);
    }

    public void removeActivity(String name) {
        activityMap.remove(name);
    }

    public void addFragment(Fragment fragment, String name) {
        fragmentMap.put(name, fragment);
    }
}
