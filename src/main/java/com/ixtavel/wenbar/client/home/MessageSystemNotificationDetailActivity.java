/*
 * Shows the detail list of one system notification, chosen by the "pid" intent extra, with
 * pull-to-refresh paging. On create it can broadcast "systemnotificationsee" when the "isnew"
 * extra is "1", so a list listening on the same action can refresh, then it wires the title bar
 * and loads the first page. loadDatas asks for a row range and posts the result through
 * MyPost.post. A first-page load replaces topicList and the adapter and then disables pulling,
 * while an append adds rows and chooses the pull mode from the page size.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskSystemNotificationDetailAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetSystemNotificationDetailRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class MessageSystemNotificationDetailActivity extends Activity {
    private ListView data_list;
    private int pageIndex = 1;
    private int pageSize = 10;
    private AskSystemNotificationDetailAdapter adapter;
    private PullToRefreshListView listview_layout;
    /**
     * Unlike the fragments, a first-page load swaps this field for the list returned by the server
     * instead of refilling it.
     */
    List<AskEntity> topicList = new ArrayList<AskEntity>();
    private NoDatasLayout no_datas_layout;
    private ImageView title_action1;

    /**
     * Identifier from the launching intent, passed to every detail request.
     */
    private String pid;
    /**
     * Only the value "1" triggers the "seen" broadcast.
     */
    private String isnew;
    private View loadingView;
    private TextView title_text;

    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askweilun_detail);
        loadingView = findViewById(R.id.loading_view);
        pid = this.getIntent().getStringExtra("pid");
        isnew = this.getIntent().getStringExtra("isnew");
        // Tells receivers on "jason.broadcast.action" that this notification has been seen; a
        // fragment that registered for it reloads its first page.
        if ("1".equals(isnew)) {
            Intent intentpl = new Intent("jason.broadcast.action");
            intentpl.putExtra("data", "systemnotificationsee");
            sendBroadcast(intentpl);
        }
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSystemNotificationDetailActivity.this.finish();
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("系统消息");
        title_action1 = (ImageView) findViewById(R.id.title_action1);
        title_action1.setVisibility(View.GONE);
        findViewById(R.id.title_action).setVisibility(View.GONE);
        // The reply input and title actions of the shared layout are hidden, so the screen is
        // read-only.
        findViewById(R.id.reply_layout).setVisibility(View.GONE);
        listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
        data_list = listview_layout.getRefreshableView();

        no_datas_layout = (NoDatasLayout) this.findViewById(R.id.no_datas_layout);
        // Tapping the empty view retries the first page; no login check is made here.
        no_datas_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDatas(false);
            }
        });

        // Pull down reloads page one and pull up appends the next, but only while the list's mode
        // still allows pulling.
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
        loadDatas(false);
    }

    /**
     * isShowMore true advances pageIndex and appends; false resets it to 1 and rebuilds the list.
     */
    private void loadDatas(final boolean isShowMore) {
        if (isShowMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // Sends a start and end row rather than a page: pageIndex 1 gives 0 and 10, and pageIndex
        // 2 gives 10 and 20.
        GetSystemNotificationDetailRequest request = new GetSystemNotificationDetailRequest((pageIndex - 1) * pageSize, pageIndex * pageSize, pid);
        new Sender().send(request, new RequestListener<AskEntity>() {
            @Override
            public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowMore) {
                            List<AskEntity> list = result.getRespResult();
                            for (AskEntity topicEntity : list) {
                                topicList.add(topicEntity);
                            }
                            // Unlike the fragments, this tests the fetched page, so an empty
                            // append steps pageIndex back to retry the same page later.
                            if (list.size() <= 0) {
                                pageIndex--;
                            }
                            adapter.notifyDataSetChanged();
                            listview_layout.onRefreshComplete();
                            // A short page, for example 3 rows against 10, turns off pull up and
                            // shows the "no more" Toast; a full page allows both directions.
                            if (list.size() < pageSize) {
                                listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                Toast.makeText(MessageSystemNotificationDetailActivity.this, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
                            } else {
                                listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            if (topicList != null) {
                                // Empties the list the previous adapter holds before the field is
                                // pointed at the new result.
                                topicList.clear();
                            }
                            topicList = result.getRespResult();
                            no_datas_layout.setVisibility(View.GONE);
                            listview_layout.setVisibility(View.VISIBLE);
                            adapter = new AskSystemNotificationDetailAdapter(topicList, MessageSystemNotificationDetailActivity.this);
                            data_list.setFooterDividersEnabled(true);
                            data_list.setAdapter(adapter);
                            listview_layout.onRefreshComplete();
                            // After every successful first-page load both pull directions are
                            // turned off, so further loads come only from tapping the empty view.
                            listview_layout.setMode(PullToRefreshBase.Mode.DISABLED);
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
                        ErrorInfo errinfo = new ErrorInfo(MessageSystemNotificationDetailActivity.this, e.getMessage());
                        errinfo.editerrorinfo();
                        // A failed first-page load shows the empty view; a failed append leaves
                        // pageIndex advanced.
                        if (!isShowMore) {
                            no_datas_layout.setVisibility(View.VISIBLE);
                            listview_layout.setVisibility(View.GONE);
                        }
                        listview_layout.onRefreshComplete();
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
