/*
 * Shows toasts centered on screen, built from the quec_toast layout with the text written into its
 * message TextView. The showS and showL overloads only choose a short or long duration, and each
 * ends in one of the two showReal methods. Where no context is passed, one is taken from
 * QuecBaseApp's instance. The int overloads treat the message as a string resource id and read its
 * text from the context's resources.
 */
package com.galrenex.basic.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.galrenex.basic.common.R;
import com.galrenex.basic.common.base.QuecBaseApp;

/**
 * <p>
 * 类名：QuecToastUtil
 * 功能：Toast提示类
 */
public class QuecToastUtil {

    /**
     * 显示短时间提示
     *
     * @param message 显示提示
     */
    public static void showS(final CharSequence message) {
        // With no context given, the one from QuecBaseApp's instance is used; the other overloads
        // without a context do the same.
        showS(QuecBaseApp.getInstance().getContext(), message);
    }

    /**
     * 显示短时间提示
     *
     * @param message 显示提示
     */
    public static void showS(final int message) {
        showS(QuecBaseApp.getInstance().getContext(), message);
    }

    /**
     * 显示短时间提示
     *
     * @param context 上下文
     * @param message 显示提示
     */
    @SuppressLint("ShowToast")
    public static void showS(final Context context, final CharSequence message) {
        showReal(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时间提示
     *
     * @param context 上下文
     * @param message 显示提示
     */
    @SuppressLint("ShowToast")
    public static void showS(final Context context, final int message) {
        showReal(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间提示
     *
     * @param message 显示提示
     */
    public static void showL(final CharSequence message) {
        showL(QuecBaseApp.getInstance().getContext(), message);
    }

    /**
     * 显示长时间提示
     *
     * @param message 显示提示
     */
    public static void showL(final int message) {
        showL(QuecBaseApp.getInstance().getContext(), message);
    }

    /**
     * 显示长时间提示
     *
     * @param context 上下文
     * @param message 显示提示
     */
    @SuppressLint("ShowToast")
    public static void showL(final Context context, final CharSequence message) {
        showReal(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时间提示
     *
     * @param context 上下文
     * @param message 显示提示
     */
    @SuppressLint("ShowToast")
    public static void showL(final Context context, final int message) {
        showReal(context, message, Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void showReal(final Context context, final CharSequence message, final int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        // The view built by makeText is replaced by the inflated layout, so the message must be
        // set again on that layout's message view.
        toast.setView(LayoutInflater.from(context).inflate(R.layout.quec_toast,null));
        ((TextView) toast.getView().findViewById(R.id.message)).setText(message);
        toast.setDuration(duration);
        // Places the toast in the screen center with no x or y offset.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * 真实显示提示
     *
     * @param context 上下文
     * @param message 显示提示
     */
    @SuppressLint("ShowToast")
    public static void showReal(final Context context, final int message, final int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        // Here the message is a resource id, so the shown text comes from getResources().getText
        // rather than the number itself.
        toast.setView(LayoutInflater.from(context).inflate(R.layout.quec_toast,null));
        ((TextView) toast.getView().findViewById(R.id.message)).setText(context.getResources().getText(message));
        toast.setDuration(duration);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
