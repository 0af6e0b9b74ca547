package com.galtetro.lite.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.ResponseStatus;

/**
 * Fragment form of LoadingFooterActivity. Here the footer and scroll listener are attached as soon
 * as the activity is created.
 */
public abstract class LoadingFooterFragment extends ListFragment implements  AbsListView.OnScrollListener {

	
	protected View mLoadingFooter;
	protected boolean mFirstRefresh = true;
	protected boolean mMoreItems = false;
	
	protected int mPageIndex;

	/* --------------------------------------------------------------------------- */
	/* ----------------------------- ABSTRACT --------------------------------------*/
	/* --------------------------------------------------------------------------- */
	
	protected abstract void refreshData();

	/* --------------------------------------------------------------------------- */
	/* ----------------------------- METHODS --------------------------------------*/
	/* --------------------------------------------------------------------------- */
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPageIndex = 1;

		mLoadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading_more, null);
		// The footer is added at creation, so the first pass of onFinishLoadData finds one and
		// swaps it.
		getListView().addFooterView(mLoadingFooter);
		getListView().setOnScrollListener(this);
		mFirstRefresh = true;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount-2;
		if(loadMore && mMoreItems && this.getListAdapter().getCount()>0){
			// Cleared before the request so later scroll callbacks start no second load. Only
			// onFinishLoadData sets it again.
			mMoreItems = false;
			refreshData();
		}		
	}
	
	
	public void onFinishLoadData(ResponseStatus status, boolean moreItems, int nextPageIndex) {
		ListView view = null;
		// ListFragment throws here when its content view does not exist. The result is then
		// dropped and mMoreItems keeps its value.
		try{
			view = getListView();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		
		if(view!=null) {
			if(status == ResponseStatus.SUCCESS){
				mMoreItems = moreItems;
				mPageIndex = nextPageIndex;
				//si ya no hay mas elementos y el footer ha sido removido, lo volvemos a añadir para evitar posibles bugs
				//el footer podría no estar añadido si no se ha ejecutado correctamente loadData() y por tanto no se ha refrecado el listview 
				if(mFirstRefresh) {
					if(view.getFooterViewsCount()>0){
						view.removeFooterView(mLoadingFooter);
					}
					view.addFooterView(mLoadingFooter);
				}
				mFirstRefresh = false;
				//removemos el footer si ya no hay mas elementos
				if(!mMoreItems && view.getFooterViewsCount()>0){
					view.removeFooterView(mLoadingFooter);
				}
			} else {
				// A failed request stops paging until the next successful result.
				mMoreItems = false;
				//removemos el footer si ya no hay mas elementos
				if(view.getFooterViewsCount()>0){
					view.removeFooterView(mLoadingFooter);
				}
			}
		}
	}

	
}
