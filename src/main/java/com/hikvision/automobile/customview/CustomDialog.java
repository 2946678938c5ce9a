/*
 * A Dialog with a caller-chosen theme whose init sizes its window to 80% of the screen width.
 */
package com.hikvision.automobile.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

  private Context context;

  public CustomDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * For example, a 1080px-wide screen gives a width of 864px; the height is left as the window
   * already has it.
   */
  public void init() {
    Window window = CustomDialog.this.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = (int) (context.getResources().getDisplayMetrics()
        .widthPixels * 0.8); // 宽度为屏幕宽度的80%
    window.setAttributes(lp);
  }
}
