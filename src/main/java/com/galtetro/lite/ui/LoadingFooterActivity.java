package com.galtetro.lite.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.ResponseStatus;

/**
 * Base for list screens that load pages as the user scrolls. While more pages may come, a loading
 * footer sits at the end of the list. Subclasses supply the list, its adapter and the request.
 */
public abstract class LoadingFooterActivity  extends ActionBarActivity implements AbsListView.OnScrollListener  {
	
	protected View mLoadingFooter; 
	protected int mPageIndex; 
	protected boolean mFirstRefresh = true;
  	protected boolean mMoreItems = false;
	
  	
  	protected abstract void refreshData();
  	protected abstract BaseAdapter getListAdapter();
  	protected abstract ListView getListView();
	
  	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        //indeterminate progress on actionbar
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        mPageIndex = 1;
        mLoadingFooter = LayoutInflater.from(this).inflate(R.layout.footer_loading_more, null);
        mFirstRefresh = true;
    }

	/**
	 * Inicia barra de progreso y se establece el listener del scroll
	 */
	protected void initFooter() {
		// Requires getListView() to return a list. The footer is inflated in onCreate, so this
		// must be called after that.
		getListView().addFooterView(mLoadingFooter);
		getListView().setOnScrollListener(this);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Refresco de datos cuando estamos al final del listview
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		BaseAdapter adapter = getListAdapter();
		 
        // The end of the list is within two rows of the last visible item. totalItemCount includes
        // the footer. Example: first 10, 8 visible, total 20 gives 18 >= 18, so more is loaded.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount-2;

        if(loadMore && mMoreItems && adapter!=null && adapter.getCount()>0){
        	// Cleared before the request so later scroll callbacks start no second load. Only
        	// onFinishLoadData sets it again.
        	mMoreItems = false;
           refreshData();
        }		
	}
	
	/**
	 * Comprueba el estado de la llamada para actualizar el footer y saber si se ha llegado al final y refrescar datos cuando se haga scroll
	 */
	public void onFinishLoadData(ResponseStatus status, boolean moreItems, int nextPageIndex) {
		ListView view = getListView();
		if(view!=null) {
			//si la peticion ha sido correcta 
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
				// A failed request stops paging until the next successful onFinishLoadData.
				mMoreItems = false;
				//removemos el footer si ya no hay mas elementos
				if(view.getFooterViewsCount()>0){
					view.removeFooterView(mLoadingFooter);
				}
			}
		}
	}
	
}
