/*
 * The README's example: plays the native game's part under Robolectric. It starts the game's activity, calls
 * each bridge as the native code does and prints what each returned, started or called back; the native
 * callbacks arrive through ShadowUrlTools. Run it with: mvn -q test -Dtest=GameExample
 */
package com.ak;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ak.zombie.pub.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shadow config routes UrlTools' native callbacks into ShadowUrlTools, so the download result
 * can be read from its queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUrlTools.class)
public class GameExample {

    @Test
    public void playTheNativeSide() throws Exception {
        // setup() runs onCreate, so GameSocial and UrlTools are initialised before any bridge is
        // called.
        AppActivity activity = Robolectric.buildActivity( AppActivity.class ).setup().get();
        // The shadow keeps each started intent; getNextStartedActivity pops them in order, so each
        // print reads the intent started by the call just before it.
        ShadowActivity started = shadowOf( activity );

        System.out.println( "getStoreName() returned '" + GameSocial.getStoreName() + "'" );
        System.out.println( "isKindleFire() returned " + GameSocial.isKindleFire() );

        // Robolectric does not check here that the URL resolves, so this view of the first URL is
        // the one recorded.
        GameSocial.openUrl( "https://example.org/game", "" );
        System.out.println( "openUrl started a view of " + started.getNextStartedActivity().getData() );

        File png = new File( activity.getCacheDir(), "score.png" );
        Files.write( png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10 } );
        // One pass with a real file and one with an empty path show both the image chooser and the
        // text-only one.
        for ( String file : new String[] { png.getPath(), "" } ) {
            GameSocial.share( file, "My score", "Beat it!" );
            // The chooser carries the actual ACTION_SEND intent as EXTRA_INTENT; for the empty
            // path its stream extra prints null.
            Intent send = started.getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
            System.out.println( "share('" + file + "') started a chooser over " + send.getAction() + " "
                    + send.getType() + " '" + send.getStringExtra( Intent.EXTRA_SUBJECT ) + "' '"
                    + send.getStringExtra( Intent.EXTRA_TEXT ) + "' stream " + send.getParcelableExtra( Intent.EXTRA_STREAM ) );
        }

        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/level", exchange -> {
            byte[] body = "level data".getBytes();
            exchange.sendResponseHeaders( 200, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        File target = new File( activity.getFilesDir(), "level.bin" );
        UrlTools.downloadUrl( 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/level", "level.bin", target.getPath() );
        // The callback comes on another thread, so this waits up to ten seconds on the queue; a
        // timeout prints null.
        System.out.println( "downloadUrl called back " + ShadowUrlTools.calls.poll( 10, TimeUnit.SECONDS ) );
        server.stop( 0 );
    }
}
