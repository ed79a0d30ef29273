package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelTemplateAgent implements Serializable {
    private SdkLabelPrintingTemplate remotePackage;
    private PackageLabelMode localPackage;
    private String uniqueId;
    private int arg0;

    public PackageLabelTemplateAgent() {
    }

    public PackageLabelTemplateAgent(int arg0) {
        this.arg0 = arg0;
    }

    public SdkLabelPrintingTemplate getRemotePackage() {
        return remotePackage;
    }

    public void setRemotePackage(SdkLabelPrintingTemplate remotePackage) {
        this.remotePackage = remotePackage;
    }

    public PackageLabelMode getLocalPackage() {
        return localPackage;
    }

    public void setLocalPackage(PackageLabelMode localPackage) {
        this.localPackage = localPackage;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
