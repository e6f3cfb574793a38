// Stand-in for Minecraft's net.minecraft.util.thread.BlockableEventLoop.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    /**
     * The owner thread is whichever thread built the loop, whereas the game's subclasses name
     * their own thread.
     */
    private final Thread runningThread = Thread.currentThread();

    public boolean isSameThread() {
        return Thread.currentThread() == runningThread;
    }

    @Override
    public void execute(Runnable runnable) {
        if (isSameThread()) {
            runnable.run();
        } else {
            pendingRunnables.add(runnable);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
