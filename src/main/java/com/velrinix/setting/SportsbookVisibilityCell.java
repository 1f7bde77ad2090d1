/*
 * A list row with the same behaviour as SportsbookCell, but bound to the sportsbook_visibility
 * view ids: it shows a Sportsbook's name and a checkbox tied to its visibleEnabled flag. The
 * sportsbook field must be set, and the child views must exist, before redrawView.
 */
package com.velrinix.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinix.R;
import com.velrinix.domain.Sportsbook;

public class SportsbookVisibilityCell extends LinearLayout {

    public Sportsbook sportsbook;

    private TextView txtSportsbook;
    private CheckBox chkSportsbook;


    public SportsbookVisibilityCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Fills the name and checkbox from the current sportsbook; calling it again after changing the
     * sportsbook field rebinds the row.
     */
    public void redrawView() {

        txtSportsbook = (TextView) findViewById(R.id.sportsbook_visibility_name);
        txtSportsbook.setText(sportsbook.name);

        chkSportsbook = (CheckBox) findViewById(R.id.sportsbook_visibility_checkBox);
        chkSportsbook.setChecked(sportsbook.visibleEnabled);
        // Attached after setChecked, so setting the initial state does not pass through this new
        // listener; each later toggle updates sportsbook.visibleEnabled directly.
        chkSportsbook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sportsbook.visibleEnabled = isChecked;
            }
        });
    }

}
