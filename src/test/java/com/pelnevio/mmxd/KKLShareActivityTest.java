/*
 * Checks that the share helper, built on a running activity after a fake install of the
 * "com.tencent.mm" package, sends a registration broadcast when it is constructed and then sends
 * each shared image as an intent to that package's entry activity. Each accepted ShareBitmap call
 * is read back from the shadow's queue of started activities and checked for its scene code, the
 * full image size and a 150x150 thumbnail, while scene 2 and null data must start nothing.
 */
package com.pelnevio.mmxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap creation, encoding and decoding produce real pixels, which the
 * size checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KKLShareActivityTest {

  /**
   * Builds a blank image of the given size and encodes it with the helper's own byte conversion.
   */
  private static byte[] png(int width, int height) {
    return KKLShareActivity.bmpToByteArray(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), true);
  }

  /**
   * getNextStartedActivity removes the intent it returns, so calls to this method must come in the
   * same order as the ShareBitmap calls.
   */
  private static void assertSent(Activity activity, int scene, int width, int height) {
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", sent.getComponent().flattenToShortString());
    assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    byte[] image = sent.getByteArrayExtra("_wximageobject_imageData");
    Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
    assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
    byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
    Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    // The thumbnail is 150x150 whatever the source size, including a tall 64x480 picture.
    assertEquals("150x150", thumbnail.getWidth() + "x" + thumbnail.getHeight());
  }

  @Test
  public void shareBitmap() {
    Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    wechat.applicationInfo = new ApplicationInfo();
    wechat.applicationInfo.packageName = wechat.packageName;
    // Registers the package with the shadow package manager so it reports that package as
    // installed.
    shadowOf(activity.getPackageManager()).installPackage(wechat);

    // As the game's script does it: new AndroidJavaObject(...), then Call("ShareBitmap", target, bytes).
    KKLShareActivity share = new KKLShareActivity(activity);
    // Index 0 is the first broadcast, which the constructor sent.
    Intent registered = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
    assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", registered.getAction());
    assertEquals("weixin://registerapp?appid=" + KKLShareActivity.APP_ID, registered.getStringExtra("_mmessage_content"));
    share.ShareBitmap(share.WXSession, png(320, 200));
    assertSent(activity, 0, 320, 200);
    share.ShareBitmap(share.WXTimeline, png(64, 480));
    assertSent(activity, 1, 64, 480);

    // The assertNull below covers both calls and also shows that the two earlier intents were the
    // only ones sent.
    share.ShareBitmap(2, png(32, 32));
    share.ShareBitmap(share.WXSession, null);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
