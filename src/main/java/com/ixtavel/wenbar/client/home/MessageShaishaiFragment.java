/*
 * Shows the signed-in user's "replyshaishai" messages as a paged, pull-to-refresh list, fetched
 * with a GetAnswermeRequest. onAttach stores the host activity. onCreateView builds the views,
 * registers a broadcast receiver and makes the first load. Pulling down, tapping the empty view
 * and certain broadcasts reload page one, while pulling up appends the next page. loadDatas posts
 * each result through MyPost.post to update askList, pageIndex and the adapter. It then switches
 * the pull mode to pull-down only when the server returns a short page.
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
import com.ixtavel.wenbar.client.home.adapter.AskMessageshaishaiAdapter;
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

public class MessageShaishaiFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready for receiver registration,
     * the adapter and Toasts.
     */
    private Activity mActivity;
    private ListView data_list;
    /**
     * One-based page number. The request offset is (pageIndex - 1) * pageSize, so page 2 with
     * pageSize 10 asks from offset 10.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private AskMessageshaishaiAdapter adapter;
    private PullToRefreshListView listview_layout;
    /**
     * Shared with the adapter and cleared and refilled in place, so appended rows appear after
     * notifyDataSetChanged without a new adapter.
     */
    private List<AskEntity> askList = new ArrayList<AskEntity>();
    private NoDatasLayout no_datas_layout;
    /**
     * Sent both as the "type" field of the JSON body and as the second constructor argument of the
     * request.
     */
    private String deletetype = "replyshaishai";
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homenolog, container, false);
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.loading_view);
        listview_layout = (PullToRefreshListView) view.findViewById(R.id.data_list);
        data_list = listview_layout.getRefreshableView();
        // Only intents with this action reach broadcastReceiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter("jason.broadcast.action");
        AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);

        no_datas_layout = (NoDatasLayout) view.findViewById(R.id.no_datas_layout);
        no_datas_layout.setText(false);
        no_datas_layout.setImgres(R.drawable.ask_nomessage_img);
        no_datas_layout.setHintMsg("", true);
        // Tapping the empty view retries page one, but only while logged in.
        no_datas_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AskbarApplication.getInstance().isLogin()) {
                    loadDatas(false);
                }
            }
        });

        // Pull down reloads from page one; pull up fetches and appends the next page.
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
        // When logged out no request is sent: the empty view is shown and the refresh indicator
        // and loading view are cleared directly.
        if (AskbarApplication.getInstance().isLogin()) {
            loadDatas(false);
        } else {
            no_datas_layout.setVisibility(View.VISIBLE);
            listview_layout.setVisibility(View.GONE);
            listview_layout.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Given to the adapter; what 84 only redraws the current rows without a new request, and other
     * values are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 84:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page one when the "data" extra reports a deleted reply or message, but only
            // while logged in.
            if (AskbarApplication.getInstance().isLogin() && ("deleteshaishai".equals(intent.getExtras().getString("data")) || "deletemessage".equals(intent.getExtras().getString("data")))) {
                loadDatas(false);
            }
            // A "hasnewmessage" broadcast also reloads page one so new replies appear.
            if (AskbarApplication.getInstance().isLogin() && "hasnewmessage".equals(intent.getExtras().getString("data"))) {
                loadDatas(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView so broadcasts no longer trigger loads after
        // the fragment is destroyed.
        mActivity.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * isShowMore true advances pageIndex and appends; false resets it to 1 and replaces the rows.
     * Each call sends one asynchronous request.
     */
    private void loadDatas(final boolean isShowMore) {
        if (isShowMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // For example, pageIndex 3 gives "startpage":"20" with the type and the current uid; the
        // type string is also passed separately.
        GetAnswermeRequest request = new GetAnswermeRequest("{\"startpage\":\"" + (pageIndex - 1) * pageSize + "\",\"type\":\""
                + deletetype + "\",\"uid\":\"" + AskbarApplication.getInstance().getUid() + "\"}", deletetype);
        new Sender().send(request, new RequestListener<AskEntity>() {
            @Override
            public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AskEntity> list = result.getRespResult();
                        // Only a first-page load discards the old rows; appends keep them.
                        if (askList != null && isShowMore == false) {
                            askList.clear();
                        }
                        for (AskEntity topicEntity : list) {
                            askList.add(topicEntity);
                        }
                        if (isShowMore) {
                            // A short page, for example 7 rows against pageSize 10, shows the "no
                            // more" Toast.
                            if (list.size() < pageSize) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
                            }
                            // The page number is stepped back only when the whole list is empty
                            // after the append.
                            if (askList.size() <= 0) {
                                pageIndex--;
                            }
                            if (askList.isEmpty()) {
                                no_datas_layout.setVisibility(View.VISIBLE);
                                listview_layout.setVisibility(View.GONE);
                            } else {
                                // Reuses the adapter built by the earlier first-page load, since
                                // askList is the same object it wraps.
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
                            // Each first-page load builds a new adapter over askList with the
                            // handler so the adapter can send what 84.
                            adapter = new AskMessageshaishaiAdapter(mActivity, askList, handler);
                            data_list.setAdapter(adapter);
                        }
                        listview_layout.onRefreshComplete();
                        // The mode follows the size of the latest page, for both load modes. Fewer
                        // than pageSize rows turns off pull up; a full page of 10 turns both
                        // directions back on.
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
                        // A failed first-page load shows the empty view. A failed append rolls
                        // pageIndex back, for example 4 to 3, so the next pull up asks for the
                        // same page again.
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
    public void onAttach(Activity activity) {
        // Stores the activity before the superclass call, so later callbacks can rely on
        // mActivity.
        this.mActivity = activity;
        super.onAttach(activity);
    }
}
