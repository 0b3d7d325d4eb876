/*
 * Groups ClickableLinearLayout items so that one call can uncheck them all; each added layout gets
 * a reference back to this group.
 */
package com.jalvino.around.manager;

import com.jalvino.around.widget.ClickableLinearLayout;

import java.util.ArrayList;

public class ClickableLinearLayoutGroup {

    ArrayList<ClickableLinearLayout> clickableLinearLayouts = new ArrayList<ClickableLinearLayout>();

    public void addClickableLinearLayout(ClickableLinearLayout cl) {

        // A duplicate add returns early, leaving the list and the layout's group link unchanged.
        if (clickableLinearLayouts.contains(cl)) {
            return;
        } else {
            clickableLinearLayouts.add(cl);
            cl.setOnClickableLayoutGroup(this);
        }

    }

    public void clearChecked() {

        for (ClickableLinearLayout cl : clickableLinearLayouts) {
            cl.setUnChecked();
        }

    }

}
