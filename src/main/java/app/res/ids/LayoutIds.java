package app.res.ids;

/**
 * The constant is assigned once, in the static initializer below.
 */
public abstract class LayoutIds {

  public static final int id7f0c0042;

  static {
    id7f0c0042 = 2131492930;
  }
}
