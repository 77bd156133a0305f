/*
 * Shares an image with WeChat through the WeChat open SDK. The constructor creates and registers
 * the API client. ShareBitmap decodes raw image bytes and passes the bitmap on when the target is
 * session or timeline. ShareBitmapWX then builds an image message with a 150×150 PNG thumbnail and
 * sends it. Targets other than WXSession and WXTimeline are ignored without error.
 */
package com.pelnevio.mmxd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class KKLShareActivity {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Activity mActivity;
    private IWXAPI api;
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    /**
     * Target codes accepted by ShareBitmap: 0 maps to a chat session and 1 to the timeline, and
     * any other value is dropped.
     */
    public int WXSession = 0;
    public int WXTimeline = 1;

    public KKLShareActivity(Activity activity) {
        mActivity = activity;
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
    }

    // 分享图片
    public void ShareBitmap(int target, byte[] bytes) {
        if (bytes == null) {
            Log.d("!@!@!!@", "ShareBitmap(int type, Bitmap bytes): bytes == null");
            return;
        }
        // decodeByteArray reads the whole array, from offset 0 to bytes.length.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        
        if (target == WXSession || target == WXTimeline) {
            ShareBitmapWX(target, bitmap);
        }
    }

    public void ShareBitmapWX(int target, Bitmap bitmap){
        // WeChat scene: 0 = session, 1 = timeline
        int targetScene = SendMessageToWX.Req.WXSceneSession;
        // Any value other than WXTimeline falls back to the session scene, so unknown targets are
        // filtered only in ShareBitmap.
        if (target == WXTimeline) {
            targetScene = SendMessageToWX.Req.WXSceneTimeline;
        }

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;

        // The thumbnail is scaled to a fixed 150×150 with filtering, whatever the source aspect
        // ratio, so a 300×200 image is stretched to a square.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();

        // Passing true recycles the thumbnail once it is compressed, because only its PNG bytes
        // are kept.
        mediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = mediaMessage;
        req.scene = targetScene;

        // Recreates the client if it is null, using the activity captured by the constructor.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this.mActivity,APP_ID,false);
            api.registerApp(APP_ID);
        }
        api.sendReq(req);
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Transaction ids are the type prefix followed by the current milliseconds, so "img" and
        // 12345 give "img12345"; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
