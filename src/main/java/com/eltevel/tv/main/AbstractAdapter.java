/*
 * Base list adapter that inflates each row and binds it through a per-row ViewHolder. getView
 * inflates getLayoutId's layout only when no convertView is offered. It then has createViewHolder
 * build a holder, lets that holder find its widgets once in initView, and stores it in the view's
 * tag. Every call, new or recycled, ends in updateView with the item, its position and the list
 * size.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter的基类：每个位置按 getLayoutId 填充布局，由 createViewHolder 建的 ViewHolder
 * 找控件（initView）并填数据（updateView）。ViewHolder 存在条目View的tag里，复用时取回。
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	/**
	 * Used only to get the LayoutInflater in getView.
	 */
	protected Context mContext;

	/** 构造时传入的列表本身（不复制），调用方改了它之后用 updateList(list, true) 刷新 */
	protected List<T> mLocalData;

	public AbstractAdapter(Context context, List<T> list) {
		mContext = context;
		// A null list becomes an empty mutable list, so getCount and getItem never meet null.
		mLocalData = (list == null) ? new ArrayList<T>() : list;
	}

	public AbstractAdapter(Context context) {
		this(context, null);
	}

	/**
	 * initView runs once per inflated row view; updateView runs on every bind, and count is the
	 * current list size.
	 */
	public interface ViewHolder<T> {
		void initView(int position, View convertView);

		void updateView(T item, int position, int count);
	}

	/**
	 * Consulted only when a new view is inflated; a recycled convertView keeps whatever layout it
	 * was built with.
	 */
	protected abstract int getLayoutId(int position);

	protected abstract ViewHolder<T> createViewHolder(int position);

	/**
	 * 换成新的列表并刷新；传入的正是当前列表时不做任何事
	 */
	public void updateList(List<T> list) {
		updateList(list, false);
	}

	/**
	 * @param forceRefresh 为 true 时即使传入的是当前列表（调用方就地改过）也刷新
	 */
	public void updateList(List<T> list, boolean forceRefresh) {
		// The comparison is by identity, so a list changed in place counts as unchanged unless
		// forceRefresh is true.
		if (!forceRefresh && list == mLocalData) {
			return;
		}
		mLocalData = (list == null) ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLocalData.size();
	}

	@Override
	public T getItem(int position) {
		return mLocalData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutId(position), parent, false);
			holder = createViewHolder(position);
			holder.initView(position, convertView);
			convertView.setTag(holder);
		} else {
			// The holder was stored by the inflating branch above, so a convertView from this
			// adapter always carries one.
			holder = (ViewHolder<T>) convertView.getTag();
		}
		holder.updateView(getItem(position), position, getCount());
		return convertView;
	}
}
