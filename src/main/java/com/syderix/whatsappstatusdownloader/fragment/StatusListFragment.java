/*
 * Fragment that lists status files in a one-column RecyclerView, either recent statuses (type 5)
 * or saved ones (type 6), as chosen by the int argument from newInstance. Every reload goes
 * through loadStatuses. It empties the shared statuses list, fills a separate list on a background
 * AsyncTask through StatusUtils.loadStatuses, and then swaps that list in on the main thread. It
 * runs on view creation, on every onResume, on swipe-to-refresh and, for the saved list, each time
 * the page becomes visible. The saved list also gets a menu item that toggles the adapter's
 * selection mode for deleting, and the item's icon follows that mode.
 */
package com.syderix.whatsappstatusdownloader.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.adapter.StatusAdapter;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import java.io.File;
import java.util.ArrayList;

public class StatusListFragment extends Fragment
{
	private SwipeRefreshLayout swipeRefresh;
	public static String ARG_STATUS_TYPE = "status_a";
	// 5: recent WhatsApp statuses, 6: saved statuses
	private int statusType;
	private RecyclerView recyclerView;
	private StatusAdapter adapter;
	/**
	 * Shared with StatusAdapter, so it is changed only on the main thread, and each change is
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<StatusFile> statuses = new ArrayList<>();
	private View emptyView;
	
	/**
	 * Assigned only when the options menu is inflated, which happens only for type 6; for type 5
	 * it stays null, which is why every use is null-checked.
	 */
	MenuItem deleteItem;
	
	public static StatusListFragment newInstance(int statusType)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_STATUS_TYPE, statusType);
		StatusListFragment fragment = new StatusListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private void loadStatuses()
	{
		emptyView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(true);
		// Clearing before the task starts hides the old entries while the refresh spinner runs.
		statuses.clear();
		adapter.notifyDataSetChanged();
		
		new AsyncTask<Void, Void, Void>()
		{
			// Filled in the background; the adapter's list takes it on the main thread.
			final ArrayList<StatusFile> loaded = new ArrayList<>();

			@Override
			protected Void doInBackground(Void... voids)
			{
				try
				{
					// An exception here is only logged, and whatever is in loaded at that point is
					// shown; an empty result shows the empty view.
					StatusUtils.loadStatuses(statusType, loaded);

					// mark the recent statuses that were already saved
					if (statusType == 5)
						for (StatusFile status : loaded)
							if (StatusUtils.isAlreadySaved(new File(status.filePath).getName()))
								status.downloaded = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				statuses.clear();
				statuses.addAll(loaded);
				adapter.notifyDataSetChanged();
				swipeRefresh.setRefreshing(false);
				
				if (statuses.isEmpty())
				{
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_status, container, false);
		// Defaults to 5, the recent list, when the argument is missing.
		statusType = getArguments().getInt(ARG_STATUS_TYPE, 5);
		if (statusType == 6)
		{
			setHasOptionsMenu(true);
		}
		recyclerView = rootView.findViewById(R.id.recyclerViewStatus);
		emptyView = rootView.findViewById(R.id.layoutEmpty);
		swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
		emptyView.setVisibility(View.GONE);
		
		adapter = new StatusAdapter(getContext(), statuses, statusType);

		// A span count of 1 makes the grid a single column.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		recyclerView.setAdapter(adapter);


		swipeRefresh.setOnRefreshListener(
				  new SwipeRefreshLayout.OnRefreshListener()
				  {
					  @Override
					  public void onRefresh()
					  {
						  loadStatuses();
					  }
				  }
		);
		rootView.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(StatusUtils.getSelectableBackground(getActivity()));
		rootView.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StatusUtils.openWhatsApp(getActivity());
			}
		});
		
		// The adapter calls this when its list becomes empty; it shows the empty view and puts
		// back the plain delete icon.
		adapter.setEmptyListener(new StatusAdapter.EmptyListener()
		{
			@Override
			public void onEmpty()
			{
				emptyView.setVisibility(View.VISIBLE);
				if(deleteItem!=null) deleteItem.setIcon(R.drawable.ic_menu_delete);
			}
		});
		
		loadStatuses();
		
		return rootView;
	}
	
	
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// emptyView is non-null only after onCreateView, so visibility hints that arrive before
		// the view exists do not trigger a load.
		if (isVisibleToUser && emptyView != null && statusType == 6)
		{
			loadStatuses();
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		loadStatuses();
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		try
		{
			inflater.inflate(R.menu.menu_delete, menu);
			deleteItem = menu.findItem(R.id.menuDelete);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroyOptionsMenu()
	{
		super.onDestroyOptionsMenu();
		// Selection mode is turned off when the menu goes away, so the adapter never stays in
		// delete mode without an icon to end it.
		adapter.setSelectionMode(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menuDelete:
			{
				toggleDeleteMode();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void toggleDeleteMode()
	{
		// Without the menu item there is no icon to reflect the mode, so nothing is toggled.
		if(deleteItem!=null)
		{
			if (adapter.isSelectionMode())
			{
				adapter.setSelectionMode(false);
				deleteItem.setIcon(R.drawable.ic_menu_delete);
			}
			else
			{
				adapter.setSelectionMode(true);
				deleteItem.setIcon(R.drawable.ic_menu_delete_abort);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		// Leaving the page always ends selection mode, so coming back starts in normal browsing
		// with the plain delete icon.
		if(adapter!=null) adapter.setSelectionMode(false);
		if(deleteItem!=null) deleteItem.setIcon(R.drawable.ic_menu_delete);
		super.onPause();
	}
}
