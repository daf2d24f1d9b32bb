/*
 * Vote option row that shows a name and, once results are set, a percentage, a two-part coloured
 * bar and an optional label. The bar splits its width by layout weights: the filled part weighs
 * the vote fraction and the empty part weighs the rest. After setVotepercent runs, the isvote
 * field is true, so the name turns black; before that setvotename draws it in green.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

public class OupunVoteView extends RelativeLayout {

	private RelativeLayout votehome;
	private TextView votelabel;
	private TextView votename;
	private TextView votepercent;
	private TextView votepprogresstrue;
	private TextView votepprogressfalse;
	private LinearLayout votepprogress;
	private boolean isvote=false;

	public OupunVoteView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.oupun_vote, this);
		
		 votehome = (RelativeLayout) findViewById(R.id.oupunvote);
		 votename = (TextView) findViewById(R.id.votename);
		 votepercent= (TextView) findViewById(R.id.votepercent);
		 votepprogresstrue= (TextView) findViewById(R.id.votepprogresstrue);
		 votepprogressfalse= (TextView) findViewById(R.id.votepprogressfalse);
		 votelabel= (TextView) findViewById(R.id.votelabel);
		 votepprogress= (LinearLayout) findViewById(R.id.votepprogress);
		 
		 // The bar, label and percentage stay hidden until setVotepercent is called.
		 votepprogress.setVisibility(View.GONE);
		 votelabel.setVisibility(View.GONE);
		 votepercent.setVisibility(View.GONE);
	}

	/**
	 * The text colour depends on the isvote field, which only setVotepercent sets.
	 */
	public void setvotename(String name) {
		votename.setText(name);
		if (isvote) {
			votename.setTextColor(getResources().getColor(R.color.black));
		}else {
			votename.setTextColor(getResources().getColor(R.color.green_tabsel_old));
		}
		
	}
	
	public void setVotepercent(String voteprogress, String color,String name,boolean isvote) {
		// voteprogress is a fraction string; for example, "0.376" gives 37% after intValue
		// truncates 37.6, and bar weights of 0.376 and 0.624. Non-numeric text makes parseFloat
		// throw, and color must be in a form Color.parseColor accepts.
		Float votepercentf=Float.parseFloat(voteprogress);
		String votepercents=String.valueOf(Float.valueOf(votepercentf*100).intValue())+"%";
		votepercent.setText(votepercents);
		votepprogresstrue.setBackgroundColor(Color.parseColor(color));
		votepprogresstrue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, votepercentf));
		votepprogressfalse.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1-votepercentf));
		votepprogress.setVisibility(View.VISIBLE);
		// The isvote parameter only decides whether the label is shown; the field is set to true
		// in either case.
		if (isvote) {
			votelabel.setVisibility(View.VISIBLE);
		}
		votepercent.setVisibility(View.VISIBLE);
		this.isvote=true;
		 setvotename(name);
		
	}
	
	public RelativeLayout getVotehome() {
		return votehome;
	}

	
}
