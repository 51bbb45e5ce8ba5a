package com.jalneno.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** An activity that names its layout. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutResource(): Int
}
