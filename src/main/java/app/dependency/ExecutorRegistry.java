/*
 * Keeps a map from event class to a concurrent map of handler-to-executor pairs.
 * registerDefaultExecutor stores the default handler under the default event class, with an
 * executor that runs each task on the calling thread.
 */
package app.dependency;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import eventbus.EventPublisher;
import eventbus.EventSubscriber;
import events.DefaultEvent;
import handlers.DefaultEventHandler;

public final class ExecutorRegistry implements EventSubscriber, EventPublisher {
    public final HashMap executors = new HashMap<>();
    public ArrayDeque pending = new ArrayDeque<>();

    @Override
    public final void registerDefaultExecutor() {
        Executor executor = Runnable::run;
        DefaultEventHandler key = DefaultEventHandler.INSTANCE;
        // The lock makes the check-then-create of the inner map atomic, so two callers cannot each
        // install their own inner map and lose an entry.
        synchronized (this) {
            if (!this.executors.containsKey(DefaultEvent.class)) {
                this.executors.put(DefaultEvent.class, new ConcurrentHashMap<Object, Object>());
            }
            ConcurrentHashMap subRegistry = (ConcurrentHashMap) this.executors.get(DefaultEvent.class);
            subRegistry.put(key, executor);
        }
    }
}
