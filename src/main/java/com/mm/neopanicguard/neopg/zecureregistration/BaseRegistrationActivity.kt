package com.mm.neopanicguard.neopg.zecureregistration

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the access-code registration screens: they use only what AppCompatActivity gives.
 */
open class BaseRegistrationActivity : AppCompatActivity()
