// Stand-in for the Baidu map SDK, written for this app's calls. The stand-in needs no key, engine or
// native library, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
