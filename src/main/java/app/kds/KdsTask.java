package app.kds;

import cn.valririo.www.hardware.printer.parser.CommonProperty;

/** A push of content (a kitchen order as JSON) to the kitchen display at ip. */
public class KdsTask {
    private final CommonProperty property;
    private final String ip;
    private final String content;

    public KdsTask(CommonProperty property, String ip, String content) {
        this.property = property;
        this.ip = ip;
        this.content = content;
    }

    public CommonProperty getProperty() {
        return property;
    }

    public String getIp() {
        return ip;
    }

    public String getContent() {
        return content;
    }
}
