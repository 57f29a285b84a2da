package com.js.student.platform.base.utils;

import com.js.student.platform.api.entity.LessonInfo2;
import com.js.student.platform.base.bean.GroupItem;

import java.util.ArrayList;
import java.util.List;

public class BeanGrouper {

    /**
     * Groups by the normalized date from getCreateTime, in the order each date first appears. The
     * list is copied first, so the caller's list is not modified.
     */
    public static List<GroupItem> groupItems(List<LessonInfo2> beans) {
        List<LessonInfo2> remaining = new ArrayList<>();
        remaining.addAll(beans);
        List<GroupItem> groups = new ArrayList<GroupItem>();
        // 遍历数据,将相同日期的分在一组
        for (int i = 0; i < remaining.size(); ) {
            // 第一组的第一个元素
            LessonInfo2 first = remaining.get(i);
            // 新建一组
            GroupItem group = new GroupItem();
            // 添加组
            groups.add(group);
            // 添加当前组的第一个元素
            List<LessonInfo2> items = new ArrayList<>();
            group.setItems(items);
            //组内的第一个元素
            items.add(first);
            //设置组标签
            group.setName(first.getCreateTime());
            //移除已经分完组的元素
            remaining.remove(first);
            //组内的后面的元素开始和组内第一个元素进行比较
            for (int j = 0; j < remaining.size(); ) {
                // Every later element is compared with the group's first element, not with its
                // neighbour.
                String originDate = DateUtils.normalizeDate(group.getName());
                String destDate = DateUtils.normalizeDate(remaining.get(j).getCreateTime());
                if (originDate.equals(destDate)) {
                    items.add(remaining.get(j));
                    remaining.remove(remaining.get(j));
                } else {
                    // Advanced only on a mismatch, because a removal shifts the next element into
                    // index j.
                    j++;
                }
            }
        }
        return groups;
    }
}
