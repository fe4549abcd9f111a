/*
 * Lock screen drawn on theme colour 6; everything else is inherited unchanged.
 */
package com.taltedex.droidzou.alarmcolck.activity;

import com.dfdshug.sdghu.R;

public class LockShadingSixActivity extends LockScreenActivity {
    @Override
    protected int backgroundColor() {
        return R.color.lock_theme_6;
    }
}
