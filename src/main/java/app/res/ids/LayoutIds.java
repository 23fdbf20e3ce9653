/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.res.ids;

/**
 * EnVideoView's layout.
 */
public abstract class LayoutIds {

  public static final int enVideoView = 2131492930;
}
