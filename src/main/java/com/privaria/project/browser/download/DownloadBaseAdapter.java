/*
 * Base list adapter for download rows holding items of type T, with subclasses supplying row
 * creation and binding. getView reuses the view the list passes in, or one already bound to the
 * same position. It records each bound ViewHolder by position so callers can reach a row's views
 * later. Check states are kept by position in a SparseBooleanArray that exists only once a choice
 * mode other than NONE is set. The methods that change the source keep those states in line with
 * the items. currentClickedPosition reaches bindView as a per-row flag.
 */
package com.privaria.project.browser.download;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DownloadBaseAdapter<T> extends BaseAdapter {
	/**
	 * Only NONE versus any other value is tested in this class, so SINGLE and MULTIPLE behave
	 * alike here.
	 */
	public final static int CHOICE_MODE_NONE = 0;
	public final static int CHOICE_MODE_SINGLE = 1;
	public final static int CHOICE_MODE_MULTIPLE = 2;
	
	private static final String TAG = "DownloadBaseAdapter";
	private static final boolean DBG = true;
	
	protected Context mContext;
	private LayoutInflater mInflater;
	public boolean isSortMode;
	protected List<T> mList;
	private String mSkinMode;
	
	public List<ViewHolder> mAllView; 
	public HashMap<Integer, Integer> itemIdPositionMaps;
	/**
	 * Position to the holder last bound there; an entry is dropped when its view is rebound
	 * elsewhere, and the map is cleared by setSource.
	 */
	protected HashMap<Integer, ViewHolder> mVisibleView;
	/**
	 * Null until setChoiceMode is given a mode other than NONE; keys are list positions.
	 */
	public SparseBooleanArray mCheckStates = null;	//记录选择的状态
	
	/**
	 * -1 means no row is clicked; bindView gets true only for this position.
	 */
	protected int currentClickedPosition = -1;	//当前点击的position

	private int mChoiceMode = CHOICE_MODE_NONE;
	private String highLightText = "";
	private boolean showExpandTextView = false;
	public int groupPosition = -1;
	
	public DownloadBaseAdapter(Context context) {
		// An empty ArrayList is used so the add and remove methods work before any source is set.
		init(context, new ArrayList<T>());
	}

	public DownloadBaseAdapter(Context context, List<T> list) {
		// The list passed in is kept as the backing list, not copied, so clearing or removing here
		// also changes the caller's list.
		init(context, list);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void init(Context context, List<T> list) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemIdPositionMaps = new HashMap<Integer, Integer>();
		mList = list;
		mVisibleView = new HashMap<Integer, ViewHolder>();
		mAllView = new ArrayList<ViewHolder>();
	}
	
	public Context getAdapterContext(){
	    return this.mContext;
	}
	
	public void setSortMode(boolean sortMode) {
		isSortMode = sortMode;
	}
	public LayoutInflater getAdapterLayoutInflater(){
	    return this.mInflater;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList != null ? mList.size() : 0;
	}

	public int getScreenOrientation(Context ct) {
		return ct.getResources().getConfiguration().orientation;
	}

	@Override
	public Object getItem(int position) {
		// The position is not range-checked; an out-of-range index throws from the list.
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Only Integer items give an id, their own value: for the list [7, 3], position 1 gives 3.
		// Null, other types and out-of-range positions give -1.
		if (mList != null && position < mList.size()) {
			T item = mList.get(position);
			if (item == null) {
				return -1;
			}
			if (item instanceof Integer) {
				return (long) ((Integer) item);
			} else if (item instanceof String) {
				return -1;
			}

		}
		return -1;

	}

	/**
	 * modify a source
	 * 
	 * @param position
	 * @param item
	 */
	public void setItem(int position, T item) {
		// An out-of-range position is silently ignored, and no refresh is triggered.
		if (position < mList.size() && position >= 0) {
			mList.set(position, item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder already mapped to this position is rebound with its own view only when the list
		// supplies none; a supplied convertView is used, as the mapped view may still be in its recycler.
		ViewHolder holder = convertView == null ? mVisibleView.get(position) : null;
		if (holder == null) {
			if (convertView == null) {
				// newView always receives null here, and the new holder is stored as the view's
				// tag so a later recycle can find it.
				convertView = newView(convertView, mList.get(position));
				holder = new ViewHolder();
				holder.view = convertView;
				convertView.setTag(holder);
			} else {
				// A recycled view still carries the holder of its previous row. That old position
				// must leave the map if it still claims this view; -1 means it was never
				// bound.
				holder = (ViewHolder) convertView.getTag();
				// For example, if position 2 scrolls away and its view returns for position 9,
				// boundPosition is 2 and entry 2 still points at this holder, so it is removed;
				// the holder is then stored under 9.
				if(holder.boundPosition!=-1 && mVisibleView.get(holder.boundPosition)==holder){
					mVisibleView.remove(holder.boundPosition);
				}
			}

		} else {
			convertView = holder.view;
		}
		bindView(holder.view, mContext, position, mList.get(position), currentClickedPosition==position? true:false);
		holder.boundPosition = position;
		mVisibleView.put(position, holder);
		return convertView;
	}

	public boolean getPositionIsVisible(int position){
		return mVisibleView.containsKey(position);
	}

	public abstract View newView(View convertView, T object);

	public abstract void bindView(View view, Context context, int position,
			T o, boolean currentClicked);
	
	public void toggle(int position){
		// Records the position only; the flag reaches rows when they are next bound. Calling it
		// again with the same position does not clear it.
		currentClickedPosition = position;
	}
	public int getCurrentIndexOfDetail(){
		return currentClickedPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * 设置资源的入口
	 * @param list
	 */
	public void setSource(List<T> list) {
		mList = list;
		// Positions now refer to different items, so cached holders and check states are dropped.
		mVisibleView.clear();
		// Check states are null while no choice mode has been set.
		if (mCheckStates != null) {
			mCheckStates.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 获取选择对象的position
	 */
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>(0);
		if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates != null) {
			// SparseBooleanArray keeps keys sorted, so positions come out in ascending order;
			// entries set to false are skipped.
			for (int i = 0; i < mCheckStates.size(); i++) {
				int position = mCheckStates.keyAt(i);
				if (mCheckStates.get(position)) {
					checkedItemPositions.add(position);
				}
			}
		}
		return checkedItemPositions;
	}

	/**
	 * 获取选择对象
	 */
	public List<T> getCheckedItems() {
		List<T> checkedItems = new ArrayList<T>(0);
		if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates != null) {
			for (int i = 0; i < mCheckStates.size(); i++) {
				int position = mCheckStates.keyAt(i);
				if (mCheckStates.get(position)) {
					// A stored position past the end of the list makes getSourceByIndex throw.
					checkedItems.add(getSourceByIndex(position));
				}
			}
		}
		return checkedItems;
	}

	/**
	 * 获取ViewHolder入口
	 */
	public ViewHolder getViewHolder(int position) {
		// Null if no holder is currently recorded for that position.
		return mVisibleView.get(position);
		
	}
	
	public void refreshAdapter() {
		notifyDataSetChanged();
		
	}

	/**
	 * 获取资源的入口
	 */
	public List<T> getSource() {
		return mList;
	}

	/**
	 * 根据索引获取一个element
	 * @param index
	 */
	public T getSourceByIndex(final int index) {
		return mList.get(index);
	}
	
	/**
	 * 删除一个对象
	 * @param index
	 */
	public void deleteSourceByIndex(final int index) {
		mList.remove(index);
		// Check states follow their items: the removed one goes, later ones move up by one.
		if (mCheckStates != null) {
			SparseBooleanArray states = new SparseBooleanArray();
			for (int i = 0; i < mCheckStates.size(); i++) {
				int position = mCheckStates.keyAt(i);
				if (position != index) {
					// For example, checked positions {1, 3, 5} with index 3 deleted become {1, 4}.
					states.put(position > index ? position - 1 : position, mCheckStates.valueAt(i));
				}
			}
			mCheckStates = states;
		}
		notifyDataSetChanged();
	}

	/**
	 * 清除所有的资源
	 */
	public void removeAllData() {
		mList.clear();
		if (mCheckStates != null) {
			mCheckStates.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加资源
	 * @param list
	 */
	public void addSource(List<T> list) {
		if (list != null) {
			// Null is ignored; existing check states stay valid because new items are appended
			// after them.
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置对象选择的状态
	 * @param position
	 * @param value
	 */
	public void setCheckedStateByIndex(final int position,
			final boolean value) {
		if (mCheckStates != null) {
			// Ignored while no choice mode is set; no refresh is triggered.
			mCheckStates.put(position, value);
		}
	}

	/**
	 * 获取对象选择的状态
	 */
	public SparseBooleanArray getCheckedStates() {
		return mCheckStates;
	}

	/**
	 * 获取choice mode
	 */
    public int getChoiceMode() {
        return mChoiceMode;
    }

    /**
     * 设置choice mode
     * @param mChoiceMode
     */
    public void setChoiceMode(int mChoiceMode) {
        this.mChoiceMode = mChoiceMode;
        // Returning to NONE keeps the stored states, but the getChecked methods then return empty
        // lists.
        if (this.mChoiceMode != CHOICE_MODE_NONE && mCheckStates == null) {
            mCheckStates = new SparseBooleanArray();
        }
    }

    public String getHighLightText() {
        return highLightText;
    }

    public void setHighLightText(String highLightText) {
        this.highLightText = highLightText;
    }

    public boolean isShowExpandTextView() {
        return showExpandTextView;
    }

    public void setShowExpandTextView(boolean showExpandTextView) {
        this.showExpandTextView = showExpandTextView;
    }

    /**
     * boundPosition is the position last bound, or -1 before the first bind.
     */
    public class ViewHolder {
	    public View view;
	    public int boundPosition = -1;
	    /**
	     * This data is separate from the View's own tag, which holds the holder itself.
	     */
	    public Object getTag(){
	    	return data;
	    }
	    public void setTag(Object data){
	    	this.data = data;
	    }
	    Object data;
    }
}
