/*
 * Lets a navigator build, tag and count its fragments by position.
 */
package com.galtavik.paction.fragmentnavigator;

import androidx.fragment.app.Fragment;

public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();

}
