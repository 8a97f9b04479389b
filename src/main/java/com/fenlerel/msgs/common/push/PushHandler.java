/*
 * Callback invoked with the context and extras of each regular push message.
 */
package com.fenlerel.msgs.common.push;

import android.content.Context;
import android.os.Bundle;

public interface PushHandler
{
    void handle(Context context, Bundle bundle);
}
