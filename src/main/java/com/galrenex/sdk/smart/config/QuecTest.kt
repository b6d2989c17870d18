/*
 * Declares an empty class with no members, state or behavior.
 */
package com.galrenex.sdk.smart.config

class QuecTest
