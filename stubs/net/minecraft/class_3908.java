// Stand-in for the game's NamedScreenHandlerFactory (class_3908): builds a menu and names it.
package net.minecraft;

public interface class_3908 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);

    /** getDisplayName */
    class_2561 method_5476();
}
