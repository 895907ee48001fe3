package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Runs spell steps a number of server ticks later. A task scheduled while tasks run waits for the
 * next tick, so a cast that reschedules itself with a delay of 1 advances exactly one step per tick.
 */
public final class DanmakuScheduler {
    private static final class Task {
        int delay;
        final Runnable run;

        Task(int delay, Runnable run) {
            this.delay = delay;
            this.run = run;
        }
    }

    private static List<Task> pending = new ArrayList<>();

    private DanmakuScheduler() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
        // Pending steps belong to the stopped server and must not run in the next one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> pending = new ArrayList<>());
    }

    public static void schedule(int delayTicks, Runnable task) {
        pending.add(new Task(delayTicks, task));
    }

    private static void tick() {
        // Swapped out first, so tasks added by the ones running here land in the new list.
        List<Task> due = pending;
        pending = new ArrayList<>();
        for (Task task : due) {
            // The delay is decremented before the test, so a delay of 1 runs on the very next
            // tick, and so do 0 and negative delays. Tasks still above 0 carry over to the new
            // list.
            if (--task.delay > 0) pending.add(task);
        }
        // This pass runs after the carry-over pass. Tasks scheduled from inside a run land in the
        // new list and never in due.
        for (Task task : due) {
            if (task.delay <= 0) task.run.run();
        }
    }
}
