// Stand-in for the AI recognition SDK's model version record written beside study backups (vendor SDK, no registry).
package com.pospalai.bean;

public class MoodelVersion {
    private String version;

    public MoodelVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
