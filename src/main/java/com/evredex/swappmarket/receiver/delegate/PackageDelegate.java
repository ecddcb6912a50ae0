/*
 * Contract for code that reacts to a package broadcast.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

public interface PackageDelegate {

    void handle(Context context, Intent intent);

}
