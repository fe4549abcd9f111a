package com.taltedex.droidzou.alarmcolck.activity;

/** Lock theme 1: the base lock screen with its own background. */
public class LockShadingActivity extends LockScreenActivity {
}
