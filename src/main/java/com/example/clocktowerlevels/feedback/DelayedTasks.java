package com.example.clocktowerlevels.feedback;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/** Runs tasks on the server tick a given number of ticks from now. */
public final class DelayedTasks {
    private record Task(long dueTick, Runnable task) {}

    private static final List<Task> TASKS = new ArrayList<>();
    /**
     * Counts calls to runDue since the class loaded, not world time. It starts at 0 on every run,
     * and pending tasks are not saved.
     */
    private static long tick = 0L;

    private DelayedTasks() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> runDue());
    }

    public static void runAfter(int ticks, Runnable task) {
        // A delay below 1 still waits one tick, so a task never runs in the tick that scheduled
        // it.
        TASKS.add(new Task(tick + Math.max(1, ticks), task));
    }

    private static void runDue() {
        tick++;
        List<Task> due = new ArrayList<>();
        // due.add always returns true, so the predicate only collects due tasks. They run in the
        // order they were scheduled.
        TASKS.removeIf(t -> t.dueTick() <= tick && due.add(t));
        // Tasks scheduled by a running task land in TASKS and wait for a later tick.
        for (Task t : due) t.task().run();
    }
}
