/*
 * Debug launcher screen. onCreate reads the module_config.json asset into a list of name and class
 * pairs and shows one button per entry in a RecyclerView. A tap creates the named class by
 * reflection and calls its action(Activity) with this activity. Classes such as CRNModuleEntry and
 * HybridModuleEntry implement ItemActionImpl for this purpose.
 */
package com.ctrip.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends CtripBaseActivity {

    /**
     * One element of the JSON array: name is the button label and actionClazz is the fully
     * qualified class created on tap; fastjson fills the public fields through the no-arg
     * constructor.
     */
    public static class ItemActionDefine {
        public String name;
        public String actionClazz;

        public ItemActionDefine() {
        }

        public ItemActionDefine(String name, String actionClazz) {
            this.name = name;
            this.actionClazz = actionClazz;
        }
    }

    public interface ItemActionImpl {
        void action(Activity activity);
    }

    private RecyclerView listView;

    /**
     * The item view is the Button itself, so the cast holds because onCreateViewHolder always
     * builds a bare Button.
     */
    public static class ActionItemHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ActionItemHolder(View itemView) {
            super(itemView);
            this.button = (Button) itemView;
        }
    }

    /**
     * Starts empty so the list shows no buttons when reading the asset throws an IOException.
     */
    private List<ItemActionDefine> itemActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lines are joined without separators, which still parses because newlines in JSON are
        // only whitespace.
        try (InputStream inputStream = getAssets().open("module_config.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            itemActions = JSON.parseArray(builder.toString(), ItemActionDefine.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<ActionItemHolder>() {
            @Override
            public ActionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ActionItemHolder(new Button(MainActivity.this));
            }

            @Override
            public void onBindViewHolder(ActionItemHolder holder, int position) {
                holder.button.setText(itemActions.get(position).name);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The class is looked up again on every tap from the entry at this
                            // position.
                            Class actionClazz = Class.forName(itemActions.get(position).actionClazz);
                            // Reflection rather than a cast to ItemActionImpl, so any class with a
                            // public no-arg constructor and a public action(Activity) works; any
                            // failure is printed and the tap does nothing.
                            actionClazz.getMethod("action", Activity.class).invoke(actionClazz.newInstance(), MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return itemActions.size();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed before the normal key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
