package app.res.ids;

/**
 * Both constants are assigned once, in the static initializer below.
 */
public abstract class ColorIds {

  public static final int id7f0800a5;
  public static final int id7f0800a6;

  static {
    id7f0800a5 = 2131230885;
    id7f0800a6 = 2131230886;
  }
}
