/*
 * Splash screen that counts down from three seconds and then opens WXPayEntryActivity and finishes
 * itself; tapping the jump text does the same at once. The countdown is a chain of delayed
 * message-1 posts to the handler. Each tick lowers seconds, updates the label and posts the next
 * tick, so removing message 1 on skip or destroy ends the chain.
 */
package com.torbelor.shypark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torbelor.shypark.wxapi.WXPayEntryActivity;

public class IndexActivity extends Activity {
    private TextView jumpTextView;
    private TextView secondTextView;
    /**
     * Starting count. With one-second ticks, the jump happens about three seconds after onCreate.
     */
    private int seconds = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        secondTextView = findViewById(R.id.index_second_textview);
        jumpTextView = findViewById(R.id.index_jump_textview);
        jumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止倒计时，避免再次跳转
                handler.removeMessages(1);
                Intent intent = new Intent(IndexActivity.this, WXPayEntryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Posts the first tick. Each later tick is posted by handleMessage itself.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页后不再跳转
        handler.removeMessages(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: seconds 3 becomes 2 and shows "2s", then 2 becomes 1 and shows "1s", and the
            // third tick sees 1 and jumps, so there are three ticks in all.
            if (seconds == 1) {
                Intent intent = new Intent(IndexActivity.this, WXPayEntryActivity.class);
                startActivity(intent);
                finish();
            } else {
                seconds--;
                secondTextView.setText(seconds + "s");
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
}
