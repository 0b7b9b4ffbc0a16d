/*
 * Empty view model with no state or behaviour of its own beyond ViewModel.
 */
package com.lannonex.communityassistant.ui.camera;

import androidx.lifecycle.ViewModel;

public class CameraCropViewModel extends ViewModel {
}
