/*
 * Abstract list that displays items through an adapter whose rows are created by the subclass, and
 * forwards item clicks to a registered listener through performClick.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.eltevel.tv.widget.BogusListView;

import java.util.List;

public abstract class BasePseudoListData<T> extends BogusListView implements
		IDataCollection<T, T> {
	
	private static final String TAG = BasePseudoListData.class.getSimpleName();

	private OnDataClickListener mListener;

	public BasePseudoListData(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasePseudoListData(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePseudoListData(Context context) {
		super(context);
	}

	/**
	 * Subclasses call this to report a click; with no listener set it is ignored.
	 */
	protected void performClick(T item) {
		if (mListener != null) {
			mListener.onDataClick(item);
		}
	}

	@Override
	public void setData(List<T> cats) {
		// Each call builds a new adapter over the given list, replacing the previous one rather
		// than updating it.
		CategoryAdapter adapter = new CategoryAdapter(getContext(),
				-1, cats);
		setAdapter(adapter);
	}

	@Override
	public void setOnDataClickListener(OnDataClickListener<T> listener) {
		this.mListener = listener;
	}
	
	abstract protected View getView(int position, View convertView,
			ViewGroup parent, BaseAdapter adapter);
	
	/**
	 * Adapter that keeps ArrayAdapter's item storage but hands row creation to the enclosing view.
	 */
	class CategoryAdapter extends ArrayAdapter<T> {

		public CategoryAdapter(Context context, int resource, List<T> cats) {
			super(context, resource, cats);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BasePseudoListData.this.getView(position, convertView, parent, this);
		}
	}

}
