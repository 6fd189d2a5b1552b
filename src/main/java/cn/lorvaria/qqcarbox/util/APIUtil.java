package cn.lorvaria.qqcarbox.util;

import android.os.Build;

public class APIUtil
{
	/**
	 * 判断当前系统的版本是否支持该版本
	 * @param APINo  需要API的等级
	 * @return  支持返回true，不支持返回false
	 */
	public static boolean isSupport(int APINo)
	{
		// A device at exactly APINo counts as supported.
		return (Build.VERSION.SDK_INT >= APINo);
	}
}
