package com.selvilio.racingyearbook2013.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost shadow, so the real TabHost starts the tab activities. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
