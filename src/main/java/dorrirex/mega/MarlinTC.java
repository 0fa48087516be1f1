/*
 * Marlin variant: run() passes this class's true from isTC to MarlinSwipe when it builds the gun.
 */
package dorrirex.mega;

/**
 * Marlin with targeting-challenge fire power: always the most it can, up to 3.
 */
public class MarlinTC extends Marlin {
    @Override
    boolean isTC() { return true; }
}
