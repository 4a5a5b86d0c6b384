/*
 * Displays a text field's content through a wrapper sequence that rewrites each character on read.
 * The length always matches the source, and no characters are inserted or removed.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.text.method.PasswordTransformationMethod
import android.view.View

class CreditCardPasswordTransformationMethod : PasswordTransformationMethod() {
    override fun getTransformation(source:CharSequence, view: View):CharSequence {
        return PasswordCharSequence(source)
    }

    private inner class PasswordCharSequence(private val mSource:CharSequence):CharSequence {

        override val length: Int
            get() = this.mSource.length


        // Separator positions show a space, everything before index 15 is masked, the rest stays visible.
        override operator fun get(index:Int):Char {

            // Separators replace the source character at that index. For the 16-character source
            // "1234567890123456", index 3 reads '*', index 4 reads ' ', and index 15 reads '6'.
            return when (index) {
                4, 9, 14 -> ' '
                else -> if (index < 15) '*' else mSource[index]



            }
        }

        /**
         * Slices come straight from the source, so they carry none of the masking or spacing that
         * get applies.
         */
        override fun subSequence(startIndex:Int, endIndex:Int): CharSequence {
            return mSource.subSequence(startIndex, endIndex)
        }

    }
}
