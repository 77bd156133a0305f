/*
 * Shows a full-screen consent popup over an otherwise empty activity and reports the user's answer
 * to the caller through the result code. The popup is built once, on the first window focus, from
 * a localized notice whose three agreement titles become underlined blue links that open their
 * pages in a browser. Agreeing finishes with result 1, while declining asks for confirmation in a
 * dialog and then finishes with result 0. Simplified or traditional Chinese is chosen by whether
 * the locale country is CN, and the same test is used for both the notice and its link titles.
 */
package com.qk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.R;

import java.util.HashMap;

public class AgreeActivity extends Activity
{

  private PopupWindow popupWindow;

  /**
   * Keys are the link texts from getDealStrsDef, simplified and traditional; each twin has the
   * same url.
   */
  private HashMap<String, String> urlMap = new HashMap<String, String>() {
      {
          put("《用户协议》", "http://static.agree.example//user.html");
          put("《隐私政策》", "http://static.agree.example/private.html");
          put("《儿童隐私保护指引》", "http://static.agree.example/child.html");
          put("《用戶協議》", "http://static.agree.example//user.html");
          put("《隱私政策》", "http://static.agree.example/private.html");
          put("《兒童隱私保護指引》", "http://static.agree.example/child.html");
      }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("!@!@!!@", "onCreate AgreeActivity");
  }

  /**
   * The new-task flag starts the browser in its own task; if no browser is installed, a toast asks
   * the user to install one instead of the app crashing.
   */
  private void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "请安装浏览器应用程序", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Log.d("!@!@!!@", "onWindowFocusChanged");
    // Only the first gain of focus shows the popup; later changes (a dialog opening and closing)
    // leave it alone, so finish() dismisses the only one.
    if (hasFocus && popupWindow == null && !isFinishing()) {
      showPopWin();
    }
  }

  private void showPopWin() {
    // showAtLocation needs the decor view attached to a window, which holds once the activity has
    // gained focus.
    View popupView = getLayoutInflater().inflate(R.layout.agree_layout_agree, null);
    // MATCH_PARENT in both directions makes the popup cover the whole screen.
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View rootView = getWindow().getDecorView();
    final TextView textView = popupView.findViewById(R.id.text1);
    Spanned spanned;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      spanned = Html.fromHtml(getMainStr(), Html.FROM_HTML_MODE_LEGACY);
    } else {
      spanned = Html.fromHtml(getMainStr());
    }

    // Html.fromHtml returns a read-only Spanned, so it is copied into a SpannableString before
    // spans are added.
    Spannable spannable = new SpannableString(spanned);
    for (int i = 0; i < 3; i++) {
      // The titles come from getDealStrsDef, which uses the same country test as getMainStr, so
      // each title appears in the notice text.
      final String dealStr = getDealStrsDef()[i];
      // lastIndexOf takes the last occurrence; for example, a title found at index 40 with length
      // 6 gives the span 40 to 46, which covers it exactly.
      int start = spannable.toString().lastIndexOf(dealStr);
      final int end = start + dealStr.length();
      spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      // The url is looked up by title text, so both simplified and traditional titles resolve; a
      // title missing from urlMap gives a link that does nothing.
      final String url = urlMap.get(dealStr);
      spannable.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          if (url != null) {
            openUrl(url);
          }
        }
      }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      // All three spans share one range, so each title is underlined, clickable and blue as a
      // single unit.
      spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    Button btnAgree = popupView.findViewById(R.id.btn_agree);
    Button btnDisAgree = popupView.findViewById(R.id.btn_disagree);
    btnAgree.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.d("agree", "onClick: ");
        Intent intent = new Intent(AgreeActivity.this, SplashActivity2.class);
        // Result 1 means agreed; the intent only travels back to the activity that started this
        // one for a result.
        AgreeActivity.this.setResult(1, intent);
        AgreeActivity.this.finish();
      }
    });
    btnDisAgree.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.d("disagree", "onClick: ");
        new AlertDialog.Builder(AgreeActivity.this).setTitle("系统提示")
          .setMessage("拒绝将会退出游戏,确定要退出吗?")
          .setPositiveButton("确认", new DialogInterface.OnClickListener() {
            // Only the dialog's confirm button ends with result 0; cancel just closes the dialog
            // and leaves the popup in place.
            @Override public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(AgreeActivity.this, SplashActivity2.class);
              AgreeActivity.this.setResult(0, intent);
              AgreeActivity.this.finish();
            }
          })
          .setNegativeButton("取消", null)
          .show();
      }
    });

    textView.setText(spannable);
    // LinkMovementMethod routes taps in the TextView to the ClickableSpans; without it the links
    // would not respond.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
  }

  private void onFinish(int resultCode) {
    Intent intent = new Intent(AgreeActivity.this, SplashActivity2.class);
    AgreeActivity.this.setResult(resultCode, intent);
    AgreeActivity.this.finish();
  }

  /**
   * Dismisses the popup before the activity closes, whichever button led here, so it does not
   * outlive the window it is attached to.
   */
  @Override public void finish() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
      popupWindow = null;
    }
    super.finish();
  }

  public String[] getDealStrsDef() {
    if ("CN".equals(getCountry())) {
      return new String[]{"《用户协议》", "《隐私政策》", "《儿童隐私保护指引》"};
    }
    return new String[]{"《用戶協議》", "《隱私政策》", "《兒童隱私保護指引》"};
  }

  public String getCountry() {
    // getCountry gives the region code, such as CN, not the language, so every region other than
    // CN gets the traditional text.
    String country = getResources().getConfiguration().locale.getCountry();
    Log.d("!@!@!!@", "country = " + country);
    return country;
  }

  public String getLang() {
    String language = getResources().getConfiguration().locale.getLanguage();
    Log.d("!@!@!!@", "language = " + language);
    return language;
  }

  /**
   * The simplified text wraps the permission list in <b> tags, which Html.fromHtml renders as
   * bold.
   */
  public String getMainStr() {
    if ("CN".equals(getCountry())) {
      return "亲爱的用户,感谢您体验本游戏。为了更好的保障您的个人权益，游戏开始之前需要您同意" +
        "《用户协议》和《隐私政策》、《儿童隐私保护指引》。我们可能会<b>申请以下权限</b>, <b>储存权限:用于保存图片缓存,图片分享等; 电话权限:验证身份,实现手机登录功能; 设备信息:安卓id、序列号、IMEI等,用于保护账号安全。</b>";
    } else {
      return "親愛的用戶,感謝您體驗本遊戲。為了更好的保障您的個人權益，遊戲開始之前需要您同意" +
        "《用戶協議》和《隱私政策》、《兒童隱私保護指引》。我們可能會申請以下權限, 儲存權限:用於保存圖片緩存,圖片分享等; 電話權限:驗證身份,實現手機登錄功能; 設備信息:安卓id、序列號、IMEI等,用於保護賬號安全。";
    }
  }
}
