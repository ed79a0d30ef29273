/*
 * Adapts one day's statistics to the expandable list's Parent contract, exposing the sub-type rows
 * as the group's children.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.Parent;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

/** One group of the daily statement list: its statistics, with the sub-type rows as children. */
public class StatementGroup implements Parent<SubTypeStaticsData> {
    private final StaticsData staticsData;

    public StatementGroup(StaticsData staticsData) {
        this.staticsData = staticsData;
    }

    public StaticsData getStaticsData() {
        return staticsData;
    }

    @Override
    public List<SubTypeStaticsData> getChildList() {
        // Returns the statistics' list itself, so edits to it reach the data; a null list becomes
        // a new empty list on each call.
        List<SubTypeStaticsData> rows = staticsData.getSubTypeStatisticData();
        return rows == null ? new ArrayList<>() : rows;
    }
}
