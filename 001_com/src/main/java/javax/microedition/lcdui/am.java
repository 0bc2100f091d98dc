/*
 * Class with no members or behaviour of its own.
 */
package javax.microedition.lcdui;

class am {
}
