/*
 * Contract for code that reacts to a USB state broadcast.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

public interface UsbDelegate {
    void handle(Context context, Intent intent);
}
