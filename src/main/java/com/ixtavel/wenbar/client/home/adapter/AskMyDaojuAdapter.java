/*
 * Binds each owned prop entity into a list row that shows its name, unit price, image, quantity
 * and total value, and lets a room creator choose how many of each to use. The chosen state lives
 * on the entity itself: isfollow holds the chosen count, displayorder the total value text and
 * isrecommend the checked state. ownedCounts remembers the count seen at first bind and uses it as
 * the upper limit. The row checkbox, the row plus/minus buttons and a per-row popup editor all
 * write those fields. The checkbox, row buttons, confirm and cancel then send empty message 23 to
 * the supplied handler.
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的道具 适配器
 */
public class AskMyDaojuAdapter extends CommonAdapter<AsklabelEntity> {
	/**
	 * Select-all checkbox owned by the caller; it is only read here, during each bind.
	 */
	private CheckBox checkBox_parent;
	private Context mContext;
	/**
	 * Receives empty message 23 after the row checkbox is clicked, a row plus/minus changes the
	 * count, or the popup is confirmed or cancelled.
	 */
	private Handler handler;
	// 每个道具拥有的数量（首次绑定时记录）
	private Map<AsklabelEntity, Integer> ownedCounts = new IdentityHashMap<AsklabelEntity, Integer>();

	// 下载图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every image load uses these options. The default picture shows while loading, for empty URIs
	 * and on failure; views are reset before each load, and results are cached in memory and on
	 * disk, stretched exactly, decoded as RGB_565 and faded in over 1000 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading_pic_default)
			.showImageForEmptyUri(R.drawable.loading_pic_default)
			.showImageOnFail(R.drawable.loading_pic_default)
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(1000)).build();

	/**
	 * The list and context go to CommonAdapter; the handler and checkBox1 are kept for the row
	 * listeners and for the select-all check at bind time.
	 */
	public AskMyDaojuAdapter(Context context, List<AsklabelEntity> listask,
			Handler handler, CheckBox checkBox1) {
		super(listask, context);
		mContext = context;
		this.handler = handler;
		checkBox_parent = checkBox1;

	}

	@Override
	public View getView(int position, View convertView,
			final List<AsklabelEntity> listask, Context context) {
		MendianItem item;

		// Only the name, price and image views are cached in the holder; the other row views are
		// looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ask_daojuitem, null);
			item = new MendianItem();
			item.shangcheng_name = (TextView) convertView
					.findViewById(R.id.shangcheng_name);
			item.shangcheng_jine = (TextView) convertView
					.findViewById(R.id.shangcheng_jine);
			item.shangcheng_img = (ImageView) convertView
					.findViewById(R.id.shangcheng_img);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final AsklabelEntity entity = listask.get(position);
		item.shangcheng_name.setText(entity.getTagname());
		item.shangcheng_jine
				.setText(AskbarApplication.getInstance().strnull(
						entity.getFollownum())); // 单价

		final ImageView delete_daoju = (ImageView) convertView
				.findViewById(R.id.delete_daoju);
		final ImageView add_daoju = (ImageView) convertView
				.findViewById(R.id.add_daoju);
		final TextView daoju_shuliang = (TextView) convertView
				.findViewById(R.id.daoju_shuliang);
		final TextView daoju_shuliang2 = (TextView) convertView
				.findViewById(R.id.daoju_shuliang2);
		TextView daoju_zongjine = (TextView) convertView
				.findViewById(R.id.daoju_zongjine); // 总金额
		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1); // 是否选中

		// Only when the application reports the user as room creator ("1") are the checkbox,
		// tappable quantity label and plus/minus buttons shown; everyone else sees just the
		// read-only quantity text.
		if ("1".equals(AskbarApplication.getInstance().getIsroomcreater())) {
			checkbox.setVisibility(View.VISIBLE);
			daoju_shuliang.setVisibility(View.VISIBLE);
			delete_daoju.setVisibility(View.VISIBLE);
			add_daoju.setVisibility(View.VISIBLE);
			daoju_shuliang2.setVisibility(View.GONE);
		} else {
			checkbox.setVisibility(View.GONE);
			daoju_shuliang.setVisibility(View.GONE);
			delete_daoju.setVisibility(View.GONE);
			add_daoju.setVisibility(View.GONE);
			daoju_shuliang2.setVisibility(View.VISIBLE);
		}

		// Unit price comes from follownum. The owned count is read from isfollow at the first bind and
		// kept in ownedCounts, so every later upper bound uses it, not the edited quantity.
		final Double danjia = Double.valueOf(AskbarApplication.getInstance()
				.strnull(entity.getFollownum()));
		// Totals are shown with two decimals, e.g. 3 at 2.5 gives "7.50". strnull must return a
		// decimal string for follownum and an integer string for isfollow, or the parses throw.
		final DecimalFormat df = new DecimalFormat("#0.00");
		// 数量
		final int selected = Integer.parseInt(AskbarApplication.getInstance()
				.strnull(entity.getIsfollow()));
		// Keys are compared by object identity, so a new entity object with equal fields gets its
		// own entry. The value stored at first bind survives later binds after isfollow is
		// lowered: with 5 owned and 2 chosen, the limit stays 5.
		if (!ownedCounts.containsKey(entity)) {
			ownedCounts.put(entity, selected);
		}
		final int counts = ownedCounts.get(entity);

		// 当前价值 单价*数量
		entity.setDisplayorder(new StringBuilder(String.valueOf(selected
				* danjia)).toString());
		// The entity gets the raw product string (3 × 2.5 → "7.5") while the label shows "7.50";
		// later edits store the formatted label text instead.
		daoju_zongjine.setText(df.format(selected * danjia));

		// 弹出框
		View view = View.inflate(context, R.layout.activity_daoju_get_shuliang,
				null);
		// A fresh popup editor is built on every bind and captured by this row's listeners, so
		// each popup edits only the entity bound in this call.
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		final EditText shuliang_et = (EditText) view
				.findViewById(R.id.shuliang);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		ImageView add = (ImageView) view.findViewById(R.id.add);
		ImageView daoju_img = (ImageView) view.findViewById(R.id.daoju_img);
		TextView jiazhi = (TextView) view.findViewById(R.id.jiazhi); // 价值

		// A pic starting with http has its local-host prefix replaced by the app's server host;
		// any other non-empty pic is appended to that server's base path. The row image and the
		// popup image load the same URL, and a missing pic shows the default picture in both.
		if (entity.getPic() != null && !"".equals(entity.getPic())) {
			if (entity.getPic().startsWith("http")) {
				imageLoader.displayImage(
						entity.getPic().replace("http://localhost",
								"http://askserver.example"), item.shangcheng_img,
						options);
				imageLoader.displayImage(
						entity.getPic().replace("http://localhost",
								"http://askserver.example"), daoju_img, options);
			} else {
				imageLoader.displayImage("http://askserver.example/"
						+ entity.getPic(), item.shangcheng_img, options);
				imageLoader.displayImage("http://askserver.example/"
						+ entity.getPic(), daoju_img, options);
			}
		} else {
			item.shangcheng_img.setImageResource(R.drawable.loading_pic_default);
			daoju_img.setImageResource(R.drawable.loading_pic_default);
		}

		daoju_shuliang.setText(entity.getIsfollow());
		daoju_shuliang2.setText("数量：" + entity.getIsfollow());

		// The checkbox is set from isrecommend so that a recycled view does not keep the previous
		// entity's checked state.
		if (entity.getisIsrecommend()) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		// A checked parent checkbox selects every row on bind. Unchecked, each row keeps its own
		// flag, which the parent's click clears.
		if (checkBox_parent.isChecked()) {
			checkbox.setChecked(true);
			entity.setIsrecommend(true);
		}

		// A CheckBox has already toggled when onClick runs, so isChecked is the new state.
		// Checking copies the row's quantity label into isfollow; unchecking leaves isfollow as it
		// is.
		checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkbox.isChecked()) {
					checkbox.setChecked(false);
					entity.setIsrecommend(false);
					handler.sendEmptyMessage(23);
				} else {
					checkbox.setChecked(true);
					entity.setIsrecommend(true);
					entity.setIsfollow(daoju_shuliang.getText().toString());
					handler.sendEmptyMessage(23);
				}
			}
		});

		// Fires for every change to the popup field, including setText from the popup buttons, the
		// copy from the row label and its own resets. Any real change selects the row and
		// recomputes the total, the popup value and the entity fields from the parsed number.
		shuliang_et.addTextChangedListener(new TextWatcher() {
			private String new_text;
			private String old_text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saved so that afterTextChanged can ignore events that leave the text unchanged.
				old_text = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				new_text = shuliang_et.getText().toString();
				if (!old_text.equals(new_text)) {
					checkbox.setChecked(true);
					entity.setIsrecommend(true);
					int shuliang = Integer.parseInt(AskbarApplication
							.getInstance().strnull(
									shuliang_et.getText().toString()));
					if (shuliang >= 1) {
						// Within 1..counts the total is quantity × unit price, e.g. 2 × 2.5 →
						// "5.00". It is copied to the popup value and stored in displayorder, and
						// the count is stored in isfollow.
						if (shuliang <= counts) {
							daoju_zongjine.setText(AskbarApplication
									.getInstance().strnull(
											new StringBuilder(String
													.valueOf(df.format(shuliang
															* danjia)))
													.toString()));
							jiazhi.setText(daoju_zongjine.getText());
							entity.setDisplayorder(daoju_zongjine.getText()
									.toString());
							entity.setIsfollow(new StringBuilder(String
									.valueOf(shuliang)).toString());
						} else {
							Toast.makeText(mContext, "已经超过你拥有的最大数量",
									Toast.LENGTH_SHORT).show();
							// Going over the limit resets the field to 1. That setText re-enters
							// this watcher with "1", which performs the one-unit update before the
							// lines below repeat it.
							shuliang_et.setText("1");
							daoju_zongjine.setText(AskbarApplication
									.getInstance().strnull(
											new StringBuilder(String
													.valueOf(df.format(danjia)))
													.toString()));
							jiazhi.setText(daoju_zongjine.getText());
							entity.setIsfollow("1");
							entity.setDisplayorder(daoju_zongjine.getText()
									.toString());
						}

					} else if (shuliang < 0) {
						// A negative number also falls back to one unit at the unit price.
						Toast.makeText(mContext, "已经是道具的最小数量",
								Toast.LENGTH_SHORT).show();
						shuliang_et.setText("1");
						daoju_zongjine.setText(AskbarApplication.getInstance()
								.strnull(
										new StringBuilder(String.valueOf(df
												.format(danjia))).toString()));
						jiazhi.setText(daoju_zongjine.getText());
						entity.setDisplayorder(daoju_zongjine.getText()
								.toString());
						entity.setIsfollow("1");
					} else {
						// Zero clears the total and stores isfollow "0"; confirming the popup then
						// unchecks the row.
						daoju_zongjine.setText("0.00");
						jiazhi.setText(daoju_zongjine.getText());
						entity.setDisplayorder(daoju_zongjine.getText()
								.toString());
						entity.setIsfollow("0");
					}
					// Keeps the cursor after the last digit once the text has been rewritten.
					setedittextgb(shuliang_et);
				}
			}
		});

		daoju_shuliang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying the label into the field fires the watcher whenever the text differs,
				// which selects the row. Focusable is set after showing, so update() is needed
				// before the popup takes focus and the field can receive input.
				shuliang_et.setText(daoju_shuliang.getText().toString());
				jiazhi.setText(daoju_zongjine.getText());
				setedittextgb(shuliang_et);
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(view);
			}
		});

		// 减
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup minus stops at 1. It changes only the field text, so the watcher does the
				// pricing, and it selects the row either way.
				int shuliang = Integer
						.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
				// 获取的数量最小为1
				if (shuliang > 1) {
					shuliang_et
							.setText(new StringBuilder(String.valueOf(shuliang - 1))
									.toString());
				} else {
					Toast.makeText(mContext, "已经是道具的最小数量",
							Toast.LENGTH_SHORT).show();
				}
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				setedittextgb(shuliang_et);
			}
		});

		// 加
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int shuliang = Integer
						.parseInt(AskbarApplication.getInstance().strnull(shuliang_et.getText().toString()));
				// Popup plus is bounded by the first-bind owned count: with counts 3 and a field
				// of 3, it only shows the toast.
				if (shuliang + 1 <= counts) {
					shuliang_et
							.setText(new StringBuilder(String.valueOf(shuliang + 1))
									.toString());
				} else {
					Toast.makeText(mContext, "已经超过你拥有的最大数量",
							Toast.LENGTH_SHORT).show();
				}
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				setedittextgb(shuliang_et);
			}
		});

		// 提交
		View post_btqd = view.findViewById(R.id.post_btqd);
		post_btqd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm writes the field value to the row label, and "0" deselects the row. The
				// watcher has already updated the total and the entity, so only the label, the
				// checkbox and the handler change here.
				if ("0".equals(AskbarApplication.getInstance().strnull(
						shuliang_et.getText().toString()))) {
					checkbox.setChecked(false);
					entity.setIsrecommend(false);
					daoju_shuliang.setText("0");
				} else {
					checkbox.setChecked(true);
					entity.setIsrecommend(true);
					daoju_shuliang.setText(shuliang_et.getText().toString());
				}		
				
				handler.sendEmptyMessage(23);

				pop.dismiss();
			}
		});

		// 取消
		View post_btqx = view.findViewById(R.id.post_btqx);
		post_btqx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the row label to the full owned count, not to the value shown
				// before the popup opened, and it notifies the handler.
				checkbox.setChecked(false);
				entity.setIsrecommend(false);
				daoju_shuliang.setText(new StringBuilder(
						String.valueOf(counts)).toString());
				handler.sendEmptyMessage(23);
				pop.dismiss();
			}
		});

		// 减
		delete_daoju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				// Row minus parses the label directly, without strnull, and stops at 1. It updates
				// the label, total and displayorder but leaves isfollow until the checkbox is next
				// clicked to checked.
				int shuliang = Integer.parseInt(daoju_shuliang.getText()
						.toString());
				if (shuliang > 1) {
					daoju_shuliang.setText(new StringBuilder(String
							.valueOf(shuliang - 1)).toString());
					daoju_zongjine.setText(AskbarApplication.getInstance()
							.strnull(
									new StringBuilder(String.valueOf(df
											.format((shuliang - 1) * danjia)))
											.toString()));
					entity.setDisplayorder(daoju_zongjine.getText().toString());
					handler.sendEmptyMessage(23);
				} else {
					Toast.makeText(mContext, "已经是道具的最小数量",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 加
		add_daoju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkbox.setChecked(true);
				entity.setIsrecommend(true);
				// Row plus allows values up to counts, e.g. a label of 2 with 3 owned becomes 3
				// with a total of 3 × the unit price, and a further tap only shows the toast. The
				// row is selected even when the limit blocks the change.
				int shuliang = Integer.parseInt(daoju_shuliang.getText()
						.toString());
				// 数量最大为他拥有的数量
				if (shuliang + 1 <= counts) {
					daoju_shuliang.setText(new StringBuilder(String
							.valueOf(shuliang + 1)).toString());
					daoju_zongjine.setText(AskbarApplication.getInstance()
							.strnull(
									new StringBuilder(String.valueOf(df
											.format((shuliang + 1) * danjia)))
											.toString()));
					entity.setDisplayorder(daoju_zongjine.getText().toString());
					handler.sendEmptyMessage(23);
				} else {
					Toast.makeText(mContext, "已经超过你拥有的最大数量",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Puts the cursor at the end of the text when it is Spannable, as an EditText's Editable is,
	 * then makes the field focusable and focused.
	 */
	private void setedittextgb(EditText shuliang_et) {
		// 设置光标在最后
		CharSequence text = shuliang_et.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		shuliang_et.setFocusable(true);
		shuliang_et.setFocusableInTouchMode(true);
		shuliang_et.requestFocus();
	}

	/**
	 * View holder stored as the row's tag, so recycled rows skip these three lookups.
	 */
	class MendianItem {
		TextView shangcheng_name;
		TextView shangcheng_jine;
		ImageView shangcheng_img;
	}

}
