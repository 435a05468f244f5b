// Stand-in for Smoothie's ItemManager (org.lucasr.smoothie, not served): loads the parts of the
// visible rows of an AsyncListView off the main thread and shows them on it.
package org.lucasr.smoothie;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ItemManager {

	private final ItemLoader loader;
	private final int preloadCount;
	private final ExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Row view to the params last asked for it; main thread only. */
	private final Map<View, Object> requested = new WeakHashMap<View, Object>();
	/** Parts already asked for ahead of the visible rows; main thread only. */
	private final Set<String> preloaded = new HashSet<String>();

	private ItemManager(Builder builder) {
		loader = builder.loader;
		preloadCount = builder.preloadEnabled ? builder.preloadCount : 0;
		pool = Executors.newFixedThreadPool(builder.threadPoolSize, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "smoothie");
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * For each visible row not yet asked for with these params: shows the parts memory holds and
	 * loads the others; then loads the parts of the next rows ahead. Main thread.
	 */
	void update(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}
		int first = list.getFirstVisiblePosition();
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = list.getChildAt(i);
			Object params = loader.getItemParams(adapter, first + i);
			if (Objects.deepEquals(requested.get(view), params)) {
				continue;
			}
			requested.put(view, params);
			for (int part = 0; part < loader.getItemPartCount(); part++) {
				Object result = loader.loadItemPartFromMemory(params, part);
				if (result != null) {
					loader.displayItemPart(view, result, part, true);
				} else {
					load(view, params, part);
				}
			}
		}
		int end = Math.min(first + count + preloadCount, adapter.getCount());
		for (int position = first + count; position < end; position++) {
			Object params = loader.getItemParams(adapter, position);
			for (int part = 0; part < loader.getItemPartCount(); part++) {
				if (preloaded.add(Arrays.deepToString(new Object[] { params, part }))
						&& loader.loadItemPartFromMemory(params, part) == null) {
					load(null, params, part);
				}
			}
		}
	}

	/** Loads a part on the pool; shows it if the view still waits for these params. */
	private void load(final View view, final Object params, final int part) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Object result;
				try {
					result = loader.loadItemPart(params, part);
				} catch (Exception e) {
					Log.w("smoothie", "part " + part + " not loaded: " + e);
					return;
				}
				if (view == null || result == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (requested.get(view) == params) {
							loader.displayItemPart(view, result, part, false);
						}
					}
				});
			}
		});
	}

	public static final class Builder {

		private final ItemLoader loader;
		private boolean preloadEnabled;
		private int preloadCount;
		private int threadPoolSize = 2;

		public Builder(ItemLoader loader) {
			this.loader = loader;
		}

		public Builder setPreloadItemsEnabled(boolean enabled) {
			preloadEnabled = enabled;
			return this;
		}

		/** Rows loaded ahead of the last visible one. */
		public Builder setPreloadItemsCount(int count) {
			preloadCount = count;
			return this;
		}

		public Builder setThreadPoolSize(int size) {
			threadPoolSize = size;
			return this;
		}

		public ItemManager build() {
			return new ItemManager(this);
		}
	}
}
