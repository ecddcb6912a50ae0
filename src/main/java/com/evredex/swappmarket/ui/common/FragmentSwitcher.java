/*
 * Keeps one visible fragment in a container by hiding the previous one whenever another is added
 * or shown. currentFragment tracks which fragment is on top, and every mutator synchronizes on the
 * instance.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class FragmentSwitcher {
    FragmentManager fragmentManager;
    int containerId;
    android.support.v4.app.Fragment currentFragment;
    Activity activity;

    public FragmentSwitcher(Activity activity, FragmentManager fragmentManager, int containerId) {
        this.activity=activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public synchronized void addFragment(android.support.v4.app.Fragment fragment) {
        // The add commits in its own transaction before the old fragment is hidden in a second
        // one.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
        hideCurrent();
        currentFragment = fragment;
    }

    protected synchronized void hideCurrent() {
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment)
                    .commit();
        }
    }

    public synchronized void showFragment(android.support.v4.app.Fragment fragment) {
        // Calls made while the activity lacks window focus are dropped, not queued. Showing the
        // current fragment again does nothing.
        if(activity.hasWindowFocus()){
            if (fragment != currentFragment) {
                hideCurrent();
                fragmentManager.beginTransaction().show(fragment).commit();
                currentFragment = fragment;
            }
        }
    }

    public android.support.v4.app.Fragment getCurrentFragment() {
        return currentFragment;
    }
}
