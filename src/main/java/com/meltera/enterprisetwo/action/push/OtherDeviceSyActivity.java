package com.meltera.enterprisetwo.action.push;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.push.RequestDeviceData;

/**
 * 其他设备同步提示页面
 * Shows the other device named in the push (extra action_sy_bean) with the text for its sync
 * type (extra action_sy_type: 1 a request from that device, 2 its result); the button closes it.
 */
public class OtherDeviceSyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_device_sy);
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("action_sy_bean");
        RequestDeviceData deviceData = bean instanceof RequestDeviceData ? (RequestDeviceData) bean : null;
        int syncType = getIntent().getIntExtra("action_sy_type", 1);

        TextView tvContent = (TextView) findViewById(R.id.tv_other_device_sy_content);
        TextView tvDevice = (TextView) findViewById(R.id.tv_other_device_sy_device);
        TextView tvTime = (TextView) findViewById(R.id.tv_other_device_sy_time);
        Button btnConfirm = (Button) findViewById(R.id.btn_other_device_sy_confirm);

        tvContent.setText(syncType == 2 ? R.string.other_device_sy_result : R.string.other_device_sy_request);
        // A missing field hides its row instead of printing "null".
        if (deviceData != null && deviceData.deviceName != null) {
            tvDevice.setText(deviceData.deviceName);
        } else {
            tvDevice.setVisibility(View.GONE);
        }
        if (deviceData != null && deviceData.send_time != null) {
            tvTime.setText(deviceData.send_time);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
