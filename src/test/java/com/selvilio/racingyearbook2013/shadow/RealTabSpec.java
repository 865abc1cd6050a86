package com.selvilio.racingyearbook2013.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake TabSpec shadow, so setContent(Intent) reaches the real TabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
