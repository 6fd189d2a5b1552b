/*
 * Holds base URLs for the app's web APIs. Each signed URL appends gamedogkey, made by Md5Tool.md5
 * over the hash of Md5Tool.keyvalue joined with a time, then that time. Each ends in '&' so
 * callers can append more query parameters.
 */
package cn.lorvaria.qqcarbox.util;

public class DataTypeMap {

	/**
	 * 网络接口地址
	 */
	public static class NetHeadURL {
		public static final String BBS_TIEZI = "http://bbs.appsite.example/api/zhushouapi.php?";// 论坛地址
		public static final String HEAR_PIC = "http://db.appsite.example/";
		public static final String NEW_COLLETC_URL = "http://zhushouapi.appsite.example/index.php?"; // 用户收藏数据请求接口 
		public static final String NEW_PASS = "http://pass.appsite.example";
		/**
		 * These constants are built once, when NetHeadURL is first loaded, so their time and key
		 * stay fixed for the life of the process.
		 */
		public static final String HEAD_URL = "http://marketapi.appsite.example/index.php?"
				+ "gamedogkey="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time)
				+ "&time=" + Md5Tool.time + "&";

		public static final String NEW_COMMENT = "http://pinglun.appsite.example/index.php?"
				+ "gamedogkey="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time)
				+ "&time=" + Md5Tool.time + "&";

		public static final String NEW_TONGJI = "http://statistics.appsite.example/api/index/?"
				+ "gamedogkey="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time)
				+ "&time=" + Md5Tool.time + "&";

		public static final String NEW_BBS = "http://bbs.appsite.example/member.php?"
				+ "gamedogkey="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time)
				+ "&time=" + Md5Tool.time + "&";
		
		/**
		 * Unlike the constants, this reads the current time in seconds on each call, so every URL
		 * it returns carries a fresh time and a matching key.
		 */
		public static final String NEW_HEAD_URL(){
		    long currenttime = System.currentTimeMillis()/1000;
			return "http://ka.appsite.example/index.php?"
					+ "gamedogkey="
					+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + currenttime)
					+ "&time=" + currenttime + "&";
		}
	}
}
