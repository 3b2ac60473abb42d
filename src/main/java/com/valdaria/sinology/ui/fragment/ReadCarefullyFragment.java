/*
 * Adds no behaviour of its own to BaseFragment.
 */
package com.valdaria.sinology.ui.fragment;

import com.valdaria.sinology.base.BaseFragment;

public class ReadCarefullyFragment extends BaseFragment {

}
