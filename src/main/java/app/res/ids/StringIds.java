package app.res.ids;

/**
 * The texts that EnVideoView shows when there is no video to play.
 */
public abstract class StringIds {

  public static final int noVideoText = 2131886220;
  public static final int noVideoDetails = 2131886217;
  public static final int noVideoToast = 2131886219;
}
