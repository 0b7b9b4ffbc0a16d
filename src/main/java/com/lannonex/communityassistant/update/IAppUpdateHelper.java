/*
 * Update-check contract: call init before checkUpdate.
 */
package com.lannonex.communityassistant.update;

import android.content.Context;

public interface IAppUpdateHelper {

    void init(Context context);
    void checkUpdate(Context context);
}
