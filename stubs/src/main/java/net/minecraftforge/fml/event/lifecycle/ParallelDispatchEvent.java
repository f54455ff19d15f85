// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work runs after it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            future.complete(null);
        });
        return future;
    }

    /** Runs the work enqueued during the event, in order. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
