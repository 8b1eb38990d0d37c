/*
 * Lets a host be told which BackHandledFragment is currently selected, through one setter.
 */
package com.brivitor.global.widget;

import com.brivitor.global.fragment.BackHandledFragment;

public interface BackHandledInterface {
    void  setSelectedFragment(BackHandledFragment selectedFragment);
}
