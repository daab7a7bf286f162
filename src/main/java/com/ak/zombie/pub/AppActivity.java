/*
 * Game activity that, on creation, runs the engine's setup first and then registers itself with
 * GameSocial and UrlTools.
 */
package com.ak.zombie.pub;

import android.os.Bundle;

import com.ak.GameSocial;
import com.ak.UrlTools;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the static bridges that the native game code calls.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        GameSocial.init( this );
        UrlTools.init( this );
    }
}
