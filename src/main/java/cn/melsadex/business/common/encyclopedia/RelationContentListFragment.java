/*
 * Lists one star's related works of a single content type inside a BaseHomePageFragment.
 * newInstance stores the star id and type as arguments, and createContentView reads them and picks
 * a divided vertical list or a two-column grid. loadData, run by the base class once the fragment
 * is visible and created, picks a matching adapter, fetches the works and shows them, an empty
 * view, or an error page. Tapping an item launches it through ProgramLauncher.
 */
package cn.melsadex.business.common.encyclopedia;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;
import cn.melsadex.business.common.base.BaseHomePageFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaiKeRelatedWorksResponse;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RelationContentListFragment extends BaseHomePageFragment {
    private RecyclerView recyclerView;
    private PtrHTFrameLayout pullToRefresh;
    BaseListAdapter adapter;
    String contentType;
    String starId;
    private PageStateLayout pageState;
    private View noDataView;

    /**
     * Arguments go in the Bundle so they survive the system re-creating the fragment.
     */
    public static RelationContentListFragment newInstance(String starId, String contentType) {
        RelationContentListFragment fragment = new RelationContentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CONTENT_TYPE", contentType);
        bundle.putString("EXTRA_STAR_ID", starId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Arguments are read here because loadData depends on them; the base class only calls
        // loadData after onActivityCreated, which follows this view creation.
        contentType = getArguments().getString("EXTRA_CONTENT_TYPE");
        starId = getArguments().getString("EXTRA_STAR_ID");
        View rootView = inflater.inflate(R.layout.encyclopedia_fragment_relation_content_list, null, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        pullToRefresh = (PtrHTFrameLayout) rootView.findViewById(R.id.pull_to_fresh_view);
        pageState = (PageStateLayout) rootView.findViewById(R.id.page_state);
        noDataView = rootView.findViewById(R.id.ll_no_data);
        // Pull-to-refresh is switched off twice over: the flag is cleared here and
        // checkCanDoRefresh below always answers false.
        pullToRefresh.setPullToRefresh(false);
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });

        RecyclerView.LayoutManager layoutManager;
        // Types 1100, 1101 and 1102 get a vertical list with dividers; any other value, null
        // included, gets a two-column grid. This test must stay in step with the adapter choice in
        // loadData.
        if ("1101".equals(contentType) || "1100".equals(contentType)
        || "1102".equals(contentType)) {
            layoutManager = new LinearLayoutManager(getContext());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }  else {
            layoutManager = new GridLayoutManager(getContext(), 2);
        }

        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void loadData() {
        // 1100 and 1101 use MovieAdapter, 1102 uses RelatedWorksAdapter and everything else
        // MusicAdapter, matching the layout chosen in createContentView. A new adapter is made on
        // each call and replaces the previous one with its items.
        if ("1101".equals(contentType) || "1100".equals(contentType)) {
            adapter = new MovieAdapter();
            ((MovieAdapter) adapter).setListener(clickListener);
        } else if ("1102".equals(contentType)) {
            adapter = new RelatedWorksAdapter();
            ((RelatedWorksAdapter) adapter).setListener(clickListener);
        } else {
            adapter = new MusicAdapter();
            ((MusicAdapter) adapter).setListener(clickListener);
        }
        recyclerView.setAdapter(adapter);
        pageState.showLoading();
        noDataView.setVisibility(View.GONE);
        ApiClient.getInstance().getRelatedWorks(starId, 1, 100, null, contentType, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The loading state is hidden first; the error branches then show their own state.
                pageState.hideState();
                if (response == null){
                    pageState.setErrorState(R.drawable.image_no_relate_data, "获取失败", false).show();
                    ToastUtil.show(getContext(), "获取失败");
                }else {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    BaiKeRelatedWorksResponse resp = null;
                    // A parse failure (Gson's syntax errors extend JsonParseException) is handled
                    // like a null result below.
                    try {
                        resp = gson.fromJson(response, BaiKeRelatedWorksResponse.class);
                    } catch (JsonParseException e) {
                        resp = null;
                    }
                    if (resp == null) {
                        pageState.setErrorState(R.drawable.image_no_relate_data, "获取失败", false).show();
                        ToastUtil.show(getContext(), "获取失败");
                        return;
                    }
                    // A nonzero ret shows the empty view, not the error page, just as an empty
                    // list does.
                    if (resp.ret == 0 && resp.relatedWorks != null && resp.relatedWorks.size() > 0) {
                        adapter.setItems(resp.relatedWorks);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * A field initializer, so it already exists when loadData hands it to the adapter.
     */
    SeriesClickListener clickListener = new SeriesClickListener() {
        @Override
        public void onSeriesClick(String id) {
            ProgramLauncher.builder(getContext(), 2, id).build().start();
        }
    };
}
