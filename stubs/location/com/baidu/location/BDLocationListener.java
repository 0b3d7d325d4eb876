/* A plain stand-in for the Baidu location SDK's listener (the real SDK needs a device and the vendor's servers). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
