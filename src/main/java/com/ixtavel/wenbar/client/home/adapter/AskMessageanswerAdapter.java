package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskanswerDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.request.PostDeleteSinglenewsRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * List adapter for answer notifications. Each row shows sender, time, message text with inline
 * images, avatar and original question; a tap opens the detail screen and a long press offers
 * deletion.
 */
public class AskMessageanswerAdapter extends CommonAdapter<AskEntity> {
    private  Context mContext;

    /**
     * ImageLoader
     *
     * @Fields imageLoader : ImageLoader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The same list handed to the superclass. Rows are read from it by position and deleted
     * entries are removed from it.
     */
    private  List<AskEntity> listask;

    /**
     * options
     *
     * @Fields options : 显示图片的设置
     */
    private DisplayImageOptions options;

    /**
     * Receives message 82 whenever the unread answer count may have changed, after a tap or a
     * delete.
     */
    private  Handler handler;

    public AskMessageanswerAdapter(Context context, List<AskEntity> listask,Handler handlersend) {
        super(listask, context);
        mContext = context;
        this.listask = listask;
        handler = handlersend;


        // Avatar options: cached in memory and on disk, scaled to the view and drawn with a 1000
        // px corner radius, so avatars appear round.
        options = new DisplayImageOptions.Builder()
                // 设置加载前的图片
                .showStubImage(R.drawable.loading_pic_default_loginout)
                        // 设置图片地址为空的图片
                .showImageForEmptyUri(R.drawable.loading_pic_default_03)
                        // 设置加载失败的图片
                .showImageOnFail(R.drawable.loading_pic_default_03)
                        // 加载前重置视图
                .resetViewBeforeLoading(true)
                        // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                        // EXACTLY_STRETCHED：按imageView的尺寸缩放，必要时拉伸填满整个imageView
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        // 建议不需要透明色彩分量的图片使用RGB_565模式
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        // 图片显示成圆角
                .displayer(new RoundedBitmapDisplayer(1000))
                        // 构建完成
                .build();
    }

    @Override
    public View getView(final int position, View convertView, final List<AskEntity> list,final  Context context) {
         // Rows are recycled, so every bind below must set each view's state in both branches;
         // otherwise a reused row keeps the previous entity's look.
         final MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_ask_messagenotification, null);
            item = new MendianItem();


            item.topic_user_name = (TextView) convertView
                    .findViewById(R.id.topic_user_name);
            item.topic_content = (TextView) convertView
                    .findViewById(R.id.topic_note);
            item.topic_timetext = (TextView) convertView
                    .findViewById(R.id.topic_user_time);

            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        final AskEntity entity = listask.get(position);
        // Only the first row shows the sayitcatllst view; later rows hide it and take no space.
        if(position==0){
            convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
        }

        item.topic_user_name.setText(entity.getUsername());
        item.topic_timetext.setText(entity.getTimetext());
        // Any discussnum other than "0", including null, counts as unread and shows the new
        // marker. INVISIBLE keeps the marker's space, so the layout does not shift.
        if(!"0".equals(entity.getDiscussnum())){
            convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.INVISIBLE);
        }


        // Drops every tag except those starting with "img", plus &nbsp; entities. Example:
        // "<p>Hi&nbsp;<img src=a.png></p>" becomes "Hi<img src=a.png>", and URLImageGetter then
        // loads the image.
        String str = entity.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
        Html.ImageGetter imgGetter = new URLImageGetter(mContext, item.topic_content);
                     item.topic_content.setText(Html.fromHtml(str, imgGetter, null));

        ImageView topic_user_avatar = (ImageView) convertView
                .findViewById(R.id.topic_user_avatar);
        // Null or empty avatars get the default drawable set directly. displayImage is not called
        // in that case, so this line is what clears a recycled row's old avatar.
        if (entity.getAvater() != null
                && !"".equals(entity.getAvater())) {

            if(entity.getAvater().startsWith("http")){
                imageLoader.displayImage(entity.getAvater().replace("http://localhost","http://images.example"), topic_user_avatar, options);
            }else{
                imageLoader.displayImage("http://images.example/"+entity.getAvater(), topic_user_avatar, options);
            }
        } else {
            topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
        }

//单击事件

        convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(82);  //通知更新未读消息的个数
                                    // Read the unread state before discussnum is set to "0". This
                                    // way the stored counter drops only on the first tap of an
                                    // unread row.
                                    boolean unread = !"0".equals(entity.getDiscussnum());
                                    entity.setDiscussnum("0");
                                    Intent i = new Intent(mContext,AskanswerDetailActivity.class);
                                    // Extra keys are paired with getters of other names: aid takes
                                    // getIsaccept, nid takes getAid, and answeruid takes getPid.
                                    i.putExtra("pid", "");
                                    i.putExtra("aid",entity.getIsaccept());
                                    i.putExtra("nid",entity.getAid());
                                    i.putExtra("answeruid",entity.getPid());
                                    i.putExtra("answeruname","");
                                    i.putExtra("askuid",entity.getUid());
                                    i.putExtra("askuname",entity.getUsername());
                                    i.putExtra("title","");
                                    mContext.startActivity(i);
                                    if(unread){
                                        /**存储最新未读消息的个数*/
                                        int  sj = Integer.parseInt(AskbarApplication.getInstance().getBacktoanswer())-1;
                                        if(sj<=0){
                                            sj = 0;
                                        }
                                        AskbarApplication.getInstance().setBacktoanswer(sj+"");
                                    }

                            }
        });


        TextView topic_ask = (TextView) convertView
                .findViewById(R.id.topic_ask);
        topic_ask.setText("原问题："+entity.getAsk());


        // A separate popup is built on every bind, so its buttons act on this row's entity.
        final View view = View.inflate(mContext,
                R.layout.activity_post_deletecache, null);
        final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            //长按弹出删除确认框
            @Override
            public boolean onLongClick(View v) {
                pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                pop.setBackgroundDrawable(new ColorDrawable(0));
                pop.setOutsideTouchable(false);
                pop.setFocusable(true);
                pop.update();
                pop.setContentView(view);
                // Returns true, so the long press is consumed and no click follows.
                return true;
            }
        });

        TextView textt = ((TextView) view.findViewById(R.id.id_deletetext));
        textt.setText(R.string.ask_popwindow_deletemessageboxsingle_text);

        view.findViewById(R.id.post_btqd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes one notification on the server. The type string "backtoanswer" selects
                // the answer-notification category.
                PostDeleteSinglenewsRequest request = new PostDeleteSinglenewsRequest(AskbarApplication.getInstance().getUid(), entity.getAid(), "backtoanswer");
                new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
                    @Override
                    public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,
                                           final IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the entity bound to this row, then
                                // signals 82 so the handler can refresh.
                                listask.remove(entity);
                                handler.sendEmptyMessage(82);


                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e, final IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            @Override
                            public void run() {

                                ErrorInfo errinfo = new ErrorInfo(mContext, e.getMessage(), 1);
                                errinfo.editerrorinfo();

                            }
                        });
                    }

                });
                // The popup closes as soon as the request is sent, without waiting for the result.
                pop.dismiss();

            }
        });

        view.findViewById(R.id.post_btqx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });


        return convertView;
    }
    /**
     * Holder cached in the row's tag. It keeps only the three text views; all other views are
     * looked up on each bind.
     */
    class MendianItem {
        TextView topic_user_name;
        TextView topic_timetext;
        TextView topic_content;

    }
}
