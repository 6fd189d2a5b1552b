/*
 * Empty subclass of the support-library FileProvider that gives the provider a class name of its
 * own.
 */
package cn.lorvaria.qqcarbox.util;

import android.support.v4.content.FileProvider;

public class MyDownloadFileProvider extends FileProvider {
}
