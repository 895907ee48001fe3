// Stand-in for Fabric API's PayloadTypeRegistry: keeps the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Registry of payload codecs per direction. Here register returns nothing, unlike Fabric API,
 * which returns the payload's type. roundTrip, which encodes into an unpooled buffer, decodes, and
 * throws on leftover bytes, is a helper of this stub only.
 */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<ByteBuf> C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<ByteBuf> S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<ByteBuf> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<ByteBuf> playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered for " + name);
        }
    }

    public boolean isRegistered(class_2960 id) {
        return codecs.containsKey(id);
    }

    /** Encodes the payload with its registered codec into a fresh buffer, decodes it back and returns the copy. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T roundTrip(T payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super B, T> codec = (class_9139<? super B, T>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for " + name);
        }
        B buf = (B) Unpooled.buffer();
        try {
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " unread bytes");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }
}
