/*
 * Adapter that fills each row of an AsklabelEntity list with a name, a unit price from
 * getFollownum, an owned count from getIsfollow and an image, and builds a quantity popup for each
 * row. When lb is "0", tapping a row resets the popup quantity to 1 and shows the popup. The minus
 * and plus buttons step the quantity between 1 and the owned count, and the value text shows the
 * unit price times the quantity. Confirming sends a gift request and closes the popup. The request
 * uses the row's description as product id, the typed quantity, and the fuid and pid given at
 * construction. Every quantity change ends with setedittextgb, which moves the cursor to the end
 * and focuses the field.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.request.SendGiftRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class AskMyDaojuselAdapter extends CommonAdapter<AsklabelEntity> {

	private Context mContext;
	/**
	 * Passed unchanged to sendgift, where fuid becomes the first SendGiftRequest argument and pid
	 * the last.
	 */
	private String fuid, pid;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and shared by the row image and the popup image.
	 */
	private DisplayImageOptions options;
	/**
	 * Only "0" makes getView attach the row tap listener that shows the quantity popup; any other
	 * value, null included, leaves rows without it.
	 */
	private String lb;

	public AskMyDaojuselAdapter(Context context, List<AsklabelEntity> listask, String fuid, String pid, String lb) {
		super(listask, context);
		this.mContext = context;
		this.fuid = fuid;
		this.pid = pid;
		this.lb = lb;
		// Shows the default loading picture while loading, for an empty URI and on failure, caches
		// in memory and on disc, and fades images in over 1000 ms.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default).showImageForEmptyUri(R.drawable.loading_pic_default)
				.showImageOnFail(R.drawable.loading_pic_default).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	/**
	 * View holder stored as the row view's tag, so recycled rows skip these findViewById lookups;
	 * daoju_shuliang is not held here and is looked up on every call.
	 */
	class MendianItem {
		TextView shangcheng_name, shangcheng_jine;
		ImageView shangcheng_img;
	}

	@Override
	public View getView(final int position, View convertView, List<AsklabelEntity> listask, final Context context) {

		MendianItem item = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ask_daojuiseltem, null);

			item = new MendianItem();
			item.shangcheng_name = (TextView) convertView.findViewById(R.id.shangcheng_name);
			item.shangcheng_jine = (TextView) convertView.findViewById(R.id.shangcheng_jine);

			item.shangcheng_img = (ImageView) convertView.findViewById(R.id.shangcheng_img);

			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final AsklabelEntity entity = (AsklabelEntity) listask.get(position);

		item.shangcheng_name.setText(entity.getTagname());
		item.shangcheng_jine.setText(AskbarApplication.getInstance().strnull(entity.getFollownum()));// 单价
		TextView daoju_shuliang = (TextView) convertView.findViewById(R.id.daoju_shuliang);
		// Unit price parsed from the same string shown in the price text; a non-numeric value
		// makes Double.valueOf throw NumberFormatException inside getView.
		final Double danjia = Double.valueOf(AskbarApplication.getInstance().strnull(entity.getFollownum()));
		// At least one integer digit and exactly two decimals, so a unit price of 2.5 times 3
		// shows as 7.50.
		final DecimalFormat df = new DecimalFormat("#0.00");
		// Owned count, the upper bound for the quantity; Integer.parseInt throws on a non-integer
		// string.
		final int counts = Integer.parseInt(AskbarApplication.getInstance().strnull(entity.getIsfollow()));// 有多少个

		// Each getView call inflates a new popup layout and PopupWindow, so every listener below
		// captures this row's entity, price and count.
		final View view = View.inflate(context, R.layout.activity_daoju_get_shuliang, null);

		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		final ImageView daoju_img = (ImageView) view.findViewById(R.id.daoju_img);
		final EditText shuliang_et = (EditText) view.findViewById(R.id.shuliang);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		ImageView add = (ImageView) view.findViewById(R.id.add);

		final TextView jiazhi = (TextView) view.findViewById(R.id.jiazhi);

		daoju_shuliang.setText(entity.getIsfollow());

		// An http URL is used after its local host prefix is replaced by the media host, any other
		// non-empty value is treated as a path under the media host, and null or empty shows the
		// default picture on both image views.
		if (entity.getPic() != null && !"".equals(entity.getPic())) {
			if (entity.getPic().startsWith("http")) {
				imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://media.example"), item.shangcheng_img, options);
				imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://media.example"), daoju_img, options);
			} else {
				imageLoader.displayImage("http://media.example/" + entity.getPic(), item.shangcheng_img, options);
				imageLoader.displayImage("http://media.example/" + entity.getPic(), daoju_img, options);
			}
		} else {
			item.shangcheng_img.setImageResource(R.drawable.loading_pic_default);
			daoju_img.setImageResource(R.drawable.loading_pic_default);
		}

		shuliang_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Setting the text to "1" below fires this callback again, and that second pass
				// does not set it again.
				int shuliang = Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
				// Quantities from 1 to counts show price times quantity, for example 2.00 and 3
				// give 6.00; above counts a toast appears and the field resets to 1, and a typed 0
				// shows 0.00.
				if (shuliang >= 1) {
					if (shuliang <= counts) {

						jiazhi.setText(df.format(danjia * shuliang));
					} else {
						Toast.makeText(mContext, "已经超过你购买的最大数量", Toast.LENGTH_SHORT).show();
						if (shuliang != 1) {
							shuliang_et.setText("1");
						}
						jiazhi.setText(df.format(danjia));
					}
				} else if (shuliang < 0) {
					// A negative number resets the field to 1 and the value to a single unit
					// price.
					Toast.makeText(mContext, "已经是道具的最小数量", Toast.LENGTH_SHORT).show();
					shuliang_et.setText("1");
					jiazhi.setText(df.format(danjia));
				} else {
					jiazhi.setText("0.00");
				}
				// Runs after every branch so the cursor returns to the end after the setText calls
				// above.
				setedittextgb(shuliang_et);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		if ("0".equals(lb)) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					// Resets the quantity on each open, so an earlier choice in this popup does
					// not carry over.
					shuliang_et.setText("1");
					jiazhi.setText(df.format(danjia));
					setedittextgb(shuliang_et);
					// Shown centred; the transparent background, outside-touch and focus settings
					// are set after showing and applied by update().
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
					pop.setBackgroundDrawable(new ColorDrawable(0));
					pop.setOutsideTouchable(false);
					pop.setFocusable(true);
					pop.update();
					pop.setContentView(view);

				}
			});
		}

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int shuliang = Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
				// Stops at 1: from 3 the field becomes 2 and the value twice the unit price, while
				// at 1 only a toast is shown.
				if (shuliang > 1) {
					shuliang_et.setText(shuliang - 1 + "");
					jiazhi.setText(df.format(danjia * (shuliang - 1)));
				} else {

					Toast.makeText(mContext, "已经是道具的最小数量", Toast.LENGTH_SHORT).show();
				}
				setedittextgb(shuliang_et);
			}
		});
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int shuliang = Integer.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
				// Stops at counts: with counts 5 and quantity 5 the sum 6 fails the test, so only
				// a toast is shown.
				if (shuliang + 1 <= counts) {
					shuliang_et.setText(shuliang + 1 + "");
					jiazhi.setText(df.format(danjia * (shuliang + 1)));
				} else {
					Toast.makeText(mContext, "你已经超过购买的最大数量", Toast.LENGTH_SHORT).show();
				}
				setedittextgb(shuliang_et);
			}
		});

		view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled first so a second tap cannot send twice; it is enabled again only when
				// the quantity is rejected.
				view.findViewById(R.id.post_btqd).setEnabled(false);

				// Only the text "0" after strnull is rejected; any other text is sent as the
				// product count.
				if ("0".equals(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()))) {
					Toast.makeText(mContext, "请输入感谢的道具数量", Toast.LENGTH_SHORT).show();
					view.findViewById(R.id.post_btqd).setEnabled(true);
				} else {
					// The entity's description is passed as the productId argument.
					sendgift(fuid, pid, entity.getDescription(), shuliang_et.getText().toString());
					pop.dismiss();
				}

			}
		});

		view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		return convertView;
	}

	/**
	 * Sends the gift. On success it broadcasts "jason.broadcast.action" with data "sendgift", which
	 * closes AskMyDaoju_sel_Activity. On error it shows the message through ErrorInfo.
	 */
	private void sendgift(String fuid, String pid, String productId, String productCount) {

		// Combines the target fuid, the current user's uid and clientid from AskbarApplication,
		// the product id, the count and pid.
		final SendGiftRequest request = new SendGiftRequest(fuid, AskbarApplication.getInstance().getUid(), AskbarApplication.getInstance().getClientid(),
				productId, productCount, pid);

		final Sender sender = new Sender();

		sender.send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
				// Both callbacks hand their work to MyPost.post before using the context or
				// showing anything.
				MyPost.post(new Runnable() {

					@Override
					public void run() {

						Intent intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", "sendgift");
						mContext.sendBroadcast(intent);
						Toast.makeText(mContext, R.string.sendgift_success, Toast.LENGTH_LONG).show();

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
	}

	/**
	 * 设置所有的输入焦点在底部
	 * 
	 * @param shuliang_et
	 */
	private void setedittextgb(EditText shuliang_et) {
		// Selection needs a Spannable; placing it at text.length() puts the cursor after the last
		// character so typing continues at the end.
		CharSequence text = shuliang_et.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		shuliang_et.setFocusable(true);
		shuliang_et.setFocusableInTouchMode(true);
		shuliang_et.requestFocus();

	}

}
