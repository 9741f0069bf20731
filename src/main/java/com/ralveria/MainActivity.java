/*
 * Test activity with two buttons, each opening a sample dialog through the shared dialog helper.
 * The first shows a vertical list of ten generated entries, and the second shows a one-button
 * dialog with a single item view. It extends Activity directly, so it gets none of BaseActivity's
 * fullscreen setup, lifecycle messages or network dialog, though it still registers itself with
 * putActivity.
 */
package com.ralveria;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.data.DataDefine;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.module.utils.R;
import com.ralveria.widget.dialog.ItemViewListVer;
import com.ralveria.widget.dialog.callback.DialogItemClickListener;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private Button mButton;
    private Button mButton2;
    private String TAG = "xlh*MainActivity";
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity before any dialog can be opened from it.
        StaticFunction.putActivity(this);
        setContentView(R.getLayoutRes(this, "activity_main"));
        mButton = findViewById(R.getIdRes(this, "activity_main_button"));
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click points the helper at this activity and installs a key listener whose
                // callbacks all do nothing. Setting it replaces any listener left on the shared
                // helper by earlier use.
                StaticFunction.getDialogHelper().setContext(MainActivity.this);
                StaticFunction.getDialogHelper().setDialogKeyListener(
                        new DialogKeyListener() {
                            
                            @Override
                            public void operation() {
                               
                            }
                            
                            @Override
                            public void cancle() {
                            }
                            
                            @Override
                            public void backDismiss() {
                            }
                        });
                ArrayList<DataDefine.ItemDataListVer> data = new ArrayList<DataDefine.ItemDataListVer>();
                // Builds ten entries. Entry i gets the area text with i appended, speed i and the
                // same quality text, so the list shows speeds 0 to 9.
                for (int i = 0; i<10; i++) {
                    DataDefine.ItemDataListVer d = new DataDefine.ItemDataListVer();
                    d.gameArea = "上海"+i;
                    d.gameSpeed = i;
                    d.gameQuality = "超清";
                    data.add(d);
                }
                
                StaticFunction.getDialogHelper().showDialogListVer("选择服务器", " ", data);
            }
        });
        
        mButton2 = findViewById(R.getIdRes(this, "activity_main_button2"));
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticFunction.getDialogHelper().setContext(MainActivity.this);
                // The item click listener only logs the clicked index.
                StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
                    @Override
                    public void onItemClickListener(int index, Object o) {
                        LogHelper.debugLog(TAG, "onClick index="+index);
                        
                    }
                });
                StaticFunction.getDialogHelper().setDialogKeyListener(
                        new DialogKeyListener() {
                            
                            @Override
                            public void operation() {
                               
                            }
                            
                            @Override
                            public void cancle() {
                            }
                            
                            @Override
                            public void backDismiss() {
                            }
                        });
                DataDefine.ItemDataListVer ds = new DataDefine.ItemDataListVer();
                ds.gameArea = "上海";
                ds.gameServer = "上海";
                ds.gameSpeed = 10;
                ds.gameQuality = "超清";
                ds.gameStatus = "继续游戏";
                // Builds one item view from a single data entry with speed 10 and passes it as the
                // dialog body.
                ItemViewListVer i = new ItemViewListVer(getBaseContext());
                i.setData(ds);
                // Calls setModule(true) on the item before it goes to the dialog.
                i.setModule(true);
                StaticFunction.getDialogHelper().showDialogOneButton("快速选择服务器", i, "更换服务器");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.getMenuRes(this, "main"), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed by returning true with no action. Other items go to the
        // default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.getIdRes(this, "action_settings")) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
