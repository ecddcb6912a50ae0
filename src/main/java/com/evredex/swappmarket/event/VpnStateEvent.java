package com.evredex.swappmarket.event;

/**
 * State of the free-traffic VPN (TetherService), posted by EventPoster.postStateCode.
 */
public class VpnStateEvent {

    public static final int STATE_OPENING = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_CLOSED = 3;

    public int state;

    public VpnStateEvent(int state) {
        this.state = state;
    }
}
