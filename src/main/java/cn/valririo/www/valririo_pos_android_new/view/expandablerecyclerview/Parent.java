package cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview;

import java.util.List;

/** A group row of an ExpandableRecyclerAdapter: the child rows it shows when expanded. */
public interface Parent<C> {

    List<C> getChildList();
}
