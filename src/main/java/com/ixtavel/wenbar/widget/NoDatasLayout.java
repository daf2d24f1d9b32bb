/*
 * Empty-state view that shows either a text hint or an image, chosen by the isText flag. In text
 * mode it shows the given message when the network is connected and a no-network string otherwise;
 * in image mode it uses the imgres drawable as the background. setText and setImgres only store
 * values, so setHintMsg must be called after them for the view to change. Construction inflates
 * the layout and shows the default no-data string.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.NetWorkUtils;

public class NoDatasLayout extends RelativeLayout {

  private TextView no_datas_msg;
  private TextView no_datas_img;
  private Context mcontext;

  private View view;
  private String hintMsg = "";
  // 标记是否为文字提示
  private boolean isText = true;
  // 标记图片资源
  private int imgres = R.drawable.ask_noanswer_img;

  public NoDatasLayout(Context context) {
    super(context);
    this.mcontext = context;
    initView();
  }

  public NoDatasLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mcontext = context;

    initView();

  }

  public NoDatasLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.mcontext = context;

    initView();
  }

  private void initView() {
    // With a non-null root, inflate attaches the layout to this view and returns it, so the
    // lookups search the inflated children.
    view = inflate(getContext(), R.layout.no_datas_layout, this);
    no_datas_msg = (TextView) view.findViewById(R.id.no_datas_msg);
    no_datas_img = (TextView) view.findViewById(R.id.no_datas_img);
    setHintMsg(R.string.no_datas, false);
  }

  public void setHintMsg(String hintMsg, boolean isRefersh) {
    // In text mode the image is hidden and the message is stored, but without a network connection
    // the no-network string is shown instead.
    if (isText) {
      no_datas_img.setVisibility(View.GONE);
      no_datas_msg.setVisibility(View.VISIBLE);
      this.hintMsg = hintMsg;
      if (NetWorkUtils.isConnectedByState(mcontext)) {
        // Both values of isRefersh set the same text.
        if (isRefersh) {
          no_datas_msg.setText(this.hintMsg);
        } else {
          no_datas_msg.setText(this.hintMsg);
        }
      } else {
        no_datas_msg.setText(R.string.no_nets);
      }
    } else {
      // Image mode ignores hintMsg and only shows the stored drawable.
      no_datas_img.setVisibility(View.VISIBLE);
      no_datas_msg.setVisibility(View.GONE);
      no_datas_img.setBackgroundResource(imgres);
    }

  }

  public void setHintMsg(int resId, boolean isRefersh) {

    // A zero resource id is ignored, so the current display stays as it is.
    if (resId != 0) {
      setHintMsg(getContext().getResources().getString(resId), isRefersh);
    }

  }

public boolean isText() {
	return isText;
}

public void setText(boolean isText) {
	this.isText = isText;
}

public int getImgres() {
	return imgres;
}

public void setImgres(int imgres) {
	this.imgres = imgres;
}

}
