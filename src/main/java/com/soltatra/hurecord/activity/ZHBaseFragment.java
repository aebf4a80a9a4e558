package com.soltatra.hurecord.activity;

/**
 * Base of the tab fragments that MainActivity shows and hides.
 */
public abstract class ZHBaseFragment extends BaseFragment {
}
