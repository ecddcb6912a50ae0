/*
 * Contract for code that handles a boot broadcast's intent.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

public interface BootDelegate {
    void handle(Context context, Intent intent);
}
