/*
 * Adds to BaseScreen a select that returns its fallback and a describe that returns null.
 */
package unnamed;

public class Resolver extends BaseScreen {
  public static int count = 0;
  public int[] data;

  public int select(int x, int y, int fallback, int[] extra) {
    return fallback;
  }

  public String describe(int id, int data, int[] scores) {
    return null;
  }
}
