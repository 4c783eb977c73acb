/*
 * Runs a two-step engine test screen. The start button runs startTesting on a new thread; it asks
 * the KwpDiagService singleton to start the test and, if refused, reads local id 0x80 to pick a
 * reason. Worker threads never touch views: they post Messages to handler (toasts and enabling
 * completeFireBtn) or to uiHandler (value text), and both run on the thread that created the
 * activity. A successful start enables the second button, whose readData thread fills the twelve
 * text views and then stops the test. SetTestServiceComObj hands the communication object to the
 * same singleton.
 */
package com.priralio.edc7runuptestservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import java.util.ArrayList;

public class TestingActivity extends BaseActivity {

    /**
     * Filled in initView in a fixed order: six "up" views, then six "down" views. uiHandler relies
     * on this order to map local ids to views.
     */
    ArrayList<TextView> contentViews = new ArrayList<>();
    DiagServiceComProtocol mComProtocol = null;

    Button startTestBtn = null;
    Button completeFireBtn = null;

    Runnable startTesting = new Runnable() {
        @Override
        public void run() {
            KwpDiagService kwpDiagService = KwpDiagService.instance();
            if(!kwpDiagService.startTest()){
                //start testing condition not satisfied, read the reason.
                KwpDiagServiceMacro.ParaInOutBuf para = new KwpDiagServiceMacro.ParaInOutBuf();
                if(kwpDiagService.readDataByLocalId(0x80, para) != KwpDiagServiceMacro.ERROR_EPI_OK){
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }else{
                    // The byte is sign-extended when widened to int, but the bit tests below only
                    // look at low bits, so the result is unchanged.
                    int failedReason = para.inOutBuf[0];
                    Message msg = new Message();
                    msg.what = 1000;
                    // Only the first set bit in this order is reported. Example: 0x44 has both
                    // 0x40 and 0x4 set, and 0x40 wins. If none of 0x40, 0x4, 0x10, 0x20 or 0x1 is
                    // set, the fallback text is used.
                    if((failedReason&0x40) != 0){
                        msg.obj = "电池电压过低";
                    }else if((failedReason&0x4) != 0){
                        msg.obj = "车速不为零";
                    }else if((failedReason&0x10) != 0){
                        msg.obj = "转速不为零";
                    }else if((failedReason&0x20) != 0){
                        msg.obj = "测试时间过长";
                    }else if((failedReason&0x1) != 0){
                        msg.obj = "车辆存在故障";
                    }else {
                        msg.obj = "未知错误";
                    }
                    handler.sendMessage(msg);
                }
            }else {
                //statisfy start testing condition.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Reads local ids 0x74 to 0x7F, twelve values, and then calls stopTest. Each value is posted to
     * uiHandler with what set to its id.
     */
    Runnable readData = new Runnable() {
        @Override
        public void run() {
            for (int i = 0x74; i < 0x80; i ++){
                float intervalNum = KwpDiagService.instance().readNumByLocalId(i);
                Message msg = new Message();
                msg.what = i;
                // -1 is the value treated here as a failed read, so the view shows a placeholder
                // instead of a number.
                if(intervalNum == -1){
                    msg.obj = " --- ";
                }else {
                    // The float is cast to int before formatting, because %d rejects floats. This
                    // drops any fractional part.
                    msg.obj = String.format("%d us",(int)intervalNum);
                }
                uiHandler.sendMessage(msg);
            }
            if(KwpDiagService.instance().stopTest() !=  KwpDiagServiceMacro.ERROR_EPI_OK){
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * setText runs there and not on the worker thread.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Subtracting 0x74 maps ids 0x74 to 0x7F onto indexes 0 to 11. Example: 0x7A gives 6,
            // which is textview_1_down.
            contentViews.get(msg.what - 0x74).setText(msg.obj.toString());
        }
    };
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Toast.makeText(TestingActivity.this, "通信失败请检查线路连接！", Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(TestingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // A successful start is the only path that enables completeFireBtn, so readData
                // cannot run before startTest has returned true.
                case 0:
                    Toast.makeText(TestingActivity.this, "打开点火锁10秒,然后点击完成打火", Toast.LENGTH_SHORT).show();
                    completeFireBtn.setEnabled(true);
                    break;
                case 2:
                    Toast.makeText(TestingActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView(){
        setContentView(R.layout.activity_testing);
        contentViews.add(findViewById(R.id.textview_1_up));
        contentViews.add(findViewById(R.id.textview_2_up));
        contentViews.add(findViewById(R.id.textview_3_up));
        contentViews.add(findViewById(R.id.textview_4_up));
        contentViews.add(findViewById(R.id.textview_5_up));
        contentViews.add(findViewById(R.id.textview_6_up));
        contentViews.add(findViewById(R.id.textview_1_down));
        contentViews.add(findViewById(R.id.textview_2_down));
        contentViews.add(findViewById(R.id.textview_3_down));
        contentViews.add(findViewById(R.id.textview_4_down));
        contentViews.add(findViewById(R.id.textview_5_down));
        contentViews.add(findViewById(R.id.textview_6_down));
        startTestBtn = findViewById(R.id.btn_test_dll_start_test);
        completeFireBtn = findViewById(R.id.complete_fire);
        // Disabled here so that readData, and with it stopTest, waits for a successful start.
        completeFireBtn.setEnabled(false);

        startTestBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each click starts a new thread, and repeated clicks can run several startTesting
                // threads at the same time.
                new Thread(startTesting).start();
            }
        });
        completeFireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(readData).start();
            }
        });
    }

    @Override
    public int SetTestServiceComObj(DiagServiceComProtocol comProtocol) {
        mComProtocol = comProtocol;
        // Both runnables use KwpDiagService.instance(), which receives the protocol here. Keeping
        // mComProtocol only stores a reference, and the method always returns 0.
        KwpDiagService.instance().setComProtocol(comProtocol);
        return 0;
    }


}
