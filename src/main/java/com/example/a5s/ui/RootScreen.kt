/*
 * Lists the two root screens, Login and Main, as enum constants.
 */
package com.example.a5s.ui

/** 根页面状态 */
enum class RootScreen {
    Login,
    Main
}
