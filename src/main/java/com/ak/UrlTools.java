/*
 * Downloads a URL to a file on a background thread and reports the result to native code on the
 * Cocos2d-x GL thread. downloadUrl passes its arguments to doDownload, which starts one new thread
 * per request. That thread writes an HTTP 200 body to fullpath, then posts onSuccess with the byte
 * count or onError, each tagged with the caller's downloadId so native code can match replies to
 * requests. Both callbacks go through the activity stored by init, so init must run before any
 * download finishes.
 */
package com.ak;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UrlTools {
    private final static String TAG = "URLT";
    private static WeakReference<Cocos2dxActivity> m_activity;

    public static void init( Cocos2dxActivity activity ) {
        m_activity = new WeakReference<Cocos2dxActivity>(activity);
    }

    private UrlTools() {
    }

    /**
     * Implemented natively and called on the GL thread; responseCode is always 200 here, and size
     * is the number of bytes written.
     */
    private static native void onSuccess( int id, int responseCode, String fileName, String fullpath, int size );
    /**
     * Carries only the id, so native code cannot tell a network failure from a non-200 status or a
     * short body.
     */
    private static native void onError( int id );

    private static void callSuccess( final int downloadId, final int responseCode, final String fileName, final String fullpath, final int size ) {
        m_activity.get().runOnGLThread( new Runnable() {
            public void run() {
                UrlTools.onSuccess( downloadId, responseCode, fileName, fullpath, size );
            }
        } );
    }

    private static void callError( final int downloadId ) {
        m_activity.get().runOnGLThread( new Runnable() {
            public void run() {
                UrlTools.onError( downloadId );
            }
        } );
    }



    /**
     * Each call starts its own thread, so downloads run concurrently and their callbacks arrive in
     * completion order, not request order.
     */
    private static void doDownload( final int downloadId, final String urlAddress, final String fileName, final String fullpath ) {
        final Thread downloadThread = new Thread() {
            @Override
            public void run() {

                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                InputStream is = null;

                try {
                    URL url = new URL( urlAddress );

                    conn = ( HttpURLConnection ) url.openConnection();
                    // Redirects are not followed, so a 3xx reply fails the 200 check and is
                    // reported as an error without creating a file.
                    conn.setInstanceFollowRedirects(false);
                    // An unreachable host throws here, and a 4xx or 5xx status makes
                    // getInputStream throw; both cases go to the outer catch rather than the else
                    // branch.
                    conn.connect();
                    is = conn.getInputStream();
                    final int responseCode = conn.getResponseCode();

                    if( responseCode == 200 ) {

                        try {
                            int dataLength = 0;

                            fos = new FileOutputStream( fullpath );
                            // Copies in 10240-byte chunks, and dataLength sums the bytes written:
                            // reads of 10240 and then 3000 give 13240.
                            final byte[] buff = new byte[ 10240 ];

                            while ( true ) {
                                final int rl = is.read( buff );
                                // read returns -1 at end of stream; a return of 0 also ends the
                                // loop.
                                if( rl <= 0 )
                                    break;
                                fos.write( buff, 0, rl );
                                dataLength += rl;
                            }

                            fos.flush();
                            fos.close();
                            is.close();

                            // Responses shorter than 5 bytes are treated as failed downloads
                            if( dataLength < 5 ) {
                                // The short file is deleted before callError, so a 3-byte body
                                // leaves nothing at fullpath.
                                try {
                                    File f = new File( fullpath );
                                    if( f != null ) {
                                        f.delete();
                                    }
                                } catch( Throwable t ) {
                                }
                                callError( downloadId );
                            } else {
                                callSuccess( downloadId, responseCode, fileName, fullpath, dataLength );
                            }

                        } catch( Throwable t ) {
                            // Reached when opening, writing or closing the output fails; the
                            // partial file is deleted only when fos was opened.
                            if( fos != null ) {
                                try {
                                    fos.close();
                                } catch ( Throwable tt ) {
                                }
                                fos = null;

                                try {
                                    File f = new File( fullpath );
                                    if( f != null ) {
                                        f.delete();
                                    }
                                } catch( Throwable tt ) {
                                }
                            }
                            try {
                                conn.disconnect();
                            } catch ( Throwable tt ) {
                            }
                            try {
                                is.close();
                            } catch ( Throwable tt ) {
                            }

                            callError( downloadId );
                        }
                    } else {
                        try {
                            conn.disconnect();
                        } catch ( Throwable t ) {
                        }
                        conn = null;
                        try {
                            is.close();
                        } catch ( Throwable t ) {
                        }
                        is = null;
                        callError( downloadId );
                    }
                } catch ( Throwable e ) {
                    // Covers bad URLs, connection failures and error statuses; each resource is
                    // released only if it was created, and the file is removed only if it was
                    // opened.
                    if( fos != null ) {
                        try {
                            fos.close();
                        } catch ( Throwable t ) {
                        }
                        fos = null;

                        try {
                            File f = new File( fullpath );
                            if( f != null ) {
                                f.delete();
                            }
                        } catch( Throwable tt ) {
                        }
                    }
                    if( conn != null ) {
                        try {
                            conn.disconnect();
                        } catch ( Throwable t ) {
                        }
                        conn = null;
                    }
                    if( is != null ) {
                        try {
                            is.close();
                        } catch ( Throwable t ) {
                        }
                        is = null;
                    }
                    callError( downloadId );
                }


            }
        };
        downloadThread.start();
    }

    /**
     * The strings are copied before the thread captures them, and a null argument throws here on
     * the caller's thread before any thread starts.
     */
    public static void downloadUrl( int downloadId, String url, String fileName, String fullpath ) {
        doDownload( downloadId, new String( url ), new String( fileName ), new String( fullpath ) );
    }
}
