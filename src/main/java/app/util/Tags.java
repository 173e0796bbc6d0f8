package app.util;

/** Log tags. */
public final class Tags {
  private Tags() {}

  public static final String tag = "Player";
}
