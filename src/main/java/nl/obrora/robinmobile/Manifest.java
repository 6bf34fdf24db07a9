/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package nl.obrora.robinmobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="nl.obrora.robinmobile.permission.C2D_MESSAGE";
  }
}
