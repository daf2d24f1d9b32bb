/*
 * Binds MessageEntity items into item_message rows for the CommonAdapter base. The uid fills the
 * name field, the dateline and message text are shown as given, and the avatar loads through the
 * shared ImageLoader.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.MessageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends CommonAdapter<MessageEntity> {
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private SimpleDateFormat sdf=new SimpleDateFormat( "yyyy.MM.dd");
    private SimpleDateFormat sdfparse=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
    private DisplayImageOptions options;
    public MessageAdapter(List<MessageEntity> messageList, Context context) {
        super(messageList, context);
        // Avatar options: no disc cache, a 1000 px corner radius, RGB_565, and one default picture
        // for loading, empty and failed URIs.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default_03)
                .showImageForEmptyUri(R.drawable.loading_pic_default_03).showImageOnFail(R.drawable.loading_pic_default_03)//加载失败后显示的图片
                .resetViewBeforeLoading(true).cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }
    @Override
    public View getView(int position, View convertView,List<MessageEntity> messageList, Context context) {
        MendianItem msg;
        // Rows are inflated once and their four views cached in a MendianItem tag. A recycled row
        // reuses the tag, so every field is rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            msg = new MendianItem();
            msg.friend_image = (ImageView)convertView.findViewById(R.id.friend_image);
            msg.friend_name = (TextView)convertView.findViewById(R.id.friend_name);
            msg.message_time = (TextView)convertView.findViewById(R.id.message_time);
            msg.message_content = (TextView)convertView.findViewById(R.id.message_content);
            convertView.setTag(msg);
        } else {
            msg = (MendianItem) convertView.getTag();
        }

        final MessageEntity msgentity = messageList.get(position);
        msg.friend_name.setText(msgentity.getUid());

        msg.message_time.setText(msgentity.getDateline());
        msg.message_content.setText(msgentity.getMessage());

        // Avatars beginning with http load unchanged; any other non-empty value is treated as a
        // path under the media host. A null or empty value sets the default picture directly,
        // which also replaces a recycled row's old avatar.
        if(msgentity.getAvater()!=null&&!"".equals(msgentity.getAvater())){
            if(msgentity.getAvater().startsWith("http")){
                imageLoader.displayImage(msgentity.getAvater(),msg.friend_image,options);
            }else{
                imageLoader.displayImage("http://media.example/"+ msgentity.getAvater(),msg.friend_image,options);
            }
        }else{
            msg.friend_image.setImageResource(R.drawable.loading_pic_default_03);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }
    /**
     * Per-row cache of the four views found in item_message.
     */
    class MendianItem {
        TextView friend_name;
        TextView message_time;
        TextView message_content;
        ImageView friend_image;
    }
}
