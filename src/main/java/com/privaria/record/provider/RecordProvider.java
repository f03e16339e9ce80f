/*
 * Defines paged access to history records: a total count, and one page of HistoryItem objects for
 * a page number.
 */
package com.privaria.record.provider;

import com.privaria.record.data.model.HistoryItem;

import java.util.ArrayList;

/**
 * 历史记录提供者
 * 
 */
public interface RecordProvider {

    public int count();

    /** 取得分页数据 */
    public ArrayList<HistoryItem> getPage(int pageNo);

}
