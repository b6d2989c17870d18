package com.example.a5s.ui.main
