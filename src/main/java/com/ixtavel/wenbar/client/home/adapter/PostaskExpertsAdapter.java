/*
 * Lists experts to pick as recipients of a question. The selection is kept on each UserEntity's
 * saycount ("1" means picked), and the running total in the application-wide expertcount, capped
 * at three. Each tap toggles one entry and calls notifyDataSetChanged so the row backgrounds
 * redraw.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.UserEntity;

import java.util.List;

public class PostaskExpertsAdapter extends CommonAdapter<UserEntity> {
    public PostaskExpertsAdapter(List<UserEntity> list, Context context) {
        super(list, context);
    }
    @Override
    public View getView(int position, View convertView, List<UserEntity> list,final Context context) {
        MendianItem msg;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_askpost_experts, null);
            msg = new MendianItem();
            msg.topic_sel = (TextView)convertView.findViewById(R.id.topic_sel);
            msg.topic_title_ask = (TextView)convertView.findViewById(R.id.topic_title_ask);
            msg.topic_label_ask = (TextView)convertView.findViewById(R.id.topic_label_ask);
            convertView.setTag(msg);
        } else {
            msg = (MendianItem) convertView.getTag();
        }

        final UserEntity enitity=list.get(position);
        // A uid of "0", after strnull, hides the whole content area; the row view still exists but
        // shows nothing.
        if("0".equals(AskbarApplication.getInstance().strnull(enitity.getUid()))){
            convertView.findViewById(R.id.topic_content_all).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.topic_content_all).setVisibility(View.VISIBLE);
            msg.topic_title_ask.setText(enitity.getUsername());
            if("1".equals(enitity.getSaycount())){
                msg.topic_sel.setBackgroundResource(R.drawable.post_ask_selectzj_on);
            }else{
                msg.topic_sel.setBackgroundResource(R.drawable.post_ask_selectzj);
            }
            // Deselecting lowers the count but never below 0. Selecting happens only while the
            // count is under 3; otherwise a toast states the limit. Example: with 3 picked,
            // tapping an unpicked expert only shows the toast, while tapping a picked one sets its
            // saycount to "0" and the count to 2.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = AskbarApplication.getInstance().getExpertcount();
                    if("1".equals(enitity.getSaycount())){
                        enitity.setSaycount("0");
                        if(count>0){
                            AskbarApplication.getInstance().setExpertcount(count-1);
                        }else{
                            AskbarApplication.getInstance().setExpertcount(0);
                        }
                    }else{
                        if(count>=3){
                            Toast.makeText(context,"提问对象最多选择3个",Toast.LENGTH_SHORT).show();
                        }else{
                            enitity.setSaycount("1");
                            AskbarApplication.getInstance().setExpertcount(count + 1);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
    /**
     * Holds the three TextViews looked up once per inflated row.
     */
    class MendianItem {
        TextView topic_sel;
        TextView topic_title_ask;
        TextView topic_label_ask;
    }
}
