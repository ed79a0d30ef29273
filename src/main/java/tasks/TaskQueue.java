package tasks;

/** The app's queue of background print tasks, handed to the print core by its DataProvider. */
public class TaskQueue {
}
