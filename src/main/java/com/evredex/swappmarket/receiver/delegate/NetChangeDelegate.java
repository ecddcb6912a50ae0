/*
 * Contract for code that reacts to a network-change broadcast.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

public interface NetChangeDelegate {

    void handle(Context context, Intent intent);
}
