package report;

import printing.PrinterManager;

/** Hands an event to the print side too (its own bus), for devices that listen there (customer display). */
public class EventPoster {

    public static void post(Object event) {
        PrinterManager.eventBus.post(event);
    }
}
