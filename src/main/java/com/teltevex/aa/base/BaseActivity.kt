/*
 * Subclasses get binding inside super.onCreate, where inflateBinding reads the type argument by
 * reflection, so they must call super.onCreate before using binding.
 */
package com.teltevex.aa.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * An activity whose [binding] is inflated from its type argument and set as its content view.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(javaClass, layoutInflater, null)
        setContentView(binding.root)
    }
}
