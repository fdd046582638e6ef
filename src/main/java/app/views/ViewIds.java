/*
 * Holds one fixed integer constant as a public static field.
 */
package app.views;

public final class ViewIds {
    public final static int viewId =  2131297024;

}
