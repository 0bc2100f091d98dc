/*
 * Empty package-private class that declares no fields or methods.
 */
package javax.microedition.core;

class PackageMarker {

}
