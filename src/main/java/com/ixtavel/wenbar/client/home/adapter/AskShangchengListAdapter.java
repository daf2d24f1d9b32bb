/*
 * Lists shop items with name, price and image, and gives each row a full-screen PopupWindow for
 * choosing a quantity. The unit price is parsed from the row's follownum. The buyer's balance is
 * parsed from the first list entry's questionnum. The popup's minus and plus buttons keep the
 * quantity at or above 1 and keep the total within the balance. The popup view and its listeners
 * are rebuilt on every getView, and a tap on the row shows that popup.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class AskShangchengListAdapter extends BaseAdapter {
    private List<AsklabelEntity> listask;
    private Context mContext;
    
    /**
     * Holder kept in the row tag to avoid repeated view lookups.
     */
    class MendianItem {
        TextView shangcheng_name;
        TextView shangcheng_jine;
        ImageView shangcheng_img;
    }
    
   
    public AskShangchengListAdapter(Context context, List<AsklabelEntity> listask) {
        this.mContext = context;
        this.listask = listask;
        // Images are cached in memory but not on disk, stretched to the view's exact size, and
        // faded in over one second.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default).showImageForEmptyUri(R.drawable.loading_pic_default)
                .showImageOnFail(R.drawable.loading_pic_default).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000))

                .build();
    }
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;// 显示图片的配置

    @Override
    public int getCount() {
        return listask.size();
    }

    @Override
    public Object getItem(int position) {
        return listask.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ask_shangchengitem, null);
            item = new MendianItem();
            
            item.shangcheng_name = (TextView) convertView.findViewById(R.id.shangcheng_name);
            item.shangcheng_jine = (TextView) convertView.findViewById(R.id.shangcheng_jine);
            item.shangcheng_img = (ImageView) convertView.findViewById(R.id.shangcheng_img);
            
            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        
        final AsklabelEntity entity = listask.get(position);
        item.shangcheng_name.setText(entity.getTagname());
        // The price is shown through the shangchengniubi format string, which also formats the
        // totals in the popup.
        item.shangcheng_jine.setText(String.format(mContext.getString(R.string.shangchengniubi), AskbarApplication.getInstance().strnull(entity.getFollownum())));

        // A new popup and view tree are made on each bind and captured only by this row's
        // listeners; the holder does not reuse them.
        View view = View.inflate(mContext, R.layout.activity_daoju_get, null);
        final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        
        final TextView kehu_niubizonge = (TextView) view.findViewById(R.id.kehu_niubizonge);
        final ImageView delete_daoju = (ImageView) view.findViewById(R.id.delete_daoju);
        final ImageView add_daoju = (ImageView) view.findViewById(R.id.add_daoju);
        final ImageView daoju_img = (ImageView) view.findViewById(R.id.daoju_img);
        final TextView daoju_shuliang = (TextView) view.findViewById(R.id.daoju_shuliang);
        final TextView daoju_zongjine = (TextView) view.findViewById(R.id.daoju_zongjine);
        // Unit price as a Double; Double.valueOf throws NumberFormatException on non-numeric text.
        final Double danjia = Double.valueOf(AskbarApplication.getInstance().strnull(entity.getFollownum()));
        // The balance comes from entry 0, not from this row, so every row checks against the same
        // value.
        final Double shengyuniubi = Double.valueOf(AskbarApplication.getInstance().strnull(listask.get(0).getQuestionnum()));

        
        // A null or empty pic shows the default drawable in both image views. Otherwise the same
        // URL rewrite used for the row image is applied to the popup image.
        if(entity.getPic() != null && !"".equals(entity.getPic())){
            if (entity.getPic().startsWith("http")) {
                imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://server.example"), item.shangcheng_img, options);
                imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://server.example"), daoju_img, options);
            } else {
                imageLoader.displayImage("http://server.example/" + entity.getPic(), item.shangcheng_img, options);
                imageLoader.displayImage("http://server.example/" + entity.getPic(), daoju_img, options);
            }
        }else{
            item.shangcheng_img.setImageResource(R.drawable.loading_pic_default);
            daoju_img.setImageResource(R.drawable.loading_pic_default);
        }
        // The quantity starts at 1 and the total at one unit price; this first unit is not checked
        // against the balance.
        daoju_shuliang.setText("1");
        // #0.00 gives two decimals and at least one integer digit, so 3 units at 2.5 show as 7.50
        // and 0.5 shows as 0.50.
        final DecimalFormat df = new DecimalFormat("#0.00");
        daoju_zongjine.setText(String.format(mContext.getString(R.string.shangchengniubi), AskbarApplication.getInstance().strnull(entity.getFollownum())));
        kehu_niubizonge.setText(String.format(mContext.getString(R.string.shangchengniubi), AskbarApplication.getInstance().strnull(df.format(shengyuniubi))));
        
        delete_daoju.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int shuliang = Integer.parseInt(daoju_shuliang.getText().toString());
                // The quantity never drops below 1; pressing minus at 1 only shows a toast.
                if (shuliang > 1) {
                    daoju_shuliang.setText(shuliang - 1+"");
                    daoju_zongjine.setText(String.format(mContext.getString(R.string.shangchengniubi), AskbarApplication.getInstance().strnull((df.format((shuliang - 1 ) * danjia)+""))));
                }else{
                    Toast.makeText(mContext, "已经是道具的最小数量", Toast.LENGTH_SHORT).show();
                }
            }
        });
        add_daoju.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int shuliang = Integer.parseInt(daoju_shuliang.getText().toString());
                // The next quantity is allowed only if its total fits the balance. At price 2.5
                // and balance 10, going from 3 to 4 checks 10 <= 10 and succeeds, while going from
                // 4 to 5 checks 12.5 > 10 and is refused.
                if ((shuliang + 1 ) * danjia <= shengyuniubi) {
                    daoju_shuliang.setText(shuliang + 1+"");
                    daoju_zongjine.setText(String.format(mContext.getString(R.string.shangchengniubi), AskbarApplication.getInstance().strnull((df.format((shuliang + 1 ) * danjia)+""))));
                }else{
                    Toast.makeText(mContext, "你已经没有钱再购买道具", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        
        // Each row's view id is set to its position.
        convertView.setId(position);
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Focus and the transparent background are set after the window is shown; update()
                // then applies the changed flags to the window already on screen.
                pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
                pop.setBackgroundDrawable(new ColorDrawable(0));
                pop.setOutsideTouchable(false);
                pop.setFocusable(true);
                pop.update();
                pop.setContentView(view);
            }
        });
        
        view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Cancel only closes the popup; the quantity shown stays as it was until the next bind
        // rebuilds it.
        view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        return convertView;
    }

	

}
