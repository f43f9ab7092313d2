/*
 * Lists each sub-module name known to the LogController singleton as a checkbox tile in a flow
 * layout, and lets the user add new names or uncheck every tile. Every checkbox change writes
 * straight into the singleton, so this screen keeps no state of its own. Tiles come from one
 * ItemFactory, and the add-tag and uncheck-all buttons work on the same flow layout that the
 * initial loop fills.
 */
package com.ctrip.log.library;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ctrip.log.library.ui.FlowLayout;
import com.ctrip.log.library.ui.ItemFactory;

import java.util.Set;

public class LogControllerActvity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logcontroller);

        final ItemFactory itemFactory = new ItemFactory(this);

        final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.content);
        // This iterates the controller's live key view; the listeners only change the values of
        // existing keys, so the key set's structure is not changed by them.
        Set<String> keys = LogController.get().keySet();
        for (final String key : keys) {
            ItemFactory.ItemView itemView = itemFactory.getItemView();
            itemView.textView.setText(key);
            // The box is checked before its listener is attached, so restoring the stored state
            // does not call back into add.
            itemView.checkBox.setChecked(LogController.get().isEnable(key));
            itemView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogController.get().add(key, isChecked);
                }
            });
            flowLayout.addView(itemView.rootView);
        }

        final EditText editText = (EditText)findViewById(R.id.tag);
        Button button = (Button) findViewById(R.id.addtag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = editText.getText().toString();
                if(!TextUtils.isEmpty(tag)){
                    // The new name is registered as enabled before its tile is built, so isEnable
                    // below returns true; entering a name that is already listed re-enables it and
                    // adds a second tile for it.
                    LogController.get().add(tag, true);

                    final ItemFactory.ItemView itemView = itemFactory.getItemView();
                    itemView.textView.setText(tag);
                    itemView.checkBox.setChecked(LogController.get().isEnable(tag));
                    final String finalTag = tag;
                    itemView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            LogController.get().add(finalTag, isChecked);
                        }
                    });
                    flowLayout.addView(itemView.rootView);
                    flowLayout.postInvalidate();
                }else{
                    // An empty input adds nothing and only shows a short toast.
                    Toast.makeText(getApplication(), "tag 为空",Toast.LENGTH_SHORT).show();
                }
                // The input is cleared after both branches, including after the empty-tag toast.
                editText.setText(null);
            }
        });

        findViewById(R.id.unchecked_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking goes through each tile's checkbox, so its listener writes false into
                // the controller for that name; this relies on every child being a tile whose
                // first child is the checkbox, as ItemFactory builds them.
                for (int i = 0, count = flowLayout.getChildCount(); i < count; i++) {
                    ViewGroup viewGroup = (ViewGroup) flowLayout.getChildAt(i);
                    ((CheckBox)viewGroup.getChildAt(0)).setChecked(false);
                }
            }
        });
    }
}
