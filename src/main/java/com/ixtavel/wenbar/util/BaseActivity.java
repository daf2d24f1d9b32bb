package com.ixtavel.wenbar.util;

import android.app.Activity;

/**
 * Common base of the app's plain screens.
 */
public class BaseActivity extends Activity {
}
