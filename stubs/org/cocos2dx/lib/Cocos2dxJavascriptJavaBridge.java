// Stand-in for the Cocos2d-x JS bridge, which no registry serves: there is no JS engine here, so each
// script that Java hands to the game's JS is logged, and a run shows what JS receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
        return 0;
    }
}
