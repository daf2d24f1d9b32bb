/*
 * Suggests full addresses built from whatever precedes '@' joined to a fixed list of mail domains.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An email field that offers the typed name with the common mail domains, narrowed down as the
 * part after '@' is typed.
 */
public class AutoCompleteEmail extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "gmail.com", "hotmail.com", "yahoo.com", "139.com" };

	public AutoCompleteEmail(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
		// Suggestions start from the first typed character.
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String typed = text.toString();
		int at = typed.indexOf('@');
		String name = at < 0 ? typed : typed.substring(0, at);
		List<String> emails = new ArrayList<String>();
		// Empty text, or text starting with '@', gives an empty list and no dropdown.
		if (name.length() > 0) {
			for (String domain : DOMAINS) {
				emails.add(name + "@" + domain);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, emails));
		super.performFiltering(text, keyCode);
	}
}
