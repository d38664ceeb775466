package com.renrira.mc.ui;

import android.app.Activity;

/**
 * The base class of every screen.
 */
public class BaseActivity extends Activity {
}
