// Stand-in for the game's ClientPlayNetworkHandler (class_634): the client's end of the connection.
package net.minecraft;

public class class_634 {
    private final class_310 client;
    private final class_3222 serverPlayer;

    public class_634(class_310 client, class_3222 serverPlayer) {
        this.client = client;
        this.serverPlayer = serverPlayer;
    }

    public class_310 client() {
        return client;
    }

    /** The server player on the other end (in-process). */
    public class_3222 serverPlayer() {
        return serverPlayer;
    }
}
