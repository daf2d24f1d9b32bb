/*
 * Turns emotion markers in text into images or image URLs. replaceemotionimg rewrites <img> tags
 * ending in a number and ".gif" into "[表情n]" markers. emotionimgdisplay then replaces those
 * markers with ImageSpans taken from Expressions.expressionImgs. getExpressionString matches a
 * caller-supplied regex and, by lb, hands the text to one of three recursive dealExpression
 * variants. They look up an image by drawable field name, produce URL text, or use the gif number.
 * The static plainText is shared between getExpressionString and dealExpression1, so
 * dealExpression1 depends on getExpressionString having set it first.
 */
package com.ixtavel.wenbar.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.ixtavel.wenbar.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	/**
	 * Holds the text that dealExpression1 rewrites. getExpressionString sets it to the input and
	 * returns it when lb is 1.
	 */
	private static String plainText;

	/**
	 * 分析新浪表情图片
	 */
	public static String replaceemotionimg(String htmlLinkText) {
		// 新浪表情文体
		Pattern mSmPattern1 = Pattern.compile("<img src=\"(.*?)\"\\s*/>");
		Matcher smMatcher1 = mSmPattern1.matcher(htmlLinkText);
		while (smMatcher1.find()) {
			String key = smMatcher1.group(); // 表情字
			int arraykey = 0; // 特殊字对应的图片索引
			// 根据图片文件名取索引
			Pattern sinaPatten = Pattern.compile("[0-9]{1,3}.gif",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher2 = sinaPatten.matcher(key);
			// For example, "<img src=\"face/12.gif\" />" yields 12 and becomes "[表情11]". A tag
			// without a number keeps 0 and becomes "[表情-1]", which emotionimgdisplay skips.
			if (matcher2.find()) {
				arraykey = Integer.parseInt(matcher2.group().replace(".gif",
						""));
			}
			htmlLinkText = htmlLinkText.replace(key, "[表情" + (arraykey - 1)
					+ "]");
		}
		return htmlLinkText;
	}

	/**
	 * 显示表情图片
	 */
	public static SpannableStringBuilder emotionimgdisplay(
			SpannableStringBuilder style, Context context) {
		// 系统自带表情
		Pattern mSmPattern = Pattern.compile("\\[表情(.*?)\\s*\\]");
		// 根据表情文体 找到对应的图片[表情1]
		Matcher smMatcher = mSmPattern.matcher(style);
		while (smMatcher.find()) {
			ImageSpan span;
			// The digits between "[表情" and "]" are used directly as an index into expressionImgs;
			// markers that are not a number or are outside its bounds are skipped.
			int arraykey;
			try {
				arraykey = Integer.parseInt(smMatcher.group()
						.replace("[表情", "").replace("]", ""));
			} catch (NumberFormatException e) {
				continue;
			}
			if (arraykey < 0 || arraykey >= Expressions.expressionImgs.length) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(
					Expressions.expressionImgs[arraykey]);
			// Without bounds the drawable would have zero size, so it is sized to its intrinsic
			// dimensions.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			style.setSpan(span, smMatcher.start(), smMatcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * 将文本中的表情符号字符串转成表情图片,
	 * 
	 * @param context
	 *            上下文
	 * @param spannableString
	 *            字符串
	 * @param patten
	 *            正则表达式
	 * @param start
	 *            起始位置
	 * @throws Exception
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Only the first match at or after start gets a span. The method then recurses from that
		// match's end with a fresh matcher and breaks, so recursion depth grows with the number of
		// markers.
		while (matcher.find()) {
			String key = matcher.group();
			Log.d("Key", key);
			if (matcher.start() < start) {
				continue;
			}
			// The matched text must be the exact name of a field in R.drawable. If it is not, the
			// exception propagates to getExpressionString and no later markers are processed.
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());

			if (resId == 0) {
				continue;
			}

			ImageSpan imageSpan = new ImageSpan(context, resId);
			// 通过图片资源id来得到bitmap，用一个ImageSpan来包装
			int end = matcher.start() + key.length();
			// 计算该图片名字的长度，也就是要替换的字符串的长度
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 将该图片替换字符串中规定的位置中
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。。
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}

	/**
	 * 将文本中的表情字符串替换成对应的表情图片地址
	 * @param context
	 *            上下文
	 * @param spannableString
	 *            字符串
	 * @param patten
	 *            正则表达式
	 * @param start
	 *            起始位置
	 * @throws Exception
	 */

	public static void dealExpression1(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			Log.d("Key", key);
			if (matcher.start() < start) {
				continue;
			}
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());

			if (resId == 0) {
				continue;
			}

			// Arrays.binarySearch only gives a defined index when expressionImgs is sorted in
			// ascending order.
			int arraykey = Arrays.binarySearch(Expressions.expressionImgs,
					resId);  //二分法查找表情位置
			int end = matcher.start() + key.length();
			// 计算该图片名字的长度，也就是要替换的字符串的长度
			spannableString.setSpan(Expressions.expressionRegImgUrls[arraykey],
					matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Rewrites every occurrence of the key in plainText to its URL. For lb 1, that
			// rewritten text replaces the spanned string on return.
			plainText=plainText.replaceAll(key,Expressions.expressionRegImgUrls[arraykey]);
			// 将该图片替换字符串中规定的位置中
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。。
				dealExpression1(context, spannableString, patten, end);
			}
			break;
		}
	}

	/**
	 * 将文本中的表情文体表情图片转
	 * 
	 * @param context
	 *            上下文
	 * @param spannableString
	 *            字符串
	 * @param patten
	 *            正则表达式
	 * @param start
	 *            起始位置
	 * @throws Exception
	 */
	public static void dealExpression2(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			Log.d("Key", key);
			if (matcher.start() < start) {
				continue;
			}
			// 根据表情文体 找到对应的图片
			int arraykey = 0; // 特殊字对应的图片索引
			// 根据特殊字取索引，再根据索引取图片
			Pattern sinaPatten = Pattern.compile("[0-9]{1,3}.gif",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher2 = sinaPatten.matcher(key);
			if (matcher2.find()) {
				arraykey = Integer.parseInt(matcher2.group().replace(".gif",
						""));
			}
			// Maps gif numbers 1 to 75 onto indexes 0 to 74. For example, 12.gif uses index 11,
			// while 0, a missing number or 76 all fall back to index 0.
			arraykey = arraykey >0 && arraykey<=75 ? arraykey-1:0;
			int resId = Expressions.expressionImgs[arraykey];

			if (resId == 0) {
				continue;
			}

			ImageSpan imageSpan = new ImageSpan(context, resId);
			// 通过图片资源id来得到bitmap，用一个ImageSpan来包装
			int end = matcher.start() + key.length();
			// 计算该图片名字的长度，也就是要替换的字符串的长度
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// 将该图片替换字符串中规定的位置中
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。。
				dealExpression2(context, spannableString, patten, end);
			}
			break;
		}
	}

	/**
	 * 得到一个SpanableString对象，通过传入的字符串,并进行正则判断
	 * 
	 * @param str
	 *            字符串
	 * @param zhengze
	 *            正则表达式
	 * @param lb
	 *            返回类型lb=0或其他文体，lb=1转成文体表情
	 */

	public static SpannableString getExpressionString(Context context,
			String str, String zhengze, int lb) {
		SpannableString spannableString = new SpannableString(str);
		plainText = str;
		Pattern sinaPatten = Pattern.compile(zhengze,Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
		try {
			// lb 0 looks up images by drawable name, lb 1 produces URL text, and any other value
			// uses the gif-number mapping.
			if (lb == 0) {
				ExpressionUtil.dealExpression(context, spannableString,
						sinaPatten, 0);
			} else if (lb == 1) {
				ExpressionUtil.dealExpression1(context, spannableString,
						sinaPatten, 0);
			} else {
				ExpressionUtil.dealExpression2(context, spannableString,
						sinaPatten, 0);
			}
		} catch (Exception e) {
			// An exception stops the remaining markers, but spans already set stay on the returned
			// string.
			Log.e("dealExpression", e.getMessage());
		}
		
		// For lb 1 the result is plain text without spans, built from plainText.
		if (lb == 1) {
			spannableString = new SpannableString(plainText);
		}
		return spannableString;
	}

}
