/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package javax.microedition.lcdui;

class EmptyMarker {
}
