/*
 * Binds ranked user rows for AskEntity items: a name, a rank badge, an avatar loaded through
 * Universal Image Loader with rounded display, and a button that starts either PostAskActivity or
 * LoginActivity. getView caches views in a MendianItem holder stored in the row tag. It sets each
 * view's state in both branches of every choice, so recycled rows never carry another entity's
 * badge or visibility. A row whose entity has aid "0" is hidden, and none of its other views are
 * rebound. Both click handlers go through the AskbarApplication singleton for login state, the
 * current uid and navigation to a user's page.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.PostAskActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskNiurenListAdapter extends CommonAdapter<AskEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared display options: a stub image while loading, a default image for empty or failed
	 * URIs, memory caching only, RGB_565 bitmaps and rounded corners of radius 1000.
	 * resetViewBeforeLoading clears a recycled row's previous avatar before the new one arrives.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default_loginout).showImageForEmptyUri(R.drawable.loading_pic_default_03).showImageOnFail(R.drawable.loading_pic_default_03).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();

	class MendianItem
    {
		ImageView topic_user_paihangimg,topic_user_avatar;
		TextView topic_username,topic_user_paihangtxt; 
		Button asksomeone;
    }
public AskNiurenListAdapter(List<AskEntity> listask, Context context) {
	super(listask, context);
	
}
  @Override
    public View getView(int position, View convertView, List<AskEntity> listask, Context mContext)
    {
	  MendianItem item = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ask_niurenlist, null);
            item = new MendianItem();
            item.asksomeone = (Button) convertView.findViewById(R.id.asksomeone);
            item.topic_user_paihangimg = (ImageView) convertView.findViewById(R.id.topic_user_paihangimg);
            item.topic_user_avatar = (ImageView) convertView.findViewById(R.id.topic_user_avatar);
            item.topic_username=(TextView)convertView.findViewById(R.id.topic_user_name);
            item.topic_user_paihangtxt = (TextView) convertView.findViewById(R.id.topic_user_paihangtxt);
            convertView.setTag(item);
        }
        else
        {
            item = (MendianItem) convertView.getTag();
        }
       final AskEntity entity = listask.get(position);
       
       // A "0" aid hides the whole row. Because the else branch sets VISIBLE again, a recycled row
       // that was hidden shows normally once it is bound to another entity.
       if("0".equals(entity.getAid())){
    	   convertView.setVisibility(View.GONE);
       }else{
    	   convertView.setVisibility(View.VISIBLE);
    	   item.topic_username.setText(entity.getUsername());
    	   // Positions 0, 1 and 2 get a badge image instead of text. For example, position 1 uses
    	   // niuren_two and position 2 falls to the default case and uses niuren_three. Position 3
    	   // onward hides the image and shows the entity's reply number as text.
    	   if (position<3) {
    		   item.topic_user_paihangimg.setVisibility(View.VISIBLE);
    		   item.topic_user_paihangtxt.setVisibility(View.GONE);
    		   switch (position) {
    		   case 0:
    			   item.topic_user_paihangimg.setImageResource(R.drawable.niuren_one);
    			   break;
    		   case 1:
    			   item.topic_user_paihangimg.setImageResource(R.drawable.niuren_two);
    			   break;
    		   default:
    			   item.topic_user_paihangimg.setImageResource(R.drawable.niuren_three);
    			   break;
    		   }
    		
    	}else{
    		 item.topic_user_paihangimg.setVisibility(View.GONE);
    		 item.topic_user_paihangtxt.setVisibility(View.VISIBLE);
    		 item.topic_user_paihangtxt.setText(entity.getReplynum());
    	}
    	   
    	   // A null or empty avatar skips the loader and shows the default drawable. An absolute
    	   // http URL has its localhost prefix swapped for the fixed server base. Any other value
    	   // is treated as a path and appended to that base after a slash.
    	   if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
				if (entity.getAvater().startsWith("http")) {
					imageLoader.displayImage(entity.getAvater().replace("http://localhost", "http://askserver.example"), item.topic_user_avatar, options);
				} else {
					imageLoader.displayImage( "http://askserver.example/" + entity.getAvater(), item.topic_user_avatar, options);
				}
			} else {
				item.topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
			}
		item.topic_user_avatar.setTag(entity.getUid());
		item.topic_user_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AskbarApplication.getInstance().gotofriend(entity.getUid(), mContext,entity.getUsername());
				}
			});
		
		// The ask button is hidden on the current user's own row. INVISIBLE keeps its space, so
		// row layouts stay aligned. getUid() must not be null here, or equals throws.
		if(entity.getUid().equals(AskbarApplication.getInstance().getUid())){
			item.asksomeone.setVisibility(View.INVISIBLE);
		}else{
			item.asksomeone.setVisibility(View.VISIBLE);
		}
		
		item.asksomeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Login is checked when the button is clicked, not when the row is bound. A user
            	// who logs in after the list was built therefore reaches PostAskActivity, which
            	// receives the target's uid and username.
            	if (AskbarApplication.getInstance().isLogin()){
            		   Intent   i = new Intent(mContext, PostAskActivity.class);
                	   i.putExtra("uid",entity.getUid());
                	   i.putExtra("username",entity.getUsername());
                       mContext.startActivity(i);
    		}else{
    		  Intent   i = new Intent(mContext, LoginActivity.class);
    		  mContext.startActivity(i);
    		 }
            }
        });
		}
      
        return convertView;
    }

}
