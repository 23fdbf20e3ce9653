package app.res.ids;

/**
 * All three constants are assigned once, in the static initializer.
 */
public abstract class StringIds {

  public static final int id7f12008c;
  public static final int id7f120089;
  public static final int id7f12008b;

  static {
    id7f12008c = 2131886220;
    id7f120089 = 2131886217;
    id7f12008b = 2131886219;
  }
}
