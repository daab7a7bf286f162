package com.ak;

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
        activity = Robolectric.buildActivity( AppActivity.class ).setup().get();
    }

    @Test
    public void openUrlStartsViewOfUrl() {
        GameSocial.openUrl( "https://example.org/a", "https://example.org/b" );
        Intent started = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Uri.parse( "https://example.org/a" ), started.getData() );
        assertNull( shadowOf( activity ).getNextStartedActivity() );
    }

    @Test
    public void openUrlFallsBackToUrl2OnlyWhenGiven() {
        shadowOf( activity.getApplication() ).checkActivities( true );
        Intent second = new Intent().setData( Uri.parse( "https://example.org/b" ) );
        shadowOf( activity.getPackageManager() ).addResolveInfoForIntent( second, new ResolveInfo() );
        ShadowActivity shadow = shadowOf( activity );

        GameSocial.openUrl( "market://details", "https://example.org/b" );
        assertEquals( second.getData(), shadow.getNextStartedActivity().getData() );
        assertNull( shadow.getNextStartedActivity() );

        GameSocial.openUrl( "market://details", "" );
        assertNull( shadow.getNextStartedActivity() );
    }

    @Test
    public void isKindleFireNeedsAmazonAndKindleModel() {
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
        assertEquals( "Amazon", GameSocial.getStoreName() );
        ShadowBuild.setManufacturer( "Amazon" );
        ShadowBuild.setModel( "KFTHWI" );
        assertEquals( "Kindle", GameSocial.getStoreName() );
    }

    @Test
    public void storeNameIsEmptyWithoutStoreKeyAndUnknownWithoutMetaData() {
        ApplicationInfo info = shadowOf( activity.getPackageManager() )
                .getInternalMutablePackageInfo( activity.getPackageName() ).applicationInfo;
        info.metaData.remove( "Store" );
        assertEquals( "", GameSocial.getStoreName() );
        info.metaData = null;
        assertEquals( "Unknown", GameSocial.getStoreName() );
    }
}
