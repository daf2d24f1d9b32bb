/*
 * Binds AskEntity rows that show the time, a tag-stripped message with images and a reply count,
 * with the lb value given at construction choosing the variant. When lb is 2 the reply count and
 * its label are hidden. When lb is 3 a marker shows whenever discussnum is not "0", and a click
 * sends AskDetailActivity a different mapping of entity fields. With any other lb the reply count
 * is shown and aid, username and uid are sent directly. In mode 3 a click also lowers the
 * application's stored replyquestion count by the entity's approvalnum, floored at zero.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskOnepeopleASkTopicAdapter extends CommonAdapter<AskEntity> {
	private Context mContext;
	/**
	 * This is the same list passed to the superclass, and getView reads entities from this field.
	 */
	private List<AskEntity> listask;
	class MendianItem
    {
        TextView  topic_content, topic_timetext,topic_replynum;
    }
/**
 * The mode is fixed for the adapter's lifetime. Only the values 2 and 3 change behavior, and every
 * other value takes the default path.
 */
private int lb;
public AskOnepeopleASkTopicAdapter(Context context, List<AskEntity> listask,int lb) {
	super(listask, context);
	 this.mContext = context;
	 this.listask=listask;
	 this.lb=lb;
}
/**
 * Returns "0" for null or empty input and the input unchanged otherwise; for example null gives
 * "0" and "5" gives "5".
 */
private String strnull(String str){
	String strnum=str;
	 if(str==null||"".equals(str)){
		 strnum="0";
	 }
	return strnum;
}
 @Override
    public View getView(int position, View convertView, List<AskEntity> list, Context context)
    {
	 MendianItem item = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_myask, null);
            item = new MendianItem();
            item.topic_replynum = (TextView) convertView.findViewById(R.id.topic_replynum);
            item.topic_content = (TextView) convertView.findViewById(R.id.topic_content);
            item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_user_time);
            convertView.setTag(item);
        }
        else
        {
            item = (MendianItem) convertView.getTag();
        }
       final AskEntity entity = listask.get(position);
       // Only the first row shows sayitcatllst. The else branch resets recycled rows that were
       // once first.
       if(position==0){
    	   convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
       }else{
    	   convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
       }
        item.topic_timetext.setText(entity.getTimetext());
        // Strips every tag not starting with "img", plus &nbsp;, so only images survive. For
        // example, "<p>hi&nbsp;<img src=x></p>" becomes "hi<img src=x>". The message must not be
        // null.
        String str=entity.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
        URLImageGetter  imageGetter = new URLImageGetter(mContext, item.topic_content);
        item.topic_content.setText(Html.fromHtml(str, imageGetter, null));
        // INVISIBLE rather than GONE keeps the reply area's space, so row layouts match the other
        // modes.
        if(lb==2){
        	item.topic_replynum.setVisibility(View.INVISIBLE);;
        	convertView.findViewById(R.id.topic_replynumt).setVisibility(View.INVISIBLE);;
        }else{
        	item.topic_replynum.setVisibility(View.VISIBLE);
        	item.topic_replynum.setText(strnull(entity.getReplynum()));
        }
        // In mode 3 a null discussnum also counts as not "0", so the marker shows. The else branch
        // resets recycled rows.
        if(lb==3&&!"0".equals(entity.getDiscussnum())){
        	convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.VISIBLE);
        }else{
        	convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent   i = new Intent(mContext, AskDetailActivity.class);
            	// In mode 3, pid goes out as askuid and askname is left empty. The other modes
            	// send aid, username and uid directly, with an empty nid.
            	if(lb==3){
            		//我的提问：从系统推送的消息点击进详细 ，nid 是消息的id,aid是问答id,
            	    i.putExtra("nid",entity.getAid());
            	    i.putExtra("aid",entity.getIsaccept());
            	    i.putExtra("askname","");
            	    i.putExtra("askuid",entity.getPid());
            	    mContext.startActivity(i);
            	    if(!"0".equals(entity.getDiscussnum())){
        	         	// Both values are parsed as ints, so non-numeric text throws
        	         	// NumberFormatException after the activity has already started. For
        	         	// example, a stored "5" minus approvalnum "2" stores "3", while "1" minus
        	         	// "4" gives -3, which is floored to "0".
        	         	int sj=Integer.parseInt(AskbarApplication.getInstance().getReplyquestion())-Integer.parseInt(entity.getApprovalnum());
                   	 if(sj<=0){
	        		   sj=0;
	        	      }
                   	 AskbarApplication.getInstance().setReplyquestion(""+sj);
        	     }
            	}else{
            	    i.putExtra("nid","");
            	    i.putExtra("aid",entity.getAid());
                	i.putExtra("askname",entity.getUsername());
                    i.putExtra("askuid",entity.getUid());
                    mContext.startActivity(i);
            	}
            }
        });
         
        return convertView;
    }

}
