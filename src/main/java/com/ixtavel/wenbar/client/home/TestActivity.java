/*
 * Builds a PicTextView, gives it a fixed sample text that contains br and h1 markup, and uses it
 * as the activity's whole content view.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;

import com.ixtavel.wenbar.widget.PicTextView;

public class TestActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	PicTextView pcic =  new PicTextView(this);
        pcic.setText("测试自定义标签：<br><h1>测试自定义标签</h1>");
        setContentView(pcic);
        super.onCreate(savedInstanceState);
    }
}
