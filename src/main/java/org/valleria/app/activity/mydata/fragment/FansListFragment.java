/*
 * Shows the list of users tied to a given user id, loaded by a form POST into a RecyclerView with
 * pull-to-refresh. newInstance stores the id in the fragment arguments. onCreate reads it back and
 * fires the first request before any view exists, and onCreateView then builds the list, an
 * adapter over the current data and the swipe listener. Each request's callback stops the refresh
 * spinner. On result code 0 it swaps in a new adapter over the returned views, and on failure it
 * shows a toast.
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

import org.valleria.app.activity.mydata.adapter.MyFansAdapter;
import org.valleria.app.activity.mydata.modle.FansListModle;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;

public class FansListFragment extends Fragment {

    private RecyclerView lv;
    private String fromUserId;
    private MyFansAdapter mAdapters;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest list from a successful response. It is null until the first one arrives and is handed
     * to each new adapter.
     */
    private List<FansListModle.ViewsBean> mFansModleLists;



    /**
     * The id is kept in the argument bundle under "fromUserId", so it survives re-creation of the
     * fragment; onCreate reads it back with the same key.
     */
    public static FansListFragment newInstance(String fromUserID) {
        FansListFragment pageFragment = new FansListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromUserId", fromUserID);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromUserId = getArguments().getString("fromUserId");
        // The request starts before onCreateView, and its callbacks use lv and swipeRefreshLayout,
        // which are only assigned in onCreateView.
        updateData();
    }

    private void updateData() {
        com.zhy.http.okhttp.builder.PostFormBuilder formBuilder = OkHttpUtils.post();
        formBuilder.url(HttpUrlAddress.GET_FANSLIST);
        // The fragment's id is sent under the server parameter "toUserId", whereas
        // FocusListFragment sends the same kind of id as "fromUserId".
        formBuilder.addParams("toUserId", fromUserId);
        formBuilder.build().execute(new com.zhy.http.okhttp.callback.Callback<FansListModle>() {

            @Override
            public FansListModle parseNetworkResponse(Response response, int id) throws Exception {
                // Reads the whole body as one string and maps its JSON onto FansListModle with
                // Gson.
                String string = response.body().string();
                FansListModle mConfirmCode = new Gson().fromJson(string, FansListModle.class);
                return mConfirmCode;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the list keeps its previous adapter and data; only the spinner and a
                // toast change.
                ToastUtil.showToast(getActivity(), "加载信息失败");
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(FansListModle response, int id) {
                // The spinner stops on every response, but the data changes only for result code
                // 0. Any other code leaves the shown list as it was and shows no message.
                swipeRefreshLayout.setRefreshing(false);
                if (response.getResultCode() == 0) {
                    mFansModleLists = response.getViews();
                    // A fresh adapter replaces the one built in onCreateView rather than updating
                    // it in place.
                    mAdapters = new MyFansAdapter(mFansModleLists, getActivity());
                    lv.setAdapter(mAdapters);
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_page layout, which FocusListFragment also uses. It is inflated with a
        // null parent, so the container is not used for the root's layout params.
        View view = inflater.inflate(R.layout.fragment_page, null);
        lv = view.findViewById(R.id.lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv.setLayoutManager(layoutManager);
        // At first creation this adapter gets a null list; if the view is recreated after a load,
        // it shows the data already fetched.
        mAdapters = new MyFansAdapter(mFansModleLists, getActivity());
        lv.setAdapter(mAdapters);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Each pull repeats the same request, and either callback turns the spinner off again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
               updateData();
            }
        });

        return view;
    }
}
