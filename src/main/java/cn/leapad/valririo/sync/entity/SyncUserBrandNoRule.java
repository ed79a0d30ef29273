/*
 * Holds one brand number rule as eighteen nullable properties with plain accessors and no
 * validation. The range ends startBrandNo and endBrandNo are Strings, so nothing here checks that
 * the start comes before the end or that either is numeric. Ten separate prefix strings sit beside
 * five Integer codes (prefixType, prefixStatus, ruleType, status and brandNoRule), and the class
 * never picks a prefix or builds a number from them; that choice belongs to the caller.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUserBrandNoRule {
    /**
     * Because the range ends are Strings, compareTo orders them by characters, so "9" sorts after
     * "10"; a numeric range check has to parse both values first.
     */
    private String startBrandNo;
    private Integer prefixType;
    /**
     * posPrefix and prefix are distinct fields: setting one does not change the other, and a null
     * prefix stays null rather than becoming an empty string.
     */
    private String posPrefix;
    private String prefix;
    /**
     * prefixStatus and prefixType are independent Integer codes, so the class does not enforce any
     * pairing between them.
     */
    private Integer prefixStatus;
    private String endBrandNo;
    private Long uid;
    /**
     * ruleType, status and brandNoRule are separate Integer codes; the class does not keep them
     * consistent or give any value a meaning, and unboxing a null one throws NullPointerException.
     */
    private Integer ruleType;
    /**
     * Each prefix string from here down is independent of the others, so a caller choosing among
     * them must also decide what to do when the chosen one is null.
     */
    private String meituanPrefix;
    private String elemePrefix;
    private Integer status;
    private String douyinPrefix;
    private String ziyingZitiPrefix;
    private String ziyingTangshiPrefix;
    private String ziyingWaimaiPrefix;
    private Integer brandNoRule;
    private String jddjPrefix;
    private String douyinHourPrefix;

    public String getStartBrandNo() {
        return startBrandNo;
    }

    public void setStartBrandNo(String startBrandNo) {
        this.startBrandNo = startBrandNo;
    }

    public Integer getPrefixType() {
        return prefixType;
    }

    public void setPrefixType(Integer prefixType) {
        this.prefixType = prefixType;
    }

    public String getPosPrefix() {
        return posPrefix;
    }

    public void setPosPrefix(String posPrefix) {
        this.posPrefix = posPrefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Integer getPrefixStatus() {
        return prefixStatus;
    }

    public void setPrefixStatus(Integer prefixStatus) {
        this.prefixStatus = prefixStatus;
    }

    public String getEndBrandNo() {
        return endBrandNo;
    }

    public void setEndBrandNo(String endBrandNo) {
        this.endBrandNo = endBrandNo;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public String getMeituanPrefix() {
        return meituanPrefix;
    }

    public void setMeituanPrefix(String meituanPrefix) {
        this.meituanPrefix = meituanPrefix;
    }

    public String getElemePrefix() {
        return elemePrefix;
    }

    public void setElemePrefix(String elemePrefix) {
        this.elemePrefix = elemePrefix;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDouyinPrefix() {
        return douyinPrefix;
    }

    public void setDouyinPrefix(String douyinPrefix) {
        this.douyinPrefix = douyinPrefix;
    }

    public String getZiyingZitiPrefix() {
        return ziyingZitiPrefix;
    }

    public void setZiyingZitiPrefix(String ziyingZitiPrefix) {
        this.ziyingZitiPrefix = ziyingZitiPrefix;
    }

    public String getZiyingTangshiPrefix() {
        return ziyingTangshiPrefix;
    }

    public void setZiyingTangshiPrefix(String ziyingTangshiPrefix) {
        this.ziyingTangshiPrefix = ziyingTangshiPrefix;
    }

    public String getZiyingWaimaiPrefix() {
        return ziyingWaimaiPrefix;
    }

    public void setZiyingWaimaiPrefix(String ziyingWaimaiPrefix) {
        this.ziyingWaimaiPrefix = ziyingWaimaiPrefix;
    }

    public Integer getBrandNoRule() {
        return brandNoRule;
    }

    public void setBrandNoRule(Integer brandNoRule) {
        this.brandNoRule = brandNoRule;
    }

    public String getJddjPrefix() {
        return jddjPrefix;
    }

    public void setJddjPrefix(String jddjPrefix) {
        this.jddjPrefix = jddjPrefix;
    }

    public String getDouyinHourPrefix() {
        return douyinHourPrefix;
    }

    public void setDouyinHourPrefix(String douyinHourPrefix) {
        this.douyinHourPrefix = douyinHourPrefix;
    }
}
