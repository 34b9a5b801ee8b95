package org.valleria.app.activity.mydata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.e.a.a.d_2;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import d.M;
import d.f;

import java.util.List;

import org.valleria.app.activity.mydata.adapter.MyFansAdapter;
import org.valleria.app.activity.mydata.modle.FansListModle;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;

public class FansListFragment extends Fragment {

    private RecyclerView lv;
    private static String fromUserId;
    private MyFansAdapter mAdapters;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<FansListModle.ViewsBean> mFansModleLists;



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
        updateData();
    }

    private void updateData() {
        c.e.a.a.a.b_2 requestBuilder = d_2.d();
        requestBuilder.a(HttpUrlAddress.GET_FANSLIST);
        c.e.a.a.a.c_2 formBuilder = (c.e.a.a.a.c_2) requestBuilder;
        formBuilder.a("toUserId", fromUserId);
        formBuilder.a().b(new c.e.a.a.b.b_2<FansListModle>() {

            @Override
            public FansListModle parseNetworkResponse(M response, int id) throws Exception {
                String string = response.a().d();
                FansListModle mConfirmCode = new Gson().fromJson(string, FansListModle.class);
                return mConfirmCode;
            }

            @Override
            public void onError(f call, Exception e, int id) {
                ToastUtil.showToast(getActivity(), "加载信息失败");
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(FansListModle response, int id) {
                swipeRefreshLayout.setRefreshing(false);
                if (response.getResultCode() == 0) {
                    mFansModleLists = response.getViews();
                    mAdapters = new MyFansAdapter(mFansModleLists, getActivity());
                    lv.setAdapter(mAdapters);
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, null);
        lv = view.findViewById(R.id.lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv.setLayoutManager(layoutManager);
        mAdapters = new MyFansAdapter(mFansModleLists, getActivity());
        lv.setAdapter(mAdapters);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
               updateData();
            }
        });

        return view;
    }
}
