package app.res.ids;

/**
 * The constants are assigned once in the static initializer, in an order unrelated to declaration
 * order.
 */
public abstract class AttrIds {

  public static final int id7f090102;
  public static final int id7f090105;
  public static final int id7f090106;
  public static final int id7f090100;
  public static final int id7f090107;
  public static final int id7f090103;
  public static final int id7f090104;
  public static final int id7f090101;

  static {
    id7f090102 = 2131296514;
    id7f090105 = 2131296517;
    id7f090106 = 2131296518;
    id7f090100 = 2131296512;
    id7f090107 = 2131296519;
    id7f090103 = 2131296515;
    id7f090104 = 2131296516;
    id7f090101 = 2131296513;
  }
}
