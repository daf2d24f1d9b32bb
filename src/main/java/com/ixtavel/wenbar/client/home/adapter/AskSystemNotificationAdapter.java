/*
 * Binds system notifications through CommonAdapter, showing title, time, an unread marker and HTML
 * content with inline images. A tap opens the detail screen with the entity's tags as pid. A long
 * press shows a delete-confirm popup. Confirming sends a delete request. On success, a Runnable
 * passed to MyPost.post lowers the app-wide notification count, broadcasts a refresh, removes the
 * entity from the list and sends message 83 to the handler given at construction. On error it
 * reports the message through ErrorInfo.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.MessageSystemNotificationDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.request.PostDeleteSystemnotificationRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.List;

public class AskSystemNotificationAdapter extends CommonAdapter<AskEntity> {
    /**
     * The same list reference is given to CommonAdapter; successful deletes remove entries from
     * it.
     */
    private List<AskEntity> listask;
    private Context mContext;
    /**
     * Receives empty message 83 after a notification has been removed from the list.
     */
    private Handler handler;
    public AskSystemNotificationAdapter(Context context, List<AskEntity> listask, Handler handlersend) {
        super(listask, context);
        this.mContext = context;
        this.listask = listask;
        this.handler = handlersend;
    }
    class MendianItem {
        TextView topic_title;
        TextView topic_timetext;
        TextView topic_content;
        ImageView ask_waitanswer_new;
    }
   
    @Override
    public View getView(final int position, View convertView, List<AskEntity> list, Context context) {
        MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_systemnotification, null);
            item = new MendianItem();
            item.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
            item.topic_content = (TextView) convertView.findViewById(R.id.topic_note);
            item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_user_time);
            item.ask_waitanswer_new = (ImageView) convertView.findViewById(R.id.ask_waitanswer_new);

            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        final AskEntity entity = listask.get(position);

        // Only the first row shows sayitcatllst; GONE on the other rows takes away its space as
        // well.
        if(position==0){
            convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
        }

        // A pic value of "1" marks the notification as new. INVISIBLE keeps the marker's space, so
        // text lines up in every row.
        if("1".equals(entity.getPic())){
            item.ask_waitanswer_new.setVisibility(View.VISIBLE);
        }else{
            item.ask_waitanswer_new.setVisibility(View.INVISIBLE);
        }

        item.topic_timetext.setText(entity.getTimetext());
        // 去掉除img以外的标签，使用Html.fromHtml()方法转换
        String str = entity.getLastauthorid().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
        // The getter is tied to this row's TextView so the images it loads are drawn into that
        // view's text.
        URLImageGetter imageGetter = new URLImageGetter(mContext, item.topic_content);
        item.topic_content.setText(Html.fromHtml(str, imageGetter, null));

        item.topic_title.setVisibility(View.VISIBLE);
        item.topic_title.setText(entity.getText3());

        // A new delete popup is built on every bind and captured only by this row's listeners.
        View view = View.inflate(mContext, R.layout.activity_post_deletecache, null);
        final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(mContext, MessageSystemNotificationDetailActivity.class);
                i.putExtra("pid", entity.getTags());
                // The pic flag is passed as isnew, so the detail screen gets the same "1" marker
                // used for the unread icon.
                i.putExtra("isnew", entity.getPic());
                mContext.startActivity(i);
            }
        });

        convertView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
                pop.setBackgroundDrawable(new ColorDrawable(0));
                pop.setOutsideTouchable(false);
                pop.setFocusable(true);
                pop.update();
                pop.setContentView(view);
                return true;
            }
        });
        
        TextView text = (TextView)view.findViewById(R.id.id_deletetext);
        text.setText(R.string.ask_popwindow_deletemessageboxsingle_text);
        view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                
                // entity is the one captured at bind time.
                PostDeleteSystemnotificationRequest request = new PostDeleteSystemnotificationRequest(AskbarApplication.getInstance().getUid(), entity.getTags());
                new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
                    @Override
                    public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            public void run() {
                                // The count is stored as a string; parseInt throws on non-numeric
                                // text. The value is clamped at zero, so 1 becomes 0 and 0 stays
                                // 0.
                                int count = Integer.parseInt(AskbarApplication.getInstance().getSystemnotificationcount());
                                if (count >= 1) {
                                    AskbarApplication.getInstance().setSystemnotificationcount(String.valueOf(count - 1));
                                } else {
                                    AskbarApplication.getInstance().setSystemnotificationcount("0");
                                }
                                // 发送广播（发送一个Action为“jason.broadcast.action”的广播）
                                Intent intent = new Intent("jason.broadcast.action");
                                intent.putExtra("data", "refreshmessage");
                                mContext.sendBroadcast(intent);

                                // remove(Object) drops the first equal entry. No
                                // notifyDataSetChanged happens here; redrawing the list is left to
                                // whatever handles message 83.
                                listask.remove(entity);
                                handler.sendEmptyMessage(83);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e, IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            public void run() {
                                // The error path changes neither the list nor the count.
                                ErrorInfo errinfo = new ErrorInfo(mContext, e.getMessage(), 1);
                                errinfo.editerrorinfo();
                            }
                        });
                    }
                });
                // The popup closes right after the request is sent, before any reply arrives.
                pop.dismiss();
            }
        });
        
        // Cancel only closes the popup and sends nothing.
        view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        return convertView;
    }

	

}
