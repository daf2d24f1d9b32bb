/*
 * Shows a paged, pull-to-refresh list of AskEntity items fetched with GetAnswermeRequest for type
 * "replynews" and the current uid. onCreateView wires up the views and starts the first load when
 * the user is logged in. Pull-down, taps on the empty-state layout and matching broadcasts all
 * reload page one through loadDatas(false), while pull-up calls loadDatas(true) to append the next
 * page. Every result is applied in a Runnable handed to MyPost, which rewrites askList, replaces
 * or notifies the adapter, and switches between the list and the empty-state layout. The receiver
 * is registered in onCreateView and unregistered in onDestroy, both through the Activity stored in
 * onAttach.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMessageduanpingAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAnswermeRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class MessageDuanpingFragment extends Fragment {

    private AskMessageduanpingAdapter adapter;
    private PullToRefreshListView listview_layout;
    private ListView data_list;
    private View loadingView;
    /**
     * One-based page counter; the request offset is (pageIndex - 1) * pageSize, so page 1 starts
     * at 0 and page 3 at 20.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Shared by every load: cleared and refilled on refresh, appended to on load-more, and handed
     * to each new adapter as its backing list.
     */
    private List<AskEntity> askList = new ArrayList<>();
    /**
     * Sent both as the "type" field of the request body and as the second GetAnswermeRequest
     * argument.
     */
    private String deletetype = "replynews";
    private NoDatasLayout no_datas_layout;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready for receiver registration,
     * Toasts and the adapter.
     */
    private Activity mActivity;

    /**
     * Passed to each adapter; a message whose what is 86 redraws the list, and any other value is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 86:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homenolog, container, false);
        // The shared layout's title bar is hidden on this screen.
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.loading_view);
        listview_layout = (PullToRefreshListView) view.findViewById(R.id.data_list);
        data_list = listview_layout.getRefreshableView();
        IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
        // The receiver listens for the "jason.broadcast.action" action, and its "data" extra
        // decides whether page one is reloaded.
        AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, intentFilter);

        no_datas_layout = (NoDatasLayout) view.findViewById(R.id.no_datas_layout);
        no_datas_layout.setText(false);
        no_datas_layout.setImgres(R.drawable.ask_nomessage_img);
        no_datas_layout.setHintMsg("", true);
        // Tapping the empty-state view retries page one, but only for a logged-in user.
        no_datas_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AskbarApplication.getInstance().isLogin()) {
                    loadDatas(false);
                }
            }
        });

        // Pull-down restarts from page one; pull-up requests the next page and appends it.
        listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadDatas(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadDatas(true);
            }
        });
        // Without a login no request is made, so the empty-state layout is shown and both loading
        // indicators are stopped here directly.
        if (AskbarApplication.getInstance().isLogin())
            loadDatas(false);
        else {
            no_datas_layout.setVisibility(View.VISIBLE);
            listview_layout.setVisibility(View.GONE);
            listview_layout.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
        }
        return view;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The accepted "data" values are distinct strings, so a single broadcast triggers at
            // most one reload even though two checks follow.
            if (AskbarApplication.getInstance().isLogin() && "deletemessage".equals(intent.getExtras().getString("data"))) {

                loadDatas(false);
            }

            if (AskbarApplication.getInstance().isLogin() && ("hasnewmessage".equals(intent.getExtras().getString("data")) || "logining".equals(intent.getExtras().getString("data")))) {

                loadDatas(false);
            }
        }

    };

    @Override
    public void onDestroy() {

        // Mirrors the registration made in onCreateView, so reloads stop arriving once the
        // fragment is destroyed.
        mActivity.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void loadDatas(final boolean isShowMore) {

        // Load-more advances the page before the request is built; any other load resets to page
        // one, so from pageIndex 4 a refresh asks for startpage 0.
        if (isShowMore)
            pageIndex++;
        else
            pageIndex = 1;
        // The JSON body is built by string concatenation, with startpage sent as a quoted number;
        // for pageIndex 2 and pageSize 10 it carries "startpage":"10".
        GetAnswermeRequest request = new GetAnswermeRequest("{\"startpage\":" + "\"" + (pageIndex - 1) * pageSize + "\"" + ",\"type\":\"" + deletetype
                + "\"" + ",\"uid\":\"" + AskbarApplication.getInstance().getUid() + "\"" + "}", deletetype);
        Sender sender = new Sender();
        sender.send(request, new RequestListener<AskEntity>() {
            @Override
            public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
                // Results are applied inside a Runnable given to MyPost, so all view and askList
                // changes happen there rather than directly in the listener callback.
                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        List<AskEntity> list = result.getRespResult();
                        // On refresh the old rows are dropped before the new page is added; on
                        // load-more they are kept and the page is appended.
                        if (askList != null && !isShowMore) {
                            askList.clear();
                        }

                        for (AskEntity topicEntity : list) {
                            askList.add(topicEntity);
                        }
                        if (isShowMore) {
                            // A short page, for example 7 of 10 rows, is taken to mean there is
                            // nothing further to fetch, so the user is told.
                            if (list.size() < pageSize)
                                Toast.makeText(mActivity, mActivity.getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
                            // If nothing is held at all after a load-more, the increment is taken
                            // back so the next pull-up asks for the same page.
                            if (askList.size() <= 0) {
                                pageIndex = pageIndex - 1;
                            }
                            if (askList.isEmpty()) {
                                no_datas_layout.setVisibility(View.VISIBLE);
                                listview_layout.setVisibility(View.GONE);
                            } else {

                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            if (askList.isEmpty()) {
                                no_datas_layout.setVisibility(View.VISIBLE);
                                listview_layout.setVisibility(View.GONE);
                            } else {
                                no_datas_layout.setVisibility(View.GONE);
                                listview_layout.setVisibility(View.VISIBLE);
                            }
                            // A refresh always builds a new adapter over the same askList, whereas
                            // load-more only notifies the existing one.
                            adapter = new AskMessageduanpingAdapter(mActivity, askList, handler);
                            data_list.setAdapter(adapter);
                        }
                        listview_layout.onRefreshComplete();
                        // Pull-up stays enabled only while the last page was full: 10 rows keep
                        // Mode.BOTH, while 9 switch to PULL_FROM_START.
                        if (list.size() < pageSize) {
                            listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {

                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorInfo errinfo = new ErrorInfo(mActivity, e.getMessage());
                        errinfo.editerrorinfo();
                        // A failed refresh shows the empty-state layout; a failed load-more keeps
                        // the rows already shown and undoes the page increment, so pageIndex 3
                        // goes back to 2.
                        if (!isShowMore) {
                            no_datas_layout.setVisibility(View.VISIBLE);
                            listview_layout.setVisibility(View.GONE);
                        } else {
                            pageIndex--;
                        }
                        listview_layout.onRefreshComplete();
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        // Stored before calling super so the host Activity is available to every later callback in
        // this fragment.
        mActivity = activity;

        super.onAttach(activity);
    }

}
