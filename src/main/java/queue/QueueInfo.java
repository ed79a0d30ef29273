package queue;

/** A queue ticket taken at the shop: its number (prefix and number), the party and how many wait before it. */
public class QueueInfo {
    private String queuePrefix;
    private int queueNumber;
    private String projectName;
    private String tel;
    private int diningCount;
    private Integer waitingCount;
    private String dateTime;

    public String getQueuePrefix() {
        return queuePrefix;
    }

    public int getQueueNumber() {
        return queueNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTel() {
        return tel;
    }

    public int getDiningCount() {
        return diningCount;
    }

    public Integer getWaitingCount() {
        return waitingCount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
