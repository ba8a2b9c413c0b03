package com.prinerel.pkgpretend

import app.browser.BrowserBlocklist
import app.browser.ClassRule

/**
 * Decides when the application pretends another package name: a call whose stack holds one of the rules' classes
 * (and method, when the rule names one) within the rule's level of frames is "called from target", and is told
 * [packageName] instead of the app's own.
 */
class PackageInterceptor {

    val rules: List<ClassRule> = BrowserBlocklist.getSuspiciousClasses()

    val packageName: String = BrowserBlocklist.getBrowserPackages()[0]

    fun isCalledFromTarget(): Boolean {
        val trace = Thread.currentThread().stackTrace
        for (rule in rules) {
            val depth = minOf(trace.size, rule.level)
            for (i in 0 until depth) {
                val frame = trace[i]
                if (frame.className == rule.className
                    && (rule.methodName.isNullOrEmpty() || frame.methodName == rule.methodName)) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        val instance: PackageInterceptor by lazy { PackageInterceptor() }
    }
}
