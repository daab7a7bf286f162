/*
 * Drives UrlTools.downloadUrl against a local HTTP server and reads each result from
 * ShadowUrlTools' queue. Before each test it creates a fresh activity, which initialises UrlTools,
 * empties the queue and starts a server on a free port. The download helper builds the URL, starts
 * a download with id 7 and waits for the single callback.
 */
package com.ak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ak.zombie.pub.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUrlTools.class)
public class UrlToolsTest {

    private static final byte[] BODY = "some bytes of a level".getBytes();

    private AppActivity activity;
    private HttpServer server;

    @Before
    public void startGameAndServer() throws Exception {
        activity = Robolectric.buildActivity( AppActivity.class ).setup().get();
        ShadowUrlTools.calls.clear();
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every response also carries Location: /level, so /moved points at a path that would
            // succeed.
            byte[] body = path.equals( "/short" ) ? new byte[] { 1, 2, 3, 4 } : BODY;
            int status = path.equals( "/missing" ) ? 404 : path.equals( "/moved" ) ? 302 : 200;
            exchange.getResponseHeaders().add( "Location", "/level" );
            exchange.sendResponseHeaders( status, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
    }

    @After
    public void stopServer() {
        server.stop( 0 );
    }

    private String download( String path, File target ) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        UrlTools.downloadUrl( 7, url, target.getName(), target.getPath() );
        // Gives null if no callback arrives within ten seconds, which fails the assertEquals.
        return ShadowUrlTools.calls.poll( 10, TimeUnit.SECONDS );
    }

    @Test
    public void downloadWritesBodyAndCallsOnSuccessOnGLThread() throws Exception {
        File target = new File( activity.getFilesDir(), "level.bin" );
        // The expected line shows that the callback ran on the GLThread executor and that its size
        // is the byte count of the body.
        assertEquals( "onSuccess(7, 200, level.bin, " + target.getPath() + ", " + BODY.length + ") on GLThread",
                download( "/level", target ) );
        assertArrayEquals( BODY, Files.readAllBytes( target.toPath() ) );
    }

    @Test
    public void notFoundShortBodyAndRedirectCallOnErrorAndLeaveNoFile() throws Exception {
        for ( String path : new String[] { "/missing", "/short", "/moved" } ) {
            File target = new File( activity.getFilesDir(), path.substring( 1 ) );
            // The path is the assertion message, so a failure names its case; each case must end
            // in onError.
            assertEquals( path, "onError(7) on GLThread", download( path, target ) );
            // No file may be left behind after an error.
            assertFalse( path, target.exists() );
        }
    }
}
