// Stand-in for the Baidu location SDK (not on Maven Central): the location callback, as the app implements it.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
