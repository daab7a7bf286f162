/*
 * Checks GameSocial's bridges against a freshly created AppActivity under Robolectric: which
 * intents openUrl and share start, how isKindleFire reads Build's manufacturer and model, and
 * where getStoreName takes its value. Each test reads started intents from the activity's shadow,
 * so startGame must have built the activity first.
 */
package com.ak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ak.zombie.pub.AppActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GameSocialTest {

    private AppActivity activity;

    @Before
    public void startGame() {
        // onCreate registers this new activity with GameSocial, so each test starts with an empty
        // list of started intents.
        activity = Robolectric.buildActivity( AppActivity.class ).setup().get();
    }

    @Test
    public void openUrlStartsViewOfUrl() {
        GameSocial.openUrl( "https://example.org/a", "https://example.org/b" );
        Intent started = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Uri.parse( "https://example.org/a" ), started.getData() );
        // The second null shows url2 is not started when url1 succeeds.
        assertNull( shadowOf( activity ).getNextStartedActivity() );
    }

    @Test
    public void openUrlFallsBackToUrl2OnlyWhenGiven() {
        // With checkActivities on, startActivity throws for an intent nothing resolves, so the
        // market URL fails and only the registered second URL can start.
        shadowOf( activity.getApplication() ).checkActivities( true );
        Intent second = new Intent().setData( Uri.parse( "https://example.org/b" ) );
        shadowOf( activity.getPackageManager() ).addResolveInfoForIntent( second, new ResolveInfo() );
        ShadowActivity shadow = shadowOf( activity );

        GameSocial.openUrl( "market://details", "https://example.org/b" );
        assertEquals( second.getData(), shadow.getNextStartedActivity().getData() );
        assertNull( shadow.getNextStartedActivity() );

        // With an empty url2, nothing is started once the first URL fails.
        GameSocial.openUrl( "market://details", "" );
        assertNull( shadow.getNextStartedActivity() );
    }

    @Test
    public void isKindleFireNeedsAmazonAndKindleModel() {
        // The lowercase model passes here and the uppercase one passes in the store-name test, so
        // the model check ignores case; with another manufacturer even a matching model fails.
        ShadowBuild.setManufacturer( "Amazon" );
        ShadowBuild.setModel( "kfthwi" );
        assertTrue( GameSocial.isKindleFire() );
        ShadowBuild.setModel( "Kindle Fire" );
        assertTrue( GameSocial.isKindleFire() );
        ShadowBuild.setModel( "Echo" );
        assertFalse( GameSocial.isKindleFire() );
        ShadowBuild.setManufacturer( "Other" );
        ShadowBuild.setModel( "KFTHWI" );
        assertFalse( GameSocial.isKindleFire() );
    }

    @Test
    public void storeNameComesFromManifestAndIsKindleOnKindleFire() {
        // 'Amazon' comes from the Store meta-data of the test manifest; a Kindle Fire replaces it
        // with 'Kindle'.
        assertEquals( "Amazon", GameSocial.getStoreName() );
        ShadowBuild.setManufacturer( "Amazon" );
        ShadowBuild.setModel( "KFTHWI" );
        assertEquals( "Kindle", GameSocial.getStoreName() );
    }

    @Test
    public void storeNameIsEmptyWithoutStoreKeyAndUnknownWithoutMetaData() {
        // Editing the package manager's internal ApplicationInfo changes the meta-data GameSocial
        // reads without needing another manifest.
        ApplicationInfo info = shadowOf( activity.getPackageManager() )
                .getInternalMutablePackageInfo( activity.getPackageName() ).applicationInfo;
        info.metaData.remove( "Store" );
        assertEquals( "", GameSocial.getStoreName() );
        info.metaData = null;
        assertEquals( "Unknown", GameSocial.getStoreName() );
    }

    @Test
    public void shareSendsCopyOfFileThroughFileProvider() throws Exception {
        // The test expects share to copy this cache file into files/images, the folder the
        // FileProvider serves.
        File png = new File( activity.getCacheDir(), "shot.png" );
        byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        Files.write( png.toPath(), bytes );

        GameSocial.share( png.getPath(), "subj", "text" );

        Intent send = sentIntent();
        assertEquals( "image/png", send.getType() );
        Uri stream = send.getParcelableExtra( Intent.EXTRA_STREAM );
        // The URI is the authority com.ak.zombie.pub, the images path and the original file name.
        assertEquals( "content://com.ak.zombie.pub/images/shot.png", stream.toString() );
        File copy = new File( activity.getFilesDir(), "images/shot.png" );
        // Equal bytes show the copy is complete, not only created.
        assertArrayEquals( bytes, Files.readAllBytes( copy.toPath() ) );
    }

    @Test
    public void shareWithoutFileSendsOnlyText() {
        GameSocial.share( "", "subj", "text" );
        Intent send = sentIntent();
        // With an empty path the type becomes text/html and no stream is attached.
        assertEquals( "text/html", send.getType() );
        assertFalse( send.hasExtra( Intent.EXTRA_STREAM ) );
    }

    /**
     * Pops the next started intent, checks it is a chooser around an ACTION_SEND with the fixed
     * subject and text, and returns that inner intent.
     */
    private Intent sentIntent() {
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        assertEquals( "subj", send.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "text", send.getStringExtra( Intent.EXTRA_TEXT ) );
        return send;
    }
}
