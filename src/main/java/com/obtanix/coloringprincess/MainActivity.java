package com.obtanix.coloringprincess;

import com.pelmedex.RSPlashActivity;

/**
 * The launcher: the splash of the ad helper, which then opens the selection screen.
 */
public class MainActivity extends RSPlashActivity {
}
