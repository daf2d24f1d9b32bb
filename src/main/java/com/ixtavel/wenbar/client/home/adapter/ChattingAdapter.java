/*
 * Renders a chat conversation in a ListView. Each ChatMessage picks its own row layout, and
 * getView fills the date, HTML text, avatar, a sending spinner, and either one local bitmap or a
 * grid of remote thumbnails. getView parses thumbnail URLs into the shared bitmapList field and
 * stores the row's image container in imageLinearLayout. addPic reads both, so it must run right
 * after getView sets them for the same row. Tapping text opens ChatMessageActivity; tapping an
 * image opens ImageDetailActivity with the first message's picall list and the index found by
 * getimgindex.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.ChatMessageActivity;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ChattingAdapter extends BaseAdapter {
    /**
     * Thumbnail options for addPic: disc cache only, a 50 px corner radius, and one default
     * picture for loading, empty and failed URIs.
     */
    private DisplayImageOptions options2;
    /**
     * Avatar options: memory cache only, a 1000 px corner radius, and RGB_565 to halve bitmap
     * memory. resetViewBeforeLoading stops a recycled row from showing the previous avatar while
     * loading.
     */
    private DisplayImageOptions options;
    private Context context;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private List<ChatMessage> list;
    private LayoutInflater mInflater;
    /**
     * Comma-separated image list sent to ImageDetailActivity; the image click handler writes it
     * and getimgindex reads it.
     */
    private String imgpaths;

    /**
     * Image container of the row most recently bound in getView; addPic adds its picture rows
     * here.
     */
    private LinearLayout imageLinearLayout;
    /**
     * Thumbnail URLs of the row being bound. The pics branch of getView refills it and addPic
     * consumes it.
     */
    ArrayList<String> bitmapList=new ArrayList<String>();
    public ChattingAdapter(Context context, List<ChatMessage> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_pic_default_loginout)
                .showImageForEmptyUri(R.drawable.loading_pic_default_03).showImageOnFail(R.drawable.loading_pic_default_03)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1000)).build();

        options2 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_pic_default02)
                .showImageForEmptyUri(R.drawable.loading_pic_default02).showImageOnFail(R.drawable.loading_pic_default02)
                .resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(50)).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 0 for chatting_item_from and 1 for any other layout, matching
        // getViewTypeCount of 2. The list then hands back only a convertView inflated for a
        // message of the same type.
        return R.layout.chatting_item_from == list.get(position).getLayoutID() ? 0
                : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage msg = list.get(position);
        int itemlayout = msg.getLayoutID();
        ViewHolder viewHolder;
        // A new row is inflated from the message's own layout. The holder caches the date, text
        // and avatar views so recycled rows skip those lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(itemlayout, parent, false);

            viewHolder.createDate = (TextView) convertView
                    .findViewById(R.id.messagedetail_row_date);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.messagedetail_row_text);
            viewHolder.avatar = (ImageView) convertView
                    .findViewById(R.id.messagedetail_row_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.chatsending);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        ImageView chatsending = (ImageView) convertView.findViewById(R.id.chatsending);
        // A newflag of "1" shows the sending indicator with its animation. Any other value hides
        // it and clears the animation, which a recycled row may still be running.
        if("1".equals(msg.getNewflag())){
            chatsending.setVisibility(View.VISIBLE);
            if (operatingAnim != null) {
                chatsending.startAnimation(operatingAnim);
            }
        }else{
            chatsending.setVisibility(View.GONE);
            chatsending.clearAnimation();
        }

        RelativeLayout content_all=(RelativeLayout)convertView.findViewById(R.id.content_all);
        // Only the first row gets 20 dp above its date. Every row gets 6 dp under the date and 20
        // dp under its content.
        if(position==0){
            viewHolder.createDate.setPadding(0,dip2px(context,20),0,dip2px(context,6));
            content_all.setPadding(0,0,0,dip2px(context,20));
        }else{
            viewHolder.createDate.setPadding(0,0,0,dip2px(context,6));
            content_all.setPadding(0,0,0,dip2px(context,20));
        }

        viewHolder.createDate.setText(msg.getDate());
        String str=msg.getText();
        // Text is rendered as HTML, with img tags resolved by URLImageGetter into this TextView.
        // Null or empty text hides the view, so a recycled row shows no old text.
        if(str!=null&&!"".equals(str)){
            viewHolder.content.setVisibility(View.VISIBLE);
            Html.ImageGetter imageGetter = new URLImageGetter(context, viewHolder.content);
            viewHolder.content.setText(Html.fromHtml(str, imageGetter, null));
            // The click passes the raw HTML string, not the rendered text, to ChatMessageActivity.
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, ChatMessageActivity.class);
                    intent.putExtra("message",msg.getText());
                    context.startActivity(intent);
                }
            });
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }

        if(msg.getAvatar()!=null&&!"".equals(msg.getAvatar())){
            if(msg.getAvatar().startsWith("http")){
                ImageLoader.getInstance().displayImage(msg.getAvatar().replace("http://localhost","http://media.example"),viewHolder.avatar,options);
            }else{
                ImageLoader.getInstance().displayImage("http://media.example/"+msg.getAvatar().replace("http://localhost","http://media.example"),viewHolder.avatar,options);
            }
        }else{
            viewHolder.avatar.setImageResource(R.drawable.loading_pic_default_03);
        }

        // All images in the row share this listener. It ignores the tapped view and its tag and
        // looks up this message's pics string in the list. Every launch from here sends lb 1 and
        // an empty byte array as bitmap.
        View.OnClickListener imageviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ImageDetailActivity.class);
                // The image list sent is the first message's getPicall(). It must be set before
                // getimgindex runs, because that method splits it.
                imgpaths=list.get(0).getPicall();
                intent.putExtra("extra_image",getimgindex(msg.getPics()));
                intent.putExtra("lb",1);
                intent.putExtra("imgurls", imgpaths);
                intent.putExtra("bitmap", "".getBytes());
                context.startActivity(intent);
            }
        };

        imageLinearLayout=(LinearLayout)convertView.findViewById(R.id.image_ly);
        // Hidden first so a recycled row with no images shows none; each branch below reveals it
        // again.
        imageLinearLayout.setVisibility(View.GONE);
        // A local bitmap wins over pics. It is shown alone, with a 70 px corner radius, in the
        // first slot of the three-slot row.
        if(msg.getPicbitmap()!=null){
            imageLinearLayout.removeAllViews();
            imageLinearLayout.setVisibility(View.VISIBLE);
            View view = View.inflate(context, R.layout.item_show_pic_mess, null);
            ImageView imageView1 = (ImageView)view.findViewById(R.id.add_pic_1);
            imageView1.setImageBitmap(toRoundCorner(msg.getPicbitmap(),70));

            imageLinearLayout.addView(view);
            imageView1.setTag(0);// 第一次存放在第几张
            imageView1.setOnClickListener(imageviewClickListener);
        }else if(msg.getPics()!=null&&!"".equals(msg.getPics())){
            String pics=msg.getPics();
            // pics may arrive as array-like text, so the code strips brackets, the two-character
            // escapes \r\n, <br /> tags, backslashes and double quotes, then splits on commas.
            // Example: ["a.jpg","b.png"] gives a.jpg and b.png.
            String[] imgs=pics.replace("[","").replace("]","").
                    replace("\\r\\n","").replace("<br />","").
                    replace("\\","").replaceAll("\"","").split(",");

            for (int i = 0; i < imgs.length; i++) {
                if(i==0){//for循环第一次初始值的时候设置成空，接着在下面填入数据
                    bitmapList.clear();
                }
                // Each URL gets _thumb before its extension, so a.jpg becomes a_thumb.jpg. Other
                // extensions pass unchanged.
                String str2=imgs[i].replace(".jpg","_thumb.jpg").replace(".jpeg","_thumb.jpeg").
                        replace(".png","_thumb.png");
                bitmapList.add(str2);
            }
            addPic(imageviewClickListener);
            return convertView;
        }
        return convertView;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 7 dp is 10.5 and
     * becomes 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private class ViewHolder {
        public TextView content;
        public TextView createDate;
        public ImageView avatar;
    }

    /**
     * Returns the position of imgpath among the comma-separated entries of imgpaths, or 0 when
     * either is null or nothing matches. Example: imgpaths a,b,c with imgpath b gives 1. The
     * comparison is exact, so the whole argument must equal one entry.
     */
    private int getimgindex(String imgpath){
        int index=0;
        if(imgpaths==null||imgpath==null){
            return index;
        }
        String [] imgs=imgpaths.split(",");
        for(int i=0;i<imgs.length;i++){
            if(imgpath.equals(imgs[i])){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Output is ARGB_8888 so the cut corners can be transparent. An opaque rounded rectangle is
     * drawn first. SRC_IN then draws the source only where that shape has pixels, so corners
     * outside the radius stay clear. pixels is the corner radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap,int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF =new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 添加图片按钮计算图片个数
     *
     * @param imageviewClickListener
     */
    private void addPic(View.OnClickListener imageviewClickListener) {
        // Clears rows left from the previous bind of this recycled container. Each inflated
        // item_show_pic_mess view holds three slots, so the row count is the list size divided by
        // three, rounded up.
        imageLinearLayout.removeAllViews();
        // Example: 5 URLs give ceil(5/3.0) = 2. Row 1 shows indices 0 to 2; row 2 is last, with 5
        // % 3 = 2, and shows 3 and 4. An empty list gives 0 rows and adds nothing.
        int pagerCount=(int) Math.ceil(bitmapList.size() / 3.0);
        for (int i = 1; i <=pagerCount; i++) {// 3列布局 所以直接除以3 算出行数 //Math.ceil() 函数返回大于或等于一个数字的最小整数。
            View view = View.inflate(context, R.layout.item_show_pic_mess, null);
            ImageView imageView1 = (ImageView)view.findViewById(R.id.add_pic_1);
            ImageView imageView2 = (ImageView)view.findViewById(R.id.add_pic_2);
            ImageView imageView3 = (ImageView)view.findViewById(R.id.add_pic_3);
            // 最后一个item 判断模计算余数 当余数为1 就只显示第一个图片 余数2显示第一 第二个图片， 为0 则显示全部图片。。
            if (i == pagerCount) {//最后一行,当前的页数等于总页数（说明是最后一页）
                // The remainder decides how many slots the last row fills; 0 means the list
                // divides evenly and the row is full. Slot k of row i shows index (i - 1) * 3 + k.
                int n = bitmapList.size() % 3;
                if (n == 1) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 0), imageView1, options2);
                    imageView1.setTag((i - 1) * 3 + 0);// 第一次存放在第几张
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                    imageLinearLayout.setVisibility(View.VISIBLE);
                    imageLinearLayout.addView(view);
                } else if (n == 2) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 0), imageView1, options2);
                    imageView1.setTag((i - 1) * 3 + 0);// 第一次存放在第几张
                    imageView2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 1), imageView2, options2);
                    imageView2.setTag((i - 1) * 3 + 1);
                    imageView3.setVisibility(View.GONE);
                    imageLinearLayout.setVisibility(View.VISIBLE);
                    imageLinearLayout.addView(view);
                } else if (n == 0) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 0), imageView1, options2);
                    imageView1.setTag((i - 1) * 3 + 0);// 第一次存放在第几张
                    imageView2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 1), imageView2, options2);
                    imageView2.setTag((i - 1) * 3 + 1);
                    imageView3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 2), imageView3, options2);
                    imageView3.setTag((i - 1) * 3 + 2);
                    imageLinearLayout.setVisibility(View.VISIBLE);
                    imageLinearLayout.addView(view);
                }
            } else {// 不是最后一个 直接赋值显示
                imageView1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 0), imageView1, options2);
                imageView1.setTag((i - 1) * 3 + 0);// 第一次存放在第几张
                imageView2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 1), imageView2, options2);
                imageView2.setTag((i - 1) * 3 + 1);
                imageView3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(bitmapList.get((i - 1) * 3 + 2), imageView3, options2);
                imageView3.setTag((i - 1) * 3 + 2);
                imageLinearLayout.setVisibility(View.VISIBLE);
                imageLinearLayout.addView(view);
            }
            // Only visible slots get the click listener, so hidden slots in a short last row get
            // none.
            if(imageView1.getVisibility()==View.VISIBLE){
                imageView1.setTag(0);// 第一次存放在第几张
                imageView1.setOnClickListener(imageviewClickListener);
            }
            if(imageView2.getVisibility()==View.VISIBLE){
                imageView1.setTag(0);// 第一次存放在第几张
                imageView2.setOnClickListener(imageviewClickListener);
            }
            if(imageView3.getVisibility()==View.VISIBLE){
                imageView1.setTag(0);// 第一次存放在第几张
                imageView3.setOnClickListener(imageviewClickListener);
            }
        }
    }
}
