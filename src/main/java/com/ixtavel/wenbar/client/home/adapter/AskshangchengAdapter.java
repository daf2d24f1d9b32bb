/*
 * Binds each shop item row, showing its name, unit price and picture, a quantity, a line total and
 * a selected checkbox, and writes edits back into the item's AsklabelEntity. The entity fields are
 * reused for other roles: follownum holds the unit price, dateline holds a count already held,
 * isfollow holds the chosen quantity, displayorder holds the formatted total and isrecommend
 * records whether the row is selected. Each bind inflates a fresh quantity popup whose EditText
 * watcher recomputes the total. The row's +/- buttons update the row directly. Every change that
 * touches selection or quantity sends message 22 to the owner's handler.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class AskshangchengAdapter extends CommonAdapter<AsklabelEntity> {
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * maxstr is only shown in the limit toast and maxint is the value actually checked, so the two
	 * must be changed together.
	 */
	private String maxstr = "200";
	private int maxint = 200;
	private Handler handler;
	/**
	 * Shows the default picture while loading, on failure and for an empty URI, and caches in
	 * memory only; RGB_565 halves bitmap memory compared with ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default)
			.showImageForEmptyUri(R.drawable.loading_pic_default)
			.showImageOnFail(R.drawable.loading_pic_default).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000))
			.build();
	
	public AskshangchengAdapter(Context context, List<AsklabelEntity> listask,Handler handler) {
		super(listask, context);
		this.mContext = context;
		this.handler=handler;
	}

	@Override
	public View getView(final int position, View convertView,
			final List<AsklabelEntity> listask, final Context context) {

		// Only the name, price and picture views are cached in the holder; the quantity controls
		// are looked up again on every bind.
		final MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ask_shangchengitem, null);
			item = new MendianItem();
			item.shangcheng_name = (TextView) convertView
					.findViewById(R.id.shangcheng_name);
			item.shangcheng_jine = (TextView) convertView
					.findViewById(R.id.shangcheng_jine);
			item.shangcheng_img=(ImageView) convertView
					.findViewById(R.id.shangcheng_img);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		final AsklabelEntity entity = listask
				.get(position);
		
		item.shangcheng_name.setText(entity.getTagname());
		item.shangcheng_jine.setText(AskbarApplication.getInstance().strnull(entity.getFollownum()));
		final ImageView delete_daoju = (ImageView) convertView.findViewById(R.id.delete_daoju);
		final ImageView add_daoju = (ImageView) convertView.findViewById(R.id.add_daoju);
		final TextView daoju_shuliang = (TextView) convertView.findViewById(R.id.daoju_shuliang);
		final TextView daoju_zongjine = (TextView) convertView.findViewById(R.id.daoju_zongjine);
		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		// The price text shown in the row is parsed as the unit price, so a non-numeric follownum
		// makes binding throw.
		final Double danjia=Double.valueOf(AskbarApplication.getInstance().strnull(entity.getFollownum()));
		final DecimalFormat df = new DecimalFormat("#0.00");
		// A new popup view and window are built on every bind, including when convertView is
		// recycled, so each row's listeners close over this bind's entity.
		final View view = View.inflate(context, R.layout.activity_daoju_get_shuliang, null);
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		final EditText shuliang_et = (EditText) view.findViewById(R.id.shuliang);
		final  ImageView delete = (ImageView) view.findViewById(R.id.delete);
		final ImageView add = (ImageView) view.findViewById(R.id.add);
		final ImageView daoju_img=(ImageView) view.findViewById(R.id.daoju_img);
		final TextView jiazhi = (TextView) view.findViewById(R.id.jiazhi);
		// Absolute URLs have a localhost prefix swapped for the media host, and relative paths are
		// appended to the media host base; the same picture goes to the row and to the popup.
		if(entity.getPic()!=null&&!"".equals(entity.getPic())){
			if(entity.getPic().startsWith("http")){
				imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://media-host.example"), item.shangcheng_img,options);
				imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://media-host.example"), daoju_img,options);
			}else{
				imageLoader.displayImage("http://media-host.example/"+entity.getPic(), item.shangcheng_img,options);
				imageLoader.displayImage("http://media-host.example/"+entity.getPic(), daoju_img,options);
				
			}
		}else{
			item.shangcheng_img.setImageResource(R.drawable.loading_pic_default);
			daoju_img.setImageResource(R.drawable.loading_pic_default);
		}
		// mycount counts toward the limit, so a purchase is allowed only while mycount plus
		// quantity is at most maxint; for example, with mycount 195 a quantity of 5 is accepted
		// and 6 is refused.
		final int mycount=Integer.parseInt(AskbarApplication.getInstance().strnull(entity.getDateline()));
		
		// A stored quantity of "0" is displayed as 1, but the entity keeps "0" until a click or
		// edit writes it back.
		if("0".equals(AskbarApplication.getInstance().strnull(entity.getIsfollow()))){
			daoju_shuliang.setText("1");
		}else{
			daoju_shuliang.setText(entity.getIsfollow());
		}
		if(entity.getisIsrecommend()){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		// The click has already toggled the box, so isChecked() is the new state; selecting copies
		// the displayed quantity into isfollow so it matches what the user sees.
		checkbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkbox.isChecked()){
					checkbox.setChecked(false);
					entity.setIsrecommend(false);
					handler.sendEmptyMessage(22);
				}else{
					checkbox.setChecked(true);
					entity.setIsrecommend(true);
					entity.setIsfollow(daoju_shuliang.getText().toString());
					handler.sendEmptyMessage(22);
				}
			}
		});
		shuliang_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			// old_text is captured before each edit so afterTextChanged reacts only to real
			// changes.
			private String new_text;
			private String old_text;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				old_text=s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				new_text=shuliang_et.getText().toString();
				// setText calls inside this block fire the watcher again; after a reset to "1",
				// the nested pass sees a changed text and recomputes the total for quantity 1.
				if(!old_text.equals(new_text)){
					checkbox.setChecked(true);
					entity.setIsrecommend(true);
						int shuliang=Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
						// Example: unit price 2.5 and quantity 3 give "7.50", which is written to
						// the row total, the popup value and displayorder.
						if(shuliang>=1){
							if(mycount+shuliang<=maxint){
								daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format(shuliang*danjia)+""));
								jiazhi.setText(daoju_zongjine.getText());
								entity.setDisplayorder(daoju_zongjine.getText().toString());
								entity.setIsfollow(shuliang+"");
								handler.sendEmptyMessage(22);
							}else{
								Toast.makeText(mContext,"你已经超过购买的最大数量"+maxstr, Toast.LENGTH_SHORT).show();
								shuliang_et.setText("1");
								daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format(danjia)+""));
								jiazhi.setText(daoju_zongjine.getText());
								entity.setIsfollow("1");
								entity.setDisplayorder(daoju_zongjine.getText().toString());
							}
						}else if(shuliang<0){
							Toast.makeText(mContext,"已经是道具的最小数量", Toast.LENGTH_SHORT).show();
							shuliang_et.setText("1");
							daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format(danjia)+""));
							jiazhi.setText(daoju_zongjine.getText());
							entity.setDisplayorder(daoju_zongjine.getText().toString());
							entity.setIsfollow("1");
						}else{
							daoju_zongjine.setText("0.00");
							jiazhi.setText(daoju_zongjine.getText());
							entity.setDisplayorder(daoju_zongjine.getText().toString());
							entity.setIsfollow("0");
						}
					setedittextgb(shuliang_et);	
				}
			}
		});
		daoju_shuliang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup EditText starts empty, so the first open changes its text and the
				// watcher runs, marking the row selected.
				shuliang_et.setText(daoju_shuliang.getText().toString());
				jiazhi.setText(daoju_zongjine.getText());
				setedittextgb(shuliang_et);
				// update() applies the background, touch and focus settings made after the popup
				// is shown, which the EditText needs in order to receive input.
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(view);
			}
		});
		// The popup buttons only change the text; the watcher then checks the limit and recomputes
		// the total.
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int shuliang = Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText()
						.toString()));
				if (shuliang > 1) {
					shuliang_et.setText(shuliang - 1 + "");
					 
				} else {
					Toast.makeText(mContext, "已经是道具的最小数量",
							Toast.LENGTH_SHORT).show();
				}
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				setedittextgb(shuliang_et);
			}
		});
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int shuliang = Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText()
						.toString()));
				// The 999 cap here is looser than the watcher's check; with mycount 0, going from
				// 200 to 201 passes here, and then the watcher shows a toast and resets to 1.
				if (shuliang + 1 <= 999) {
					shuliang_et.setText(shuliang + 1 + "");
				} else {
					Toast.makeText(mContext, "你已经超过购买的最大数量",
							Toast.LENGTH_SHORT).show();
				}
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				setedittextgb(shuliang_et);
			}
		});
		view.findViewById(R.id.post_btqd).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Confirm copies the popup quantity to the row, and a quantity of "0"
							// deselects the row.
							if("0".equals(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()))){
								checkbox.setChecked(false);
								entity.setIsrecommend(false);
								daoju_shuliang.setText("0");
							}else{
								checkbox.setChecked(true);
								entity.setIsrecommend(true);
								daoju_shuliang.setText(shuliang_et.getText().toString());
							}
							handler.sendEmptyMessage(22);
							pop.dismiss();
					}
				});
		view.findViewById(R.id.post_btqx).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Cancel leaves isfollow and displayorder as the watcher last set
							// them, and it notifies the handler.
							checkbox.setChecked(false);
							entity.setIsrecommend(false);
							daoju_shuliang.setText("1");
							handler.sendEmptyMessage(22);
							pop.dismiss();
					}
				});
		
		// The row total starts at the shown quantity times the unit price. It changes
		// after a +/- press or a popup edit.
		daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format(Integer.parseInt(AskbarApplication.getInstance().strnull(daoju_shuliang.getText().toString()))*danjia)+""));
		// The row buttons mark the row selected even when the change is refused at a limit, but no
		// handler message is sent in that case.
		delete_daoju.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				// daoju_shuliang only ever holds digits set by this adapter or the entity's
				// isfollow value, which is parsed directly.
				int shuliang=Integer.parseInt(daoju_shuliang.getText().toString());
				if(shuliang>1){
					daoju_shuliang.setText((shuliang-1)+"");
					daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format((shuliang-1)*danjia)+""));
					entity.setDisplayorder(daoju_zongjine.getText().toString());
					entity.setIsfollow((shuliang-1)+"");
					handler.sendEmptyMessage(22);
				}else{
					Toast.makeText(mContext,"已经是道具的最小数量", Toast.LENGTH_SHORT).show();
				}
			}
		});
		add_daoju.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				int shuliang=Integer.parseInt(daoju_shuliang.getText().toString());
					// The same limit as the watcher: for example, mycount 198 and shuliang 2 give
					// 201, which is refused.
					if(shuliang+1+mycount<=maxint){
						daoju_shuliang.setText((shuliang+1)+"");
						daoju_zongjine.setText(AskbarApplication.getInstance().strnull(df.format((shuliang+1)*danjia)+""));
						entity.setDisplayorder(daoju_zongjine.getText().toString());
						entity.setIsfollow((shuliang+1)+"");
						handler.sendEmptyMessage(22);
					}else{
						Toast.makeText(mContext,"你已经超过购买的最大数量"+maxstr, Toast.LENGTH_SHORT).show();
					}
			}
		});
		return convertView;
	}
	
	/**
	 * Moves the cursor to the end of the quantity text and gives the field focus so typing
	 * continues after the digits.
	 */
	private void setedittextgb(EditText shuliang_et) {
		CharSequence text = shuliang_et.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		shuliang_et.setFocusable(true);
		shuliang_et.setFocusableInTouchMode(true);
		shuliang_et.requestFocus();
	}

	class MendianItem {
		
		TextView shangcheng_name;
		TextView shangcheng_jine;
		ImageView shangcheng_img;
	}
}
