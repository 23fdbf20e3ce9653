/*
 * Fixed int view resource ids; as compile-time constants they are copied into the code that reads
 * them, so changing one means rebuilding that code.
 */
package app.res.ids;

/**
 * The ids of the views in EnVideoView's layout.
 */
public abstract class ViewIds {

  public static final int playButton = 2131296514;
  public static final int trimButton = 2131296517;
  public static final int trimDurationText = 2131296518;
  public static final int bottomControls = 2131296512;
  public static final int videoView = 2131296519;
  public static final int seekBar = 2131296515;
  public static final int topControls = 2131296516;
  public static final int currentTimeText = 2131296513;
}
