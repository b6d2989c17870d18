package com.galrenex.sdk.ota.upgrade.manager
