/*
 * Declares an entry activity whose behavior comes entirely from BaseWXEntryActivity.
 */
package com.tencent.tmgp.mxqy.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity   {

}
