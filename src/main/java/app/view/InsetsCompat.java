package app.view;

import android.view.View;
import android.view.WindowInsets;

/** Holds a window's insets. */
public final class InsetsCompat {

  public final WindowInsets windowInsets;

  private InsetsCompat(WindowInsets windowInsets) {
    this.windowInsets = windowInsets;
  }

  /** view may be null: the insets then stand for the whole window. */
  public static InsetsCompat toWindowInsetsCompat(View view, WindowInsets insets) {
    return new InsetsCompat(insets);
  }
}
