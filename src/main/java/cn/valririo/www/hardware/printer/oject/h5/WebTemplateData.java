package cn.valririo.www.hardware.printer.oject.h5;

import java.util.Map;

/** The print model a web page hands to the native print call: a template text and the values of its #{name} placeholders. */
public class WebTemplateData {
    private String template;
    private Map<String, String> data;

    public String getTemplate() {
        return template;
    }

    public Map<String, String> getData() {
        return data;
    }
}
