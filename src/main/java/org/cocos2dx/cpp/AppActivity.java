package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game screen. It hands its intent to the game engine (the native library "MyGame", driven
 * through Game) and returns the engine's result to the screen that started it.
 */
public class AppActivity extends Activity implements Game.FinishListener {

    static {
        System.loadLibrary("MyGame");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Game.getInstance().init(getIntent(), this);
    }

    @Override
    public void onFinishGame(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public Context getContextInst() {
        return this;
    }

    /**
     * Leaving the game is the player closing the room: the cancel result with no data.
     */
    @Override
    public void onBackPressed() {
        onFinishGame(Game.RESULT_CANCEL_ROOM, null);
    }

    @Override
    protected void onDestroy() {
        Game.getInstance().removeListener();
        super.onDestroy();
    }
}
