/*
 * Empty interface; Item keeps a field of this type in k_2.
 */
package javax.microedition.lcdui;

public interface af {
}
