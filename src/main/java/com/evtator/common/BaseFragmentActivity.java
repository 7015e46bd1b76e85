package com.evtator.common;

/**
 * Screen that holds fragments; it has what every screen of the app has.
 */
public class BaseFragmentActivity extends BaseActivity {
}
