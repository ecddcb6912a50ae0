package com.evredex.swappmarket.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * Wraps one drawable in a StateListDrawable, registering the same drawable for the
 * pressed-and-enabled, pressed, enabled and disabled states. An id of -1 yields a null drawable in
 * every state.
 */
public class StateDrawableUtil {

    public static StateListDrawable createStateDrawable(Context context, int id) {
        Drawable drawable = null;
        StateListDrawable stateListDrawable = new StateListDrawable();
        // API 21 and later use Context.getDrawable. Older versions use Resources.getDrawable,
        // which lacks the theme argument.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            drawable = id != -1 ? context.getDrawable(id) : null;
        } else {
            drawable = id != -1 ? context.getResources().getDrawable(id) : null;
        }
        // StateListDrawable picks the first state set that matches, so the more specific
        // pressed-and-enabled set comes first.
        int[] pressState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
        stateListDrawable.addState(pressState, drawable);
        int pressingState[] = {android.R.attr.state_pressed};
        stateListDrawable.addState(pressingState, drawable);
        int unPressState[] = {android.R.attr.state_enabled};
        stateListDrawable.addState(unPressState, drawable);
        // A negated attribute means the state must be absent, so this entry matches disabled
        // views.
        int disableState[] = {-(android.R.attr.state_enabled)};
        stateListDrawable.addState(disableState, drawable);
        return stateListDrawable;
    }
}
