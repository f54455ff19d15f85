// Stand-in for Minecraft 1.20.1's RegionFileStorage: keeps chunk tags in r.<x>.<z>.mca files (32x32 chunks each), written through at each write.
// As in the game, each instance keeps what it has read of a region file, so it does not see another instance's later writes to that file; nor is it thread-safe.
package net.minecraft.world.level.chunk.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class RegionFileStorage implements AutoCloseable {
    private final Map<Path, Map<Integer, CompoundTag>> regions = new HashMap<>();
    private final Path folder;
    private final boolean sync;

    RegionFileStorage(Path folder, boolean sync) {
        this.folder = folder;
        this.sync = sync;
    }

    /** The chunk's tag, or null when absent. */
    CompoundTag read(ChunkPos pos) throws IOException {
        return region(regionFile(pos)).get(localIndex(pos));
    }

    /** Stores the tag; a null tag removes the chunk. */
    void write(ChunkPos pos, CompoundTag tag) throws IOException {
        Path file = regionFile(pos);
        Map<Integer, CompoundTag> chunks = region(file);
        if (tag == null) {
            if (chunks.remove(localIndex(pos)) == null) {
                return;
            }
        } else {
            chunks.put(localIndex(pos), tag);
        }
        // Deletes the region file once its last chunk is removed in this stub; the game clears
        // that chunk's entry and keeps the file.
        if (chunks.isEmpty()) {
            Files.deleteIfExists(file);
            return;
        }
        Files.createDirectories(folder);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp.toFile());
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos))) {
            // Writes this stub's own layout of a chunk count, then each chunk's index and typed
            // values, and not the game's sectored, compressed region format, so neither side can
            // read the other's files.
            out.writeInt(chunks.size());
            for (Map.Entry<Integer, CompoundTag> e : chunks.entrySet()) {
                out.writeShort(e.getKey());
                writeTag(out, e.getValue());
            }
            out.flush();
            if (sync) {
                fos.getFD().sync();
            }
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Nothing is pending: every write already reached the file. */
    void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
        regions.clear();
    }

    private Map<Integer, CompoundTag> region(Path file) throws IOException {
        Map<Integer, CompoundTag> chunks = regions.get(file);
        if (chunks == null) {
            chunks = readRegion(file);
            regions.put(file, chunks);
        }
        return chunks;
    }

    private Path regionFile(ChunkPos pos) {
        return folder.resolve("r." + (pos.f_45578_ >> 5) + "." + (pos.f_45579_ >> 5) + ".mca");
    }

    private static int localIndex(ChunkPos pos) {
        return (pos.f_45578_ & 31) | (pos.f_45579_ & 31) << 5;
    }

    private static Map<Integer, CompoundTag> readRegion(Path file) throws IOException {
        Map<Integer, CompoundTag> chunks = new TreeMap<>();
        if (!Files.isRegularFile(file)) {
            return chunks;
        }
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int index = in.readShort();
                chunks.put(index, readTag(in));
            }
        }
        return chunks;
    }

    private static void writeTag(DataOutputStream out, CompoundTag tag) throws IOException {
        out.writeInt(tag.getAllKeys().size());
        for (String key : tag.getAllKeys()) {
            out.writeUTF(key);
            Object v = tag.get(key);
            if (v instanceof String s) {
                out.writeByte(1);
                out.writeUTF(s);
            } else if (v instanceof Integer n) {
                out.writeByte(2);
                out.writeInt(n);
            } else {
                throw new IOException("Unsupported value for " + key + ": " + v);
            }
        }
    }

    private static CompoundTag readTag(DataInputStream in) throws IOException {
        CompoundTag tag = new CompoundTag();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readUTF();
            int type = in.readByte();
            switch (type) {
                case 1 -> tag.putString(key, in.readUTF());
                case 2 -> tag.putInt(key, in.readInt());
                default -> throw new IOException("Unknown value type " + type + " for " + key);
            }
        }
        return tag;
    }
}
