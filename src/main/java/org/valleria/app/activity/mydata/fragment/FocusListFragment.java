/*
 * Shows the list of users linked to a given user id, which is sent to the server as "fromUserId",
 * in a RecyclerView with pull-to-refresh. The id travels in the fragment arguments set by
 * newInstance. onCreate reads it and starts the first POST, and onCreateView sets up the list, an
 * initial adapter and the swipe listener that repeats the request. A response with result code 0
 * replaces the adapter with one over the returned views. An error shows a toast, and both paths
 * stop the refresh spinner.
 */
package org.valleria.app.activity.mydata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zhy.http.okhttp.OkHttpUtils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

import java.util.List;

import org.valleria.app.activity.mydata.adapter.MyFocusAdapter;
import org.valleria.app.activity.mydata.modle.FocusListModle;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;

public class FocusListFragment extends Fragment {

    private RecyclerView lv;
    private String fromUserId;
    private MyFocusAdapter mAdapters;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest list from a successful response. It is null until one arrives and is passed to every
     * adapter this fragment builds.
     */
    private List<FocusListModle.ViewsBean> mFocusListModleList;



    /**
     * Stores the id under the "fromUserId" argument key, which onCreate reads back, so the value
     * survives the fragment being recreated.
     */
    public static FocusListFragment newInstance(String fromUserID) {
        FocusListFragment pageFragment = new FocusListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromUserId", fromUserID);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromUserId = getArguments().getString("fromUserId");
        // The first load starts here, before the view exists, while the callbacks touch lv and
        // swipeRefreshLayout, which are set only in onCreateView.
        updateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, null);
        lv = (RecyclerView) view.findViewById(R.id.lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv.setLayoutManager(layoutManager);
        // On first creation the list is still null here; if the view is rebuilt after data
        // arrived, the adapter starts with that data.
        mAdapters = new MyFocusAdapter(mFocusListModleList, getActivity());
        lv.setAdapter(mAdapters);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Each pull re-sends the same request, and the spinner is turned off in both the error and
        // response callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateData();
            }
        });

        return view;
    }

    private void updateData() {
        com.zhy.http.okhttp.builder.PostFormBuilder formBuilder = OkHttpUtils.post();
        formBuilder.url(HttpUrlAddress.GET_FOCUSLIST);
        // Unlike FansListFragment, which posts its id as "toUserId", this request sends it as
        // "fromUserId".
        formBuilder.addParams("fromUserId", fromUserId);
        formBuilder.build()
                .execute(new com.zhy.http.okhttp.callback.Callback<FocusListModle>() {

                    @Override
                    public FocusListModle parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the full response body as a string and maps the JSON onto
                        // FocusListModle with Gson.
                        String string = response.body().string();
                        FocusListModle mConfirmCode = new Gson().fromJson(string,
                                FocusListModle.class);
                        return mConfirmCode;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves the current adapter and data untouched and only
                        // shows a toast.
                        ToastUtil.showToast(getActivity(), "加载信息失败");
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onResponse(FocusListModle response, int id) {
                        // The spinner stops for any parsed response, but only result code 0
                        // changes the list. Other codes keep the old data silently.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.getResultCode() == 0) {
                            mFocusListModleList = response.getViews();
                            // A new adapter is created over the new list and set on the
                            // RecyclerView instead of updating the existing one.
                            mAdapters = new MyFocusAdapter(mFocusListModleList, getActivity());
                            lv.setAdapter(mAdapters);
                        }
                    }

                });
    }
}
