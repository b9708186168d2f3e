// Stand-in for the account-opening SDK's mobile account-opening screen (com.beldavia.app.sjkh): shows the extras it
// was started with, as the SDK's main screen stand-in does.
package com.beldavia.app.sjkh;

import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;

public class SjkhMainActivity extends BeldaviaMainActivity {
}
