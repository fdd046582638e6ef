/*
 * Holds three fixed integer constants as public static fields.
 */
package app.ids;

public final class ResourceIds {
    public final static int firstId =  2131296490;
    public final static int secondId =  2131296828;
    public final static int thirdId =  2131297028;

}
