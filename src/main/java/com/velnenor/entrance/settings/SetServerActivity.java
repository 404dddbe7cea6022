/*
 * Lets the user choose between the default server and a custom server version string, loaded from
 * EntrancePreferences in onStart and written back in onStop. An empty stored version means the
 * default: onStart ticks the checkbox for null or empty text, and onStop stores an empty string
 * whenever it is ticked. The checkbox listener enables or clears the edit field as it toggles.
 */
package com.velnenor.entrance.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velnenor.advancedwidget.entrance.R;

/**
 * Allows the user to set the default or a custom version of the server to use.
 */
public class SetServerActivity extends Activity {
    
    private CheckBox cbUseDefault;
    private EditText etCustomVersion;
    private String customVersion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_server_activity);
        
        cbUseDefault = (CheckBox)findViewById(R.id.cb_use_default);
        etCustomVersion = (EditText)findViewById(R.id.et_custom_server_version);
        
        cbUseDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disableEdit();
                } else {
                    enableEdit();
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Loaded before setChecked below, because setChecked fires the listener when the state
        // changes, and enableEdit copies customVersion into the field.
        customVersion = EntrancePreferences.getServerVersion();
        
        if (customVersion != null && customVersion.length() > 0) {
            cbUseDefault.setChecked(false);
            enableEdit();
        } else {
            cbUseDefault.setChecked(true);
            disableEdit();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (cbUseDefault.isChecked()) {
            EntrancePreferences.setServerVersion("");
        } else {
            EntrancePreferences.setServerVersion(etCustomVersion.getText().toString());
        }
    }
    
    /**
     * Restores the version read in onStart, not whatever was typed before the box was ticked.
     */
    private void enableEdit() {
        etCustomVersion.setText(customVersion);
        etCustomVersion.setEnabled(true);
    }
    
    private void disableEdit() {
        etCustomVersion.setText("");
        etCustomVersion.setEnabled(false);
    }
}
