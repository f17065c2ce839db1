/*
 * Compile-time switches that decide which preset controls ConfigPage4 shows.
 */
package pro.evroto.ledclockwidget;

public final class Global {

    public static final boolean DELUXE =
            false;
    public static final boolean DEVELOPER =
            true;

}
