package com.ts.logoset;

/** The number input dialog; the activity only declares a field of this type. */
public class SettingNumInuptDlg {
}
