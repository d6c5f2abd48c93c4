/*
 * Wraps the fragment transactions used to stack screens over a container and to clear them again.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    public static void clearBackStack(FragmentManager manager) {
        // A null name combined with POP_BACK_STACK_INCLUSIVE pops every entry, and does so
        // synchronously.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager manager, int containerId) {
        FragmentTransaction transaction = manager.beginTransaction().add(containerId, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        // commitAllowingStateLoss lets this commit run even after state is saved, at the cost that
        // the transaction may not survive a restore.
        transaction.commitAllowingStateLoss();
    }
}
