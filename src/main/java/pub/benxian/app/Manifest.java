/*
 * Holds the JPUSH_MESSAGE permission name as a constant string.
 */
package pub.benxian.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "pub.benxian.app.permission.JPUSH_MESSAGE";
  }
}
