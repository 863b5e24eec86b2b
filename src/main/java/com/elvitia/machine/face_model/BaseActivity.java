package com.elvitia.machine.face_model;

import com.elvitia.machine.base.BaseVerticalActivity;

/**
 * Base of the machine's screens. Everything they share (AutoSize, hidden navigation bar, the
 * sensor port, DisplayError, keyboard hiding) lives in BaseVerticalActivity.
 */
public abstract class BaseActivity extends BaseVerticalActivity {
}
