package com.norrotia;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands scripts to the game's JS on the engine's thread.
 */
public class Js {
    public static AppActivity getCtx() {
        return (AppActivity) AppHelper.getInstance().getContext();
    }

    public static void eval(final String script) {
        AppActivity ctx = getCtx();
        // without the activity the engine is not running, and no JS can hear it
        if (ctx == null) return;

        ctx.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
