/*
 * Shows a list of junk items and a total-size readout, then animates the items off the list one at
 * a time, subtracting each item's size from the total. setData must be called before the view is
 * created, because onCreateView builds the adapter and readout from the stored list and size. A
 * handler drives the loop: message 17 runs animateRemoveFirst, whose animation end drops the first
 * item and posts 17 again. Once no row is left, the clean listener is told the run has finished.
 * While the fragment is detached or hidden, the handler reposts the message every 200 ms instead.
 */
package com.bp.clean.junkclean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.clean.model.JunkItem;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.common.act.BaseFragment;
import com.bp.global.base.app.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class JunkCleanFragment extends BaseFragment {

	/**
	 * The handler holds the fragment only through a weak reference, so pending delayed messages do
	 * not keep it strongly reachable.
	 */
	Handler handler = new FragmentHandler(this);
	
	private View rootView;
	private ListView listView;
	private JunkAdapter adapter;
	private ArrayList<JunkItem> items;
	private long totalSize;
	private OnCleanListener cleanListener;

	private FrameLayout listContainer;
	private TextView sizeText;
	private TextView unitText;
	
	public JunkCleanFragment() { }
	
	private void initViews() {
		sizeText = rootView.findViewById(R.id.tv_clean_size);
		unitText = rootView.findViewById(R.id.tv_clean_unit);
		// Shows the total passed to setData before any item has been removed.
		updateSizeText(totalSize);

		// The adapter shares the same list instance as items, so removals made in onAnimationEnd
		// appear after notifyDataSetChanged.
		adapter = new JunkAdapter(items);
		listView.setAdapter(adapter);
		// 拦截触摸，清理过程中列表不可滑动
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		// Starts the removal loop after a first 200 ms delay.
		handler.sendEmptyMessageDelayed(17, 200L);
	}

	public static JunkCleanFragment newInstance() {
		return new JunkCleanFragment();
	}

	/**
	 * Expects a two-element result such as number and unit; any other result leaves the previous
	 * text in place.
	 */
	private void updateSizeText(long size) {
		String[] sizeParts = JunkSizeFormatter.splitSize(size);
		if (sizeParts != null && sizeParts.length == 2) {
			sizeText.setText(sizeParts[0]);
			unitText.setText(sizeParts[1]);
		}
	}

	private int animatingCount = 0;
	/**
	 * Pause between one row finishing its animation and the next removal starting.
	 */
	private long removeDelay = 100L;

	private void animateRemoveFirst() {
		// Child 0 is the first laid-out row; it is null once the list is empty, which is what ends
		// the loop.
		View listItem = listView.getChildAt(0);
		Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.push_left_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animatingCount++;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {// 动画完成时，去掉该条数据
				// Assumes data item 0 is the row that was just animated, so its size comes off the
				// total before removal.
				JunkItem item = items.get(0);
				subtractItemSize(item);
				items.remove(0);
				adapter.notifyDataSetChanged();
				//继续处理下一条，放入handler消息中
				handler.sendEmptyMessageDelayed(17, removeDelay);
			}
		});

		// cleanListener is called without a null check, so setCleanListener must be called before
		// the list can empty.
		if(listItem == null) {
			cleanListener.onCleanFinished();
		}else {
			listItem.startAnimation(animation);
		}

	}

	private void subtractItemSize(JunkItem item) {
		if (item == null) return;
		totalSize -= item.size;
		updateSizeText(totalSize);
	}

	public void setCleanListener(OnCleanListener cleanListener) {
		this.cleanListener = cleanListener;
	}

	public void setData(ArrayList<JunkItem> list, long totalSize) {
		this.items = list;
		this.totalSize = totalSize;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_junk_scan_finish, container, false);
		listContainer = (FrameLayout)rootView.findViewById(R.id.fl_clean_date);
		// The list is inflated separately with the container as layout parent, then added to the
		// container by hand.
		listView = (ListView)inflater.inflate(R.layout.junk_clean_data_list, listContainer, false);
		listContainer.addView(listView);
		initViews();
		return rootView;
	}

	public class JunkAdapter extends BaseAdapter {

		private List<JunkItem> items;

		public JunkAdapter(List<JunkItem> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids shift as items are removed from the front.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.junk_item_child, null);
				viewHolder = new ViewHolder();
				// 将View中的每个组件写到ViewHolder中
				viewHolder.nameView = (TextView) view.findViewById(R.id.junk_name);
				viewHolder.labelView = (TextView) view.findViewById(R.id.junk_label);
				viewHolder.sizeView = (TextView) view.findViewById(R.id.file_size);
				viewHolder.icon = (ImageView) view.findViewById(R.id.junk_icon);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Only the name and formatted size are bound; the label and icon keep whatever the
			// layout gives them.
			JunkItem item = items.get(position);
			viewHolder.nameView.setText(item.name);
			viewHolder.sizeView.setText(JunkSizeFormatter.formatSize(item.size));

			return view;
		}

		class ViewHolder {
			TextView nameView;
			TextView labelView;
			TextView sizeView;
			ImageView icon;
		}
	}
	
	/**
	 * Called once, when animateRemoveFirst finds no first row left to animate.
	 */
	public interface OnCleanListener {
		void onCleanFinished();
	}

	static class FragmentHandler extends Handler {

		WeakReference<JunkCleanFragment> fragmentRef;

		public FragmentHandler(JunkCleanFragment fragment) {
			this.fragmentRef = new WeakReference<JunkCleanFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			JunkCleanFragment fragment = fragmentRef.get();
			if (fragment == null) return;
			super.handleMessage(msg);
			// 界面不可见时稍后重试
			if (!fragment.isAdded() || fragment.isHidden() || fragment.getActivity() == null) {
				// Reposts 17 whatever message arrived, so the loop resumes once the fragment is
				// visible again.
				fragment.handler.sendEmptyMessageDelayed(17, 200L);
				return;
			}
			switch(msg.what) {
			case 17:
				fragment.animateRemoveFirst();
				break;
				default:
				break;
			}
		}
	}

}
