/*
 * Stand-in for the C++ engine's Java activity, which is served nowhere: a plain Activity whose
 * runOnGLThread runs each runnable on one thread of its own, named "GLThread", standing for the
 * engine's GL thread. It holds only the members that the project calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the engine's activity, this one loads no native library.
 */
public class Cocos2dxActivity extends Activity {

    private final ExecutorService glThread = Executors.newSingleThreadExecutor( r -> new Thread( r, "GLThread" ) );

    public void runOnGLThread( Runnable runnable ) {
        glThread.execute( runnable );
    }
}
