package com.belrotec.sdk.fragment;

import android.support.v4.app.Fragment;

//自动登录框
public class AutoLoginFrame extends Fragment{

}
