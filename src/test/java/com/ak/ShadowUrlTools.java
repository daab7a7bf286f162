/*
 * Stand-in for the game's native code, which is not part of this project: a Robolectric shadow of
 * UrlTools whose two native callbacks record each call, and the thread it arrived on, as a line.
 */
package com.ak;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UrlTools.class)
public class ShadowUrlTools {

    /**
     * Static, so shared by all tests; UrlToolsTest clears it before each one, and the blocking
     * queue lets the test thread poll with a timeout.
     */
    public static final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    @Implementation
    protected static void onSuccess( int id, int responseCode, String fileName, String fullpath, int size ) {
        calls.add( String.format( "onSuccess(%d, %d, %s, %s, %d) on %s", id, responseCode, fileName, fullpath, size,
                Thread.currentThread().getName() ) );
    }

    @Implementation
    protected static void onError( int id ) {
        calls.add( String.format( "onError(%d) on %s", id, Thread.currentThread().getName() ) );
    }
}
