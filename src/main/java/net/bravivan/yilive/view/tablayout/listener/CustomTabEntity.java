/*
 * Supplies a tab's title and the drawable resources for its selected and unselected states.
 */
package net.bravivan.yilive.view.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {

    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();

}
