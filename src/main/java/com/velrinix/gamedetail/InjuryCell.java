/*
 * Row view that copies player name, description and content from its public injury field into
 * three child text views when redrawView is called. The layout must contain the txt_player,
 * txt_description and txt_content views, and injury must be set before the call.
 */
package com.velrinix.gamedetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrinix.R;
import com.velrinix.domain.Injury;

public class InjuryCell extends RelativeLayout {
	private Context cxt;

	public Injury injury;

	public InjuryCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		cxt = context;
	}

	public void redrawView() {
		TextView txtPlayer = (TextView)findViewById(R.id.txt_player);
		// Resetting to black first means a row previously shown in red returns to black when its
		// injury is no longer marked important.
		txtPlayer.setTextColor(Color.BLACK);
		// Only the value 1 marks an injury as important and turns the player name red.
		if(injury.important == 1){
			txtPlayer.setTextColor(Color.RED);
		}
		txtPlayer.setText(injury.playerName);
		
		TextView txtDescription = (TextView)findViewById(R.id.txt_description);
	    txtDescription.setText(injury.description);
	    
	    TextView txtContent = (TextView)findViewById(R.id.txt_content);
	    txtContent.setText(injury.content);
	}	
}
