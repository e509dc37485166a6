/*
 * Shows a paged list of visitors in a RecyclerView, fetching pages through
 * NetworkAccess.fetchVisitors with a page/size query string. Each result is merged into one
 * PaginationResponse that the adapter reads directly. Scrolling to the end asks for the next page,
 * and swiping to refresh restarts from page 0. Replies arrive in onFinish or onFailure, which
 * clear the loading flag; pageNumber, loading and visitors are the state these callbacks share.
 * Tapping a row opens ProfileActivity for that row's viewer id.
 */
package com.app.findmycrush.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.VisitorsAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.Visitors;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VisitorsActivity extends AbstractActivity implements VisitorsAdapter.OnItemClickListener {

    @Autowired
    RecyclerView visitorsRecyclerView;

    @Autowired
    SwipeRefreshLayout visitorsRefreshLayout;

    @Autowired
    SaldoTextView noVisitors;

    /**
     * Created once in onCreate and handed to the adapter, which reads its response list on every
     * bind and count.
     */
    PaginationResponse<Visitors> visitors;
    VisitorsAdapter visitorsAdapter = null;
    private LinearLayoutManager mLayoutManager;
    /**
     * Zero-based page index: onScrolled raises it, a refresh resets it to 0, and a failed request
     * lowers it again.
     */
    private Integer pageNumber = 0;
    private Integer pageElements = 10;
    /**
     * True while a page request is in flight, so repeated scroll events do not send duplicate
     * requests.
     */
    private boolean loading = false;

    @Autowired
    SaldoTextView tvTitle;

    @Autowired
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors);
        logEvent("VISITORS","VISITOR");
        FMCDB fmcdb = new FMCDB(this);
        // The banner is loaded only when FMCDB allows ads; otherwise it is GONE so it takes no
        // layout space.
        if(fmcdb.isShowAds())
        {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        tvTitle.setText("Visitors");
        conversation.setVisibility(View.VISIBLE);
        visitors = new PaginationResponse<>();
        visitorsAdapter = new VisitorsAdapter(visitors);
        visitorsAdapter.setOnItemClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        visitorsRecyclerView.setLayoutManager(mLayoutManager);
        visitorsRecyclerView.setAdapter(visitorsAdapter);
        // The first page (page 0) is requested at once; its data arrives asynchronously in
        // onFinish.
        NetworkAccess.fetchVisitors(VisitorsActivity.this, getPagination());

        visitorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of the list is reached and more items remain
                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    // A total of 0 means nothing has been loaded or nothing exists, and a total
                    // equal to the list size means every page is in. Example: total 25, 10 loaded,
                    // last row visible, so pageNumber becomes 1 and rows 10 to 19 are requested.
                    if (visitors.getTotal() > 0 && visitors.getTotal() != visitors.getResponse().size() && !loading) {
                        loading = true;
                        pageNumber++;
                        NetworkAccess.fetchVisitors(VisitorsActivity.this, getPagination());
                    }
                }
            }
        });


        visitorsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old list is not cleared here; onFinish clears it when the reply arrives
                // while the refresh indicator is still showing.
                pageNumber = 0;
                loading = true;
                NetworkAccess.fetchVisitors(VisitorsActivity.this, getPagination());
            }
        });

    }



    /**
     * Builds the query from the current page and page size; for example, page 2 gives
     * "?page=2&size=10".
     */
    private String getPagination() {

        StringBuffer pagination = new StringBuffer();

        pagination.append("?page=" + pageNumber);
        pagination.append("&size=" + pageElements);
        return pagination.toString();
    }


    @Override
    public void onFinish(Object response, String requestName) {
        super.onFinish(response, requestName);
        // Replies to other requests get only the superclass handling.
        if (requestName.equalsIgnoreCase(NetworkRequestParameter.VISITORS.toString())) {
            loading  = false;
            // Clearing before parsing makes a refreshed page 0 replace the list instead of being
            // added to it. This relies on the refresh indicator still being on at this point.
            if(visitorsRefreshLayout.isRefreshing()){
                visitors.setTotal(0L);
                visitors.getResponse().clear();
                visitorsRefreshLayout.setRefreshing(false);
            }
            // The parsed page is combined with the current object and assigned back, then every
            // row is redrawn.
            visitors = NetworkResponseParser.parseVisitors(response, visitors);
            visitorsAdapter.notifyDataSetChanged();

            // The empty-state label is shown only when no visitors are loaded at all.
            if(visitors.getResponse().isEmpty()){
                noVisitors.setVisibility(View.VISIBLE);
            } else {
                noVisitors.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onFailure(Response response, String requestName) {
        super.onFailure(response, requestName);
        // Any failed request stops the refresh spinner, whatever its request name.
        if(visitorsRefreshLayout.isRefreshing()){
            loading = false;
            visitorsRefreshLayout.setRefreshing(false);
        }
        if(requestName.equalsIgnoreCase(NetworkRequestParameter.VISITORS.toString())){
            loading = false;
            // Undoes the increment from onScrolled so the same page is asked for again on the next
            // scroll; it never goes below 0.
            if(pageNumber > 0)
                pageNumber = pageNumber -  1;

        }
    }

    @Override
    public void onClick(int position) {
        // The position indexes straight into the shared list, so it must match the rows the
        // adapter last bound.
        launchActivity(ProfileActivity.class,visitors.getResponse().get(position).getViewerId());
    }
}
