/*
 * Reuses ChattingAdapter's row binding unchanged. Its constructor takes the context first and the
 * list second, unlike CommonAdapter.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;

import com.ixtavel.wenbar.entity.ChatMessage;

import java.util.List;

/**
 * Talk under one answer. Its rows are the chat rows: each ChatMessage names its own row layout
 * (chatting_item_to or chatting_item_from), so ChattingAdapter binds them.
 */
public class AskAnswerAdapter extends ChattingAdapter {

	public AskAnswerAdapter(Context context, List<ChatMessage> list) {
		super(context, list);
	}
}
