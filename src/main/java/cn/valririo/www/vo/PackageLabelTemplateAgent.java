/*
 * Holds a local label template, a remote one, or both, plus a source type int. getUniqueId reduces
 * whichever template is present to a single long id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelTemplateAgent implements Serializable {
    private SdkLabelPrintingTemplate remotePackage;
    private PackageLabelMode localPackage;
    private int sourceType;

    public PackageLabelTemplateAgent() {
    }

    public PackageLabelTemplateAgent(int sourceType) {
        this.sourceType = sourceType;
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

    /** The local template's index or the remote template's uid (-1 with neither). */
    public long getUniqueId() {
        // The local template is checked first, so when both are set the local index is returned
        // and the remote uid is ignored.
        if (localPackage != null) {
            return localPackage.getIndex();
        }
        return remotePackage != null ? remotePackage.getUid() : -1;
    }
}
