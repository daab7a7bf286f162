/*
 * Links the Cocos2d-x game to Android intents: it opens web or store links, shares text or a PNG
 * image through the system chooser, and reports which store build is installed. init stores the
 * activity as a weak reference, and openUrl, getStoreName and share all read it, so init has to
 * run first. Until then, openUrl and share do nothing and getStoreName returns Unknown. Every
 * method apart from init catches its own errors, so calls from native code never receive an
 * exception.
 */
package com.ak;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameSocial {

    private final static String TAG = "ZR";
    /**
     * Held weakly so this static does not keep the activity alive; get() can return null later,
     * and the surrounding try blocks absorb that.
     */
    private static WeakReference<Cocos2dxActivity> m_activity;

    public static void init( Cocos2dxActivity activity ) {
        m_activity = new WeakReference<Cocos2dxActivity>(activity);

    }

    /**
     * Tries url first, and tries url2 only if that launch throws; a null or empty url2 means there
     * is no fallback.
     */
    public static void openUrl( String url, String url2 ) {
        try {

            if( m_activity != null ) {
                try {

                    Log.i( TAG, String.format( "Opening url '%s'", url ) );

                    Intent myIntent = new Intent();
                    myIntent.setData(Uri.parse(url));
                    myIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    m_activity.get().startActivity(myIntent);

                } catch ( Throwable e ) {
                    // Any throwable from parsing or launching the first URL lands here, for
                    // example when no installed app handles it.
                    Log.i( TAG, String.format( "Error '%s'", e.getMessage() ) );
                    if( ( url2 != null ) && ( url2.length() > 0 ) ) {
                        Log.i( TAG, String.format( "Opening url2 '%s'", url2 ) );

                        Intent myIntent = new Intent();
                        myIntent.setData(Uri.parse(url2));
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        m_activity.get().startActivity(myIntent);

                    }
                }
            }

        } catch ( Throwable e ) {
            // Also catches a failure of the fallback launch, so the caller never sees an error
            // from either URL.
            Log.i( TAG, String.format( "Error '%s'", e.getMessage() ) );
        }

    }

    /**
     * True only for Amazon hardware whose model is exactly Kindle Fire or starts with KF in any
     * case; a model of kfxyz passes through toUpperCase.
     */
    public static boolean isKindleFire() {
        try {
            return android.os.Build.MANUFACTURER
                    .equalsIgnoreCase("Amazon") && (android.os.Build.MODEL
                    .equalsIgnoreCase("Kindle Fire")
                    || android.os.Build.MODEL.toUpperCase().startsWith("KF"));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getStoreName() {
        String retStr = "Unknown";
        try {
            final String pkgName = m_activity.get().getPackageName();
            final ApplicationInfo ai = m_activity.get().getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle, metaData is null, the lookup throws and the
            // method returns Unknown; a bundle without a Store key yields an empty string instead.
            String store = ai.metaData.getString("Store");
            if( store == null )
                store = "";
            // An Amazon build running on a Kindle Fire reports Kindle; the match on Amazon is
            // case-sensitive.
            if ( store.equals("Amazon") && isKindleFire() ) {
                store = "Kindle";
            }
            retStr = store;
            Log.i( TAG, String.format( "Store '%s'", store ) );
        } catch (final Exception e) {
        }

        return retStr;
    }

    /**
     * With a non-empty file path, copies that file into files/images and attaches the copy as a
     * PNG; otherwise it shares only the subject and text as text/html.
     */
    public static void share( String file, String subj, String message ) {

        try {
            if( m_activity != null ) {
                Intent sendIntent = new Intent( Intent.ACTION_SEND );
                sendIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP );

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message );

                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if( (file != null) && (file.length() >= 1 ) ) {
                    File imagePath = new File(m_activity.get().getFilesDir(), "images");
                    String fileNameFull;
                    {
                        File fileObj = new File(file);
                        String fileName = fileObj.getName();
                        // Only the last path component is kept, so two sources with the same name
                        // share one destination and the later share overwrites the earlier copy.
                        fileNameFull = imagePath.getAbsolutePath() + "/" + fileName;
                        imagePath.mkdirs();
                    }
                    try (FileInputStream fis = new FileInputStream(file)) {
                        int n = fis.available();
                        byte[] buff = new byte[n];
                        fis.read(buff);

                        try {
                            File f = new File(fileNameFull);
                            if (f != null) {
                                f.delete();
                            }
                        } catch (Exception e) {
                        }

                        try (FileOutputStream newFos = new FileOutputStream(fileNameFull)) {
                            newFos.write(buff);
                        }
                    }

                    sendIntent.setType("image/png");

                    final File newFile = new File(fileNameFull);
                    // The copy sits in the app's private files directory, so it is passed as a
                    // content URI; getUriForFile needs this authority to match a FileProvider that
                    // serves files/images.
                    Uri contentUri = FileProvider.getUriForFile(m_activity.get(), "com.ak.zombie.pub", newFile);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }else {
                    sendIntent.setType( "text/html" );
                }

                // Wraps the intent in a chooser titled send, so the user picks the target app.
                m_activity.get().startActivity( Intent.createChooser( sendIntent, "send") ); //setting a title
            }

        } catch ( Throwable e ) {
            Log.e( TAG, "share", e );
        }

    }

}
