// Stand-in for the game's Perspective (class_5498): the camera modes F5 cycles through.
package net.minecraft;

public enum class_5498 {
    /** first person */
    field_26664(true, false),
    /** third person, behind the player */
    field_26665(false, false),
    /** third person, in front of the player looking back */
    field_26666(false, true);

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }

    public boolean isFrontView() {
        return frontView;
    }
}
