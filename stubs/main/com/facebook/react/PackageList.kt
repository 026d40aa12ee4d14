/*
 * Stand-in for the PackageList that React Native's autolinking writes into a normal build: the
 * packages of the linked libraries, here only React Native's own MainReactPackage.
 */
package com.facebook.react

import android.app.Application

import com.facebook.react.shell.MainReactPackage

class PackageList(private val application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage())
}
