// Stand-in for the game's PlayerAbilities (class_1656).
package net.minecraft;

/**
 * Four flags only; the game also keeps build permission and speeds.
 */
public class class_1656 {
    /** invulnerable */
    public boolean field_7480;
    /** flying */
    public boolean field_7479;
    /** allowFlying */
    public boolean field_7478;
    /** creativeMode */
    public boolean field_7477;
}
