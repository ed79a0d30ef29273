/*
 * Holds a map from ticket uid to an upload state; the getter and setter pass the same map object,
 * so a change made through either side shows in the event.
 */
package cn.valririo.www.otto;

import java.util.HashMap;

/** Upload states of tickets, by ticket uid. */
public class TicketUploadEvent {

    private HashMap<Long, Integer> ticketStatusMap;

    public HashMap<Long, Integer> getTicketStatusMap() {
        return ticketStatusMap;
    }

    public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
        this.ticketStatusMap = ticketStatusMap;
    }
}
