// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.io.*;

/** PacketByteBuf: bytes written, then read back in the same order. */
public class class_2540 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private interface Io<T> { T run() throws IOException; }
    private static <T> T io(Io<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    private DataInputStream in() {
        // The reader copies the bytes on first read, so later writes are never read; the game's
        // buffer reads them.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }
    public class_2540 method_10814(String s) { io(() -> { out.writeUTF(s); return null; }); return this; }
    public String method_19772() { return io(() -> in().readUTF()); }
    public class_2540 method_10804(int v) { io(() -> { out.writeInt(v); return null; }); return this; }
    public int method_10816() { return io(() -> in().readInt()); }
    public class_2540 writeBoolean(boolean v) { io(() -> { out.writeBoolean(v); return null; }); return this; }
    public boolean readBoolean() { return io(() -> in().readBoolean()); }
}
