/*
 * Stand-in for the Android support library's v7 RecyclerView (android.support.v7.widget), which no registry
 * here serves: a scrolling vertical list that creates and binds one holder for each of the adapter's items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
	private final LinearLayout mList;
	private LayoutManager mLayoutManager;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayoutManager = layout;
	}

	/**
	 * Creates and binds a holder for every item at once, with view type 0, and ignores the layout
	 * manager; the library builds only visible rows and recycles them.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void setAdapter(Adapter adapter) {
		mList.removeAllViews();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(mList, 0);
			adapter.onBindViewHolder(holder, i);
			mList.addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}
}
