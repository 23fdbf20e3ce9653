/*
 * Holds two fixed int drawable resource ids as constants.
 */
package app.res.ids;

/**
 * The play button's two icons.
 */
public abstract class DrawableIds {

  public static final int pauseIcon = 2131230885;
  public static final int playIcon = 2131230886;
}
