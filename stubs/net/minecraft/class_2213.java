// Stand-in for the game's BarrierBlock (class_2213).
package net.minecraft;

public class class_2213 extends class_2248 {
    public class_2213(class_4970.class_2251 settings) {
        super(settings);
    }
}
