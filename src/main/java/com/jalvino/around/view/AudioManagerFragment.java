/*
 * Fragment with no members of its own; all of its behaviour comes from BaseFragment.
 */
package com.jalvino.around.view;

public class AudioManagerFragment extends BaseFragment   {

}
