/*
 * Turns one HTML string into a vertical run of text and image rows inside a LinearLayout supplied
 * by the caller. The constructors only store inputs. imgTxtdisplay does the work in two passes:
 * first it cuts the string into Content items held in listcontent, then it replaces the layout's
 * children with one inflated row per item. Images load through the shared ImageLoader and open
 * ImageDetailActivity on tap, while text is rendered through Html.fromHtml with URLImageGetter.
 */
package com.ixtavel.wenbar.client.home;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.util.imgtxt.Content;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an HTML string at <img ...> tags (closed by "/>" or ">") into text and image items, then inflates one
 * img_txt_item row per item into img_txt_list.
 */
public class ImgTxtdisplay {

	private List<Content> listcontent = new ArrayList<Content>();
	private String html;
	private LinearLayout img_txt_list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	/**
	 * 1 switches images to FIT_XY; 0 and any other value keep FIT_START.
	 */
	private int scaleType;

	public ImgTxtdisplay(String html, LinearLayout img_txt_list,
			Context context, DisplayImageOptions options1) {

		this.html = html;
		this.img_txt_list = img_txt_list;
		this.context = context;
		this.options1 = options1;
		this.scaleType=0;
	}
	public ImgTxtdisplay(String html, LinearLayout img_txt_list,
			Context context, DisplayImageOptions options1,int scaleType) {

		this.html = html;
		this.img_txt_list = img_txt_list;
		this.context = context;
		this.options1 = options1;
		this.scaleType=scaleType;
	}
	
	// 将html按<img/>标签拆分为文字和图片，依次填充到列表中
	public void imgTxtdisplay() {
		int intstrlen;
		int intsubstart;
		int intstrendtmp;
		String substr;
		String substrtmp;
		int intsubstarttmp;
		// intsubstart is an offset into substr, which is cut forward after each split-out image,
		// while intstrlen stays the length of the original html.
		intstrlen = html.length();
		intsubstart = 0;
		substr = html;
		substrtmp = "";
		do {
			intsubstarttmp = substr.indexOf("<img", intsubstart);
			if (intsubstarttmp < 0) { // 最后剩余字符串部分
				Content txtcontent = new Content(substr, false);
				listcontent.add(txtcontent);
				intsubstart = html.length();
				substrtmp = "";

			} else {
				// This points just past the tag's own ">", and imgtmp excludes it and a "/" before it.
				int intclosetmp = substr.indexOf(">", intsubstarttmp);
				intstrendtmp = intclosetmp + 1;
				String imgtmp = substr.substring(intsubstarttmp,
						substr.charAt(intclosetmp - 1) == '/' ? intclosetmp - 1 : intclosetmp);
				int imgintsubstarttmp;
				int imgintstrendtmp;
				int imgsrc;
				// The filename is the text after the last "/" up to the next quote. For example,
				// for <img src="a/pic12345.jpg"/>, imgtmp stops before "/>", so the name is
				// pic12345.jpg, 12 characters long.
				imgintsubstarttmp = imgtmp.lastIndexOf("/") + 1;
				imgintstrendtmp = imgtmp.indexOf("\"", imgintsubstarttmp);
				// Adding 5 skips src=" including the opening quote, so cutting from here to the
				// closing quote yields the path, a/pic12345.jpg in that example.
				imgsrc = imgtmp.indexOf("src=") + 5;
				
				String imgname = imgtmp.substring(imgintsubstarttmp,
						imgintstrendtmp);
				// Tags whose name has 8 characters or fewer are not split out. The whole tag stays
				// in the text run and is left to Html.fromHtml.
				if (imgname.length() > 8) {

					// With the tag at offset 0, indexes into imgtmp equal indexes into substr, so
					// substr can be cut with them directly.
					if (intsubstarttmp == 0) {
						Content imgcontent = new Content(substr.substring(
								imgsrc, imgintstrendtmp), true);
						listcontent.add(imgcontent);
						substr = substr.substring(intstrendtmp);
						intsubstart = 0;
						substrtmp = "";
					} else {
						// The text item runs from the last cut up to this tag.
						substrtmp += substr.substring(intsubstart, intsubstarttmp);
						Content txtcontent = new Content(substrtmp, false);
						Content imgcontent = new Content(imgtmp.substring(
								imgsrc, imgintstrendtmp), true);
						listcontent.add(txtcontent);
						listcontent.add(imgcontent);
						substr = substr.substring(intstrendtmp);
						intsubstart = 0;
						substrtmp = "";
					}

				} else {
					substrtmp += substr.substring(intsubstart, intstrendtmp);
					intsubstart = intstrendtmp;

					// Reaching the original length means the loop is about to end with this text
					// still unstored, so it is added here.
					if (substrtmp.length() == intstrlen) {
						Content txtcontent = new Content(substrtmp, false);
						listcontent.add(txtcontent);
					}
				}
			}
		} while (intsubstart < intstrlen);
		// Old rows are removed so the layout shows only the items from this call.
		img_txt_list.removeAllViews();

		for (int i = 0; i < listcontent.size(); i++) {
			View viewsayit = View.inflate(context, R.layout.img_txt_item, null);
			ImageView mvimg = (ImageView) viewsayit.findViewById(R.id.img);
			TextView mvtxt = (TextView) viewsayit.findViewById(R.id.txt);
			final Content content = listcontent.get(i);
			if (content.isImg()) {
				switch (scaleType) {
				case 1:
					mvimg.setScaleType(ImageView.ScaleType.FIT_XY);
					break;

				default:
					mvimg.setScaleType(ImageView.ScaleType.FIT_START);
					break;
				}
				// For absolute URLs, a localhost prefix is rewritten to the media host. Relative
				// paths get the media host and a slash prepended.
				if(content.getDetails().startsWith("http")){
					imageLoader.displayImage(content.getDetails().replace("http://localhost", "http://media-host.example"),
							mvimg, options1);
				}else{
					imageLoader.displayImage("http://media-host.example/" + content
							.getDetails(), mvimg, options1);
					
				}
				
				View.OnClickListener imageviewClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageDetailActivity.class);
						// The tag set below holds the row index i and is read back here as the
						// position extra.
						intent.putExtra("extra_image", (Integer) v.getTag());
						intent.putExtra("lb", 1);
						// 进入ImageDetailActivity配图查看页面
						intent.putExtra("imgurls", content.getDetails()
								.replace("[", "").replace("]", "")
								.replace("\\r\\n", "").replace("\\", "")
								.replaceAll("\"", ""));
						// The bitmap extra is always sent as an empty byte array.
						intent.putExtra("bitmap", "".getBytes());
						context.startActivity(intent);
					}
				};
				mvimg.setTag(i);
				mvimg.setOnClickListener(imageviewClickListener);
				mvtxt.setVisibility(View.GONE);

			} else {
				URLImageGetter imageGetter = new URLImageGetter(
						context, mvtxt);

				// Text keeps its markup, including any short-name img tags, and URLImageGetter
				// supplies the drawables for those tags.
				mvtxt.setText(Html.fromHtml(content.getDetails().trim(),
						imageGetter, null));
				mvimg.setVisibility(View.GONE);
			}

			img_txt_list.addView(viewsayit);
		}
	}
}
