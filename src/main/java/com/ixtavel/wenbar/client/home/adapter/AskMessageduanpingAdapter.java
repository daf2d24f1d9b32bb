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
import com.ixtavel.wenbar.client.home.AskduanpingOneActivity;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * List adapter for short-comment notifications. Each row shows sender, time, comment text, avatar
 * and the first attached picture; a tap opens the comment screen and a long press offers deletion.
 */
public class AskMessageduanpingAdapter extends CommonAdapter<AskEntity> {
    private  Context mContext;

    /**
     * ImageLoader
     *
     * @Fields imageLoader : ImageLoader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private  List<AskEntity> listask;

    /**
     * options
     *
     * @Fields options : 显示头像的设置
     */
    private DisplayImageOptions options;
    /**
     * Content picture options, kept apart from the avatar options. They use disk cache only with
     * no memory cache, a different placeholder, and a 100 ms fade-in instead of rounding.
     */
    private DisplayImageOptions options1;

    /**
     * Receives message 86 whenever the unread reply count may have changed, after a tap or a
     * delete.
     */
    private  Handler handler;

    public AskMessageduanpingAdapter(Context context, List<AskEntity> listask,Handler handlersend) {
        super(listask, context);
        mContext = context;
        this.listask = listask;
        handler = handlersend;


        // Avatar options: memory cache only, scaled to the view and drawn with a 1000 px corner
        // radius, so avatars appear round.
        options = new DisplayImageOptions.Builder()
                // 设置加载前的图片
                .showStubImage(R.drawable.loading_pic_default_03)
                        // 设置图片地址为空的图片
                .showImageForEmptyUri(R.drawable.loading_pic_default_03)
                        // 设置加载失败的图片
                .showImageOnFail(R.drawable.loading_pic_default_03)
                        // 加载前重置视图
                .resetViewBeforeLoading(true)
                        // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(false)
                        // EXACTLY_STRETCHED：按imageView的尺寸缩放，必要时拉伸填满整个imageView
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        // 建议不需要透明色彩分量的图片使用RGB_565模式
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        // 图片显示成圆角
                .displayer(new RoundedBitmapDisplayer(1000))
                        // 构建完成
                .build();

        options1 =  new DisplayImageOptions.Builder()
                //设置加载前的图片
                .showStubImage(R.drawable.loading_pic_default)
                        //设置图片地址为空的图片
                .showImageForEmptyUri(R.drawable.loading_pic_default)
                        //设置加载失败的图片
                .showImageOnFail(R.drawable.loading_pic_default)
                        //加载前重置视图
                .resetViewBeforeLoading(true)
                        //设置下载的图片是否缓存在内存中
                .cacheInMemory(false)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                        //EXACTLY_STRETCHED：按imageView的尺寸缩放，必要时拉伸填满整个imageView
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        //建议不需要透明色彩分量的图片使用RGB_565模式
                .bitmapConfig(Bitmap.Config.RGB_565)
                        //淡入显示
                .displayer(new FadeInBitmapDisplayer(100))
                        //构建完成
                .build();
    }

    @Override
    public View getView(final int position, View convertView, final List<AskEntity> list,final  Context context) {
         // Rows are recycled, so every bind below must set each view's state in both branches;
         // otherwise a reused row keeps the previous entity's look.
         final MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_ask_messageshaishai, null);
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
        // marker. INVISIBLE keeps the marker's space.
        if(!"0".equals(entity.getDiscussnum())){
            convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.INVISIBLE);
        }

        // Keeps only img tags and drops &nbsp;, then removes every "username:" occurrence.
        // Example: with username "Tom", "<p>Tom:nice</p>" becomes "nice".
        String str = entity.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "").replace(entity.getUsername()+":","");
        Html.ImageGetter imgGetter = new URLImageGetter(mContext, item.topic_content);
                     item.topic_content.setText(Html.fromHtml(str, imgGetter, null));

        ImageView topic_user_avatar = (ImageView) convertView
                .findViewById(R.id.topic_user_avatar);
        // Null or empty avatars get the default drawable set directly. This is the only thing that
        // clears a recycled row's old avatar in that case.
        if (entity.getAvater() != null
                && !"".equals(entity.getAvater())) {

            // Absolute URLs get a localhost host swapped for the image host. Relative paths get
            // the image host prefixed.
            if(entity.getAvater().startsWith("http")){
                imageLoader.displayImage(entity.getAvater().replace("http://localhost","http://images.example"), topic_user_avatar, options);
            }else{
                imageLoader.displayImage("http://images.example/"+entity.getAvater(), topic_user_avatar, options);
            }
        } else {
            topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
        }

        // 显示第一张图片
        final    ImageView contentimage = (ImageView) convertView
                .findViewById(R.id.contentimage);

        // getAsk holds a JSON-style array of picture paths, and "[]" means no picture. INVISIBLE
        // keeps the picture's space so rows line up.
        if (entity.getAsk() != null
                && !"[]".equals(entity.getAsk())) {
                    contentimage.setVisibility(View.VISIBLE);
                    String [] pic = entity.getAsk().replace("[","").replace("]","").replace("\"","").replace("\\","").split(",");
                    if(pic[0].startsWith("http")){
                        imageLoader.displayImage(pic[0].replace("http://localhost","http://images.example"), contentimage, options1);
                    }else{
                        imageLoader.displayImage("http://images.example/"+pic[0], contentimage, options1);
                    }

            } else {
            contentimage.setVisibility(View.INVISIBLE);
            }
//单击事件
        convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext,AskduanpingOneActivity.class);
                        i.putExtra("uid", entity.getPid());
                        i.putExtra("sid",entity.getIsaccept());
                        i.putExtra("nid",entity.getAid());
                        mContext.startActivity(i);
                                            // Message 86 is sent after the comment screen is
                                            // started.
                                            handler.sendEmptyMessage(86);  //通知更新未读消息的个数
                                    if(!"0".equals(entity.getDiscussnum())){
                                        /**存储最新未读消息的个数*/
                                        int  sj = Integer.parseInt(AskbarApplication.getInstance().getReplynew())-1;
                                        if(sj<=0){
                                            sj = 0;
                                        }
                                        AskbarApplication.getInstance().setReplynew(sj+"");
                                    }

                            }
        });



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
                // Deletes one notification on the server. The type string "replynews" selects the
                // reply category.
                PostDeleteSinglenewsRequest request = new PostDeleteSinglenewsRequest(AskbarApplication.getInstance().getUid(), entity.getAid(), "replynews");
                new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
                    @Override
                    public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,
                                           final IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the entity bound to this row, then signals 86
                                // so the handler can refresh.
                                listask.remove(entity);
                                handler.sendEmptyMessage(86);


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
     * Holder cached in the row's tag. It keeps only the three text views; the picture, avatar and
     * markers are looked up on each bind.
     */
    class MendianItem {
        TextView topic_user_name;
        TextView topic_timetext;
        TextView topic_content;

    }
}
