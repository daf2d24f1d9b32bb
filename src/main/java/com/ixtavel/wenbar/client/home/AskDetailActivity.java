/*
 * Shows one question with its paged replies, and lets the viewer answer, share, report or delete
 * it. onCreate reads the question ids from the intent, wires the title bar and the pull-to-refresh
 * list, and calls loadDatas. loadDatas rebuilds the action popup for the current login state and
 * requests one page of detail. A first-page result goes through showTopic and talkviewset, which
 * fill a list header with the question text, pictures and share fields; a new ReplyAskAdapter is
 * then set over topicList, and later pages are appended to that same list. Network results are
 * handled inside Runnables passed to MyPost.post, and a broadcast receiver and onActivityResult
 * both start a fresh first-page load.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.youtui_template.YtTemplate;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.ReplyAskAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskDetailEntity;
import com.ixtavel.wenbar.entity.PicEntity;
import com.ixtavel.wenbar.entity.ReplyAskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAskDetailRequest;
import com.ixtavel.wenbar.request.PostDeleteQaRequest;
import com.ixtavel.wenbar.request.PostReportQaRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AskDetailActivity extends Activity {

    /**
     * 1-based page number. Pull-up increments it and every other load resets it to 1. A failed or
     * empty pull-up steps it back, so the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Replies per page. It also sets the threshold: a result shorter than this is taken as the
     * last page and pull-up is turned off.
     */
    private int pageSize = 10;

    /**
     * Share fields handed to YoutuiShare from the popup's share entry. talkviewset and
     * updatehscroll overwrite them from each loaded question.
     */
    private String share_title;
    private String share_content;
    private String share_url;
    private String share_imgurl;

    private PullToRefreshListView listview_layout;
    private ListView data_list;
    private NoDatasLayout no_datas_layout;
    /**
     * convertView is the question header, inflated once by talkviewset and refilled on later
     * loads. loadingView is hidden after every successful detail response.
     */
    private View loadingView, convertView;

    private ImageLoader imageLoader;

    private DisplayImageOptions options1;

    /**
     * Recreated on every loadDatas call, so its entries and listeners match the login state seen
     * by the latest load.
     */
    private PopupWindow pop;
    private HorizontalScrollView mHorizontalScrollView;

    // 对应数据
    List<ReplyAskEntity> topicList;

    /**
     * aid identifies the question and goes with every request. askuid starts from the intent and
     * is replaced by the uid in the loaded question. pid stays empty unless talkviewset finds a
     * reply by the current user.
     */
    private String aid, nid, askname, askuid, pid, asktitle;
    private TextView title_text;
    private ReplyAskAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        // Must run before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_ask_detail);
        loadingView = findViewById(R.id.loading_view);
        // nid is reset here but then read from the intent, so it is null when that extra is
        // missing.
        pid = "";
        nid = "";
        topicList = new ArrayList<ReplyAskEntity>();
        share_title = "分享自问吧";
        share_url = "http://qa-site.example/ask_view/" + aid + "/";
        share_imgurl = "http://qa-site.example/template/default/image/Icon_180.png";
        imageLoader = ImageLoader.getInstance();
        aid = getIntent().getStringExtra("aid");
        nid = getIntent().getStringExtra("nid");
        askname = getIntent().getStringExtra("askname");
        askuid = getIntent().getStringExtra("askuid");
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter("jason.broadcast.action"); // 意图：Receivers
        // The same action string is used by the broadcasts this activity sends on delete and after
        // each first-page load. The receiver is unregistered again in onDestroy.
        AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);// 注册广播接收
        title_text = (TextView)findViewById(R.id.title_text);
        // When no name was passed, the title keeps the layout's text until loadDatas fills in the
        // name from the server.
        if (!StringUtils.isEmpty(askname)) {
            title_text.setText(askname + "的提问");
        }
        findViewById(R.id.askanswer_layout).setVisibility(View.VISIBLE);
        YtTemplate.init(this);
        listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
        data_list = listview_layout.getRefreshableView();
        no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
        // Tapping the empty-state layout retries the first page.
        no_datas_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDatas(false);
            }
        });

        findViewById(R.id.askanswer_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Answering needs a login. Otherwise only the login screen is opened, and the
                // broadcast receiver reloads this page once it hears "logining".
                if (AskbarApplication.getInstance().isLogin()) {
                    Intent i=new Intent(AskDetailActivity.this,AskanswerDetailActivity.class);
                    i.putExtra("pid", pid);
                    i.putExtra("aid", aid);
                    i.putExtra("nid", nid);
                    i.putExtra("answeruid", AskbarApplication.getInstance().getUid());
                    i.putExtra("answeruname", AskbarApplication.getInstance().getUserName());
                    i.putExtra("askuid", askuid);
                    i.putExtra("askuname", askname);
                    i.putExtra("title", asktitle);
                    startActivity(i);
                } else {
                    Intent i=new Intent(AskDetailActivity.this,LoginActivity.class);
                    startActivity(i);
                }
            }
        });
        // Pull-down reloads page 1 and replaces the list; pull-up appends the next page.
        listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any item, so no options menu entries appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with YtTemplate.init and the receiver registration done in onCreate.
        YtTemplate.release(this);
        unregisterReceiver(broadcastReceiver);// 取消注册广播
        super.onDestroy();
    }

    // 删除问题
    private void deleteqa() {
        // The request carries the current user's uid and the question's aid.
        PostDeleteQaRequest request = new PostDeleteQaRequest(AskbarApplication.getInstance().getUid(),
                aid);
        new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

            public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {

                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tells listeners on the shared action that the question is gone, then
                        // closes this screen, whose content no longer exists.
                        Intent intent = new Intent("jason.broadcast.action");
                        intent.putExtra("data", "deleteask");//删除了问题，发送广播
                        sendBroadcast(intent);
                        Toast.makeText(AskDetailActivity.this, R.string.delete_success,
                                Toast.LENGTH_LONG).show();
                        pop.dismiss();
                        finish();
                    }
                });

            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {

                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorInfo errinfo = new ErrorInfo(AskDetailActivity.this, e.getMessage(), 1);
                        errinfo.editerrorinfo();
                        // The popup is dismissed on failure too, so the user can try again from
                        // the title action.
                        pop.dismiss();
                    }
                });
            }
        });
    }

    // 举报问题
    private void reportask() {
        // Sends the reporter's uid and name, the question's aid, an empty fourth argument and the
        // type "ask".
        PostReportQaRequest request = new PostReportQaRequest(AskbarApplication.getInstance().getUid(),
                AskbarApplication.getInstance().getUserName(), aid,"","ask");
        new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

            public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {

                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AskDetailActivity.this, R.string.report_success,
                                Toast.LENGTH_LONG).show();
                        pop.dismiss();
                    }
                });

            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {

                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorInfo errinfo = new ErrorInfo(AskDetailActivity.this, e.getMessage(), 1);
                        errinfo.editerrorinfo();
                        pop.dismiss();
                    }
                });
            }
        });
    }

    private void loadDatas(final boolean isShowMore) {
        // Each call inflates a fresh popup layout, replaces pop, and rebinds the title action
        // button to show it. This keeps the visible entries in step with the latest login and
        // ownership check.
        View view = View.inflate(this, R.layout.activity_askdetail_action, null);
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        findViewById(R.id.title_action).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Background, focus and outside-touch settings are applied after the popup is
                // shown and committed with update().
                pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                pop.setBackgroundDrawable(new ColorDrawable(0));
                pop.setOutsideTouchable(false);
                pop.setFocusable(true);
                pop.update();
                pop.setContentView(view);
            }
        });
        /**
         * 判断回答问题的布局显示问题
         */
        View ask_detail_action_gotouserinfo = view.findViewById(R.id.ask_detail_action_gotouserinfo);
        View ask_detail_action_report = view.findViewById(R.id.ask_detail_action_report);
        View ask_detail_action_delete = view.findViewById(R.id.ask_detail_action_delete);
        // There are three cases. The question's author sees only delete and loses the answer
        // button. Another logged-in user sees profile and report, and gets the answer button only
        // when getIsroomcreater is "1". A guest sees only profile. askuid here is the intent's
        // value on the first load and the server's value on later loads.
        if (AskbarApplication.getInstance().isLogin()) {
            if (AskbarApplication.getInstance().getUid().equals(askuid)) {
                ask_detail_action_gotouserinfo.setVisibility(View.GONE);
                ask_detail_action_report.setVisibility(View.GONE);
                ask_detail_action_delete.setVisibility(View.VISIBLE);
                findViewById(R.id.askanswer_layout).setVisibility(View.GONE);
                title_text.setText("我的提问");
                ask_detail_action_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteqa();
                    }
                });
            } else {
                ask_detail_action_gotouserinfo.setVisibility(View.VISIBLE);
                ask_detail_action_report.setVisibility(View.VISIBLE);
                ask_detail_action_delete.setVisibility(View.GONE);
                if ("1".equals(AskbarApplication.getInstance().getIsroomcreater())) {
                    findViewById(R.id.askanswer_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.askanswer_layout).setVisibility(View.GONE);
                }
                ask_detail_action_gotouserinfo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AskbarApplication.getInstance().gotofriend(askuid, AskDetailActivity.this, askname);
                        pop.dismiss();
                    }
                });
                ask_detail_action_report.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reportask();
                    }
                });
            }
        } else {
            ask_detail_action_gotouserinfo.setVisibility(View.VISIBLE);
            ask_detail_action_gotouserinfo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AskbarApplication.getInstance().gotofriend(askuid, AskDetailActivity.this, askname);
                    pop.dismiss();
                }
            });
            ask_detail_action_report.setVisibility(View.GONE);
            ask_detail_action_delete.setVisibility(View.GONE);
        }

        view.findViewById(R.id.ask_detail_action_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link is rebuilt from aid when the share entry is tapped, so it uses the aid
                // read from the intent.
                share_url = "http://qa-site.example/ask_view/" + aid + "/";
                new YoutuiShare(share_title, share_content, share_url, share_imgurl, AskDetailActivity.this)
                        .youtuishare(true);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.ask_detail_action_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // 第几页
        if (isShowMore) {
            // Pull-up moves to the next page; any other load starts over at page 1.
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // The request asks for a start and end position. With pageSize 10, page 1 gives 0 to 10
        // and page 3 gives 20 to 30.
        GetAskDetailRequest request = new GetAskDetailRequest((pageIndex - 1) * pageSize, pageIndex * pageSize,
                aid, nid);
        new Sender().send(request, new RequestListener<AskDetailEntity>() {

            @Override
            public void onReceived(final BaseResultEntity<AskDetailEntity> result, IRequest<?> message) {

                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isShowMore) {
                            // Appends into topicList, the list the current adapter was built with.
                            // An earlier first-page load must therefore have created adapter.
                            List<ReplyAskEntity> list = result.getRespResult().get(0).getReply();
                            for (ReplyAskEntity reply : list) {
                                topicList.add(reply);
                            }
                            // An empty page undoes the increment, so the next pull-up asks for the
                            // same page again.
                            if (list.size() <= 0) {
                                pageIndex -= 1;
                            }

                            adapter.notifyDataSetChanged();

                            // 更新UI数据
                            listview_layout.onRefreshComplete();
                            // A short page is taken as the end. For example, 4 replies with
                            // pageSize 10 disables pull-up and shows the no-more toast; a full 10
                            // keeps both directions.
                            if (list.size() < pageSize) {
                                listview_layout.setMode(Mode.PULL_FROM_START);
                                Toast.makeText(AskDetailActivity.this, getString(R.string.no_more_datas),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                listview_layout.setMode(Mode.BOTH);
                            }
                        } else {
                            // Each successful first-page load announces "hasnewmessage" on the
                            // shared action. This activity's own receiver ignores it, since it
                            // reacts only to "logining".
                            Intent intent = new Intent("jason.broadcast.action");
                            intent.putExtra("data", "hasnewmessage");
                            sendBroadcast(intent);
                            // Only when no name came with the intent is it taken from the server,
                            // with "my question" wording if the viewer is the author.
                            if (StringUtils.isEmpty(askname)) {
                                askname = result.getRespResult().get(0).getUsername();
                                title_text.setText(askname+"的提问");
                                if (AskbarApplication.getInstance().isLogin()
                                        && AskbarApplication.getInstance().getUid().equals(askuid)) {
                                    title_text.setText("我的提问");
                                }
                            }
                            if (topicList != null) {
                                // The old list is emptied before the field is pointed at the
                                // server's reply list.
                                topicList.clear();
                            }
                            // Replaced before showTopic runs, so talkviewset's search for the
                            // user's own reply sees the new replies.
                            topicList = result.getRespResult().get(0).getReply();
                            if (topicList.isEmpty()) {
                                showTopic(result);
                                // With no replies, a placeholder entry with aid "0" gives the list
                                // one row under the header, and footer dividers are turned off.
                                ReplyAskEntity replynodata = new ReplyAskEntity();
                                replynodata.setAid("0");
                                topicList.add(replynodata);
                                no_datas_layout.setVisibility(View.GONE);
                                listview_layout.setVisibility(View.VISIBLE);
                                data_list.setFooterDividersEnabled(false);
                                adapter = new ReplyAskAdapter(topicList,
                                        AskDetailActivity.this, asktitle, askuid, askname, nid);
                                data_list.setAdapter(adapter);

                            } else {
                                showTopic(result);
                                no_datas_layout.setVisibility(View.GONE);
                                listview_layout.setVisibility(View.VISIBLE);
                                adapter = new ReplyAskAdapter(topicList,
                                        AskDetailActivity.this, asktitle, askuid, askname, nid);
                                data_list.setFooterDividersEnabled(true);
                                data_list.setAdapter(adapter);

                            }
                            listview_layout.onRefreshComplete();
                            // The size includes any placeholder. An unanswered question yields 1,
                            // which is below 10, so only pull-down stays enabled.
                            if (topicList.size() < pageSize) {
                                listview_layout.setMode(Mode.PULL_FROM_START);
                            } else {
                                listview_layout.setMode(Mode.BOTH);
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Exception e, IRequest<?> message) {

                final Exception tempex = e;
                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorInfo errinfo = new ErrorInfo(AskDetailActivity.this, tempex.getMessage());
                        errinfo.editerrorinfo();
                        // A failed pull-up rolls back its increment so that page is retried.
                        if (isShowMore) {
                            pageIndex -= 1;
                        }
                        listview_layout.onRefreshComplete();
                        // When the error text is the fixed closed-question message, the screen
                        // closes instead of staying empty.
                        if ("该问题已被关闭。".equals(tempex.getMessage())) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void showTopic(BaseResultEntity<AskDetailEntity> resulttalk) {

        // No adapter yet means this is the first successful load, so the header is inflated and
        // added before the caller sets the adapter. Later loads refill the same header view in
        // place and never add it twice.
        if (data_list.getAdapter() == null) {
            // 初始化头部文件,只加载一次
            talkviewset(resulttalk.getRespResult().get(0), 0);
            data_list.addHeaderView(convertView);
        } else {
            talkviewset(resulttalk.getRespResult().get(0), 1);
        }

    }

    /**
     * Maps null or "" to "0", so the reply count shows 0 instead of blank text.
     */
    private String strnull(String str) {
        String strnum = str;
        if (null == str || "".equals(str)) {
            strnum = "0";
        }
        return strnum;
    }

    private void talkviewset(AskDetailEntity talk, int lb) {

        // lb 0 inflates a new header. Any other value reuses convertView, which must already exist
        // from an earlier lb 0 call.
        if (lb == 0) {
            convertView = LayoutInflater.from(this).inflate(R.layout.layout_askdetail, null);
        }
        TextView topic_user_time = (TextView) convertView.findViewById(R.id.topic_user_time);
        topic_user_time.setText(talk.getTimetext());

        TextView topic_user_replynum = (TextView) convertView.findViewById(R.id.topic_user_replynum);
        topic_user_replynum.setText(strnull(talk.getReplynum()));

        TextView mvtxt = (TextView) convertView.findViewById(R.id.txt);
        // The server's uid overwrites the intent's askuid. The next loadDatas ownership check and
        // the answer screen both use it.
        askuid = talk.getUid();
        // The question's text is the title that the answer screen and the reply rows hand on.
        asktitle = talk.getMessage();
        // The base share title is reset on every fill, so the text prefixes below never pile up
        // across reloads.
        share_title = "分享自股票问吧";
        share_content = "";
        // The first pattern drops every tag not starting with img, plus &nbsp;. The second then
        // drops img tags, leaving plain text, and at most its first 20 characters become the share
        // text.
        String share_content_tmp = talk.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "")
                .replaceAll("(<(img)[^>]*>|&nbsp;)", "");
        // For "<p>Hello&nbsp;<img src=\"a\">world</p>" the stripped text is "Helloworld", 10
        // characters, so it is used whole. Longer text is cut to its first 20 characters.
        if (share_content_tmp.length() > 20) {
            share_content = share_content_tmp.substring(0, 20);
        } else {
            share_content = share_content_tmp;
        }

        // If the server marks the question as followed, the answer button gets its "continue" text
        // and pid is looked up.
        if ("1".equals(talk.getIsfollow())) {
            ((TextView)findViewById(R.id.askanswer_text)).setText(R.string.ask_continuemeanswer);
            for (int i = 0; i < topicList.size(); i++) {
                // The first reply by the current user supplies pid, which the answer button passes
                // on. If none matches, pid keeps its earlier value.
                if (topicList.get(i).getUid().equals(AskbarApplication.getInstance().getUid())) {
                    pid = topicList.get(i).getPid();
                    break;
                }
            }
        }

        // Stripped text of up to 20 characters is put in front of the base title with an
        // underscore, e.g. "Helloworld_" followed by the base title. Text that strnull maps to "0"
        // (empty, or literally "0") leaves the base title unchanged.
        if (null != talk.getMessage() && !"".equals(talk.getMessage())) {
            String contenttitle = talk.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "")
                    .replaceAll("(<(img)[^>]*>|&nbsp;)", "");
            if (contenttitle.length() > 20) {
                share_title = contenttitle.substring(0, 20) + "_" + share_title;
            } else if (!"0".equals(strnull(contenttitle))) {
                share_title = contenttitle + "_" + share_title;
            }
        } else {
            share_title = share_content + "_" + share_title;
        }

        // Image sources that start with "/" are made absolute against the site before the HTML is
        // rendered.
        settvtext(talk.getMessage().replace("src=\"/", "src=\"http://qa-site.example/"), this, mvtxt);

        mHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.id_horizontalScrollView);
        // The picture strip is shown only when the question has pictures; otherwise it is hidden.
        if (talk.getPislist().size() > 0) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            updatehscroll(talk.getPislist(), talk.getPic());
        } else {
            mHorizontalScrollView.setVisibility(View.GONE);
        }

    }

    private void settvtext(String content, final Context context, final TextView textview) {

        // API 11 and up delegate image loading to URLImageGetter. Older versions use the inline
        // getter below.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            ImageGetter imageGetter = new URLImageGetter(context, textview);
            textview.setText(Html.fromHtml(content, imageGetter, null));
        } else {
            ImageGetter imageGetter = new ImageGetter() {
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    URL url;
                    // Removes backslash-quote sequences left in the source attribute.
                    String imgpath = source.replaceAll("\\\\\"", "");
                    // Absolute URLs have their localhost host swapped for the site; relative paths
                    // are put under the site root.
                    if (imgpath.startsWith("http")) {
                        imgpath = imgpath.replace("http://localhost", "http://qa-site.example");
                    } else {
                        imgpath = "http://qa-site.example/" + imgpath;
                    }
                    try {
                        url = new URL(imgpath);
                        // Html.fromHtml calls the getter while it builds the text, so this
                        // download runs on the calling thread.
                        drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
                        DisplayMetrics dm = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int wid = dm.widthPixels;
                        int hid = dm.heightPixels;
                        // The size uses integer division. A 1080x1920 screen gives 1*36 by 2*36,
                        // that is 36 by 72 pixels.
                        drawable.setBounds(0, 0, wid / 600 * 36, hid / 800 * 36);
                    } catch (Exception e) {
                        // Any failure while fetching or sizing yields no drawable for that image.
                        return null;
                    }
                    return drawable;
                }
            };
            textview.setText(Html.fromHtml(content, imageGetter, null));
        }
    }

    private void updatehscroll(ArrayList<PicEntity> arrayList, final String pic) {
        // Uses the default avatar while loading, for empty URIs and on failure, caches on disk
        // only, decodes as RGB_565 and fades images in over 1000 ms.
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.avatar_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.avatar_default) // 设置图片加载/解码过程中错误时候显示的图片
                .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .displayer(new FadeInBitmapDisplayer(1000)) // 设置图片渐显的时间
                .build(); // 构建完成
        LinearLayout id_gallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
        // Cleared first so a reload does not repeat thumbnails in the reused header.
        id_gallery.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            PicEntity picEntity = arrayList.get(i);
            View view = View.inflate(getBaseContext(), R.layout.activity_index_gallery_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            // Thumbnail URLs are resolved the same way as inline images: the localhost host is
            // swapped, and relative paths go under the site root.
            if (picEntity.getThumbpath().startsWith("http")) {
                imageLoader.displayImage(picEntity.getThumbpath().replace("http://localhost", "http://qa-site.example"),
                        img, options1);
                // The first picture's resolved URL becomes the share image.
                if (i == 0) {
                    share_imgurl = picEntity.getThumbpath().replace("http://localhost", "http://qa-site.example");
                }
            } else {
                imageLoader.displayImage("http://qa-site.example/" + picEntity.getThumbpath(), img, options1);
                if (i == 0) {
                    share_imgurl = "http://qa-site.example/" + picEntity.getThumbpath();
                }
            }
            OnClickListener imageviewClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AskDetailActivity.this, ImageDetailActivity.class);
                    // The tag holds the thumbnail's position, set below, so the detail screen
                    // opens at that image.
                    intent.putExtra("extra_image", (Integer) v.getTag());
                    intent.putExtra("lb", 0);
                    // The whole pic string from the question is passed, not just this thumbnail's
                    // path.
                    intent.putExtra("imgurls", pic);
                    intent.putExtra("bitmap", "".getBytes());
                    startActivity(intent);
                }
            };
            img.setTag(i);
            img.setOnClickListener(imageviewClickListener);
            id_gallery.addView(view);
        }
    }


    /**
     * Only a "logining" value triggers a first-page reload. Other values on the shared action,
     * including the ones this activity sends, are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String data = intent.getExtras().getString("data"); // 获得广播传参数
            if ("logining".equals(data)) {
                loadDatas(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 16 and RESULT_OK reloads the first page; any other result is
        // only passed on to the superclass.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            loadDatas(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
