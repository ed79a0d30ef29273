/*
 * Describes which products a discount entry covers: all of them, or include and except lists of
 * product, category and tag uids. It also carries schedule fields of the same names and types as
 * PromotionRule's. A plain bean: no matching or schedule check happens here.
 */
package cn.leapad.valririo.checkout.domain;

import java.util.Date;
import java.util.List;

public class PromotionProductSelectionRule {
    private long uid;
    /**
     * Primitive boolean, so false unless set.
     */
    private boolean includeAll;
    /**
     * None of the six lists has a starting value, so each is null until set; callers must check
     * for null before iterating.
     */
    private List<Long> includeProductUids;
    /**
     * Setters keep the list given, not a copy, so later changes to that list show here.
     */
    private List<Long> exceptProductUids;
    private List<Long> includeCategoryUids;
    private List<Long> exceptCategoryUids;
    private List<Long> includeTagUids;
    private List<Long> exceptTagUids;
    /**
     * Date objects are kept by reference; changing a Date after setting it changes the rule's
     * bounds.
     */
    private Date startDateTime;
    private Date endDateTime;
    /**
     * The schedule strings are stored as given, with no format check here.
     */
    private String cronExpression;
    private String excludeDateTime;
    private String cronTimeRanges;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public List<Long> getIncludeProductUids() {
        return includeProductUids;
    }

    public void setIncludeProductUids(List<Long> includeProductUids) {
        this.includeProductUids = includeProductUids;
    }

    public List<Long> getExceptProductUids() {
        return exceptProductUids;
    }

    public void setExceptProductUids(List<Long> exceptProductUids) {
        this.exceptProductUids = exceptProductUids;
    }

    public List<Long> getIncludeCategoryUids() {
        return includeCategoryUids;
    }

    public void setIncludeCategoryUids(List<Long> includeCategoryUids) {
        this.includeCategoryUids = includeCategoryUids;
    }

    public List<Long> getExceptCategoryUids() {
        return exceptCategoryUids;
    }

    public void setExceptCategoryUids(List<Long> exceptCategoryUids) {
        this.exceptCategoryUids = exceptCategoryUids;
    }

    public List<Long> getIncludeTagUids() {
        return includeTagUids;
    }

    public void setIncludeTagUids(List<Long> includeTagUids) {
        this.includeTagUids = includeTagUids;
    }

    public List<Long> getExceptTagUids() {
        return exceptTagUids;
    }

    public void setExceptTagUids(List<Long> exceptTagUids) {
        this.exceptTagUids = exceptTagUids;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public String getCronTimeRanges() {
        return cronTimeRanges;
    }

    public void setCronTimeRanges(String cronTimeRanges) {
        this.cronTimeRanges = cronTimeRanges;
    }
}
