package dao;

import tasks.TaskQueue;

/** The one queue of background print tasks the app hands to the print core. */
public class TaskQueueProvider {

    private static final TaskQueue QUEUE = new TaskQueue();

    public static TaskQueue getTaskQueue() {
        return QUEUE;
    }
}
