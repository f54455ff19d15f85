// Stand-in for Mojang's DataFixerUpper: the fixer the server hands to ChunkStorage; nothing is called on it.
package com.mojang.datafixers;

public interface DataFixer {
}
