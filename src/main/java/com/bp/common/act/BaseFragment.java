package com.bp.common.act;

import androidx.fragment.app.Fragment;

/**
 * Base of the cleaning and emoji fragments.
 */
public class BaseFragment extends Fragment {
}
