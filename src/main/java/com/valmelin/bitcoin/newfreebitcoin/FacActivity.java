/*
 * Shows a screen of eleven expandable sections, each opened and closed by its own button. onCreate
 * collects the layouts in order into expandableList, then finds each button by building its
 * resource name at run time and gives it an ExpandableClick holding the list position of its
 * layout, so a click calls toggle on that layout.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;

public class FacActivity extends AppCompatActivity {
    ArrayList<ExpandableRelativeLayout> expandableList;
    ExpandableRelativeLayout expandableLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fac);

        expandableList = new ArrayList<>();
        // Insertion order matters: list positions are what the button indexes point at, and the
        // loop below runs once per entry.
        expandableList.add(findViewById(R.id.expandableLayout1));
        expandableList.add(findViewById(R.id.expandableLayout2));
        expandableList.add(findViewById(R.id.expandableLayout3));
        expandableList.add(findViewById(R.id.expandableLayout4));
        expandableList.add(findViewById(R.id.expandableLayout5));
        expandableList.add(findViewById(R.id.expandableLayout6));
        expandableList.add(findViewById(R.id.expandableLayout7));
        expandableList.add(findViewById(R.id.expandableLayout8));
        expandableList.add(findViewById(R.id.expandableLayout9));
        expandableList.add(findViewById(R.id.expandableLayout10));
        expandableList.add(findViewById(R.id.expandableLayout11));

        // Buttons are named expandableButton1..N and toggle the layout with the same index
        for(int i=1;i<=expandableList.size();i++){
            // For i = 3 this looks up expandableButton3 and passes index 2, the position of
            // expandableLayout3, because the names start at 1 and the list at 0.
            int id = getResources().getIdentifier("expandableButton"+i, "id", getPackageName());
            Button b = findViewById(id);
            b.setOnClickListener(new ExpandableClick(i-1));
        }
    }

    /**
     * Non-static inner class so onClick can read the activity's expandableList; the index is fixed
     * when the listener is created.
     */
    public class ExpandableClick implements View.OnClickListener {
        private int index;
        public ExpandableClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            expandableList.get(index).toggle();
        }
    }
}
