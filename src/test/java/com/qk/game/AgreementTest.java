/*
 * Runs the launch flow end to end: it resolves the launcher activity from the manifest, starts the
 * agreement activity that the splash asked for, finds the agreement popup among the window roots
 * and gives the result back to the splash. Robolectric starts no activity by itself, so these
 * helpers do each hand-off that Android would do. The tests cover the popup appearing, accepting
 * (result 1, the game starts), refusing through a confirm dialog (cancel keeps the popup, confirm
 * gives result 0 and starts nothing), and the linked pages in both scripts, with a toast when no
 * browser can open them.
 */
package com.qk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

  /** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity. */
  private static Activity launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class is loaded by name, so the test follows whatever activity the manifest marks as the
    // launcher.
    Class<?> type = Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
  }

  /** Starts the activity that the splash asked for and gives its window focus. */
  private static ActivityController<AgreeActivity> agreement(Activity splash) {
    Intent request = shadowOf(splash).getNextStartedActivity();
    // The tests expect the popup to be showing once focus is given, and refuse() changes focus on
    // the same controller.
    return Robolectric.buildActivity(AgreeActivity.class, request).setup().windowFocusChanged(true);
  }

  /** Hands the agreement's result back to the splash, as Android does after it finishes. */
  private static void answer(Activity splash, Activity agree) {
    // The request is matched by an intent that names AgreeActivity, the same target the splash
    // used.
    shadowOf(splash).receiveResult(new Intent(splash, AgreeActivity.class),
        shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
  }

  /** The agreement popups that are showing now. */
  private static List<View> popups() {
    // Idling the main looper lets pending shows and dismissals finish before the windows are read.
    shadowOf(Looper.getMainLooper()).idle();
    List<View> popups = new ArrayList<>();
    WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
    for (String name : windows.getViewRootNames()) {
      View root = windows.getRootView(name);
      // Only roots that hold the agree button count, so the refusal dialog's window is left out.
      if (root.findViewById(R.id.btn_agree) != null) {
        popups.add(root);
      }
    }
    return popups;
  }

  private static View popup() {
    List<View> popups = popups();
    // A second popup, for example one shown again after a change of focus, fails here.
    assertEquals(1, popups.size());
    return popups.get(0);
  }

  private static void tap(String link) {
    TextView text = popup().findViewById(R.id.text1);
    Spanned spanned = (Spanned) text.getText();
    // The link text must appear literally in the text, because the first clickable span covering
    // it is the one tapped.
    int at = spanned.toString().indexOf(link);
    spanned.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(text);
  }

  @Test
  public void start() throws Exception {
    Activity splash = launch();
    assertTrue(splash.getApplication() instanceof GameApplication);
    assertEquals(AgreeActivity.class.getName(),
        shadowOf(splash).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    agreement(splash);
    popup();
  }

  @Test
  public void agree() throws Exception {
    Activity splash = launch();
    AgreeActivity agree = agreement(splash).get();
    View popup = popup();
    Spanned text = (Spanned) ((TextView) popup.findViewById(R.id.text1)).getText();
    for (String link : new String[] {"《用戶協議》", "《隱私政策》", "《兒童隱私保護指引》"}) {
      int at = text.toString().indexOf(link);
      // Each link's first character must carry one underline and a blue colour.
      assertEquals(1, text.getSpans(at, at + 1, UnderlineSpan.class).length);
      assertEquals(Color.BLUE, text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    popup.findViewById(R.id.btn_agree).performClick();
    // A result code of 1 is the value that makes the splash start the game.
    assertEquals(1, shadowOf(agree).getResultCode());
    assertTrue(agree.isFinishing());
    assertTrue(popups().isEmpty());

    answer(splash, agree);
    assertEquals(UnityPlayerActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void refuse() throws Exception {
    Activity splash = launch();
    ActivityController<AgreeActivity> controller = agreement(splash);
    AgreeActivity agree = controller.get();

    popup().findViewById(R.id.btn_disagree).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
    assertEquals("拒绝将会退出游戏,确定要退出吗?", shadowOf(dialog).getMessage().toString());
    // Focus is dropped while the dialog is up and given back after cancel, and the popup must
    // still be the only one afterwards.
    controller.windowFocusChanged(false);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    controller.windowFocusChanged(true);
    assertFalse(agree.isFinishing());

    popup().findViewById(R.id.btn_disagree).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Any code other than 1, here 0, makes the splash finish without starting anything.
    assertEquals(0, shadowOf(agree).getResultCode());
    assertTrue(popups().isEmpty());

    answer(splash, agree);
    assertNull(shadowOf(splash).getNextStartedActivity());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void openPage() throws Exception {
    // The URLs are compared as exact strings, including the double slash in the first one.
    String[] urls = {"http://static.agree.example//user.html", "http://static.agree.example/private.html",
        "http://static.agree.example/child.html"};
    String[][] links = {{"《用戶協議》", "《隱私政策》", "《兒童隱私保護指引》"}, {"《用户协议》", "《隐私政策》", "《儿童隐私保护指引》"}};
    for (String[] texts : links) {
      Activity agree = agreement(launch()).get();
      for (int i = 0; i < 3; i++) {
        tap(texts[i]);
        Intent view = shadowOf(agree).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(urls[i], view.getDataString());
      }
      agree.finish();
      // The first pass runs with default resources and uses the first row of links, and this
      // qualifier switches the second pass to the simplified texts.
      RuntimeEnvironment.setQualifiers("zh-rCN");
    }

    // The qualifiers are still zh-rCN, so the simplified link is tapped below.
    agreement(launch());
    // With activity checking on, starting an intent that no installed app handles throws, so the
    // view request fails and the toast is shown instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    tap("《用户协议》");
    assertEquals("请安装浏览器应用程序", ShadowToast.getTextOfLatestToast());
  }
}
