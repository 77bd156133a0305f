package com.qk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: asks for the agreement, then starts the game on result 1 or leaves on any other.
 */
public class SplashActivity2 extends Activity
{

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startActivityForResult(new Intent(this, AgreeActivity.class), 0);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == 1) {
      startActivity(new Intent(this, UnityPlayerActivity.class));
    }
    finish();
  }
}
