package com.mm.neopanicguard.neopg.registrationv2.tutorial

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.mm.neopanicguard.neopg.R

/**
 * Tutorial overlay. TutorialPresenter fills and shows its parts; the buttons here pass the
 * user's choice back to it.
 */
class TutorialView : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_tutorial, this)
        findViewById<View>(R.id.nextButton).setOnClickListener { TutorialPresenter.instance.showNextScreen() }
        // Screens 5 to 8 hide the next button, so a tap on the red card moves on.
        findViewById<View>(R.id.redView).setOnClickListener { TutorialPresenter.instance.showNextScreen() }
        findViewById<View>(R.id.skipButton).setOnClickListener { TutorialPresenter.instance.skipTutorial() }
        findViewById<View>(R.id.visitHelpSiteButton).setOnClickListener { TutorialPresenter.instance.visitHelpSite() }
    }
}
