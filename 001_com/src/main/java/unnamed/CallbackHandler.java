/*
 * Reports to GameMain whether the result is that exact constant object, and prints any throwable
 * instead of throwing it.
 */
package unnamed;

final class CallbackHandler implements javax.microedition.c.o {

  @Override
  public void a(Object result) {
    try {
      GameMain.onLicenseResult(result == javax.microedition.c.q.a);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
