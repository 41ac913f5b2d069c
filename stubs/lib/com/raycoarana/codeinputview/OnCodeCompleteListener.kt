// Stand-in for OnCodeCompleteListener of com.raycoarana codeinputview (not served).
package com.raycoarana.codeinputview

interface OnCodeCompleteListener {
    fun onCompleted(code: String?)
}
