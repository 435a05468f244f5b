/*
 * Shows the locally stored apps of one category and type as a list grouped under date headers, and
 * fetches more through LoadAppsTask when data is missing or stale. The cursor is queried with a
 * "0,N" limit, where N is currentPage times pageSize. buildSections turns that cursor into rows of
 * ListEntry arrays, and setupList hands the rows to AppsListAdapter. setType and setCategory drop
 * the current list, requery, and decide whether to fetch. A click either opens DetailsAppActivity
 * with every listed package, or passes one package to the listener when one is set. The page,
 * category, type and checked row survive recreation through the saved instance state.
 */
package albetec.mtl.appxoid.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import albetec.mtl.appxoid.BaseApplication;
import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.activities.DetailsAppActivity;
import albetec.mtl.appxoid.adapters.AppsListAdapter;
import albetec.mtl.appxoid.adapters.ListEntry;
import albetec.mtl.appxoid.adapters.ViewHolder;
import albetec.mtl.appxoid.adapters.images.BitmapItemLoader;
import albetec.mtl.appxoid.database.ApplicationDatabase;
import albetec.mtl.appxoid.database.tasks.UpdateTask;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;
import albetec.mtl.appxoid.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.lucasr.smoothie.AsyncListView;
import org.lucasr.smoothie.ItemManager;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class ListAppsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Type 0 is the default, and it is also the type that UpdateTask always fetches.
	 */
	private static final int ALL_TYPE = 0;
	/**
	 * The most recent fetch; it is cancelled when the type or category changes so it cannot fill
	 * the new list.
	 */
	private LoadAppsTask loadTask;
	/**
	 * The query limit grows with the page, e.g. page 2 gives "0,42".
	 */
	private final int pageSize = 21;
	int currentPage = 1, currentType=ALL_TYPE;
	Cursor cursor;
	AppListCallback listener;
	AsyncListView listView;
	AppsListAdapter adapter;
	String category = "";
	/**
	 * loadPage starts nothing while this is true; setType and setCategory clear it when they reset
	 * the list.
	 */
	boolean loading = false;
	View emptyView;
	private int columnCount;
	/**
	 * The checked list position. Position 0 is always the "today" header, so 0 is replaced by 1,
	 * the first app row, before use.
	 */
	int selection = 0;
	SwipeRefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.list_apps, null);
		listView = (AsyncListView) result.findViewById(R.id.list); 
		// Single choice mode, and every setItemChecked call, is limited to API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		listView.setOnItemClickListener(this);
		emptyView = result.findViewById(R.id.empty);
		// A transparent selector, so the checked row is drawn by the adapter's rows rather than by
		// the list.
		listView.setSelector(new ColorDrawable(0));
		listView.setEmptyView(emptyView);
		
        //Refresh layout
        refreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
        // The refresh indicator starts hidden; it is turned on only when a fetch is started below.
        refreshLayout.setRefreshing(false);
        return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The saved values replace the defaults before the first query, so a recreated fragment
		// shows the same page, category and type.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("currentPage");
			category = savedInstanceState.getString("category");
			selection = savedInstanceState.getInt("selection");
			currentType = savedInstanceState.getInt("currentType");
		}
		ApplicationDatabase db = ((BaseApplication) getActivity().getApplication()).databaseHelper;
		// On page 1 the limit is "0,21".
		cursor = db.queryApplicationsByCategory("0,"+ (currentPage * pageSize), category, currentType);
		// With nothing stored yet, the listener is reset and the first page is fetched; the list
		// is built later.
		if (cursor.getCount() == 0) {
			if (listener != null) {
				listener.onReset();
			}
			loadPage(false);
		}
		else {
			((RobotoTextView) emptyView.findViewById(R.id.txt)).setText(R.string.long_loading);
			// A partly stored first page is fetched again instead of being shown.
			if (cursor.getCount() < pageSize) {
				loadPage(false);				
			}
			else {
				setupList();
				// shouldRefresh reads pub_date from the current row, so the cursor must be on the
				// first row.
				cursor.moveToFirst();
				Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
				int currentDay = todayCal.get(Calendar.DAY_OF_MONTH);
				todayCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("pub_date")));
				if (UpdateTask.shouldRefresh(getActivity(), cursor)) {
					refreshLayout.setRefreshing(true);
					loadPage(false);
				}
				if ((cursor != null ) &&( cursor.getCount() != 0 ) && listener != null) {
					// The same selection steps are repeated in setType and setCategory.
					if (selection == 0) {
						selection = 1;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						listView.setItemChecked(selection, true);
					}
					// Each adapter row holds one or two entries. The first entry's position is the
					// cursor row, e.g. selection 1 maps to cursor row 0.
					int nPosition = adapter.rows.get(selection)[0].position;
					cursor.moveToPosition(nPosition);					
					listener.onPackageSelected(cursor.getString(cursor.getColumnIndex("pname")));
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match those read back in onActivityCreated.
		outState.putInt("currentPage", currentPage);
		outState.putInt("selection", selection);
		outState.putInt("currentType", currentType);
		outState.putString("category", category);
	}
	
	/**
	 * Switches the list to another app type and ignores a repeat of the current one. It reuses the
	 * stored rows when there are any, and fetches when there are few or when the last fetch is
	 * old.
	 */
	public final void setType(final int appType) {
		if (appType != currentType) {			
			// Dropping the adapter makes the list show its empty view until new rows arrive.
			listView.setAdapter(null);
			adapter = null;
			loading = false;
			if (loadTask != null)
				loadTask.cancel(true);
			currentType = appType;
			currentPage = 1;
			ApplicationDatabase db = ((BaseApplication) getActivity().getApplication()).databaseHelper;
			// The page is reset to 1 first, so this reads the first 21 rows of the new type.
			cursor = db.queryApplicationsByCategory("0,"+ (currentPage * pageSize), category, currentType);			
			selection = 0;
			if (cursor.getCount() == 0) {
				loadPage(false);
			}
			else {
				setupList();
				if ((cursor != null ) &&( cursor.getCount() != 0 ) && listener != null) {
					if (selection == 0) {
						selection = 1;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						listView.setItemChecked(selection, true);
					}
					int nPosition = adapter.rows.get(selection)[0].position;
					cursor.moveToPosition(nPosition);					
					listener.onPackageSelected(cursor.getString(cursor.getColumnIndex("pname")));
				}
				// Fewer than 7 stored apps triggers a fetch even when the last update is recent.
				if (cursor.getCount() < 7) {
					refreshLayout.setRefreshing(true);
					loadPage(false);
				}
				else {
					Calendar cal = Calendar.getInstance();
					// Calendar.set with hour and minute sets the hour of day: today at 01:00 minus
					// 23 hours gives 02:00 yesterday, the staleness threshold.
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 01, 00);
					cal.add(Calendar.HOUR, -23);
					// With no saved time, the default equals the threshold, so the comparison
					// below holds and a fetch starts when the device is online.
					Date lastUpdate = new Date(PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("app_lastUpdate_"+ category +"_"+ appType, cal.getTimeInMillis()));
					// Example: at 10:00 on the 15th the threshold is 02:00 on the 14th; a last
					// update at 01:00 on the 14th is refetched, and one at 09:00 on the 14th is
					// not.
					if (cal.getTimeInMillis() >= lastUpdate.getTime()) {
						if (NetUtils.isOnline(getActivity())) {
							refreshLayout.setRefreshing(true);
							loadPage(false);							
						}
					}					
				}
			}			
		}
	}

	/**
	 * Same steps as setType, for a new category slug; slug must not be null. The type stays the
	 * same.
	 */
	public final void setCategory(final String slug) {
		if (!slug.equals(category)) {
			listView.setAdapter(null);
			adapter = null;
			loading = false;
			if (loadTask != null)
				loadTask.cancel(true);
			currentPage = 1;
			category = slug;
			ApplicationDatabase db = ((BaseApplication) getActivity().getApplication()).databaseHelper;
			cursor = db.queryApplicationsByCategory("0,"+ (currentPage * pageSize), category, currentType);			
			selection = 0;
			if (cursor.getCount() == 0) {
				loadPage(false);
			}
			else {
				setupList();
				if ((cursor != null ) &&( cursor.getCount() != 0 ) && listener != null) {
					if (selection == 0) {
						selection = 1;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						listView.setItemChecked(selection, true);
					}
					int nPosition = adapter.rows.get(selection)[0].position;
					cursor.moveToPosition(nPosition);					
					listener.onPackageSelected(cursor.getString(cursor.getColumnIndex("pname")));
				}
				if (cursor.getCount() < 7) {
					refreshLayout.setRefreshing(true);
					loadPage(false);
				}
				else {
					Calendar cal = Calendar.getInstance();
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 01, 00);
					cal.add(Calendar.HOUR, -23);
					// The key uses currentType and the new category, matching the key UpdateTask
					// writes.
					Date lastUpdate = new Date(PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("app_lastUpdate_"+ category +"_"+ currentType, cal.getTimeInMillis()));
					if (cal.getTimeInMillis() >= lastUpdate.getTime()) {
						if (NetUtils.isOnline(getActivity())) {
							refreshLayout.setRefreshing(true);
							loadPage(false);							
						}
					}					
				}
			}			
		}
	}

	/**
	 * Builds the list rows from the cursor: a "today" header first, then app rows. A new date
	 * header starts wherever the day of pub_date changes between consecutive rows. On phones each
	 * app gets its own row; otherwise two apps share a row. For example, apps A and B from today
	 * and C from yesterday give [today], [A,B], [yesterday], [C]. Any exception, such as reading
	 * past the end when the cursor holds a single app, stops the build, and the rows made so far
	 * are returned.
	 */
	final ArrayList<ListEntry[]> buildSections() {
		ArrayList<ListEntry[]> sections = new ArrayList<ListEntry[]>(); 
		ListEntry[] row;
		try {
			int nDateCol = cursor.getColumnIndex("pub_date");
			Calendar prevAppDate = Calendar.getInstance();
			Calendar currentAppDate = Calendar.getInstance();
			
			//Add today Header
			row = new ListEntry[2];
			row[0] = new ListEntry(ListEntry.TYPE_LIST_DATE_SEPARATOR, -1, getString(R.string.today));
			row[1] = null;			
			sections.add(row);
			
			//Run through the cursor and make sections
			cursor.moveToFirst();
			//First box
			row = new ListEntry[2];
			// The first app always follows the today header, whatever its date, and its second
			// slot stays null.
			row[0] = new ListEntry(ListEntry.TYPE_LIST_ELEMENT, 0, null);
			int columnAdded = 1;
			prevAppDate.setTimeInMillis(cursor.getLong(nDateCol));
			sections.add(row);
			cursor.moveToNext();
			
			// The header text uses the default locale, e.g. "05 March" for other days.
			SimpleDateFormat df = new SimpleDateFormat("dd MMMM");
			boolean phone = getResources().getBoolean(R.bool.single_column);
			do {
				currentAppDate.setTimeInMillis(cursor.getLong(nDateCol));
				// Days are compared by year and day of year in the device time zone, not the Paris
				// zone used by the refresh check.
				boolean sameDay = prevAppDate.get(Calendar.YEAR) == currentAppDate.get(Calendar.YEAR) &&
						prevAppDate.get(Calendar.DAY_OF_YEAR) == currentAppDate.get(Calendar.DAY_OF_YEAR);
				//Ajout d'une ligne header
				if (!sameDay) {				
					row = new ListEntry[2];
					Calendar today = Calendar.getInstance();
					// Yesterday's header is chosen by shifting the current time back one day and
					// comparing the year and day of year.
					today.add(Calendar.DAY_OF_YEAR, -1);
					boolean yesterday = currentAppDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
							currentAppDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
					row[0] = new ListEntry(ListEntry.TYPE_LIST_DATE_SEPARATOR, -1, 
							yesterday ? getString(R.string.yesterday) : getString(R.string.other_day, df.format(currentAppDate.getTime())));
					row[1] = null;
					sections.add(row);
					if (columnAdded < columnCount) {
						columnAdded ++;
					}
				}
				if (!phone) {
					// Two apps per row: fill the free slot of the previous app row, else start a new row
					ListEntry[] prevRow = sections.get(sections.size() -1);
					// A new row starts after a header or a full row; otherwise the app fills the
					// free second slot, including the slot of the first app row.
					if (prevRow[0].type == ListEntry.TYPE_LIST_DATE_SEPARATOR || prevRow[1] != null) {
						row = new ListEntry[2];
						row[0] = new ListEntry(ListEntry.TYPE_LIST_ELEMENT, cursor.getPosition(), null);
						row[1] = null;
						sections.add(row);	
						if (columnAdded < columnCount) {
							columnAdded ++;
						}
					}
					else {
						prevRow[1] = new ListEntry(ListEntry.TYPE_LIST_ELEMENT, cursor.getPosition(), null);
					}
				}
				else {
					// Single-column rows hold one entry, so they have no empty second slot.
					row = new ListEntry[1];
					row[0] = new ListEntry(ListEntry.TYPE_LIST_ELEMENT, cursor.getPosition(), null);
					sections.add(row);				}
				// The date is carried forward so the next row is compared with this one.
				prevAppDate.setTimeInMillis(currentAppDate.getTimeInMillis());
			} while (cursor.moveToNext());
		}catch (Exception e) {}
		return sections;
	}

	final void setupList() {
		// The fragment is passed as the adapter's listener, so onClick receives the clicks on app
		// rows.
		adapter = new AppsListAdapter(buildSections(), cursor, getActivity(), this);
		// The scroll listener is given this fragment.
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
		BitmapLruCache mCache = BaseApplication.getInstance(getActivity()).getImageCache();
		BitmapItemLoader itemLoader = new BitmapItemLoader(getActivity(), mCache);
		ItemManager.Builder builder = new ItemManager.Builder(itemLoader);
		// Bitmaps load through the shared LRU cache on 4 threads, preloading 5 items.
		builder.setPreloadItemsEnabled(true);
		builder.setPreloadItemsCount(5);
		builder.setThreadPoolSize(4);
		listView.setItemManager(builder.build());
		// The swing-in animation wrapper is used only when the is_smartphone resource is true.
		if (getResources().getBoolean(R.bool.is_smartphone)) {
			SwingBottomInAnimationAdapter animator = new SwingBottomInAnimationAdapter(adapter);
			animator.setAbsListView(listView);
			listView.setAdapter(animator);
		}
		else {
			listView.setAdapter(adapter);			
		}
	}

	/**
	 * Shows the empty view's text, which the caller has just set to long_loading. The list shows
	 * the empty view again whenever its adapter is dropped, as on a type or category change.
	 */
	final void showLongLoading() {
		emptyView.findViewById(R.id.txt).setVisibility(View.VISIBLE);
	}

	public final void loadPage(final boolean add) {
		if (!loading) {
			// Passing true advances currentPage before the task starts; false fetches again with
			// the pages already counted.
			if (add)
				currentPage++;
			loadTask = new LoadAppsTask(this);
			// From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool executor
			// is used so that this task does not wait behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}
	}

	@TargetApi(11)
	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long id) {
		// A tap on a date header checks the previously selected row again, so a header never stays
		// checked. Taps on apps arrive through onClick.
		if (adapter.getItemViewType(position) == ListEntry.TYPE_LIST_DATE_SEPARATOR) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listView.setItemChecked(selection, true);
			}
		}
	}

	@Override
	public final void onRefresh() {
		refreshLayout.setRefreshing(true);
		loadPage(false);		
	}
	@Override
	public void onClick(View v) {
		// Clicks that arrive after the fragment is detached are ignored, because getActivity would
		// be null.
		if (isAdded()) {
			// Without a listener, the details screen gets every package in cursor order and the
			// tapped row's cursor index.
			if (listener == null) {
				Intent i = new Intent(getActivity(), DetailsAppActivity.class);
				ArrayList<String> packageNames = new ArrayList<String>();
				for (int l=0; l != cursor.getCount(); l++) {
					cursor.moveToPosition(l);
					packageNames.add(cursor.getString(cursor.getColumnIndex("pname")));
				}
				i.putExtra("listApps", packageNames);
				// The tag is either a ViewHolder array or a plain Integer; the failed cast falls
				// back to reading the Integer.
				try {
					i.putExtra("cursorPosition", ((ViewHolder[]) v.getTag())[0].tagId);
				} catch (Exception e) {
					i.putExtra("cursorPosition", (Integer) v.getTag());
				}
				getActivity().startActivityForResult(i, 0);					
			}
			else {
				// With a listener, the tapped row becomes the checked selection, and its package
				// is reported.
				selection = ((ViewHolder[]) v.getTag())[0].position;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					listView.setItemChecked(selection, true);
				}
				int nPosition = ((ViewHolder[]) v.getTag())[0].tagId;
				cursor.moveToPosition(nPosition);
				listener.onPackageSelected(cursor.getString(cursor.getColumnIndex("pname")));					
			}
		}
	}

	/**
	 * The listener must be set before onActivityCreated for the first app to be reported
	 * automatically.
	 */
	public final void setListener(AppListCallback listener) {
		this.listener = listener;
	}
}
