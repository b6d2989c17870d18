/*
 * Mutable holder for four strings and two string arrays, all empty by default.
 */
package com.galrenex.app.quecnetwork.bean

class PrinterBean {
    var tag = ""
    var startline = ""
    var withLineSizeList:Array<String> = arrayOf()
    var noWithLineSizeList:Array<String> = arrayOf()
    var endline = ""
    var writeFile = ""
}
