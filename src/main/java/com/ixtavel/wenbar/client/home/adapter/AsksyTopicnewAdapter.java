/*
 * Binds AskEntity rows into one reusable list item whose layout switches between four sections by
 * entity.getStatus(): a room list entry, a room header with four category tabs, a content entry
 * (question, weilun, sendgift or thankgift), and a shuoshuo entry. An entity whose aid is "0"
 * instead shows an empty-state panel. Tab presses and the empty-state panel report to the caller's
 * Handler as message what=101 with the category in arg1. Room header state is read from and
 * written to the AskbarApplication singleton: room id, new-ask and new-shuoshuo badges, login,
 * user id and room-creator flags. Clicks open detail, edit, gift and login activities.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskAskmeQaActivity;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.AskMyDaojuActivity;
import com.ixtavel.wenbar.client.home.AskMyDaoju_sel_Activity;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.client.home.AskshuoshuoListActivity;
import com.ixtavel.wenbar.client.home.PosteditWorkroomActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.request.SendMessageRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.ixtavel.wenbar.widget.Sentence;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over AskEntity rows; the rows and base context go to CommonAdapter, and getView
 * renders the row at a position from the list it is handed.
 */
public class AsksyTopicnewAdapter extends CommonAdapter<AskEntity> {
    private TextView mSampleView;
    private ArrayList<Sentence> lst;
    /**
     * Shared ImageLoader singleton; every image load in this adapter goes through it with the
     * options below.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same placeholder drawable is used while loading, for an empty URI and on failure.
     * resetViewBeforeLoading clears a recycled ImageView first, so an old row's picture is not
     * shown while the new one loads. Images are cached in memory only, never on disk. RGB_565 uses
     * 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory at the cost of alpha.
     * Each image fades in over 1000 ms.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.loading_pic_default)
    .showImageForEmptyUri(R.drawable.loading_pic_default)
    .showImageOnFail(R.drawable.loading_pic_default).resetViewBeforeLoading(true)
    .cacheInMemory(true).cacheOnDisc(false)
    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .displayer(new FadeInBitmapDisplayer(1000))// 设置渐变色
    .build();
    
    /**
     * Context captured at construction. Broadcasts and most activity launches use it, while the
     * case 2 content clicks use the context passed to getView.
     */
    private Context contextt;
    /**
     * Receives what=101 messages whose arg1 is the selected category: 0, 1, 2 or 3, the same
     * values as entity.getLb() in the header tabs.
     */
    private Handler handler;
    /**
     * The handler is not checked for null; every tab press, empty-state click and successful
     * thanks sends a message through it.
     */
    public AsksyTopicnewAdapter(List<AskEntity> listask, Context context, Handler handler) {
        super(listask, context);
        this.contextt=context;
        this.handler=handler;
    }

    /**
     * Inflates or recycles the row, then chooses what to show in two stages: first whether the
     * entity is the aid "0" empty marker, then which of the four sections entity.getStatus()
     * selects. listask and context are final because the anonymous click listeners below capture
     * them.
     */
    public View getView(int position, View view, final List<AskEntity> listask, final Context context) {
        MendianItem mendianitem;
        // Only a null view is inflated. A recycled view keeps whatever visibility, text and
        // listeners its last row set, which is why each branch below resets the parts it uses.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ask_topicnew, null);
            mendianitem = new MendianItem();
            mendianitem.topic_workroom_getusers = (TextView) view.findViewById(R.id.topic_workroom_getusers);
            mendianitem.topic_workroom_describe = (TextView) view.findViewById(R.id.topic_workroom_describe);
            mendianitem.topic_workroom_pic = (ImageView) view.findViewById(R.id.topic_workroom_pic);
            mendianitem.topic_workroom_name = (TextView) view.findViewById(R.id.topic_workroom_name);
            view.setTag(mendianitem);

        } else {
            mendianitem = (MendianItem) view.getTag();
        }
        // Throws IndexOutOfBoundsException if position is outside listask; it is not clamped.
        final AskEntity entity = listask.get(position);
        // Looked up on every bind because the holder only caches the four case 0 views.
        NoDatasLayout no_datas_layout = (NoDatasLayout) view.findViewById(R.id.no_datas_layout);

        // An aid of "0" marks an empty list. The whole content block is hidden and the empty-state
        // panel is shown instead; no status section is bound for such a row.
        if("0".equals(entity.getAid())){
            view.findViewById(R.id.workroom_allcontent).setVisibility(View.GONE);
            no_datas_layout.setVisibility(View.VISIBLE);
            no_datas_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sends what=101 with the category of the first entry, the same message a tab
                    // press sends, so the caller is asked to load that category again. The first
                    // entry is read, not the clicked one.
                    Message m=new Message();
                    m.what=101;
                    m.arg1=listask.get(0).getLb();
                    handler.sendMessage(m);
                }
            });
        }else{
            // Normal rows undo the empty-state layout, since this view may have been recycled from
            // an aid "0" row.
            view.findViewById(R.id.workroom_allcontent).setVisibility(View.VISIBLE);
            no_datas_layout.setVisibility(View.GONE);
            // The sayitcatllst block shows only on the first row and is hidden on every other row,
            // so recycled views don't carry it down the list.
            if (position == 0){
                view.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
            }

            // Each of the four cases makes exactly one of topic_workroomlist_all, workroom_title,
            // roomcontent_all and topic_shuoshuolist_all visible and hides the other three. Any
            // other status changes nothing, so a recycled view keeps the layout of its previous
            // row.
            switch (entity.getStatus()) {
                case 0:// 顶部列表
                    mendianitem.topic_workroom_name.setText(entity.getAsk());
                    if (entity.getPic() != null && !"".equals(entity.getPic())) {
                        if (entity.getPic().startsWith("http")) {
                            imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://images.example"), mendianitem.topic_workroom_pic, options);
                        } else {
                            imageLoader.displayImage("http://images.example/" + entity.getPic(), mendianitem.topic_workroom_pic, options);
                        }
                    }else{
                            mendianitem.topic_workroom_pic
                           .setImageResource(R.drawable.loading_pic_default_03);
                    }
                    String describe = entity.getMessage();

                    // The pattern removes every tag except those starting with lowercase "img",
                    // plus every &nbsp;. For example "<p>hi&nbsp;<img src=a></p>" becomes "hi<img
                    // src=a>", so inline images survive for URLImageGetter to load. The match is
                    // case-sensitive, so "<IMG" is removed. getMessage() must not be null, or
                    // replaceAll throws.
                    describe = describe
                            .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                    // Html.fromHtml calls this getter for each img tag that survived the stripping
                    // above; the getter is bound to the TextView that will show the result.
                    URLImageGetter topicDescribeImgGetter = new URLImageGetter(context,
                            mendianitem.topic_workroom_describe);
                    mendianitem.topic_workroom_describe.setText(Html.fromHtml(describe,
                            topicDescribeImgGetter, null));
                    // The room id is stored in the application before the broadcast goes out. Any
                    // receiver that reads it while handling "clickroom" therefore sees this row's
                    // id; swapping the two steps would expose the previous room.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // 在此处设置会场ID，以供后面的界面获取
                            AskbarApplication.getInstance().setRoomid(entity.getAid());
                            Intent clickRoomIntent = new Intent(
                                    "jason.broadcast.action");
                            clickRoomIntent.putExtra("data", "clickroom");
                            contextt.sendBroadcast(clickRoomIntent);
                        }
                    });
                    // strnull turns a missing count into "0", so the TextView never shows an empty
                    // string.
                    mendianitem.topic_workroom_getusers.setText(strnull(entity.getReplynum()));
                    // Case 0 shows the room-list block and hides the header, content and shuoshuo
                    // blocks.
                    view.findViewById(R.id.topic_workroomlist_all).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.workroom_title).setVisibility(View.GONE);
                    view.findViewById(R.id.roomcontent_all).setVisibility(View.GONE);
                    view.findViewById(R.id.topic_shuoshuolist_all).setVisibility(View.GONE);
                    break;
                // Room header row: strips and renders the name and description, shows the
                // discussion count, checks one of four category tabs, wires the edit, gift and
                // ask-me actions, and updates the new-ask and new-shuoshuo badges from application
                // state.
                case 1:// 顶部标题
                    view.findViewById(R.id.topic_workroomlist_all).setVisibility(View.GONE);
                    view.findViewById(R.id.workroom_title).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.roomcontent_all).setVisibility(View.GONE);
                    view.findViewById(R.id.topic_shuoshuolist_all).setVisibility(View.GONE);
                    // These views are not cached in the holder and are found again on every bind
                    // of a header row.
                    final TextView workroom_getusers = (TextView) view.findViewById(R.id.workroom_getusers);
                    final TextView workroom_describe = (TextView) view.findViewById(R.id.workroom_describe);
                    final ImageView workroom_pic = (ImageView) view.findViewById(R.id.workroom_pic);
                    final TextView workroom_name = (TextView) view.findViewById(R.id.workroom_name);

                    String roomDescribe = entity.getMessage();

                    // Same tag and &nbsp; stripping as case 0; getMessage() and getAsk() must both
                    // be non-null here.
                    roomDescribe = roomDescribe
                            .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                    URLImageGetter describeImgGetter = new URLImageGetter(context,
                            workroom_describe);
                    workroom_describe.setText(Html.fromHtml(roomDescribe,
                            describeImgGetter, null));

                    String roomName = entity.getAsk();

                    roomName = roomName
                            .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                    URLImageGetter nameImgGetter = new URLImageGetter(context,
                            workroom_name);
                    workroom_name.setText(Html.fromHtml(roomName,
                            nameImgGetter, null));
                    // Uses the discussion count here, while case 0 rows show the reply count.
                    workroom_getusers.setText(strnull(entity.getDiscussnum()));
                    final TextView hasnewshuoshuo = (TextView) view.findViewById(R.id.hasnewshuoshuo);
                    final CheckedTextView zhibo = (CheckedTextView) view.findViewById(R.id.zhibo);
                    final CheckedTextView jinghua = (CheckedTextView) view.findViewById(R.id.jinghua);
                    final CheckedTextView shouping = (CheckedTextView) view.findViewById(R.id.shouping);
                    final CheckedTextView shuoshuo = (CheckedTextView) view.findViewById(R.id.shuoshuo);
                    RelativeLayout shuoshuocontent = (RelativeLayout) view.findViewById(R.id.shuoshuocontent);
                    // Exactly one tab ends up checked for lb 0 to 3: 0 zhibo, 1 jinghua, 2
                    // shouping, 3 shuoshuo. These are the same numbers the tab clicks send in
                    // arg1. Any other lb leaves the recycled check state untouched.
                    switch (entity.getLb()) {
                        case 0:
                            zhibo.setChecked(true);
                            jinghua.setChecked(false);
                            shouping.setChecked(false);
                            shuoshuo.setChecked(false);
                            break;
                        case 1:
                            zhibo.setChecked(false);
                            shuoshuo.setChecked(false);
                            shouping.setChecked(false);
                            jinghua.setChecked(true);
                            break;
                        case 2:
                            zhibo.setChecked(false);
                            shuoshuo.setChecked(false);
                            jinghua.setChecked(false);
                            shouping.setChecked(true);
                            break;
                        case 3:
                            zhibo.setChecked(false);
                            shouping.setChecked(false);
                            jinghua.setChecked(false);
                            shuoshuo.setChecked(true);
                            hasnewshuoshuo.setVisibility(View.GONE);
                            // Viewing the shuoshuo category clears the shared new-shuoshuo flag.
                            // The flag check further down then reads "0" and keeps the badge
                            // hidden, so this reset must happen before that check.
                            AskbarApplication.getInstance().setRoomhasnewshuoshuo(
                                    "0");
                            break;
                        default:
                            break;
                    }

                    // 点击聊天室按钮
                    zhibo.setOnClickListener(new View.OnClickListener() {
                        // The check state is updated locally first, so the tab responds at once.
                        // Then category 0 is sent to the handler, which decides what to load.
                        public void onClick(View v) {
                            zhibo.setChecked(true);
                            shouping.setChecked(false);
                            jinghua.setChecked(false);
                            shuoshuo.setChecked(false);
                            Message m = new Message();
                            m.what = 101;
                            m.arg1 = 0;
                            handler.sendMessage(m);
                        }
                    });
                    // 点击收听按钮
                    shouping.setOnClickListener(new View.OnClickListener() {
                        // The shouping tab sends category 2, matching lb case 2 above.
                        public void onClick(View v) {
                            zhibo.setChecked(false);
                            shuoshuo.setChecked(false);
                            jinghua.setChecked(false);
                            shouping.setChecked(true);
                            Message m = new Message();
                            m.what = 101;
                            m.arg1 = 2;
                            handler.sendMessage(m);
                        }
                    });
                    // 点击精华按钮
                    jinghua.setOnClickListener(new View.OnClickListener() {
                        // The jinghua tab sends category 1, matching lb case 1 above.
                        public void onClick(View v) {
                            zhibo.setChecked(false);
                            shuoshuo.setChecked(false);
                            shouping.setChecked(false);
                            jinghua.setChecked(true);
                            Message m = new Message();
                            m.what = 101;
                            m.arg1 = 1;
                            handler.sendMessage(m);
                        }
                    });
                    // 点击说说

                    shuoshuo.setOnClickListener(new View.OnClickListener() {
                        // Besides selecting category 3, this hides the new-shuoshuo badge and
                        // resets the shared flag to "0". A later rebind therefore doesn't bring
                        // the badge back.
                        public void onClick(View v) {
                            zhibo.setChecked(false);
                            shouping.setChecked(false);
                            jinghua.setChecked(false);
                            shuoshuo.setChecked(true);
                            Message m = new Message();
                            m.what = 101;
                            m.arg1 = 3;
                            handler.sendMessage(m);
                            hasnewshuoshuo.setVisibility(View.GONE);
                            AskbarApplication.getInstance().setRoomhasnewshuoshuo(
                                    "0");

                        }
                    });
                    // Tapping the shuoshuo content area does exactly what the shuoshuo tab does.
                    shuoshuocontent.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            zhibo.setChecked(false);
                            shouping.setChecked(false);
                            jinghua.setChecked(false);
                            shuoshuo.setChecked(true);
                            Message m = new Message();
                            m.what = 101;
                            m.arg1 = 3;
                            handler.sendMessage(m);
                            hasnewshuoshuo.setVisibility(View.GONE);
                            AskbarApplication.getInstance().setRoomhasnewshuoshuo(
                                    "0");

                        }
                    });


                    // Same URL rule as the case 0 picture, applied to the header's larger image.
                    if (entity.getPic() != null && !"".equals(entity.getPic())) {
                        if (entity.getPic().startsWith("http")) {
                            imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://images.example"),
                                    workroom_pic, options);
                        } else {
                            imageLoader.displayImage(
                                    "http://images.example/"
                                            + entity.getPic(), workroom_pic,
                                    options);
                        }
                    }else{
                        workroom_pic
                        .setImageResource(R.drawable.loading_pic_default_03);
                    }

                    // The picture, name, description and workroom_desc area all open
                    // PosteditWorkroomActivity with identical extras built at click time, so the
                    // latest login and creator state is used.
                    workroom_pic.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // "1" only when the user is logged in and the application reports the
                            // room creator as present; otherwise "0". The && also skips the
                            // creator check for guests.
                            String roomcreater = "0";
                            if (AskbarApplication.getInstance().isLogin()
                                    && AskbarApplication.getInstance()
                                    .isRoomcreatorin()) {
                                roomcreater = "1";
                            }
                            // The receiver reads this array by position: reply count, hot,
                            // discussion count, approval count, dateline, essence. Reordering it
                            // changes what the screen shows.
                            String[] detailinfo = {entity.getReplynum(), entity.getHot(), entity.getDiscussnum(), entity.getApprovalnum(), entity.getDateline(), entity.getEssence()};
                            Intent i = new Intent(contextt,
                                    PosteditWorkroomActivity.class);
                            i.putExtra("roomcreater", roomcreater);
                            i.putExtra("rooomid", entity.getAid());
                            i.putExtra("rooomname", entity.getAsk());
                            i.putExtra("rooomdesc", entity.getMessage());
                            i.putExtra("rooompic", entity.getPic());
                            i.putExtra("deatilsinfo", detailinfo);
                            contextt.startActivity(i);

                        }
                    });
                    // Same launch as the picture click; the extras must be kept in step with it.
                    workroom_name.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String roomcreater = "0";
                            if (AskbarApplication.getInstance().isLogin()
                                    && AskbarApplication.getInstance()
                                    .isRoomcreatorin()) {
                                roomcreater = "1";
                            }
                            String[] detailinfo = {entity.getReplynum(), entity.getHot(), entity.getDiscussnum(), entity.getApprovalnum(), entity.getDateline(), entity.getEssence()};
                            Intent i = new Intent(contextt,
                                    PosteditWorkroomActivity.class);
                            i.putExtra("roomcreater", roomcreater);
                            i.putExtra("rooomid", entity.getAid());
                            i.putExtra("rooomname", entity.getAsk());
                            i.putExtra("rooomdesc", entity.getMessage());
                            i.putExtra("rooompic", entity.getPic());
                            i.putExtra("deatilsinfo", detailinfo);
                            contextt.startActivity(i);

                        }
                    });
                    // Same launch as the picture click, for the description text.
                    workroom_describe.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String roomcreater = "0";
                            if (AskbarApplication.getInstance().isLogin()
                                    && AskbarApplication.getInstance()
                                    .isRoomcreatorin()) {
                                roomcreater = "1";
                            }
                            String[] detailinfo = {entity.getReplynum(), entity.getHot(), entity.getDiscussnum(), entity.getApprovalnum(), entity.getDateline(), entity.getEssence()};
                            Intent i = new Intent(contextt,
                                    PosteditWorkroomActivity.class);
                            i.putExtra("roomcreater", roomcreater);
                            i.putExtra("rooomid", entity.getAid());
                            i.putExtra("rooomname", entity.getAsk());
                            i.putExtra("rooomdesc", entity.getMessage());
                            i.putExtra("rooompic", entity.getPic());
                            i.putExtra("deatilsinfo", detailinfo);
                            contextt.startActivity(i);

                        }
                    });

                    // Same launch as the picture click; workroom_desc is looked up at bind time
                    // rather than cached.
                    view.findViewById(R.id.workroom_desc).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String roomcreater = "0";
                            if (AskbarApplication.getInstance().isLogin()
                                    && AskbarApplication.getInstance()
                                    .isRoomcreatorin()) {
                                roomcreater = "1";
                            }
                            String[] detailinfo = {entity.getReplynum(), entity.getHot(), entity.getDiscussnum(), entity.getApprovalnum(), entity.getDateline(), entity.getEssence()};
                            Intent i = new Intent(contextt,
                                    PosteditWorkroomActivity.class);
                            i.putExtra("roomcreater", roomcreater);
                            i.putExtra("rooomid", entity.getAid());
                            i.putExtra("rooomname", entity.getAsk());
                            i.putExtra("rooomdesc", entity.getMessage());
                            i.putExtra("rooompic", entity.getPic());
                            i.putExtra("deatilsinfo", detailinfo);
                            contextt.startActivity(i);

                        }
                    });

                    // Three outcomes: a guest goes to LoginActivity; the room creator goes to
                    // AskMyDaojuActivity with no extras; any other logged-in user goes to
                    // AskMyDaoju_sel_Activity with the room owner's uid, the room id and lb "0".
                    view.findViewById(R.id.thanks_layout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (AskbarApplication.getInstance().isLogin()) {
                                if (AskbarApplication.getInstance().isRoomcreatorin()) {
                                    Intent i = new Intent(
                                            contextt,
                                            AskMyDaojuActivity.class);
                                    contextt.startActivity(i);
                                } else {
                                    Intent i = new Intent(contextt,
                                            AskMyDaoju_sel_Activity.class);
                                    i.putExtra("fuid", entity.getUid());
                                    i.putExtra("pid", entity.getAid());
                                    i.putExtra("lb", "0");
                                    contextt.startActivity(i);
                                }

                            } else {
                                Intent i = new Intent(
                                        contextt,
                                        LoginActivity.class);
                                contextt.startActivity(i);
                            }

                        }
                    });
                    // The new-ask badge text comes from application state, not from the entity, so
                    // every header row shows the same value.
                    final TextView hasnewask = (TextView) view.findViewById(R.id.hasnewask);

                    // "0" hides the badge. Any other value, null included, shows it with that
                    // value as its text; for example "3" shows a badge reading 3.
                    if ("0".equals(AskbarApplication.getInstance()
                            .getRoomhasnewask())) {
                        hasnewask.setVisibility(View.GONE);
                    } else {
                        hasnewask.setVisibility(View.VISIBLE);
                        hasnewask.setText(AskbarApplication.getInstance()
                                .getRoomhasnewask());
                    }
                    // This badge only toggles visibility, with no count text. It is hidden when
                    // the shared flag is "0", which the lb 3 branch above may just have set.
                    if ("0".equals(AskbarApplication.getInstance()
                            .getRoomhasnewshuoshuo())) {
                        hasnewshuoshuo.setVisibility(View.GONE);
                    } else {
                        hasnewshuoshuo.setVisibility(View.VISIBLE);
                    }
                    // 问答按钮处理
                    if (AskbarApplication.getInstance().isLogin()
                            && AskbarApplication.getInstance().getUid().equals(entity.getUid())) {
                        // The ask-me entry and its divider show only when a logged-in user's uid
                        // equals the entity's uid. Because of the &&, getUid() is compared only
                        // after isLogin() is true.
                        view.findViewById(R.id.askme_layout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.askmejiange).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.askme_layout).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(contextt,
                                        AskAskmeQaActivity.class);
                                contextt.startActivity(i);
                            }
                        });
                    } else {
                        // Hidden for guests and other users; the click listener is left as set by
                        // any earlier bind.
                        view.findViewById(R.id.askme_layout).setVisibility(View.GONE);
                        view.findViewById(R.id.askmejiange).setVisibility(View.GONE);
                    }

                    break;
                // Content row, chosen by entity.getType(): "question", "weilun", "sendgift" or
                // "thankgift". Any other type only resets the two badges and leaves the recycled
                // text and listeners in place.
                case 2:// 热点内容
                    view.findViewById(R.id.topic_workroomlist_all).setVisibility(View.GONE);
                    view.findViewById(R.id.workroom_title).setVisibility(View.GONE);
                    view.findViewById(R.id.roomcontent_all).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.topic_shuoshuolist_all).setVisibility(View.GONE);
                    final TextView room_content = (TextView) view.findViewById(R.id.room_content);
                    final TextView room_content_timetext = (TextView) view.findViewById(R.id.room_content_timetext);

                    final TextView zhibo_jinghua = (TextView) view.findViewById(R.id.zhibo_jinghua);
                    final TextView zhibo_shouping = (TextView) view.findViewById(R.id.zhibo_shouping);
                    LinearLayout room_content_timetextc = (LinearLayout) view
                            .findViewById(R.id.room_content_timetextc);

                    // Both badges are hidden first. Only the weilun branch turns one back on, so a
                    // recycled weilun view cannot show a stale badge on another type.
                    zhibo_jinghua.setVisibility(View.GONE);
                    zhibo_shouping.setVisibility(View.GONE);
                    // Question entries show asker and answer text, and open AskDetailActivity from
                    // either the text or the time row. The thanks button stays hidden.
                    if ("question".equals(entity.getType())) {
                        room_content_timetext.setVisibility(View.VISIBLE);
                        final Button thanksomeone = (Button) view.findViewById(R.id.thanksomeone);
                        thanksomeone.setVisibility(View.GONE);
                        String messageHtml = entity.getMessage();
                        String essenceHtml = entity.getEssence();
                        // getEssence() must be non-null. The stripped essence goes into the time
                        // row as plain text through setText, so any remaining img tag shows up as
                        // literal text there.
                        essenceHtml = essenceHtml
                                .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                        messageHtml = messageHtml
                                .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                        // With username "u1", a message of "<p>why?</p>" and a follownum of "7",
                        // the text renders as grey "u1 问:", then "why?", a line break, grey "答:"
                        // and "7". The username and follownum are added after stripping, so any
                        // markup in them is still interpreted by fromHtml.
                        messageHtml = "<font color=\"#AAAAAA\" >" + entity.getUsername()
                                + "</font>" + "<font color=\"#AAAAAA\" > 问:</font>"
                                + messageHtml + "<font color=\"#AAAAAA\" ><br>答:</font>"
                                + entity.getFollownum();
                        URLImageGetter imgGetter = new URLImageGetter(context,
                                room_content);
                        room_content.setText(Html.fromHtml(messageHtml, imgGetter,
                                null));
                        room_content_timetext.setText(essenceHtml);
                        // Both the text and the time row open the same detail screen with an empty
                        // nid; both listeners are set here, which replaces any left by a recycled
                        // row.
                        room_content.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(context,
                                        AskDetailActivity.class);
                                i.putExtra("nid", "");
                                i.putExtra("aid", entity.getAid());
                                i.putExtra("askname", entity.getUsername());
                                i.putExtra("askuid", entity.getUid());
                                context.startActivity(i);
                            }
                        });
                        room_content_timetextc.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(context,
                                        AskDetailActivity.class);
                                i.putExtra("nid", "");
                                i.putExtra("aid", entity.getAid());
                                i.putExtra("askname", entity.getUsername());
                                i.putExtra("askuid", entity.getUid());
                                context.startActivity(i);
                            }
                        });

                    } else if ("weilun".equals(entity.getType())) {

                        // Weilun entries are prefixed with the room creator's name from
                        // application state, not the entity's username, and open
                        // AskWeilunDetailActivity.
                        room_content_timetext.setVisibility(View.VISIBLE);
                        final Button thanksomeone = (Button) view
                                .findViewById(R.id.thanksomeone);
                        thanksomeone.setVisibility(View.GONE);
                        String messageHtml = entity.getMessage();
                        // When ValidateUtil.isNull reports ask as empty, only the prefixed message
                        // is shown. Otherwise a grey "更多" suffix is added.
                        if (ValidateUtil.isNull(entity.getAsk())) {
                            messageHtml = messageHtml
                                    .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                            messageHtml = "<font color=\"#AAAAAA\" >"
                                    + AskbarApplication.getInstance().getRoomcreatername()
                                    + ":" + "</font>" + messageHtml;
                        } else {
                            messageHtml = messageHtml
                                    .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                            // The four &nbsp; entities are added after stripping, so they survive
                            // and render as spacing before the suffix.
                            messageHtml = "<font color=\"#AAAAAA\" >"
                                    + AskbarApplication.getInstance().getRoomcreatername()
                                    + ":" + "</font>" + messageHtml
                                    + "<font color=\"#AAAAAA\" >&nbsp;&nbsp;&nbsp;&nbsp;更多"
                                    + "</font>";
                        }

                        // text3 "1" shows the jinghua badge and overrides shouping. Otherwise the
                        // shouping badge shows only when approvalnum is exactly "shouping".
                        if ("1".equals(entity.getText3())) {
                            zhibo_jinghua.setVisibility(View.VISIBLE);
                            zhibo_shouping.setVisibility(View.GONE);
                        } else {
                            zhibo_jinghua.setVisibility(View.GONE);
                            if ("shouping".equals(entity.getApprovalnum())) {
                                zhibo_shouping.setVisibility(View.VISIBLE);
                            } else {
                                zhibo_shouping.setVisibility(View.GONE);
                            }
                        }
                        // String.replace is literal, not a regex, so every "[图片]" marker in the
                        // message is wrapped in grey, not just the first.
                        messageHtml = messageHtml.replace("[图片]",
                                ("<font color=\"#AAAAAA\" >[图片]</font>"));
                        URLImageGetter imgGetter = new URLImageGetter(context,
                                room_content);
                        room_content.setText(Html.fromHtml(messageHtml, imgGetter,
                                null));
                        // Weilun rows show the entity's time text, while question rows use the
                        // stripped essence.
                        room_content_timetext.setText(entity.getTimetext());

                        // Both the text and the time row open the weilun detail screen with the
                        // aid passed as "wid".
                        room_content.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(context,
                                        AskWeilunDetailActivity.class);
                                i.putExtra("wid", entity.getAid());
                                context.startActivity(i);
                            }
                        });
                        room_content_timetextc.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(context,
                                        AskWeilunDetailActivity.class);
                                i.putExtra("wid", entity.getAid());
                                context.startActivity(i);
                            }
                        });

                    } else if ("sendgift".equals(entity.getType())) {
                        // Gift entries show the sender's message and the gift picture. For the
                        // room creator they also add a thanks button that opens a popup and sends
                        // a message back.
                        room_content_timetext.setVisibility(View.VISIBLE);
                        // Clears any detail-opening listener a recycled question or weilun view
                        // left on the time row, so tapping a gift row's time opens nothing.
                        room_content_timetextc.setOnClickListener(null);
                        String messageHtml = entity.getMessage();

                        messageHtml = messageHtml
                                .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                        // Every occurrence of the username inside the message is removed before it
                        // is prefixed in grey, so the name appears once. The picture is appended
                        // as an img tag with the raw getPic() value, which URLImageGetter then
                        // loads.
                        messageHtml = "<font color=\"#AAAAAA\" >"
                                + entity.getUsername() + ":" + "</font>"
                                + messageHtml.replace(entity.getUsername(), "") + "<img src=\"" + entity.getPic() + "\" />";
                        URLImageGetter imgGetter = new URLImageGetter(context,
                                room_content,true);
                        room_content.setText(Html.fromHtml(messageHtml, imgGetter,
                                null));
                        // An empty listener rather than null; it overrides a detail-opening
                        // listener left by a recycled row.
                        room_content.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                            }
                        });
                        room_content_timetext.setText(entity.getTimetext());
                        // Hidden by default; only the creator path below can make it visible
                        // again.
                        final Button thanksomeone = (Button) view.findViewById(R.id.thanksomeone);
                        thanksomeone.setVisibility(View.GONE);

                        // 只有会场创建者可以道谢
                        if (AskbarApplication.getInstance().isLogin()
                                && AskbarApplication.getInstance().getUid()
                                .equals(AskbarApplication.getInstance()
                                        .getRoomcreaterid())) {
                            // The thanks popup and its views are created on every bind of a gift
                            // row while the viewer is the room creator, and captured by the
                            // listeners below.
                            final View thanksView = View.inflate(context,
                                    R.layout.activity_daoxie, null);
                            // Full-screen popup; it starts non-focusable and is made focusable
                            // when shown, so the EditText can take input.
                            final PopupWindow pop = new PopupWindow(thanksView,
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, false);

                            final EditText shuliang = (EditText) thanksView
                                    .findViewById(R.id.shuliang);

                            // Confirm sends a SendMessageRequest to the gift sender with the typed
                            // text, an empty pics fragment and the room id. The popup stays open
                            // until a reply arrives.
                            thanksView.findViewById(R.id.post_btqd).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // 发消息
                                    SendMessageRequest request = new SendMessageRequest(
                                            entity.getUid(),
                                            entity.getUsername(),
                                            shuliang.getText().toString(),
                                            "\"pics\":[]", entity.getAid());
                                    // Both callbacks do their UI work inside a Runnable passed to
                                    // MyPost.post rather than inline.
                                    new Sender()
                                            .send(request,
                                                    new RequestListener<BaseResultEntity<?>>() {
                                                        @Override
                                                        public void onReceived(
                                                                BaseResultEntity<BaseResultEntity<?>> result,
                                                                IRequest<?> message) {
                                                            // On any reply the handler gets what=101 with arg1
                                                            // 0, the same message the zhibo tab sends. A toast
                                                            // confirms the thanks and the popup closes. The
                                                            // result entity is not inspected.
                                                            MyPost.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Message m = new Message();
                                                                    m.what = 101;
                                                                    m.arg1 = 0;
                                                                    handler.sendMessage(m);
                                                                    Toast.makeText(
                                                                            context,
                                                                            "道谢成功",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                    pop.dismiss();
                                                                }
                                                            });

                                                        }

                                                        @Override
                                                        public void onError(
                                                                final Exception e,
                                                                IRequest<?> message) {
                                                            // On error the message goes to ErrorInfo with mode 1
                                                            // and the popup stays open, so the text can be sent
                                                            // again.
                                                            MyPost.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ErrorInfo errinfo = new ErrorInfo(
                                                                            context,
                                                                            e.getMessage(),
                                                                            1);
                                                                    errinfo.editerrorinfo();
                                                                }

                                                            });
                                                        }
                                                    });

                                }
                            });

                            // Cancel only closes the popup; nothing is sent.
                            thanksView.findViewById(R.id.post_btqx).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    pop.dismiss();
                                }
                            });

                            // The button shows only when replyid is "0"; any other value, null
                            // included, keeps it hidden.
                            if ("0".equals(entity.getReplyid())) {
                                thanksomeone.setVisibility(View.VISIBLE);
                            } else {
                                thanksomeone.setVisibility(View.GONE);
                            }
                            // Each press resets the text to the default thanks message, discarding
                            // any earlier edit, before the popup opens.
                            thanksomeone.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    shuliang.setText("谢谢,您的支持是我的动力");
                                    // The window is shown first. Focusable and outside-touch are
                                    // then changed and applied with update(), which a PopupWindow
                                    // needs for flag changes made after it is showing.
                                    pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                                    pop.setBackgroundDrawable(new ColorDrawable(
                                            000000));
                                    pop.setOutsideTouchable(false);
                                    pop.setFocusable(true);
                                    pop.update();
                                    pop.setContentView(thanksView);

                                }
                            });
                        }

                    } else if ("thankgift".equals(entity.getType())) {
                        // Thank-gift entries are display-only: the time-row and text listeners are
                        // cleared and the thanks button is hidden.
                        room_content_timetext.setVisibility(View.VISIBLE);
                        room_content_timetextc.setOnClickListener(null);
                        final Button thanksomeone = (Button) view
                                .findViewById(R.id.thanksomeone);
                        thanksomeone.setVisibility(View.GONE);
                        String messageHtml = entity.getMessage();
                        messageHtml = messageHtml
                                .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                        // Prefixed in grey as "<text2>老师 对 <username>说:", with the stripped
                        // message after it. Unlike sendgift, the username is not removed from the
                        // message body.
                        messageHtml = "<font color=\"#AAAAAA\" >" + entity.getText2()
                                + "老师 对 " + entity.getUsername() + "说:" + "</font>"
                                + messageHtml;
                        URLImageGetter imgGetter = new URLImageGetter(context,
                                room_content,true);
                        room_content.setText(Html.fromHtml(messageHtml, imgGetter,
                                null));
                        // An empty listener overrides any detail launcher left on a recycled view.
                        room_content.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                            }
                        });
                        room_content_timetext.setText(entity.getTimetext());

                    }
                    break;
                // Shuoshuo row: shows the time text and the stripped message, prefixed with
                // "<username> 说 :" after every copy of the username has been removed from the
                // body.
                case 3:// 热点内容(说说消息)
                    view.findViewById(R.id.topic_workroomlist_all).setVisibility(View.GONE);
                    view.findViewById(R.id.workroom_title).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.roomcontent_all).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.topic_shuoshuolist_all)
                            .setVisibility(View.VISIBLE);
                    final TextView topic_shuoshuo_name = (TextView) view.findViewById(R.id.topic_shuoshuo_name);
                    final TextView topic_timetext = (TextView) view.findViewById(R.id.topic_timetext);
                    // Set before the message is processed; a null time text just shows empty.
                    topic_timetext.setText(entity.getTimetext());
                    String messageHtml = entity.getMessage();
                    messageHtml = messageHtml
                            .replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
                    // For username "u1" and message "u1 hello", the removal leaves " hello" and
                    // the row reads grey "u1 说 : " followed by " hello".
                    messageHtml = "<font color=\"#AAAAAA\" >" + entity.getUsername()
                            + " 说 : " + "</font>"
                            + messageHtml.replace(entity.getUsername(), "");
                    URLImageGetter imgGetter = new URLImageGetter(context,
                            topic_shuoshuo_name);
                    topic_shuoshuo_name.setText(Html.fromHtml(messageHtml, imgGetter,
                            null));
                    // Logged-in users go to the shuoshuo list and guests to LoginActivity. The
                    // check runs at click time, so logging in later changes the target without a
                    // rebind.
                    topic_shuoshuo_name.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (AskbarApplication.getInstance().isLogin()) {
                                Intent i = new Intent(
                                        contextt,
                                        AskshuoshuoListActivity.class);
                                contextt.startActivity(i);
                            } else {
                                Intent i = new Intent(
                                        contextt,
                                        LoginActivity.class);
                                contextt.startActivity(i);
                            }

                        }
                    });
                    break;
                // Unknown status values keep whatever a recycled view last showed.
                default:
                    break;
            }
        }
        // Returns the same view it bound, recycled or newly inflated, with its holder tag set.
        return view;

    }

    /**
     * Returns the lst field itself, not a copy.
     */
    public ArrayList<Sentence> getLst() {
        return lst;
    }

    /**
     * Returns "0" for a null or empty string and returns any other string as is; for example null
     * gives "0" and "12" stays "12".
     */
    private String strnull(String str) {
        String strnum = str;
        if (str == null || "".equals(str)) {
            strnum = "0";
        }
        return strnum;
    }

    /**
     * View holder cached in the row's tag. It keeps only the four case 0 views, so the other
     * sections look their views up on every bind.
     */
    class MendianItem {
        TextView topic_workroom_getusers, topic_workroom_describe,
                topic_workroom_name;
        ImageView topic_workroom_pic;

    }
}
