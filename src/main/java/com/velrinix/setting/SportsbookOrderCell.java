/*
 * A list row that only shows a Sportsbook's name, with no checkbox; the sportsbook field must be
 * set before redrawView.
 */
package com.velrinix.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinix.R;
import com.velrinix.domain.Sportsbook;

public class SportsbookOrderCell extends LinearLayout {

    public Sportsbook sportsbook;

    private TextView txtSportsbook;


    public SportsbookOrderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Looks up the name view each call and copies sportsbook.name into it.
     */
    public void redrawView() {

        txtSportsbook = (TextView) findViewById(R.id.sportsbook_name_casino_order);
        txtSportsbook.setText(sportsbook.name);
    }
}
